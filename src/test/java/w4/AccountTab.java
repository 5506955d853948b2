/*
 * Gives the tests one way to reach the account tab. start() builds MainActivity through setup().
 * open() waits for home through AppHost, selects the account item of the bottom navigation and
 * idles the main looper before reading the account fragment's view. tap() clicks a view and lets
 * one second of looper time pass. start() must come before open(), and tap() works on the view
 * that open() returns.
 */
package w4;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.fragment.home.HomeFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Starts the app, waits for home and opens its account tab, as a user taps it. */
public final class AccountTab {
    private AccountTab() {
    }

    public static View open(MainActivity activity) throws InterruptedException {
        HomeFragment home = AppHost.openHome(activity);
        ((BottomNavigationView) home.requireView().findViewById(R.id.navigation)).setSelectedItemId(R.id.action_account);
        // Runs what selecting the item queued on the main looper, so the account fragment's view
        // exists when requireView() reads it; requireView() throws while there is no view.
        shadowOf(getMainLooper()).idle();
        return home.getAccountFragment().requireView();
    }

    public static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so the views it
        // builds are attached when the call returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a link of the tab and lets the screen it opens settle. */
    public static void tap(View tab, int id) {
        tab.findViewById(id).performClick();
        // idleFor advances Robolectric's clock one second and runs any delayed work due by then,
        // such as the move to the opened screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
