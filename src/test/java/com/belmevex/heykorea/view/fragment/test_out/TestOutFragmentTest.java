/*
 * Runs the course map's test-out end to end: from home, the tile with id "4" opens the test-out
 * fragment, five questions are answered, and a pass or a fail changes the stored state. A pass
 * must raise EXP by 5, give a trophy, post status 909 for both covered lessons to the server and
 * show them done on home; three mistakes must change nothing; a pass offline must keep the
 * statuses in the preference cache instead. prefs is a field so each test can read EXP and
 * statuses before and after; setUp logs in user 101 before building the activity.
 */
package com.belmevex.heykorea.view.fragment.test_out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.practice.LessonCachedObject;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.custom_view.practice.PracticeLessonItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TestOutFragmentTest {
    /**
     * Lesson ids as they appear as keys in the server's status map and in the cached list.
     */
    private static final String HANGEUL = "0edeebc98104e389640b6ecba87204b1";
    private static final String GREETINGS = "b1c2d3e4f5a60718293a4b5c6d7e8f90";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    private BackendServer server;
    private MainActivity activity;
    private NavController nav;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        prefs.setUserId(101);
        prefs.setAccessToken("token-minh-101");
        prefs.setLoginStatus(1);
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    /** Taps the test-out tile of the course map (it covers Hangeul and Greetings) and starts the test once it is down. */
    private void startTestOut() throws Exception {
        // Wall-clock deadline of 20 s; each pass advances the looper 70 ms and sleeps 10 ms so
        // work off the main thread can run.
        long end = System.currentTimeMillis() + 20000;
        while (nav.getCurrentDestination().getId() != R.id.home_fragment) {
            if (System.currentTimeMillis() > end) fail("home did not open");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
            Thread.sleep(10);
        }
        settle();
        // The tile is found by lesson id "4", and its background view takes the tap.
        tile("4").findViewById(R.id.view_background).performClick();
        assertEquals(R.id.test_out_fragment, nav.getCurrentDestination().getId());
        AppHost.idleUntil(() -> activity.findViewById(R.id.btn_start) != null && activity.findViewById(R.id.btn_start).isShown(), 20000);
        // The description is formatted with 2, the two lessons the tile covers.
        assertTrue(screen().contains(app.getString(R.string.test_out_desc, 2)));
        tap(app.getString(R.string.test_out_start));
    }

    private PracticeLessonItemView tile(String id) {
        for (PracticeLessonItemView tile : tiles(activity.getWindow().getDecorView())) {
            if (tile.getLessonObject().getId().equals(id)) return tile;
        }
        // Reached only when no tile on screen has that id.
        throw new AssertionError("no tile " + id);
    }

    private static List<PracticeLessonItemView> tiles(View view) {
        List<PracticeLessonItemView> tiles = new ArrayList<>();
        if (view instanceof PracticeLessonItemView) tiles.add((PracticeLessonItemView) view);
        else if (view instanceof ViewGroup) {
            // Each call builds its own list, and children's lists are merged depth-first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles.addAll(tiles(((ViewGroup) view).getChildAt(i)));
        }
        return tiles;
    }

    private void settle() {
        // A fixed 100 ms of main-looper time, enough for a tap's posted work in these screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String screen() {
        return AppHost.visibleText(activity.getWindow().getDecorView());
    }

    /** Taps the shown text as a user would: the first such text that takes taps, or sits in a view that does. */
    private void tap(String text) {
        View view = tappable(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" to tap:\n" + screen(), view);
        view.performClick();
        settle();
    }

    private static View tappable(View view, String text) {
        // A hidden view ends the search for its whole subtree.
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // Climbs from the matching text view through its parents to the first view with a
            // click listener; if none has one, the search goes on.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tappable(((ViewGroup) view).getChildAt(i), text);
                // The first match in depth-first order wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers, checks the overlay's verdict and goes on. */
    private void answer(String option, boolean right) {
        tap(option);
        assertTrue(screen().contains(app.getString(right ? R.string.correct : R.string.wrong)));
        tap(app.getString(R.string.continue_text));
    }

    /** The five questions: the first unit of Hangeul, then of Greetings. */
    private void answerAllRight() {
        answer("ah", true);
        answer("uh", true);
        answer("안녕하세요", true);
        answer("Thank you", true);
        ((EditText) activity.findViewById(R.id.et_answer)).setText("mul");
        tap(app.getString(R.string.check));
        // No verdict is checked for the last answer; Continue leads to the completion screen.
        tap(app.getString(R.string.continue_text));
    }

    @Test
    public void passingMarksTheCoveredLessonsDoneWithExpAndTrophy() throws Exception {
        startTestOut();
        int experience = prefs.getExperience();
        answerAllRight();

        assertEquals(R.id.test_out_complete_fragment, nav.getCurrentDestination().getId());
        assertEquals("5", ((TextView) activity.findViewById(R.id.tv_desc_result)).getText().toString());
        // EXP rises by 5, the score shown on the result.
        assertEquals(experience + 5, prefs.getExperience());
        // getVuotCap is the trophy counter; the first pass sets it to 1.
        assertEquals(Integer.valueOf(1), prefs.getAchievementObject().getVuotCap());
        Dialog trophy = ShadowDialog.getLatestDialog();
        assertTrue(trophy.isShowing());
        assertEquals(app.getString(R.string.new_trophy_count, 1),
                ((TextView) trophy.findViewById(android.R.id.message)).getText().toString());

        // Statuses are posted in the background, so this waits until both lessons reach the
        // server.
        AppHost.idleUntil(() -> server.lessonStatuses(101).size() == 2, 10000);
        assertEquals(Map.of(HANGEUL, 909, GREETINGS, 909), server.lessonStatuses(101));
        AppHost.idleUntil(() -> activity.findViewById(R.id.btn_next).isShown(), 5000);

        // Back on the course map both lessons count as done: Numbers is reached.
        trophy.dismiss();
        activity.findViewById(R.id.btn_next).performClick();
        settle();
        assertEquals(R.id.home_fragment, nav.getCurrentDestination().getId());
        // The progress bar on tile "3" shows it can be opened now that both earlier lessons count
        // as done.
        assertTrue(tile("3").findViewById(R.id.pb_lesson).isShown());
        assertEquals(9, prefs.getLessonProgress(GREETINGS));
        // Home sends the test-out's EXP to the server.
        AppHost.idleUntil(() -> String.valueOf(experience + 5).equals(server.levelData(101).get("experience")), 10000);
    }

    @Test
    public void threeMistakesShowTheFailDialogAndChangeNothing() throws Exception {
        startTestOut();
        int experience = prefs.getExperience();
        // Both options are swapped from the passing run, so each is wrong.
        answer("uh", false);
        answer("ah", false);
        // After two mistakes one heart is left.
        assertTrue(screen().contains(app.getString(R.string.test_out_hearts, 1)));
        // The third mistake opens the fail dialog.
        answer("감사합니다", false);

        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        failed.findViewById(R.id.btn_ok).performClick();
        settle();

        assertEquals(R.id.home_fragment, nav.getCurrentDestination().getId());
        assertFalse(tile("3").findViewById(R.id.pb_lesson).isShown());
        // No status stored locally or on the server, and EXP unchanged.
        assertEquals("", prefs.getStatusLessonJson());
        assertTrue(server.lessonStatuses(101).isEmpty());
        assertEquals(experience, prefs.getExperience());
    }

    @Test
    public void aPassWithoutNetworkIsCachedForLater() throws Exception {
        startTestOut();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes after the test-out has loaded, so only the sending of results is
        // offline.
        shadowOf(network).setActiveNetworkInfo(null);
        answerAllRight();

        List<LessonCachedObject> cached = prefs.getLessonCachedList();
        // One cached entry per covered lesson, each with status 909 and user 101.
        assertEquals(2, cached.size());
        for (LessonCachedObject item : cached) {
            assertEquals(Integer.valueOf(909), item.getStatus());
            assertEquals(Integer.valueOf(101), item.getIdUser());
        }
        // Kept in course order: Hangeul first, then Greetings.
        assertEquals(HANGEUL, cached.get(0).getIdLesson());
        assertEquals(GREETINGS, cached.get(1).getIdLesson());
        assertTrue(server.lessonStatuses(101).isEmpty());
        // Local progress is written even though nothing reached the server.
        assertEquals(9, prefs.getLessonProgress(HANGEUL));
    }
}
