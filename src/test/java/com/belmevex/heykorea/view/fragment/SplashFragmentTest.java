/*
 * Tests the start-up sync the splash screen runs. A first launch should cache the lesson list,
 * unpack the icon archive, record the unit version and send the locally stored lesson statuses to
 * the stub, then go on to onboarding. An unreachable server should show the loading error with a
 * reload button that syncs once the server is up. A later launch after changing the language
 * should load that language's course. Each test sets preferences and the server before building
 * its activity, and tearDown releases both.
 */
package com.belmevex.heykorea.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.lesson.LessonListJSONObject;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.fragment.home.HomeFragment;
import com.belmevex.heykorea.viewmodel.database.LessonDB;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @After
    public void tearDown() {
        // The server is null in a test that fails before it starts the stub.
        if (server != null) server.stop();
        AppHost.closeDatabases();
    }

    private boolean lessonsCached() {
        // unit_list_0 is the key under which the lesson list is cached; the first test parses it
        // as a LessonListJSONObject.
        return LessonDB.Companion.hasLessonData(app, "unit_list_0");
    }

    @Test
    public void launchCachesLessonsUnzipsIconsAndPostsLocalStatuses() throws Exception {
        server = AppHost.startServer();
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        prefs.setUserId(101);
        prefs.setAccessToken("token-minh-101");
        // 3 units, progress 5; the cached lesson list says the lesson has 5 units.
        prefs.setStatusLessonJson("[{\"id\":\"b1c2d3e4f5a60718293a4b5c6d7e8f90\",\"stt\":305}]");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait covers both the last icon file and the status post, and the assertions below
        // depend on both having happened.
        AppHost.idleUntil(() -> new File(app.getFilesDir(), "icon/icon_numbers_hidden.png").exists()
                && !server.lessonStatuses(101).isEmpty(), 20000);

        LessonListJSONObject list = new Gson().fromJson(
                LessonDB.Companion.getLesson(app, "unit_list_0").dataJson, LessonListJSONObject.class);
        assertEquals(4, list.getLessons().size());
        assertEquals("Hangeul", list.getLessons().get(0).getLesson_name());
        assertTrue(new File(app.getFilesDir(), "icon/icon_hangeul.png").exists());
        // The archive is gone after the sync and only its extracted icons remain.
        assertFalse(new File(app.getFilesDir(), "icon_all.zip").exists());
        assertEquals(3, prefs.getVersionUnit());
        // The status goes up with the unit count taken from the fetched list, 5 instead of the
        // stored 3, and the progress of 5 is kept. So 305 becomes 505.
        assertEquals(Map.of("b1c2d3e4f5a60718293a4b5c6d7e8f90", 505), server.lessonStatuses(101));

        // Once synced, the animation plays to its end (70 ms a frame) and a first start goes on to onboarding.
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        for (int i = 0; i < 100 && nav.getCurrentDestination().getId() == R.id.splash_fragment; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
        }
        assertEquals(R.id.on_boarding_fragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void withoutServerShowsErrorThenReloadSyncs() throws Exception {
        // The stub is started and stopped at once to get a URL that no longer answers, so the
        // first sync fails.
        BackendServer gone = BackendServer.start();
        System.setProperty("heykorea.server", gone.url());
        gone.stop();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View reload = activity.findViewById(R.id.btn_reload);
        // The reload button becoming visible is the sign that the sync failed.
        AppHost.idleUntil(() -> reload.getVisibility() == View.VISIBLE, 20000);
        assertEquals(app.getString(R.string.loadingError),
                ((TextView) activity.findViewById(R.id.tv_update)).getText().toString());
        assertFalse(lessonsCached());

        server = AppHost.startServer();
        // The property now points at the live stub, and the same activity retries through its
        // reload button.
        reload.performClick();
        AppHost.idleUntil(() -> new File(app.getFilesDir(), "icon/icon_hangeul.png").exists(), 20000);
        assertTrue(lessonsCached());
    }

    @Test
    public void theNextStartFetchesTheLessonsOfTheChosenLanguage() throws Exception {
        server = AppHost.startServer();
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        // With onboarding off, openHome can reach home straight from the splash.
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.openHome(first.get());
        // The first activity is fully torn down, but the databases are not closed. The English
        // lesson cache is still there, so the check below shows the language change alone makes
        // the app fetch again.
        first.pause().stop().destroy();

        // Vietnamese is chosen; the app starts again in it, with the server's Vietnamese course.
        prefs.setLanguage("vn");
        HomeFragment home = AppHost.openHome(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The test waits for text from the Vietnamese course and then checks that the English
        // lesson name is gone.
        AppHost.idleUntil(() -> AppHost.visibleText(home.getPracticeFragment().requireView()).contains("Xin chào"), 20000);
        assertFalse(AppHost.visibleText(home.getPracticeFragment().requireView()).contains("Hangeul"));
    }
}
