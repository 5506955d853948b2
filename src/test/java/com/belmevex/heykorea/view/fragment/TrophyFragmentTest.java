/*
 * Checks that the trophy screen derives its counts from the achievement JSON stored in
 * preferences, and that its header's back button returns to home. setUp starts the stub and turns
 * onboarding off before AccountTab builds the activity, so the account tab can be opened directly.
 * tearDown stops the server and closes the database singletons so the next test starts from new
 * files.
 */
package com.belmevex.heykorea.view.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.user.AchievementJSONObject;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import p5.PreferenceHelper;
import stubs.BackendServer;
import w4.AccountTab;

@RunWith(RobolectricTestRunner.class)
public class TrophyFragmentTest {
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

    @Test
    public void trophiesCountWhatTheStoredAchievementsEarned() throws Exception {
        AchievementJSONObject achievement = new AchievementJSONObject();
        achievement.setHocPhan(10);
        achievement.setDangNhap(7);
        achievement.setKhongSai(1);
        achievement.setExpMax(150);
        achievement.setListDanhHieu(new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)));
        // The achievement is stored with each double quote written as "()", the form this test
        // hands to setAchievementJson.
        prefs.setAchievementJson(new Gson().toJson(achievement).replace("\"", "()"));
        MainActivity activity = AccountTab.start();
        AccountTab.tap(AccountTab.open(activity), R.id.btn_trophies);

        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.trophy_fragment, nav.getCurrentDestination().getId());
        RecyclerView list = activity.findViewById(R.id.rv_trophy);
        // 7 logins and 10 titles; 1 and 10 units; one unit without a mistake; 150 EXP in a day.
        String shown = AppHost.visibleText(list);
        // The text is cut just before the first trophy title, so only the header lines and the
        // first group's count are compared exactly.
        assertEquals("Back\nTrophies\nDone: 6/50\nKeep it going\n2/13\n", shown.substring(0, shown.indexOf("Diligent Pup")));
        // The list is scrolled so the group at position 2 gets bound. idleUntil then runs the
        // looper until that group's text shows.
        list.scrollToPosition(2);
        AppHost.idleUntil(() -> AppHost.visibleText(list).contains("Learning effort"), 2000);
        // All three unit trophies read the same count of 10 against goals of 1, 10 and 20. The
        // first one is shown capped at its goal, as 1/1.
        assertEquals(true, AppHost.visibleText(list).contains("Learning effort\n2/20\nPuppy\n1/1\nTeen Pup\n10/10\nGrown Dog\n10/20\n"));

        // The header's back returns to home.
        list.scrollToPosition(0);
        // The back button belongs to the header row, which exists only while position 0 is bound,
        // so the test waits for it after scrolling back.
        AppHost.idleUntil(() -> list.findViewById(R.id.btn_back) != null, 2000);
        AccountTab.tap(list, R.id.btn_back);
        assertEquals(R.id.home_fragment, nav.getCurrentDestination().getId());
    }
}
