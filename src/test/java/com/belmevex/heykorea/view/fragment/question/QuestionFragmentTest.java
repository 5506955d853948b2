/*
 * Plays units of the Greetings lesson end to end under Robolectric against a stub backend and
 * checks scoring, retries of wrong answers, EXP, saved history, the lesson status and reports
 * reaching the server, settings changed mid-unit, and units whose stored lesson data was edited.
 * setUp logs in user 101, skips onboarding and opens the course map before building MainActivity,
 * so every test starts from home. The helpers go through AppHost: they open a unit or lesson, tap
 * by visible text and let the looper settle. answer and typeAnswer each end by tapping continue,
 * so the next question is showing when they return. Several tests change preferences or stored
 * JSON first, because the unit reads them when it opens.
 */
package com.belmevex.heykorea.view.fragment.question;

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
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.history.ObjectHistoryUnit;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.custom_view.practice.PracticeLessonItemView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionFragmentTest {
    /**
     * Key of Greetings under which unit positions are saved and under which the server keeps the
     * user's lesson status.
     */
    private static final String KEY_ID = "b1c2d3e4f5a60718293a4b5c6d7e8f90";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        // User id 101 names the history file below and is the id the server's records are read by.
        prefs.setUserId(101);
        prefs.setAccessToken("token-minh-101");
        prefs.setLoginStatus(1);
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        // Hangeul is done, so the course map is open up to Greetings.
        prefs.setStatusLessonJson("[{\"id\":\"0edeebc98104e389640b6ecba87204b1\",\"stt\":404}]");
        // Built only after the preferences are written, so the activity starts logged in and past
        // onboarding.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    /** Opens unit [pos] of lesson 2 "Greetings" from its home tile and its unit list. */
    private void openUnit(int pos) throws Exception {
        AppHost.openUnit(activity, "2", pos);
    }

    private void settle() {
        AppHost.settle();
    }

    private String screen() {
        return AppHost.visibleText(activity.getWindow().getDecorView());
    }

    /** Taps the shown text as a user would: the text itself or the nearest view around it that takes taps. */
    private void tap(String text) {
        AppHost.tap(activity.getWindow().getDecorView(), text);
    }


    /** Opens lesson 2 and waits for its unit list, so its package and lesson data are stored. */
    private void openGreetings() throws Exception {
        AppHost.openLesson(activity, "2");
        AppHost.idleUntil(() -> {
            // rv_unit is null until the lesson opens; more than one child means the list has been
            // filled.
            RecyclerView units = activity.findViewById(R.id.rv_unit);
            return units != null && units.isShown() && units.getChildCount() > 1;
        }, 20000);
    }

    /** Taps lesson 2's tile on the course map. */
    private void tapGreetingsTile() {
        for (PracticeLessonItemView tile : AppHost.tiles(activity.getWindow().getDecorView())) {
            // Clicks every tile whose lesson id is 2; if none matches nothing is clicked, and the
            // destination checks after it fail.
            if (tile.getLessonObject().getId().equals("2")) tile.findViewById(R.id.view_background).performClick();
        }
        settle();
    }

    private void back() {
        // Goes through the back-pressed dispatcher, so fragment back callbacks run as for the
        // system back key.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
    }

    private int destination() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /** Answers, checks the overlay's verdict and goes on. */
    private void answer(String option, boolean right) {
        tap(option);
        // Fails unless the overlay shows the verdict string for the expected outcome.
        assertTrue(screen().contains(app.getString(right ? R.string.correct : R.string.wrong)));
        tap(app.getString(R.string.continue_text));
    }

    private void typeAnswer(String text) {
        ((EditText) activity.findViewById(R.id.et_answer)).setText(text);
        tap(app.getString(R.string.check));
        tap(app.getString(R.string.continue_text));
    }

    @Test
    public void unitAnsweredToTheEndShowsScoreSavesHistoryAndPostsStatus() throws Exception {
        openUnit(0);
        int experience = new PreferenceHelper(app, null).getExperience();
        answer("안녕하세요", true);
        answer("Hello", false);
        // Counted right at the first try, as the 2 / 3 score below shows.
        typeAnswer("Mul");
        // The wrong answer comes back after the others.
        assertTrue(screen().contains("감사합니다"));
        answer("Thank you", true);

        // 2 of 3 right at the first try: 2 EXP and a bonus of 3 for one miss.
        assertEquals("2 / 3", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_exp_basic)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_exp_bonus)).getText().toString());
        // Worked: 2 + 3 = 5 added to the experience read before the unit started.
        assertEquals(experience + 5, new PreferenceHelper(app, null).getExperience());

        // history_unit/detail_<user id>.json holds the list of finished units; each entry's time
        // also names a file of its own.
        ObjectHistoryUnit[] history = new Gson().fromJson(new String(Files.readAllBytes(
                new File(app.getFilesDir(), "history_unit/detail_101.json").toPath()), StandardCharsets.UTF_8), ObjectHistoryUnit[].class);
        assertEquals(1, history.length);
        assertEquals(2, history[0].getCorrectQues());
        assertTrue(new File(app.getFilesDir(), "history_unit/" + history[0].getTime() + ".json").isFile());

        // 5 units, unit 1 done.
        AppHost.idleUntil(() -> server.lessonStatuses(101).containsKey(KEY_ID), 10000);
        assertEquals(Integer.valueOf(501), server.lessonStatuses(101).get(KEY_ID));

        // Back on home, the unit's EXP reaches the server.
        AppHost.idleUntil(() -> activity.findViewById(R.id.btn_next).isShown(), 5000);
        activity.findViewById(R.id.btn_next).performClick();
        settle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The server keeps experience as a string, so the expected total is compared as text,
        // waiting up to 10 seconds.
        AppHost.idleUntil(() -> String.valueOf(experience + 5).equals(server.levelData(101).get("experience")), 10000);
    }

    @Test
    public void theLastUnitOfGreetingsReachesItsResultAndFinishesTheLesson() throws Exception {
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        prefs.setPremium(true);
        // Unit 4 is the last of five, so its status below is 505 where unit 1's was 501.
        prefs.saveUnitPosition(4, KEY_ID);
        openUnit(4);
        answer("Water", true);
        answer("밥", true);

        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
        // Waits up to 10 seconds for the server to hold 505 for the lesson: five units, the fifth
        // done.
        AppHost.idleUntil(() -> Integer.valueOf(505).equals(server.lessonStatuses(101).get(KEY_ID)), 10000);
    }

    @Test
    public void theWritingUnitPlaysTheWordToTypeFromTheLessonPackage() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Records every data source the media player is given; the empty MediaInfo lets playback
        // go on under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        prefs.setPremium(true);
        prefs.saveUnitPosition(3, KEY_ID);
        openUnit(3);
        typeAnswer("하");
        // The question shows with its sound, which the lesson package holds.
        assertTrue(played.contains(DataSource.toDataSource(new File(app.getFilesDir(), "HeyK_2/audios/bap.mp3").getPath())));
        // The second typed answer completes the two-question unit, both right at the first try.
        typeAnswer("bap");

        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void aWrongAnswerComesBackAtMostThreeTimes() throws Exception {
        openUnit(0);
        answer("안녕하세요", true);
        answer("Hello", false);
        typeAnswer("mul");
        // The missed question returns twice more, answered wrong each time, and then the unit
        // ends: three showings in all.
        answer("Water", false);
        answer("Hello", false);

        // Only right answers at the first try score, so the repeated misses leave 2 of 3.
        assertEquals("2 / 3", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void settingsChangedMidUnitApplyToTheQuestionShown() throws Exception {
        openUnit(0);
        tap(app.getString(R.string.settings_mark));
        // The settings dialog is the latest dialog shown; its positive button applies the
        // unchecked box.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_hangeul)).setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // With Hangeul off the cards carry the romanisation alone.
        assertFalse(screen().contains("안녕하세요"));
        // Tapping the romanised option is still judged correct.
        tap("annyeonghaseyo");
        assertTrue(screen().contains(app.getString(R.string.correct)));
        // The change is saved in the preferences, not only applied to the shown question.
        assertFalse(new PreferenceHelper(app, null).isHangeulEnabled());
    }

    @Test
    public void aReportReachesTheServer() throws Exception {
        openUnit(0);
        tap("물");
        // The report is sent for the question showing; its ids are checked on the server side
        // below.
        tap(app.getString(R.string.report));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_report)).setText("The picture shows water");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 10 seconds for the thank-you toast, which follows the server's answer.
        AppHost.idleUntil(() -> app.getString(R.string.thank_report).equals(ShadowToast.getTextOfLatestToast()), 10000);

        // The first report the server holds for user 101.
        Map<String, String> report = server.reports(101).get(0);
        assertEquals("201", report.get("question_id"));
        assertEquals("2", report.get("lesson_id"));
        assertEquals("The picture shows water", report.get("description"));
    }

    @Test
    public void aWrongAnswerToAQuestionWithoutIdComesBack() throws Exception {
        // Opening the lesson first stores HeyK_2, which the edit below changes.
        openGreetings();
        // The second question of unit 1 comes without a question id.
        AppHost.editStored("HeyK_2", lesson -> lesson.getAsJsonArray("units").get(0).getAsJsonObject()
                .getAsJsonArray("content").get(1).getAsJsonObject().remove("question_id"));
        ((RecyclerView) activity.findViewById(R.id.rv_unit)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.view_unit).performClick();
        // Opened from the unit list after the edit, so the unit reads the stored lesson without
        // the id.
        settle();
        answer("안녕하세요", true);
        answer("Hello", false);
        typeAnswer("mul");
        assertTrue(screen().contains("감사합니다"));
        answer("Thank you", true);

        // The same score as with ids: the id-less wrong question still came back and was answered.
        assertEquals("2 / 3", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void aPronunciationUnitOfOneQuestionOpensAgain() throws Exception {
        // Unit 1 is reached, so its questions are shuffled from its second opening on.
        new PreferenceHelper(app, null).saveUnitPosition(1, KEY_ID);
        // Stores the lesson package and the unit list, both edited below.
        openGreetings();
        // Greetings is listed as a pronunciation lesson, whose unit holds one question.
        AppHost.editStored("unit_list_0", list -> {
            for (JsonElement lesson : list.getAsJsonArray("Lessons")) {
                // Marks only the entry with id 2; the other lessons keep their type.
                if (lesson.getAsJsonObject().get("id").getAsString().equals("2")) lesson.getAsJsonObject().addProperty("type", "pronunciation");
            }
        });
        AppHost.editStored("HeyK_2", lesson -> {
            // Keeps only the first question of unit 1 by replacing its content array with a
            // one-element array.
            JsonObject unit = lesson.getAsJsonArray("units").get(0).getAsJsonObject();
            JsonArray one = new JsonArray();
            one.add(unit.getAsJsonArray("content").get(0));
            unit.add("content", one);
        });
        // Back from the unit list to home, so the tile is tapped with the edited data.
        back();
        tapGreetingsTile();
        // The pronunciation lesson's tile goes straight to the question page, without its unit
        // list.
        assertEquals(R.id.question_fragment, destination());
        back();
        // Two back presses are needed before home is the destination again.
        back();
        assertEquals(R.id.home_fragment, destination());

        // The second opening, from which the questions are shuffled; with one question the unit
        // still opens and scores 1 / 1.
        tapGreetingsTile();
        assertEquals(R.id.question_fragment, destination());
        answer("안녕하세요", true);
        assertEquals("1 / 1", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
    }
}
