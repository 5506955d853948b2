/*
 * Robolectric tests for the study-plan screen. Picking a number of minutes per day rebuilds a
 * 30-day plan, which is stored as JSON under "data_jsonplan" in DataDB. Start opens the plan's
 * first unfinished lesson. openPlan keeps the activity in a field for later NavController lookups,
 * and storedPlan reads DataDB afresh on each call, so it always sees the latest save. Every test
 * starts from one lesson status set in setUp.
 */
package com.belmevex.heykorea.view.fragment.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.lesson.LessonListJSONObject;
import com.belmevex.heykorea.model.plan_study.ModelPlanStudyDaily;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.viewmodel.database.DataDB.DataDB;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import p5.PreferenceHelper;
import stubs.BackendServer;
import w4.AccountTab;

@RunWith(RobolectricTestRunner.class)
public class ReviewRouteFragmentTest {
    private static final String HANGEUL = "0edeebc98104e389640b6ecba87204b1";
    private static final String GREETINGS = "b1c2d3e4f5a60718293a4b5c6d7e8f90";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    private BackendServer server;
    /**
     * Set by openPlan; the start test needs it to find the NavController.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        // Hangeul is done (4 of 4 units).
        prefs.setStatusLessonJson("[{\"id\":\"" + HANGEUL + "\",\"stt\":404}]");
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    private View openPlan() throws Exception {
        activity = AccountTab.start();
        AccountTab.tap(AccountTab.open(activity), R.id.btn_study_plan);
        // crad_start is used only to reach the root view, from which the cards, tickers and texts
        // are found.
        return activity.findViewById(R.id.crad_start).getRootView();
    }

    private ModelPlanStudyDaily[] storedPlan() {
        // Assumes openPlan has already saved the plan row; a missing row would fail with a
        // NullPointerException.
        String json = DataDB.Companion.getInstance(app).dataDao().findData("data_jsonplan").dataJson;
        return new Gson().fromJson(json, ModelPlanStudyDaily[].class);
    }

    @Test
    public void choosingThirtyMinutesChangesThePlanAndKeepsItInDataDb() throws Exception {
        View plan = openPlan();
        // 15 minutes a day give Hangeul days 1 to 3, done: each scores the lessons' 70.
        assertEquals(30, storedPlan().length);
        // Index 2 is day 3; days are zero-indexed in the stored array.
        assertEquals(70, storedPlan()[2].getPercent());
        // The 15-minute ticker is the one shown before any card is tapped.
        assertEquals(View.VISIBLE, plan.findViewById(R.id.rela_ticker15).getVisibility());

        AccountTab.tap(plan, R.id.card_30phut);

        assertEquals(30, prefs.getStudyTime());
        assertEquals(View.VISIBLE, plan.findViewById(R.id.rela_ticker30).getVisibility());
        assertEquals(View.INVISIBLE, plan.findViewById(R.id.rela_ticker15).getVisibility());
        // At 30 minutes Hangeul takes two days; day 3 is the next lesson, not started.
        ModelPlanStudyDaily[] stored = storedPlan();
        // getTimeDefault returns an Integer, so the expected value is boxed to compare it as an
        // object.
        assertEquals(Integer.valueOf(30), stored[2].getTimeDefault());
        assertEquals(70, stored[1].getPercent());
        assertEquals(0, stored[2].getPercent());
    }

    @Test
    public void aDayKeepsTheShareOfItsFinishedLessonWhenALaterOneIsNotStarted() throws Exception {
        View plan = openPlan();
        AccountTab.tap(plan, R.id.card_60phut);

        // At 60 minutes day 7 has six lessons: Hangeul, done, gives its 70 / 6 = 11; the other five
        // have no units stored yet and give nothing.
        assertEquals(60, prefs.getStudyTime());
        // Index 6 is day 7; 70 / 6 is 11.67, and the stored share of 11 shows it is truncated, not
        // rounded.
        assertEquals(11, storedPlan()[6].getPercent());
    }

    @Test
    public void startContinuesWithTheFirstUnfinishedLessonOfThePlan() throws Exception {
        View plan = openPlan();
        assertEquals("Start", ((TextView) plan.findViewById(R.id.txt_start)).getText().toString());
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        // A one-element array lets the listener lambda write the arguments of the latest
        // destination change.
        Bundle[] opened = new Bundle[1];
        nav.addOnDestinationChangedListener((controller, destination, arguments) -> opened[0] = arguments);

        // Hangeul is done and the next lessons of the plan are not on this course: Greetings opens.
        plan.findViewById(R.id.crad_start).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(R.id.unit_fragment, nav.getCurrentDestination().getId());
        // The unit receives its lesson as JSON in the "JSON" argument; parsing it gives the key
        // compared here.
        assertEquals(GREETINGS, new Gson().fromJson(opened[0].getString("JSON"), LessonListJSONObject.LessonObject.class).getKey_id());
        assertEquals(GREETINGS, prefs.getCurrentLessonKey());
        // The default of true means a missing key would fail; Start must have written false.
        assertEquals(false, prefs.getPreferences().getBoolean("firstOpenApp", true));
    }
}
