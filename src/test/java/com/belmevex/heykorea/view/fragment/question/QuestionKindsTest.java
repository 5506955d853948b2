/*
 * Drives the quiz screens of lesson 3 under Robolectric against the BackendServer started by
 * AppHost, one unit per test, tapping visible text as a user would and checking the verdict
 * overlay, the score line and the stored answers. setUp logs in user 101, marks two earlier
 * lessons finished, sets premium and saves a unit position, all before MainActivity is built so
 * the activity reads them on start. Each test opens a unit by position and answers its questions
 * in order, because a tap only reaches the question currently shown. Speech questions are answered
 * by taking the recogniser intent the activity started and sending a result back to it.
 */
package com.belmevex.heykorea.view.fragment.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.item_question.ItemTextView;
import com.belmevex.heykorea.model.history.ObjectHistoryUnit;
import com.belmevex.heykorea.model.unit.LessonJSONObject;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.custom_view.CustomViewPager;
import com.belmevex.heykorea.view.custom_view.flow_layout.FlowLayout;
import com.belmevex.heykorea.view.custom_view.question.Question23ItemView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import p5.PreferenceHelper;
import stubs.BackendServer;
import t3.QuestionPagerAdapter;

/** Question kinds 17-32, in the units of lesson 3 "Numbers". */
@RunWith(RobolectricTestRunner.class)
public class QuestionKindsTest {
    private static final String NUMBERS = "c2d3e4f5a60718293a4b5c6d7e8f9012";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        prefs.setUserId(101);
        prefs.setAccessToken("token-minh-101");
        prefs.setLoginStatus(1);
        // Written before buildActivity, so the flag is already stored when MainActivity first
        // reads its preferences.
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        // Hangeul and Greetings are done and the user is premium, so Numbers is open; so are its units.
        prefs.setStatusLessonJson("[{\"id\":\"0edeebc98104e389640b6ecba87204b1\",\"stt\":404},"
                + "{\"id\":\"b1c2d3e4f5a60718293a4b5c6d7e8f90\",\"stt\":505}]");
        prefs.setPremium(true);
        prefs.saveUnitPosition(4, NUMBERS);
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test taps.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    private void openUnit(int pos) throws Exception {
        // Lesson "3" is fixed; pos is the unit index, and the tests use 0 to 4.
        AppHost.openUnit(activity, "3", pos);
    }

    private void settle() {
        AppHost.settle();
    }

    private String screen() {
        return AppHost.visibleText(activity.getWindow().getDecorView());
    }

    private void tap(String text) {
        AppHost.tap(activity.getWindow().getDecorView(), text);
    }


    /** Checks the overlay's verdict and goes on. */
    private void verdict(boolean right) {
        // The screen text is the failure message, so a failed check shows what was visible; right
        // picks which of the two verdict strings must appear.
        assertTrue(screen(), screen().contains(app.getString(right ? R.string.correct : R.string.wrong)));
        tap(app.getString(R.string.continue_text));
    }

    /** Taps Speak and answers the recogniser with [heard]. */
    private void speak(String heard) {
        tap(app.getString(R.string.speak));
        hear(heard);
    }

    /** Answers the recogniser the quiz started with [heard]. */
    private void hear(String heard) {
        // The shadow returns the oldest started-for-result intent not yet taken, so each call
        // consumes exactly one recogniser launch.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", started.intent.getAction());
        assertEquals("ko", started.intent.getStringExtra("android.speech.extra.LANGUAGE"));
        // The result holds a one-entry candidate list, so heard is the only text the quiz can
        // match.
        Intent result = new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", new ArrayList<>(Arrays.asList(heard)));
        // Delivers the result to the activity as a RESULT_OK return from that same intent; settle
        // then lets the quiz score it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        settle();
    }

