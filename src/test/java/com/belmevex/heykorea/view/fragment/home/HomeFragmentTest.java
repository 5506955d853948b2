/*
 * Robolectric tests of the home screen once the splash has handed over. They cover the tab pager
 * and bottom bar, and the practice map built from the server's lessons and stored progress. They
 * also cover syncing cached progress and level data with the stub server, the automatic guest
 * login, titles and trophies, the notification link to the exam tab, the in-house ad sheet,
 * restoring tabs after recreation, and daily online time. Each test writes preferences first, then
 * builds MainActivity and waits for home through AppHost.openHome. A stub server is started and
 * stopped around every test.
 */
package com.belmevex.heykorea.view.fragment.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewpager2.widget.ViewPager2;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.lesson.LessonListJSONObject;
import com.belmevex.heykorea.model.practice.LessonCachedObject;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.custom_view.practice.PracticeLessonItemView;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import p5.PreferenceHelper;
import stubs.BackendServer;
import w4.AccountTab;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Lesson keys as the stub server serves them. Tile 0 of the practice map is HANGEUL and tile 1
     * is GREETINGS.
     */
    private static final String HANGEUL = "0edeebc98104e389640b6ecba87204b1";
    private static final String GREETINGS = "b1c2d3e4f5a60718293a4b5c6d7e8f90";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    /** Starts the app; the splash syncs, plays its last frames (70 ms each) and goes home. */
    private HomeFragment openHome(Intent intent) throws InterruptedException {
        // The intent is passed through so extras such as notifi_action reach the activity when it
        // starts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return AppHost.openHome(activity);
    }

    @Test
    public void homeOpensOnPracticeWithTheServersLessons() throws Exception {
        // Hangeul is done (4 of 4 units), so the map is open up to Greetings.
        prefs.setStatusLessonJson("[{\"id\":\"" + HANGEUL + "\",\"stt\":404}]");
        HomeFragment home = openHome(new Intent());
        ViewPager2 pager = home.requireView().findViewById(2131363314);
        // Home opens on page 0, the practice tab.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.action_practice, ((BottomNavigationView) home.requireView().findViewById(R.id.navigation)).getSelectedItemId());

        View practice = home.getPracticeFragment().requireView();
        // Visible texts come in screen order, each followed by a newline: the trophies header, the
        // three lessons, then the test-out entry.
        assertEquals("Trophies\nHangeul\nGreetings\nNumbers\nTest out\n", AppHost.visibleText(practice));
        // Tiles are in map order: 0 Hangeul, 1 Greetings, 2 Numbers.
        List<PracticeLessonItemView> tiles = AppHost.tiles(practice);
        // Open lessons show their progress ring; Numbers is not reached yet and is for premium users.
        assertTrue(tiles.get(0).findViewById(R.id.pb_lesson).isShown());
        assertTrue(tiles.get(1).findViewById(R.id.pb_lesson).isShown());
        assertFalse(tiles.get(1).findViewById(R.id.view_lock).isShown());
        assertFalse(tiles.get(2).findViewById(R.id.pb_lesson).isShown());
        assertTrue(tiles.get(2).findViewById(R.id.view_lock).isShown());
    }

    @Test
    public void tapOnAnOpenLessonAsksForItsUnitScreen() throws Exception {
        HomeFragment home = openHome(new Intent());
        NavController nav = home.getNavController();
        // A one-element array lets the listener lambda keep the arguments of the latest
        // navigation.
        Bundle[] opened = new Bundle[1];
        nav.addOnDestinationChangedListener((controller, destination, arguments) -> opened[0] = arguments);

        // Only the first lesson is open: a lesson not reached yet opens nothing.
        List<PracticeLessonItemView> tiles = AppHost.tiles(home.getPracticeFragment().requireView());
        assertEquals(GREETINGS, tiles.get(1).getLessonObject().getKey_id());
        // No looper idle follows, but a locked tile must not navigate at all, so the destination
        // is still home.
        tiles.get(1).findViewById(R.id.view_background).performClick();
        assertEquals(R.id.home_fragment, nav.getCurrentDestination().getId());

        tiles.get(0).findViewById(R.id.view_background).performClick();
        // Navigation runs on the looper; after idle the listener has captured the unit screen's
        // arguments.
        shadowOf(getMainLooper()).idle();
        assertNotNull(opened[0]);
        LessonListJSONObject.LessonObject lesson =
                new Gson().fromJson(opened[0].getString("JSON"), LessonListJSONObject.LessonObject.class);
        assertEquals(HANGEUL, lesson.getKey_id());
    }

    @Test
    public void localProgressIsSentAndServerLevelsLandInPreferences() throws Exception {
        prefs.setUserId(101);
        prefs.setAccessToken("token-minh-101");
        prefs.setLoginStatus(1);
        List<LessonCachedObject> cached = new ArrayList<>();
        // One lesson status (GREETINGS, 305) and 30 temporary experience points are queued locally
        // and not yet on the server.
        cached.add(new LessonCachedObject(101, GREETINGS, 305, "token-minh-101"));
        prefs.setLessonCachedJson(new Gson().toJson(cached));
        prefs.setTempExperience(30);

        openHome(new Intent());
        // Waits up to 20 s until both local queues are empty and the server holds experience
        // "380".
        AppHost.idleUntil(() -> prefs.getUserLevelCachedJson().isEmpty() && prefs.getLessonCachedJson().isEmpty()
                && "380".equals(server.levelData(101).get("experience")), 20000);

        assertEquals(Integer.valueOf(305), server.lessonStatuses(101).get(GREETINGS));
        assertEquals(380, prefs.getExperience());
        // Temporary experience is cleared once it has been sent, so it is not counted twice.
        assertEquals(0, prefs.getTempExperience());
        assertEquals("40/50", prefs.getPercentCorrect());
        // login_daily is the preference's current date followed by "-1".
        assertEquals(prefs.getCurrentDate() + "-1", server.levelData(101).get("login_daily"));
    }

    /** Opens unit [pos] of Hangeul from home, gives the right answers and goes back home. */
    private void finishHangeulUnit(MainActivity activity, int pos, String... answers) throws Exception {
        // Without the romanisation and meaning lines, each answer shows once on the card.
        prefs.setRomajaEnabled(false);
        prefs.setMeaningEnabled(false);
        // pos is 1-based, while openUnit takes a 0-based index.
        AppHost.openUnit(activity, "1", pos - 1);
        View screen = activity.getWindow().getDecorView();
        for (String answer : answers) {
            // Each answer is tapped by its text, then continue moves on to the next card.
            AppHost.tap(screen, answer);
            AppHost.tap(screen, app.getString(R.string.continue_text));
        }
        AppHost.tap(screen, app.getString(R.string.next));
        // Back leaves the unit screen, and openHome waits until home shows again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppHost.openHome(activity);
    }

    @Test
    public void aGuestIsLoggedInAtTheFirstStartAndTheirProgressReachesTheServer() throws Exception {
        // A level value queued before the guest had a token can never be sent: it must not hold back the queue.
        prefs.setUserLevelCachedJson("[{\"idUser\":0,\"title\":\"experience\",\"content\":\"3\",\"accessToken\":\"\"}]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.openHome(activity);
        // Waits up to 20 s for the flag the automatic guest login sets.
        AppHost.idleUntil(() -> prefs.getPreferences().getBoolean("isLoginFake", false), 20000);
        // The guest account is keyed by the device id plus the mail suffix, and the server's token
        // for that account is the one stored locally.
        assertEquals(server.tokenOf(prefs.getIdDevice() + "@gmail.com"), prefs.getAccessToken());
        int guest = prefs.getUserId();

        finishHangeulUnit(activity, 1, "ah", "uh");
        // Both conditions must hold: the lesson reached the server and the level queue is empty
        // even with the token-less entry in it.
        AppHost.idleUntil(() -> server.lessonStatuses(guest).containsKey(HANGEUL) && prefs.getUserLevelCachedJson().isEmpty(), 20000);
        // An automatic guest login leaves the login status at 0.
        assertEquals(0, prefs.getLoginStatus());
    }

    @Test
    public void finishedUnitsEarnTheTitlesAndTrophiesTheyCount() throws Exception {
        // No login state is written; the units are finished as a guest.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishHangeulUnit(activity, 1, "ah", "uh");
        finishHangeulUnit(activity, 2, "eu", "ee");

        View tab = AccountTab.open(activity);
        // The third title shows its progress, 2 of 10 units, after the two units above.
        assertEquals("Puppy\nTeen Pup\nFinish 10 units (2/10)\nGrown Dog\nPack Leader\nVillage Elder\n",
                AppHost.visibleText(tab.findViewById(R.id.layout_titles)));
        // Two units finished, both without a mistake and fast: Puppy, Neat Notebook, and the three speed trophies.
        AccountTab.tap(tab, R.id.btn_trophies);
        assertTrue(AppHost.visibleText(activity.findViewById(R.id.rv_trophy)).startsWith("Back\nTrophies\nDone: 5/50\n"));
    }

    @Test
    public void notificationActionOneOpensTheExamTab() throws Exception {
        // notifi_action "1" comes in on the launch intent, as it would from a tapped notification.
        HomeFragment home = openHome(new Intent().putExtra("notifi_action", "1"));

        // Page 2 of the pager is the exam tab.
        assertEquals(2, ((ViewPager2) home.requireView().findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(R.id.action_exam, ((BottomNavigationView) home.requireView().findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void inHouseAdShowsOncePerVersionToANonPremiumUser() throws Exception {
        // The offer is the one Remote Config gives (its defaults here), which the splash stores.
        HomeFragment home = openHome(new Intent());
        // The ad sheet is the first DialogFragment among the fragments next to home.
        DialogFragment ad = (DialogFragment) home.getParentFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().orElse(null);
        assertNotNull(ad);
        assertEquals("HeyKorea Premium", ((TextView) ad.requireView().findViewById(R.id.tv_title)).getText().toString());
        // check_open_app is set to the current version code when the ad shows, and that stored
        // value is how showing once per version is tracked.
        assertEquals(prefs.getAppVersionCode(), prefs.getPreferences().getInt("check_open_app", 0));
        // Home has no download prompt, so its sheet offers no "Download all" (the lesson screen's does).
        assertFalse(ad.requireView().findViewById(R.id.btn_download_all).isShown());

        // Its button follows the ad: "premium" switches to the premium tab.
        ad.requireView().findViewById(R.id.btn_action).performClick();
        shadowOf(getMainLooper()).idle();
        // Page 3 is the premium tab; the sheet is removed once its button is used.
        assertEquals(3, ((ViewPager2) home.requireView().findViewById(R.id.vp_content)).getCurrentItem());
        assertFalse(ad.isAdded());
    }

    @Test
    public void homeMadeAnewTakesBackTheTabPagesTheSystemKept() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Opens the account tab before recreation so the restored selection can be checked.
        AccountTab.open(controller.get());
        // A turn of the device makes the activity anew; its fragments come back from the saved state.
        controller.recreate();
        HomeFragment home = AppHost.openHome(controller.get());
        // Page 1 of the pager is the account tab.
        assertEquals(1, ((ViewPager2) home.requireView().findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(R.id.action_account, ((BottomNavigationView) home.requireView().findViewById(R.id.navigation)).getSelectedItemId());

        List<Fragment> pages = home.getChildFragmentManager().getFragments();
        // Exactly five child fragments: the restored pages are the ones the getters return, with
        // no second copy made next to them.
        assertEquals(5, pages.size());
        assertTrue(pages.contains(home.getPracticeFragment()));
        assertTrue(pages.contains(home.getAccountFragment()));
        assertTrue(pages.contains(home.getExamFragment()));
        assertTrue(pages.contains(home.getPremiumFragment()));
        assertTrue(pages.contains(home.getMoreFragment()));
        assertTrue(home.getAccountFragment().requireView().isShown());
    }

    @Test
    public void onlineTimeTodayCountsNeitherYesterdayNorTheTimeAway() throws Exception {
        // Yesterday the app was open for 1000 seconds, short of the half hour that counts a day.
        long now = System.currentTimeMillis() / 1000;
        // last_online is in seconds, one day ago; 1000 seconds is below the 1800 of a half hour.
        prefs.getPreferences().edit().putLong("last_online", now - 86400).putInt("time_online_daily", 1000).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.openHome(controller.get());

        // The user leaves the app: yesterday is over and none of its time is today's.
        controller.pause().stop();
        // Stopping on a new day resets the daily count to 0 instead of adding yesterday's 1000.
        assertEquals(0, prefs.getPreferences().getInt("time_online_daily", -1));
        // Away for a while, then back for a moment.
        Thread.sleep(8000);
        controller.restart().resume();
        Thread.sleep(1500);
        controller.pause().stop();
        int daily = prefs.getPreferences().getInt("time_online_daily", -1);
        // About 1.5 s in the foreground gives 1. A count that included the 8 s away would be at
        // least 8 and fail.
        assertTrue("today's online time " + daily, daily >= 1 && daily < 8);
    }
}
