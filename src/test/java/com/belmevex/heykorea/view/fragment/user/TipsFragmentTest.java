/*
 * Robolectric test of the tips screen for a logged-in user. A tap on a row's favourite icon
 * updates several things: the row order, the icon drawable, the "Favorite" counter, the tip list
 * stored in preferences and the server's favourites for that user. Reopening the screen through
 * openTips starts a new activity, which shows what was kept. setUp writes the login preferences
 * before the first start; tearDown stops the server and closes the databases.
 */
package com.belmevex.heykorea.view.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.unit.TipObject;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import p5.PreferenceHelper;
import stubs.BackendServer;
import w4.AccountTab;

@RunWith(RobolectricTestRunner.class)
public class TipsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        // User id 101 with a token and login status 1 makes favourite changes reach the server
        // under id 101, which server.favoriteTips(101) reads back.
        prefs.setUserId(101);
        prefs.setAccessToken("token-minh-101");
        prefs.setLoginStatus(1);
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    private View openTips() throws Exception {
        MainActivity activity = AccountTab.start();
        AccountTab.tap(AccountTab.open(activity), R.id.btn_tips);
        return activity.findViewById(R.id.recycler_tips).getRootView();
    }

    /**
     * Returns the resource id the row's favourite drawable was created from, read through
     * Robolectric's shadow, so the icon is checked by resource rather than by pixels.
     */
    private static int favoriteMark(RecyclerView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.iv_favorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aFavouritedTipShowsFirstReachesTheServerAndIsKept() throws Exception {
        View screen = openTips();
        RecyclerView list = screen.findViewById(R.id.recycler_tips);
        TextView likes = screen.findViewById(R.id.txt_numberLike);
        assertEquals("3 new tips", ((TextView) screen.findViewById(R.id.txt_numberTips)).getText().toString());
        assertEquals("Favorite 0", likes.getText().toString());

        // Tip 2 becomes a favourite: it moves to the top with the favourite mark.
        AccountTab.tap(list.getChildAt(1), R.id.iv_favorite);
        assertTrue(AppHost.visibleText(list.getChildAt(0)).startsWith("2\nRead new words aloud"));
        assertEquals(R.drawable.ic_favorite, favoriteMark(list, 0));
        // After the move, row 1 shows the plain mark, ic_favorite_2.
        assertEquals(R.drawable.ic_favorite_2, favoriteMark(list, 1));
        assertEquals("Favorite 1", likes.getText().toString());
        // The server call finishes asynchronously, so the test polls for up to 5000 ms until the
        // user's favourites are exactly {"2"}.
        AppHost.idleUntil(() -> server.favoriteTips(101).equals(Set.of("2")), 5000);
        // Stored index 1 is still tip 2: the stored list keeps its order even though the screen
        // moved the tip to the top.
        TipObject stored = new Gson().fromJson(prefs.getTipListJson(), TipObject[].class)[1];
        assertEquals(2, stored.getSTT());
        assertEquals(true, stored.isFavorite());

        // Tapped again it is no favourite, here and on the server.
        AccountTab.tap(list.getChildAt(0), R.id.iv_favorite);
        assertEquals("Favorite 0", likes.getText().toString());
        AppHost.idleUntil(() -> server.favoriteTips(101).isEmpty(), 5000);

        // A favourite outlasts a new start of the app.
        AccountTab.tap(list.getChildAt(2), R.id.iv_favorite);
        View again = openTips();
        assertEquals("Favorite 1", ((TextView) again.findViewById(R.id.txt_numberLike)).getText().toString());
        assertEquals(R.drawable.ic_favorite, favoriteMark(again.findViewById(R.id.recycler_tips), 0));
    }
}
