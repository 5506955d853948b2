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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return AppHost.openHome(activity);
    }

    private static List<PracticeLessonItemView> tiles(View view) {
        List<PracticeLessonItemView> tiles = new ArrayList<>();
        if (view instanceof PracticeLessonItemView) tiles.add((PracticeLessonItemView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles.addAll(tiles(((ViewGroup) view).getChildAt(i)));
        }
        return tiles;
    }

    @Test
    public void homeOpensOnPracticeWithTheServersLessons() throws Exception {
        // Hangeul is done (4 of 4 units), so the map is open up to Greetings.
        prefs.setStatusLessonJson("[{\"id\":\"" + HANGEUL + "\",\"stt\":404}]");
        HomeFragment home = openHome(new Intent());
        ViewPager2 pager = home.requireView().findViewById(2131363314);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.action_practice, ((BottomNavigationView) home.requireView().findViewById(R.id.navigation)).getSelectedItemId());

        View practice = home.getPracticeFragment().requireView();
        assertEquals("Trophies\nHangeul\nGreetings\nNumbers\nTest out\n", AppHost.visibleText(practice));
        List<PracticeLessonItemView> tiles = tiles(practice);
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
        Bundle[] opened = new Bundle[1];
        nav.addOnDestinationChangedListener((controller, destination, arguments) -> opened[0] = arguments);

        // Only the first lesson is open: a lesson not reached yet opens nothing.
        List<PracticeLessonItemView> tiles = tiles(home.getPracticeFragment().requireView());
        assertEquals(GREETINGS, tiles.get(1).getLessonObject().getKey_id());
        tiles.get(1).findViewById(R.id.view_background).performClick();
        assertEquals(R.id.home_fragment, nav.getCurrentDestination().getId());

        tiles.get(0).findViewById(R.id.view_background).performClick();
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
        cached.add(new LessonCachedObject(101, GREETINGS, 305, "token-minh-101"));
        prefs.setLessonCachedJson(new Gson().toJson(cached));
        prefs.setTempExperience(30);

        openHome(new Intent());
        AppHost.idleUntil(() -> prefs.getUserLevelCachedJson().isEmpty() && prefs.getLessonCachedJson().isEmpty()
                && "380".equals(server.levelData(101).get("experience")), 20000);

        assertEquals(Integer.valueOf(305), server.lessonStatuses(101).get(GREETINGS));
        assertEquals(380, prefs.getExperience());
        assertEquals(0, prefs.getTempExperience());
        assertEquals("40/50", prefs.getPercentCorrect());
        assertEquals(prefs.getCurrentDate() + "-1", server.levelData(101).get("login_daily"));
    }

    @Test
    public void aGuestsProgressIsMergedLocallyAndStaysQueuedWhenRefused() throws Exception {
        prefs.setTempExperience(30);

        openHome(new Intent());
        AppHost.idleUntil(() -> prefs.getExperience() == 30, 20000);
        long answered = System.currentTimeMillis() + 500;
        AppHost.idleUntil(() -> System.currentTimeMillis() > answered, 2000);

        // Without a token the server refuses the upload: the head of the queue stays for later.
        assertEquals("experience", prefs.getUserLevelCachedList().get(0).getTitle());
        assertEquals("30", prefs.getUserLevelCachedList().get(0).getContent());
    }

    @Test
    public void aGuestWithAFakeNameIsLoggedInSilently() throws Exception {
        prefs.setFakeUserName("guest42");

        openHome(new Intent());
        AppHost.idleUntil(() -> prefs.getPreferences().getBoolean("isLoginFake", false), 20000);

        assertEquals(server.tokenOf("guest42@gmail.com"), prefs.getAccessToken());
        assertEquals(0, prefs.getLoginStatus());
    }

    @Test
    public void notificationActionOneOpensTheExamTab() throws Exception {
        HomeFragment home = openHome(new Intent().putExtra("notifi_action", "1"));

        assertEquals(2, ((ViewPager2) home.requireView().findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(R.id.action_exam, ((BottomNavigationView) home.requireView().findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void inHouseAdShowsOncePerVersionToANonPremiumUser() throws Exception {
        prefs.setAdsInhouseJson("{\"Ads\":{\"country\":\"all\",\"language\":\"en\",\"top_1_android\":"
                + "{\"action\":\"premium\",\"name\":\"Sale\",\"title\":\"Premium for less\",\"button\":\"Get it\"}}}");

        HomeFragment home = openHome(new Intent());
        DialogFragment ad = (DialogFragment) home.getParentFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().orElse(null);
        assertNotNull(ad);
        assertEquals("Premium for less", ((TextView) ad.requireView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(prefs.getAppVersionCode(), prefs.getPreferences().getInt("check_open_app", 0));
        // Home has no download prompt, so its sheet offers no "Download all" (the lesson screen's does).
        assertFalse(ad.requireView().findViewById(R.id.btn_download_all).isShown());

        // Its button follows the ad: "premium" switches to the premium tab.
        ad.requireView().findViewById(R.id.btn_action).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, ((ViewPager2) home.requireView().findViewById(R.id.vp_content)).getCurrentItem());
        assertFalse(ad.isAdded());
    }
}
