/*
 * Robolectric tests that take MainActivity from home's exam tab through an exam, against a stub
 * backend started for each test. Each test first writes login and premium state into the shared
 * preferences. It then calls openExamTab, which builds the activity and waits for the two-row exam
 * list. Every tap goes through tap, which lets the main looper run for 500 ms so clicks,
 * navigation and delayed posts finish before the next assertion. The checks read the navigation
 * destination, the text and on-screen positions of views, and the exam results the stub server
 * recorded. The controller, activity and nav fields hold values only after openExamTab has run.
 */
package com.belmevex.heykorea.view.fragment.exam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.user.UserProfileJSONObject;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.custom_view.exam.ChooseAnswerExamView;
import com.belmevex.heykorea.view.fragment.home.HomeFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ExamFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes the same shared preferences the app reads, so values set here before the activity is
     * built decide how the app starts.
     */
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    /**
     * A new stub server per test, started in setUp and stopped in tearDown, so recorded exam
     * results never carry over between tests.
     */
    private BackendServer server;
    /**
     * Null until openExamTab builds the activity; the recreate test uses it to make the activity
     * anew and then replaces activity with the new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NavController nav;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Written before any activity exists, so the app reads the flag on its first start.
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Runs after every test, including failing ones, so database handles from one test are
        // closed before the next builds its activity.
        AppHost.closeDatabases();
    }

    /** Starts the app, opens home's exam tab and waits for the exam list. */
    private RecyclerView openExamTab() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its views are attached
        // and the navigation host is ready.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        HomeFragment home = AppHost.openHome(activity);
        ((BottomNavigationView) home.requireView().findViewById(R.id.navigation)).setSelectedItemId(R.id.action_exam);
        // Runs the pending main-looper tasks so the exam page and its fragment view exist before
        // rv_exam is looked up.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = home.getExamFragment().requireView().findViewById(R.id.rv_exam);
        AppHost.idleUntil(() -> list.getChildCount() == 2, 5000);
        return list;
    }

    private void tap(View view) {
        view.performClick();
        // Moves the looper clock forward 500 ms, so work posted with a delay inside that window
        // also runs, not only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Keeps only direct children that are answer views and skips any other child of the layout;
     * callers use the count to tell when all questions have loaded.
     */
    private static List<ChooseAnswerExamView> choices(ViewGroup questions) {
        List<ChooseAnswerExamView> found = new ArrayList<>();
        for (int i = 0; i < questions.getChildCount(); i++) {
            if (questions.getChildAt(i) instanceof ChooseAnswerExamView) found.add((ChooseAnswerExamView) questions.getChildAt(i));
        }
        return found;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The label's row on screen shows the value, drawn beside it. */
    private void assertBeside(String label, int valueId, String value) {
        // Filled by getLocationOnScreen as {x, y} of each view's top-left corner.
        int[] at = new int[2];
        int[] valueAt = new int[2];
        AppHost.find(activity.getWindow().getDecorView(), label).getLocationOnScreen(at);
        TextView shown = activity.findViewById(valueId);
        shown.getLocationOnScreen(valueAt);
        assertEquals(value, shown.getText().toString());
        // The value must be laid out and start to the right of its label. For example, a label at
        // x 40 and a value at x 200 passes, while a value with width 0 fails.
        assertTrue(label, shown.getWidth() > 0 && valueAt[0] > at[0]);
        // Equal top y means the same row. A value drawn at y 340 under a label at y 300 fails here
        // even if its text matches.
        assertEquals(label, at[1], valueAt[1]);
    }

    @Test
    public void aTakenExamIsScoredOnTheCertificateAndReachesTheServer() throws Exception {
        prefs.setUserId(101);
        prefs.setAccessToken("token-minh-101");
        prefs.setLoginStatus(1);
        prefs.setPremium(true);
        // The 5, 3, 1999 in the profile come out as 1999/03/05 on the certificate.
        prefs.saveProfile(new Gson().toJson(new UserProfileJSONObject(null, new UserProfileJSONObject.UserObject(
                101, "minh@mail.example", "Minh", null, false, null, "vn", "en", "token-minh-101", 5, 3, 1999, null))));
        RecyclerView list = openExamTab();
        assertEquals("TOPIK I - Practice 1", AppHost.visibleText(list.getChildAt(0)).trim());
        // visibleText puts each visible text on its own line, so the premium row carries its badge
        // as a second line.
        assertEquals("TOPIK II - Practice 1\nPremium", AppHost.visibleText(list.getChildAt(1)).trim());

        // TOPIK II: listening 1 of 2 right, reading 1 of 2 right, writing right (50 + 50 + 30 points).
        tap(list.getChildAt(1));
        // For a premium user the tap opens the preparation screen directly instead of sending them
        // to the premium tab.
        assertEquals(R.id.prepareExamFragment, nav.getCurrentDestination().getId());
        ViewGroup questions = activity.findViewById(R.id.layout_questions);
        // Five choice views for TOPIK II, which are two listening, two reading and one writing
        // question, in screen order.
        AppHost.idleUntil(() -> choices(questions).size() == 5, 5000);
        List<ChooseAnswerExamView> views = choices(questions);
        // Each tap picks one button on one question, in order. The first question is 201, and its
        // pick of 2 is the first entry in the answers sent at the end.
        tap(views.get(0).binding.btn2);
        tap(views.get(1).binding.btn1);
        tap(views.get(2).binding.btn1);
        tap(views.get(3).binding.btn2);
        tap(views.get(4).binding.btn1);
        tap(activity.findViewById(R.id.btn_submit));

        // Listening and reading make 100, under the 120 of level 2; writing shows but does not count.
        assertEquals(R.id.getCertificateExamFragment, nav.getCurrentDestination().getId());
        assertEquals("TOPIK II", text(R.id.tv_level));
        assertBeside("Name", R.id.tv_l, "Minh");
        assertBeside("Date of birth", R.id.tv_day_of_birth, "1999/03/05\nyyyy/mm/dd");
        assertBeside("Country", R.id.tv_country_user, "Vietnam");
        assertBeside("Listening", R.id.tv_score_1, "50/100");
        assertBeside("Reading", R.id.tv_score_2, "50/100");
        assertBeside("Writing", R.id.tv_score_3, "30/30");
        // 50 + 50 + 30 = 130 points out of 100 + 100 + 30 = 230.
        assertEquals("130/230", text(R.id.tv_total_score));
        assertEquals("Not passed", text(R.id.tv_passed));
        // The expiry date depends on the run, so only its format line is checked.
        assertTrue(text(R.id.tv_time_certificate_expire).endsWith("\nyyyy/mm/dd"));

        // The result is uploaded off the main thread; the test waits up to 5 s until exactly one
        // result for user 101 has arrived.
        AppHost.idleUntil(() -> server.examResults(101).size() == 1, 5000);
        Map<String, String> sent = server.examResults(101).get(0);
        assertEquals("2", sent.get("level"));
        assertEquals("TOPIK II", sent.get("title"));
        assertEquals("2", sent.get("exam_id"));
        // Fields carry points, not counts of answers: one of two listening answers right is sent
        // as 50.
        assertEquals("50", sent.get("correct_listen"));
        // total_read is the reading maximum of 100, not the points earned.
        assertEquals("100", sent.get("total_read"));
        assertEquals("30", sent.get("correct_write"));
        assertTrue(sent.get("answers").startsWith("[{\"idQues\":\"201\",\"listAnswer\":[\"2\"]}"));
    }

    @Test
    public void aPremiumExamLeadsAUserWithoutPremiumToThePremiumTab() throws Exception {
        // Logged in but never set to premium, so the premium exam must not open.
        prefs.setUserId(101);
        prefs.setAccessToken("token-minh-101");
        prefs.setLoginStatus(1);
        RecyclerView list = openExamTab();
        tap(list.getChildAt(1));
        // The tap leaves navigation on home and only switches the bottom bar to the premium tab.
        assertEquals(R.id.home_fragment, nav.getCurrentDestination().getId());
        assertEquals(R.id.action_premium, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void atNightTheExamsAnswersStayReadableOnItsDarkPage() throws Exception {
        // Night mode is set before the activity is built, so the app starts in night colours.
        prefs.setNightMode(true);
        prefs.setUserId(101);
        prefs.setAccessToken("token-minh-101");
        prefs.setLoginStatus(1);
        tap(openExamTab().getChildAt(0));
        ViewGroup questions = activity.findViewById(R.id.layout_questions);
        AppHost.idleUntil(() -> choices(questions).size() > 0, 5000);
        ChooseAnswerExamView first = choices(questions).get(0);

        // The answers are white at night: the page is dark under them.
        int white = ContextCompat.getColor(app, R.color.colorWhite);
        // The grandparent of the question layout is the page whose background colour is checked.
        View page = (View) questions.getParent().getParent();
        assertEquals(ContextCompat.getColor(app, R.color.colorBackgroundLessonLock_Night), ((ColorDrawable) page.getBackground()).getColor());
        assertEquals(white, first.binding.tv1.getCurrentTextColor());
        // A changed answer gives the first one back its white text; the new one is dark on yellow.
        tap(first.binding.btn1);
        tap(first.binding.btn2);
        assertEquals(white, first.binding.tv1.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.colorText_Day), first.binding.tv2.getCurrentTextColor());
    }

    @Test
    public void aGuestGetsTheLoginRequest() throws Exception {
        // No login state is written, so the user is a guest.
        RecyclerView list = openExamTab();
        tap(list.getChildAt(0));
        assertEquals(R.id.home_fragment, nav.getCurrentDestination().getId());
        // The login request is a dialog shown over home instead of a move to another screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.login_request),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theExamsResultsStayWhenTheScreenIsRecreated() throws Exception {
        prefs.setUserId(101);
        prefs.setAccessToken("token-minh-101");
        prefs.setLoginStatus(1);
        tap(openExamTab().getChildAt(0));
        // Submitted without picking any answer, so the summary still lists every question.
        AppHost.idleUntil(() -> choices(activity.findViewById(R.id.layout_questions)).size() > 0, 5000);
        tap(activity.findViewById(R.id.btn_submit));
        tap(activity.findViewById(R.id.btn_answer));
        assertEquals(R.id.sumAnswerExamQuestionFragment, nav.getCurrentDestination().getId());
        RecyclerView results = activity.findViewById(R.id.rv_resule);
        // Snapshot of the result list's visible text before recreation, compared with the
        // recreated screen below.
        String shown = AppHost.visibleText(results);
        assertTrue(shown, results.getChildCount() > 0);

        // The device turns: the activity is made anew and the screen shows the same results.
        controller.recreate();
        // recreate destroys the old activity, so every later lookup must go through the new
        // instance.
        activity = controller.get();
        // Lets the restored fragments finish their start before the destination and list are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.id.sumAnswerExamQuestionFragment,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertEquals(shown, AppHost.visibleText(activity.findViewById(R.id.rv_resule)));
        // Passes when no toast was shown or when the latest toast is some other message, so a
        // failed reload of the results shows up here.
        assertNotEquals(app.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
    }
}
