/*
 * Checks that the theory screen of lesson 2 loads vocabulary and grammar from the server, stores
 * them in ResultDB under keys built from the lesson id, shows them again from that store once the
 * server and network are gone, and with neither store nor network shows a retry view that loads
 * after the network returns. setUp opens lesson 2 and waits first for unit rows, then for the
 * lesson screen's own write of "2grammar", and only then clears every table; clearing any earlier
 * would race with that write and could leave data behind.
 */
package com.belmevex.heykorea.view.fragment.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.viewmodel.database.theoryDB.ResultDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TheoryFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lets the tests remove and restore the active network.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        // Hangeul is done, so the course map is open up to Greetings.
        prefs.setStatusLessonJson("[{\"id\":\"0edeebc98104e389640b6ecba87204b1\",\"stt\":404}]");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.openLesson(activity, "2");
        // Waits, for at most 20000 ms, until the unit list is shown with at least one row, so
        // openTheory has a row to click.
        AppHost.idleUntil(() -> {
            RecyclerView units = activity.findViewById(R.id.rv_unit);
            return units != null && units.isShown() && units.getChildCount() > 0;
        }, 20000);
        // The lesson screen caches the theory it loads; these tests start from a cache without it.
        AppHost.idleUntil(() -> ResultDB.Companion.hasData(app, "2grammar"), 20000);
        ResultDB.Companion.getInstance(app).clearAllTables();
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    private void openTheory() {
        RecyclerView units = activity.findViewById(R.id.rv_unit);
        // The first unit row's view_unit opens the theory destination.
        units.getChildAt(0).findViewById(R.id.view_unit).performClick();
        // 50 ms of looper time lets the navigation complete before the destination is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(R.id.theory_fragment, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
    }

    private String screen() {
        return AppHost.visibleText(activity.getWindow().getDecorView());
    }

    private void waitForTabs() {
        // The coordinator shown with "Hello" on screen means the tabs are up and the word list is
        // drawn.
        AppHost.idleUntil(() -> activity.findViewById(R.id.coordinator).isShown() && screen().contains("Hello"), 20000);
    }

    @Test
    public void theoryShowsWordsAndGrammarFromTheServerThenOfflineFromTheCache() {
        openTheory();
        waitForTabs();
        String shown = screen();
        assertTrue(shown.contains("Vocabulary\nGrammar\n"));
        assertTrue(shown.contains("안녕하세요\nannyeonghaseyo\nHello\n"));
        assertTrue(shown.contains("-요\n해요\nhaeyo\nThe polite ending of a sentence.\n"));
        // Words are stored under the lesson id plus "word", grammar under the lesson id plus
        // "grammar".
        assertTrue(ResultDB.Companion.getItem(app, "2word").dataJson.contains("\"idLesson\":\"2\""));
        assertTrue(ResultDB.Companion.hasData(app, "2grammar"));

        activity.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // With the server stopped and no active network, only the stored copy can fill the second
        // visit.
        server.stop();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openTheory();
        waitForTabs();
        assertTrue(screen().contains("-요\n해요\nhaeyo\n"));
    }

    @Test
    public void offlineWithoutACacheShowsNoConnectionAndTryAgainLoads() {
        // Kept so the network can be put back before Try again.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openTheory();
        // Runs all pending main-looper work, so the no-connection view is final before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen().contains(app.getString(R.string.no_connect) + "\n" + app.getString(R.string.try_again)));
        assertFalse(activity.findViewById(R.id.coordinator).isShown());

        // Network back first; the Try again click then loads from the running server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.btn_again).performClick();
        waitForTabs();
        assertTrue(screen().contains("-요"));
    }
}
