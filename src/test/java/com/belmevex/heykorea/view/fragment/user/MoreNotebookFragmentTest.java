/*
 * Robolectric test that walks from the account tab into the notebook screen and checks three
 * things: which learned lessons it lists, how the search narrows that list, and that a row opens
 * the lesson's theory. setUp starts the backend server and writes preferences before any activity
 * exists, so MainActivity starts with these values already stored. tearDown stops the server and
 * closes the databases so the next test starts empty. The single test reads the list text, filters
 * it through the SearchView, then taps the only row left.
 */
package com.belmevex.heykorea.view.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.view.activity.MainActivity;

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
public class MoreNotebookFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        // The flag is stored as false before the activity starts, so startup skips onboarding and
        // AccountTab can reach the tabs.
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        // Hangeul and Greetings are learned; Numbers is the lesson to learn next.
        prefs.setStatusLessonJson("[{\"id\":\"0edeebc98104e389640b6ecba87204b1\",\"stt\":404},"
                + "{\"id\":\"b1c2d3e4f5a60718293a4b5c6d7e8f90\",\"stt\":505}]");
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    @Test
    public void notebookListsTheLearnedLessonsSearchesByNameAndOpensTheory() throws Exception {
        MainActivity activity = AccountTab.start();
        AccountTab.tap(AccountTab.open(activity), R.id.btn_notebook);
        assertEquals(R.id.notebook_fragment, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
        String shown = AppHost.visibleText(activity.findViewById(R.id.rv_lesson));
        // Passing the shown text as the message puts the actual list in the failure report; each
        // lesson name sits on its own line, in this order.
        assertTrue(shown, shown.contains("Hangeul\nGreetings\n"));
        assertFalse(shown.contains("Numbers"));

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("GREET", false);
        // Idling the main looper for 100 ms runs the posted filter work; without it the list could
        // still hold both rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView lessons = activity.findViewById(R.id.rv_lesson);
        assertEquals("Greetings\n", AppHost.visibleText(lessons));

        // After filtering, row 0 is the only child: the Greetings row.
        lessons.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.id.theory_fragment, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
    }
}
