/*
 * Walks a first start of the app through every onboarding page under Robolectric with a stub
 * backend, then checks what the choices left in the preferences and that home is reached. The test
 * starts the server and the activity itself and waits for the onboarding destination. All helpers
 * read the current ActivityController, which the test replaces when the language choice restarts
 * the activity, so view() and nav() always act on the activity now in front.
 */
package com.belmevex.heykorea.view.fragment.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.view.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OnboardingFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // server stays null if the test failed before starting it.
        if (server != null) server.stop();
        AppHost.closeDatabases();
    }

    /** Runs the main looper and moves its clock, as frames and animations need, until the condition holds. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds of wall time; each pass moves the looper's clock 70 ms and
        // sleeps 5 ms of real time so work on other threads can arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails the test with this message once the deadline passes while the condition is
            // still false.
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
            Thread.sleep(5);
        }
    }

    private NavController nav() {
        return Navigation.findNavController(controller.get(), R.id.nav_host_fragment);
    }

    private View view(int id) {
        // Looked up anew on each call because pages replace each other and the activity itself is
        // rebuilt after the language choice.
        return controller.get().findViewById(id);
    }

    /** Taps a view of the page showing, then lets the page switch play out. */
    private void tap(int id) throws InterruptedException {
        // Waits for the view because the previous tap's page switch may not have brought it in
        // yet.
        runUntil(() -> view(id) != null && view(id).isShown());
        view(id).performClick();
        // Half a second of looper time lets the page transition finish before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void firstStartWalksThePagesAndLandsOnHome() throws Exception {
        server = AppHost.startServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        runUntil(() -> nav().getCurrentDestination().getId() == R.id.on_boarding_fragment);

        // The language starts the app anew in Vietnamese; onboarding goes on at the intro.
        tap(R.id.btn_language_vn);
        // Choosing the language finishes this activity; the intent it started is taken from the
        // shadow application and built as the new activity.
        assertTrue(controller.get().isFinishing());
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        runUntil(() -> view(R.id.btn_intro_next) != null && view(R.id.btn_intro_next).isShown());
        // The locale holds the standard code vi, while the app's own language preference, checked
        // below, stores vn.
        assertEquals("vi", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        tap(R.id.btn_intro_next);
        tap(R.id.btn_survey_culture);

        // No Google service answers here: the page says so, gives its button back, and the user goes on.
        tap(R.id.btn_sign_in_google);
        // The failed sign-in shows an error, re-enables the button and hides the progress bar.
        assertTrue(view(R.id.tv_sign_in_error).isShown());
        assertTrue(view(R.id.btn_sign_in_google).isEnabled());
        assertFalse(view(R.id.pb_sign_in).isShown());
        tap(R.id.btn_sign_in_new);
        tap(R.id.btn_account_later);

        tap(R.id.rb_level_hangeul);
        tap(R.id.next_button);
        tap(R.id.rb_time_30);
        tap(R.id.btn_time_start);

        PreferenceHelper prefs = new PreferenceHelper(app, null);
        // The default true means an unwritten key fails this check.
        assertFalse(prefs.getPreferences().getBoolean("show_on_boarding", true));
        // -1 as default means the key must have been written by onboarding.
        assertEquals(1, prefs.getPreferences().getInt("level_language_current", -1));
        assertEquals(2, prefs.getLevel());
        assertEquals(30, prefs.getStudyTime());
        assertEquals("vn", prefs.getLanguage());
        assertEquals(R.id.home_fragment, nav().getCurrentDestination().getId());
        // The restarted splash fetched the Vietnamese lessons.
        runUntil(() -> AppHost.visibleText(controller.get().getWindow().getDecorView()).contains("Xin chào"));
    }
}
