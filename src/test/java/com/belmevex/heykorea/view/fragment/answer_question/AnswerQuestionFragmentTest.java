/*
 * Drives the first unit of the Greetings lesson to completion, then checks what the app keeps of
 * it. The checks cover the history row dated today and the per-question review pages, a report
 * sent from a review page to the stub, script settings changed from the review, the error shown
 * when a unit's saved answers file is gone, and the audio played when a review page is swiped to.
 * setUp logs in user 101 with Hangeul done and onboarding off before MainActivity is built, so
 * every test starts on a course map where Greetings is open. Taps go by visible text, so changing
 * string resources affects these tests.
 */
package com.belmevex.heykorea.view.fragment.answer_question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.history.ObjectHistoryUnit;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.custom_view.CustomViewPager;
import com.belmevex.heykorea.view.fragment.home.HomeFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import p5.PreferenceHelper;
import stubs.BackendServer;
import t3.QuestionPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class AnswerQuestionFragmentTest {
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
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        // Hangeul is done, so the course map is open up to Greetings.
        prefs.setStatusLessonJson("[{\"id\":\"0edeebc98104e389640b6ecba87204b1\",\"stt\":404}]");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    /** Answers unit 1 of Greetings: the card right, the meaning wrong, the typed word right, the retry right. */
    private void finishUnit() throws Exception {
        // This opens lesson id 2 at unit position 0, which is the first unit row below the header
        // row.
        AppHost.openUnit(activity, "2", 0);
        tap("안녕하세요");
        tap(app.getString(R.string.continue_text));
        tap("Hello");
        tap(app.getString(R.string.continue_text));
        ((EditText) activity.findViewById(R.id.et_answer)).setText("Mul");
        tap(app.getString(R.string.check));
        tap(app.getString(R.string.continue_text));
        // This is the retry of the meaning question answered wrongly. It makes four answers to
        // three questions, of which two were right the first time, hence 2/3.
        tap("Thank you");
        tap(app.getString(R.string.continue_text));
        assertEquals(R.id.complete_fragment, currentDestination());
        // Next shows once the server has taken the unit's progress.
        AppHost.idleUntil(() -> activity.findViewById(R.id.btn_next).isShown(), 10000);
    }

    private int currentDestination() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    private Fragment shownScreen() {
        // This uses the same two-level lookup as AppHost.openHome: the nav host first, then the
        // destination it is showing.
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void settle() {
        AppHost.settle();
    }

    private String screen() {
        return AppHost.visibleText(activity.getWindow().getDecorView());
    }

    /** Taps the shown text as a user would: the text itself or the nearest view around it that takes taps. */
    private void tap(String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * This overload keeps the search inside one view. It is needed where every review page carries
     * the same hint text.
     */
    private void tap(View root, String text) {
        AppHost.tap(root, text);
    }


    /** Swipes the review to page [pos] and gives that page's text. */
    private String page(int pos) {
        return AppHost.visibleText(pageView(pos));
    }

    private View pageView(int pos) {
        CustomViewPager pager = activity.findViewById(R.id.view_pager);
        // Passing false switches pages without a smooth scroll. The settle then lets the page's
        // fragment create its view before requireView reads it.
        pager.setCurrentItem(pos, false);
        settle();
        return ((QuestionPagerAdapter) pager.getAdapter()).getFragments().get(pos).requireView();
    }

    private void assertAnswer(String page, String verdict, String given, String right) {
        // The page text is the failure message, so a mismatch prints what was actually shown. The
        // expected run is verdict, label, given answer, label and right answer, one per line.
        assertTrue(page, page.contains(verdict + "\n" + app.getString(R.string.your_answer) + "\n" + given + "\n"
                + app.getString(R.string.right_answer) + "\n" + right + "\n"));
    }

    @Test
    public void theHistoryListsTheUnitUnderTodayAndItsReviewShowsEachAnswer() throws Exception {
        finishUnit();
        tap(app.getString(R.string.next));
        // Back from the screen reached through Next leads home, and the wait covers the navigation
        // animation.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppHost.idleUntil(() -> shownScreen() instanceof HomeFragment, 10000);
        // The account tab's history link.
        ((HomeFragment) shownScreen()).getNavigationListener().onHistoryClick();
        settle();

        // This builds today's date in the same dd/MM/yyyy form as the history row, using the
        // default locale.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        assertTrue(screen(), screen().contains(today + "\nGreetings\nHello and thanks\n"));
        assertTrue(screen().contains("2/3"));
        tap("Greetings");

        assertEquals(R.id.answerQuestionFragment, currentDestination());
        assertAnswer(page(0), app.getString(R.string.correct), "안녕하세요", "안녕하세요");
        assertAnswer(page(1), app.getString(R.string.wrong), "Hello", "Thank you");
        assertAnswer(page(2), app.getString(R.string.correct), "Mul", "mul");
        // The typed answer stands in the input, which takes no typing.
        EditText input = activity.findViewById(R.id.et_answer);
        assertEquals("Mul", input.getText().toString());
        assertFalse(input.isEnabled());
    }

    @Test
    public void aReportFromAReviewPageReachesTheServer() throws Exception {
        finishUnit();
        tap(app.getString(R.string.review_answers));
        // The tap is limited to page 1's view because every page carries the same hint text.
        tap(pageView(1), app.getString(R.string.answer_tap_hint));
        // The result of the answer, as the quiz showed it.
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog shows the verdict followed by the right answer, as it did during the quiz.
        assertTrue(AppHost.visibleText(result), AppHost.visibleText(result).startsWith(app.getString(R.string.wrong) + "\nThank you\n"));
        result.findViewById(R.id.btn_report).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_report)).setText("Hello is also fine here");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> app.getString(R.string.thank_report).equals(ShadowToast.getTextOfLatestToast()), 10000);

        // The first report the stub recorded for user 101 is read back.
        Map<String, String> report = server.reports(101).get(0);
        assertEquals("202", report.get("question_id"));
        assertEquals("2", report.get("lesson_id"));
        assertEquals("21", report.get("unit_id"));
        assertEquals("Hello is also fine here", report.get("description"));
    }

    @Test
    public void scriptSettingsChangedInTheReviewReachTheCards() throws Exception {
        finishUnit();
        tap(app.getString(R.string.review_answers));
        tap(app.getString(R.string.settings_mark));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_hangeul)).setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(new PreferenceHelper(app, null).isHangeulEnabled());
        String page = page(0);
        assertTrue(page, page.contains("annyeonghaseyo\ngamsahamnida\nmul\n"));
    }

    @Test
    public void aUnitWhoseAnswersAreGoneShowsTheErrorFromItsHistoryRow() throws Exception {
        finishUnit();
        tap(app.getString(R.string.next));
        // The per-user history index lists each finished unit with a time, and that time names the
        // unit's own answers file.
        ObjectHistoryUnit[] history = new Gson().fromJson(new String(Files.readAllBytes(
                new File(app.getFilesDir(), "history_unit/detail_101.json").toPath()), StandardCharsets.UTF_8), ObjectHistoryUnit[].class);
        // delete returns false for a missing file, so this assertion also proves the answers file
        // had been written.
        assertTrue(new File(app.getFilesDir(), "history_unit/" + history[0].getTime() + ".json").delete());
        // This is the history row's button, filled with the unit's 2 right answers out of 3.
        tap(app.getString(R.string.last_result, 2, 3));

        assertEquals(R.id.answerQuestionFragment, currentDestination());
        assertTrue(screen().contains(app.getString(R.string.answers_not_found)));
        assertFalse(activity.findViewById(R.id.view_pager).isShown());
    }

    @Test
    public void aReviewPageSwipedToPlaysItsWord() throws Exception {
        // Each sound lasts ten minutes, so only a stop ends it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        finishUnit();
        tap(app.getString(R.string.review_answers));
        // Page 1 is opened before listening starts, so only the players created by moving to page
        // 2 are recorded.
        pageView(1);
        // The user swipes on to the typed word's page, which plays its word as it shows.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        pageView(2);

        // The word's sound is played from a file under the app's files folder.
        assertEquals(DataSource.toDataSource(new File(app.getFilesDir(), "HeyK_2/audios/mul.mp3").getPath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