    /** Opens the answer review from the result and gives the text of page [pos]. */
    private String reviewPage(int pos) {
        tap(app.getString(R.string.review_answers));
        CustomViewPager pager = activity.findViewById(R.id.view_pager);
        // Without smooth scroll the page is current at once; settle lets its fragment build its
        // view.
        pager.setCurrentItem(pos, false);
        settle();
        // Reads the text of that page's own fragment, so neighbouring pages the pager keeps alive
        // do not mix in.
        return AppHost.visibleText(((QuestionPagerAdapter) pager.getAdapter()).getFragments().get(pos).requireView());
    }

    private void installGoogleApp() {
        PackageInfo google = new PackageInfo();
        // The second test leaves this package out and gets the not-supported toast, so speech
        // input here depends on it being installed.
        google.packageName = "com.google.android.googlequicksearchbox";
        shadowOf(app.getPackageManager()).installPackage(google);
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.tv_result)).getText().toString();
    }

    @Test
    public void spokenAnswersCountRightWhenTheRecogniserHeardTheKorean() throws Exception {
        installGoogleApp();
        openUnit(0);
        speak("하나");
        verdict(true);
        // Kind 18: the sentence heard was 둘.
        speak("하나");
        verdict(false);
        // Kind 26: the words in order, then said.
        tap("두 개");
        tap("주세요");
        tap(app.getString(R.string.check));
        // hear, not speak: tapping Check has already launched the recogniser for this question.
        hear("두 개 주세요.");
        verdict(true);
        speak("둘");
        verdict(true);

        assertEquals("2 / 3", result());
        // detail_101.json lists the user's unit histories; the first entry's time names the file
        // that holds the per-question answers read next.
        ObjectHistoryUnit history = new Gson().fromJson(new String(Files.readAllBytes(
                new File(app.getFilesDir(), "history_unit/detail_101.json").toPath()), StandardCharsets.UTF_8), ObjectHistoryUnit[].class)[0];
        LessonJSONObject.Content[] answers = new Gson().fromJson(new String(Files.readAllBytes(
                new File(app.getFilesDir(), "history_unit/" + history.getTime() + ".json").toPath()), StandardCharsets.UTF_8),
                LessonJSONObject.Content[].class);
        // Index 1 is the kind-18 question answered wrongly; it is stored with status 2 and the
        // heard text as the answer.
        assertEquals(2, answers[1].getStatusCorrect());
        assertEquals("하나", answers[1].getYourAnswer());
        // Kind 26 stores both parts as JSON: the chosen words joined without the full stop, and
        // the recorded text with it.
        assertEquals("{\"listChoose\":\"두 개 주세요\",\"resultRecord\":\"두 개 주세요.\"}", answers[2].getYourAnswer());
        // The review shows the words put in order and what was said.
        String page = reviewPage(2);
        assertTrue(page, page.contains(app.getString(R.string.your_answer) + "\n두 개\n주세요\n"
                + app.getString(R.string.answer_said, "두 개 주세요.") + "\n"));
    }

    @Test
    public void withoutTheGoogleAppSpeakingSaysSoAndTheQuestionCanBeSkippedOrTimesOut() throws Exception {
        openUnit(0);
        tap(app.getString(R.string.speak));
        assertEquals(app.getString(R.string.not_support_on_record), ShadowToast.getTextOfLatestToast());
        // Null means no recogniser intent was started after the toast.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        tap(app.getString(R.string.skip_speaking));
        // Kind 18 is left unanswered when its time runs out.
        assertTrue(screen().contains(app.getString(R.string.time_left, 30)));
        // Moves the main looper past the 30 seconds the timer showed, so the question ends
        // unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(screen(), screen().contains("Two, please."));
    }

    @Test
    public void gapAndPictureKindsReachTheResult() throws Exception {
        openUnit(1);
        tap("둘");
        tap("넷");
        tap(app.getString(R.string.check));
        verdict(true);
        tap("two");
        tap(app.getString(R.string.check));
        verdict(true);
        // The picture cards carry no text to tap, so the card whose item image is images/yeol.png
        // is clicked on its card view directly.
        for (Question23ItemView card : cards(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (card.getItemObject().image.equals("images/yeol.png")) card.binding.cardView.performClick();
        }
        // Lets the click's posted work run before the verdict is read.
        settle();
        verdict(true);
        assertEquals("3 / 3", result());
    }

    private static ArrayList<Question23ItemView> cards(View view, ArrayList<Question23ItemView> found) {
        // Depth-first; once a Question23ItemView is found its own children are not searched.
        if (view instanceof Question23ItemView) found.add((Question23ItemView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cards(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void wordChoiceKindsReachTheResult() throws Exception {
        openUnit(2);
        // With Hangeul turned off mid-question the words are laid out anew in romanisation.
        tap(app.getString(R.string.settings_mark));
        // The settings mark opens an AlertDialog; the latest shown dialog is that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_hangeul)).setChecked(false);
        // The positive button applies the unchecked Hangeul box.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The quiz's window gets the focus back from the dialog, as Android tells it (Robolectric does not).
        activity.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        settle();
        // After the new layout the chips show romanisation, so they are tapped by those words.
        tap("hana");
        tap("dul");
        tap(app.getString(R.string.check));
        verdict(true);
        tap("두 개예요.");
        verdict(true);
        assertEquals("2 / 2", result());
        String page = reviewPage(0);
        // The review keeps the words as they were chosen, in romanisation.
        assertTrue(page, page.contains(app.getString(R.string.your_answer) + "\nhana\ndul\n"));
    }

    @Test
    public void wordChipsKeepTheirSizeAtAZeroStepAndAreLaidOutWithTheirMargins() throws Exception {
        openUnit(2);
        // The first visible chip in tree order.
        ItemTextView chip = chips(activity.getWindow().getDecorView(), new ArrayList<>()).get(0);
        TextView word = (TextView) ((ViewGroup) chip.getChildAt(0)).getChildAt(0);
        float size = word.getTextSize();
        // A step of 0 must leave the text size exactly as it was.
        chip.updateTextSize(0, 16);
        assertEquals(size, word.getTextSize(), 0.01f);

        FlowLayout flow = (FlowLayout) chip.getParent();
        // Height before the margins change, used as the base for the last check.
        int height = flow.getHeight();
        ((ViewGroup.MarginLayoutParams) chip.getLayoutParams()).setMargins(12, 10, 0, 10);
        chip.requestLayout();
        settle();
        // With a left margin of 12 the chip starts 12 past the flow's left padding, and the top
        // margin of 10 moves it 10 below the top padding.
        assertEquals(flow.getPaddingLeft() + 12, chip.getLeft());
        assertEquals(flow.getPaddingTop() + 10, chip.getTop());
        // The top and bottom margins, 10 + 10, add 20 to the flow's height.
        assertEquals(height + 20, flow.getHeight());
    }

    private static ArrayList<ItemTextView> chips(View view, ArrayList<ItemTextView> found) {
        // Hidden chips are skipped, so only words on the current question are collected.
        if (view instanceof ItemTextView && view.isShown()) found.add((ItemTextView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) chips(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void letterKindsReachTheResult() throws Exception {
        openUnit(3);
        tap("이");
        verdict(true);
        tap("ㅇ");
        tap("ㅣ");
        tap("ㄹ");
        tap(app.getString(R.string.check));
        verdict(true);
        tap("yuk");
        verdict(true);
        // Six tiles tapped in turn, each Hangeul syllable followed by its romanisation.
        for (String tile : new String[] {"일", "il", "이", "i", "십", "sip"}) tap(tile);
        verdict(true);
        assertEquals("4 / 4", result());
    }

    @Test
    public void aNoteIsPassedWithContinue() throws Exception {
        openUnit(4);
        // The note shows 한 개 and takes Continue with no verdict before the next question.
        assertTrue(screen().contains("한 개"));
        tap(app.getString(R.string.continue_text));
        tap("two things");
        verdict(true);
        assertEquals("2 / 2", result());
    }
}
