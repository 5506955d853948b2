/*
 * Drives the premium tab of the home screen under Robolectric against a stub backend and a stub
 * Play store, checking prices, purchase, restore, plan expiry and the new-user countdown. Each
 * test builds MainActivity through openPremium, which opens home and switches the bottom
 * navigation to the premium tab. The tab, text and tap helpers then select items, read labels and
 * click, draining the main looper so the UI has settled before each assertion. Plan state lives in
 * the preferences, which tests seed before opening and read back afterwards, while the store's
 * owned purchases are set through PlayBilling before each restore tap.
 */
package com.belmevex.heykorea.view.fragment.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import billing.PlayBilling;
import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumFragmentTest {
    /**
     * Created anew for every test, since JUnit builds a fresh instance per test method; the helper
     * reads the same preferences the app writes the plan into.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    private BackendServer server;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Turns onboarding off before any activity starts, so MainActivity goes toward home; the
        // onboarding test shows that finishing onboarding writes this same key false.
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
    }

    @After
    public void tearDown() {
        // Calls setOwned with no purchases, so whatever a test put in the store does not carry
        // into the next test.
        PlayBilling.setOwned();
        server.stop();
        AppHost.closeDatabases();
    }

    /** Starts the app (a first start: the new-user offer runs), waits for home and taps the premium tab. */
    private View openPremium() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Kept in a field because tab() looks up the bottom navigation inside home's view.
        home = AppHost.openHome(activity);
        tab(R.id.action_premium);
        // requireView throws if the premium fragment has no view yet, so a tab switch that did not
        // happen fails here and not at a later assertion.
        return home.getPremiumFragment().requireView();
    }

    private void tab(int item) {
        ((BottomNavigationView) home.requireView().findViewById(R.id.navigation)).setSelectedItemId(item);
        // Moves the main looper's clock 100 ms so the fragment switch and the work it posts run
        // before the test reads any view.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if no view with that id lies under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        // idle runs what the click posted for the current time without moving the clock.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aPurchaseLeavesTheUserWithoutPremiumAndRestoreFindsOnlyWhatTheStoreHolds() throws Exception {
        View premium = openPremium();
        View lifetime = premium.findViewById(R.id.item_forever);
        View sixMonths = premium.findViewById(R.id.item_6months);
        // A new user gets 70 % off the lifetime package; the six-month one has no sale.
        assertEquals("449,700 ₫", text(lifetime, R.id.tv_price));
        // Worked: 70% off 1,499,000 leaves 1,499,000 × 0.3 = 449,700, the sale price asserted
        // above.
        assertEquals("1,499,000 ₫", text(lifetime, R.id.tv_price_origin));
        assertEquals("70%", text(lifetime, R.id.tv_percent));
        assertEquals("599,000 ₫", text(sixMonths, R.id.tv_price));
        // With no sale the original-price label is hidden rather than showing the same price
        // twice.
        assertFalse(sixMonths.findViewById(R.id.tv_price_origin).isShown());

        // The store completes no purchase here, so tapping buy only marks the six-month item as
        // chosen and reports the purchase as not completed; premium stays off.
        tap(sixMonths.findViewById(R.id.view_purchase));
        assertTrue(sixMonths.findViewById(R.id.view_choose).isShown());
        assertFalse(lifetime.findViewById(R.id.view_choose).isShown());
        assertEquals(app.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isPremium());

        tap(premium.findViewById(R.id.btn_restore));
        assertEquals(app.getString(R.string.nothing_to_restore), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isPremium());

        // A purchase whose plan has ended restores no premium, and says so.
        PlayBilling.setOwned(new PlayBilling.Purchase("heyk_pre6months", System.currentTimeMillis() / 1000 - 200 * 86400L));
        tap(premium.findViewById(R.id.btn_restore));
        assertEquals(app.getString(R.string.premium_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isPremium());

        // Once the store holds a purchase, restoring it makes it the plan.
        PlayBilling.setOwned(new PlayBilling.Purchase("heyk_preforever", 1700000000L));
        tap(premium.findViewById(R.id.btn_restore));
        assertTrue(prefs.isPremium());
        assertEquals("heyk_preforever", prefs.getPremiumType());
        assertEquals("Lifetime", text(premium, R.id.tv_package_name));
        assertTrue(premium.findViewById(R.id.card_view).isShown());
        // Once premium, the restore button is hidden and the membership card shows instead.
        assertFalse(premium.findViewById(R.id.btn_restore).isShown());
        // A member is offered nothing: the new-user countdown of this first day is gone.
        assertFalse(premium.findViewById(R.id.premium_countdown).findViewById(R.id.vg_main).isShown());
    }

    @Test
    public void theUpgradeCardShowsWhenThePlanEndsAndAnEndedPlanTurnsPremiumOff() throws Exception {
        // Ten days back in seconds, well inside the 180-day plan, so the card shows a running
        // plan.
        long bought = System.currentTimeMillis() / 1000 - 10 * 86400;
        prefs.setPremium(true);
        prefs.setPremiumType("heyk_pre6months");
        prefs.setPurchaseTime("heyk_pre6months", bought);

        View premium = openPremium();
        View card = premium.findViewById(R.id.card_view);
        assertTrue(card.isShown());
        assertEquals("6 months", text(card, R.id.tv_package_name));
        // Worked: expiry is purchase time plus 180 × 86,400 seconds, times 1000 for Date's
        // milliseconds, formatted day/month/year.
        String end = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date((bought + 180 * 86400L) * 1000));
        assertEquals("Expires on " + end, text(card, R.id.tv_expiry));

        // Six months (180 days) later the plan has ended when the tab shows again.
        prefs.setPurchaseTime("heyk_pre6months", bought - 171 * 86400L);
        // Leaving and reselecting the tab makes the premium tab show again, which is when the plan
        // is checked again.
        tab(R.id.action_practice);
        tab(R.id.action_premium);
        assertFalse(prefs.isPremium());
        // An ended plan clears the stored type to an empty string as well as the premium flag.
        assertEquals("", prefs.getPremiumType());
        assertFalse(card.isShown());
        assertTrue(premium.findViewById(R.id.item_forever).isShown());
    }

    @Test
    public void aNewUserSeesTheTimeLeftOfTheOfferUntilItEnds() throws Exception {
        View premium = openPremium();
        // Waits up to 5 seconds for a server time to be stored, then gives the looper one more
        // second for the countdown to draw.
        AppHost.idleUntil(() -> prefs.getServerCurrentTime() > 0, 5000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The offer runs for 24 hours from the first start, which was a moment ago.
        View countdown = premium.findViewById(R.id.premium_countdown);
        assertTrue(countdown.findViewById(R.id.vg_main).isShown());
        // Under a minute has passed since the first start, so 24 hours left floors to 0 days, 23
        // hours and 59 minutes.
        assertEquals("00", text(countdown, R.id.tv_day));
        assertEquals("day", text(countdown, R.id.tx_day));
        assertEquals("23", text(countdown, R.id.tv_hour));
        assertEquals("59", text(countdown, R.id.tv_min));

        // A day later the offer is over: no countdown, no sale.
        prefs.setFirstOpenTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        tab(R.id.action_practice);
        tab(R.id.action_premium);
        assertFalse(countdown.findViewById(R.id.vg_main).isShown());
        // Without the offer the lifetime item shows its full price.
        assertEquals("1,499,000 ₫", text(premium.findViewById(R.id.item_forever), R.id.tv_price));
    }
}
