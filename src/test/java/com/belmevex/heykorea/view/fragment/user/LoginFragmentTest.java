/*
 * Robolectric tests of the login and register screen against the stub backend. setUp switches off
 * onboarding and sets the device id that names a guest's history file. openLogin reaches a form
 * through HomeFragment's navigation listener and checks the form is really drawn on screen. Inputs
 * go through LoginItemView.setContent, taps idle the main looper, and runUntil advances the looper
 * clock until the app answers. The tests cover a guest registering, which moves their history to
 * the new user id, logging out by clearing the preferences, failed and successful logins, and the
 * forms' local and server warnings.
 */
package com.belmevex.heykorea.view.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.history.ObjectHistoryUnit;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.custom_view.LoginItemView;
import com.belmevex.heykorea.view.fragment.home.HomeFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import p5.GlobalHelper;
import p5.PreferenceHelper;
import stubs.BackendServer;
import w4.AccountTab;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made over the same application as the app, so the login the app saves can be read back here.
     */
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        // Guest history is kept under this device id, which names the file the first test writes.
        prefs.setIdDevice("guest-device");
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    /** Runs the main looper and moves its clock (animations, frames) until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Fails after 20000 ms of wall time; each pass moves the clock 70 ms and sleeps 10 ms so
        // background network threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
            Thread.sleep(10);
        }
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * HomeFragment is the primary navigation fragment nested in the activity's primary navigation
     * fragment; the cast only holds while home is showing, so callers wait for the home
     * destination first.
     */
    private HomeFragment home() {
        return (HomeFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Starts the app and opens the login screen as the home tabs do, on the login or register form. */
    private void openLogin(boolean isLogin) throws InterruptedException {
        if (activity == null) activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> nav().getCurrentDestination().getId() == R.id.home_fragment);
        // isLogin picks the login form when true and the register form when false.
        home().getNavigationListener().onLoginClick(isLogin);
        runUntil(() -> nav().getCurrentDestination().getId() == R.id.login_fragment
                && view(isLogin ? R.id.root_login : R.id.root_register) != null
                && view(isLogin ? R.id.root_login : R.id.root_register).isShown());
        // getGlobalVisibleRect returns false when no part of the view is on screen, so after 500
        // ms of clock time this catches a form drawn off screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The form is drawn on the screen, not below it.
        assertTrue(view(isLogin ? R.id.root_login : R.id.root_register).getGlobalVisibleRect(new Rect()));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((LoginItemView) view(id)).setContent(text);
    }

    /**
     * Returns null instead of text when the item's warning line is hidden, so a test can assert
     * the absence of a warning with assertNull.
     */
    private String warning(int id) {
        TextView warning = view(id).findViewById(R.id.tv_warning);
        return warning.isShown() ? warning.getText().toString() : null;
    }

    private void tap(int id) throws InterruptedException {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillRegister(String name, String email, String password, String confirm) {
        type(R.id.item_name_register, name);
        type(R.id.item_email_register, email);
        type(R.id.item_password_register, password);
        type(R.id.item_password_submit_register, confirm);
    }

    /** Waits for the answer the form shows in its warning line. */
    private String formWarning(int id) throws InterruptedException {
        // The warning may come from a server answer, so it is polled until shown rather than read
        // straight after the tap.
        runUntil(() -> view(id).isShown());
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void aGuestRegistersLogsOutAndLogsInAgainKeepingTheirHistory() throws Exception {
        // A finished unit stored in the guest's history file, which is named after the device id
        // set in setUp.
        ObjectHistoryUnit unit = new ObjectHistoryUnit("k1", "1", "Hangeul", "Vowels", 4, 0, 10, 8, 1, 1, 1000L, "normal");
        File history = new File(app.getFilesDir(), "history_unit/detail_guest-device.json");
        history.getParentFile().mkdirs();
        Files.write(history.toPath(), new Gson().toJson(List.of(unit)).getBytes(StandardCharsets.UTF_8));

        openLogin(false);
        fillRegister("Lan", "lan@mail.example", "kimchi7", "kimchi7");
        ((LoginItemView) view(R.id.item_birthday_register)).getViewEditContent().performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 2 here shows as 03 in the field and
        // reaches the server as month_of_birth 3.
        picker.updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/03/2000", ((LoginItemView) view(R.id.item_birthday_register)).getContent());
        tap(R.id.btn_register);
        runUntil(() -> nav().getCurrentDestination().getId() == R.id.home_fragment);

        JsonObject account = server.accountOf("lan@mail.example");
        assertEquals("Lan", account.get("name").getAsString());
        assertEquals(5, account.get("day_of_birth").getAsInt());
        assertEquals(3, account.get("month_of_birth").getAsInt());
        assertEquals(2000, account.get("year_of_birth").getAsInt());
        // The server's id for the new account is checked against the preferences and used below to
        // find the moved history.
        int id = account.get("id").getAsInt();
        assertEquals(server.tokenOf("lan@mail.example"), prefs.getAccessToken());
        assertEquals(id, prefs.getUserId());
        assertEquals(1, prefs.getLoginStatus());
        assertEquals("lan@mail.example", prefs.getUserProfile().getUser().getEmail());
        // The guest's finished unit now belongs to the user.
        GlobalHelper files = new GlobalHelper();
        // After registering, the unit is read under the new user id and the guest's history is
        // empty.
        assertEquals("Vowels", files.getHistoryUnits(activity, String.valueOf(id)).get(0).getNameUnit());
        assertTrue(files.getHistoryUnits(activity, "guest-device").isEmpty());

        // Logging out (the more tab's entry) leaves a guest.
        prefs.setAccessToken("");
        prefs.setUserId(0);
        prefs.setLoginStatus(0);
        prefs.saveProfile("");

        openLogin(true);
        type(R.id.item_email_login, "lan@mail.example");
        type(R.id.item_password_login, "kimchi8");
        tap(R.id.btn_login);
        // A wrong password shows the form warning, keeps the login button on screen and leaves the
        // status at 0.
        assertEquals("Wrong e-mail or password", formWarning(R.id.tv_warning_login));
        assertTrue(view(R.id.btn_login).isShown());
        assertEquals(0, prefs.getLoginStatus());

        type(R.id.item_password_login, "kimchi7");
        // Editing a field hides the form's warning line before the next attempt.
        assertFalse(view(R.id.tv_warning_login).isShown());
        tap(R.id.btn_login);
        runUntil(() -> nav().getCurrentDestination().getId() == R.id.home_fragment);
        assertEquals(id, prefs.getUserId());
        assertEquals(server.tokenOf("lan@mail.example"), prefs.getAccessToken());
        assertEquals(1, prefs.getLoginStatus());
    }

    @Test
    public void signingInFromTheAccountTabShowsTheAccountsProgressOnReturn() throws Exception {
        // Signs in from the account tab's profile button instead of the home listener.
        activity = AccountTab.start();
        AccountTab.tap(AccountTab.open(activity), R.id.btn_profile);
        runUntil(() -> view(R.id.root_login) != null && view(R.id.root_login).isShown());
        type(R.id.item_email_login, "minh@mail.example");
        type(R.id.item_password_login, "hangeul123");
        tap(R.id.btn_login);
        runUntil(() -> nav().getCurrentDestination().getId() == R.id.home_fragment);

        TextView level = home().getAccountFragment().requireView().findViewById(R.id.tv_level);
        // After returning home, the account fragment's level line must come to end with 350 EXP
        // for the signed-in account.
        runUntil(() -> level.isShown() && level.getText().toString().endsWith(" 350 EXP"));
    }

    @Test
    public void theFormsChecksShowTheirWarnings() throws Exception {
        openLogin(false);
        // The birthday is typed directly so the empty name is the only missing field behind the
        // fill-in warning.
        type(R.id.item_birthday_register, "05/03/2000");
        fillRegister("", "lan@mail.example", "kimchi7", "kimchi7");
        tap(R.id.btn_register);
        assertEquals("Please fill in every field.", formWarning(R.id.tv_warning_register));
        assertTrue(view(R.id.btn_register).isShown());

        // An address without an at sign fails the local format check; changing the fields first
        // hides the previous warning.
        fillRegister("Lan", "lan(at)mail.example", "kimchi7", "kimchi7");
        assertFalse(view(R.id.tv_warning_register).isShown());
        tap(R.id.btn_register);
        assertEquals("Please enter a valid e-mail address.", formWarning(R.id.tv_warning_register));

        // A mismatch is checked while typing, without a tap: the confirm item shows its warning
        // and register is disabled until the passwords match.
        fillRegister("Lan", "lan@mail.example", "kimchi7", "kimchi8");
        assertEquals("The passwords do not match.", warning(R.id.item_password_submit_register));
        assertFalse(view(R.id.btn_register).isEnabled());
        type(R.id.item_password_submit_register, "kimchi7");
        assertNull(warning(R.id.item_password_submit_register));
        assertTrue(view(R.id.btn_register).isEnabled());

        // The server refuses an e-mail it holds.
        type(R.id.item_email_register, "minh@mail.example");
        // An address the server already holds is refused, and the stored account keeps its name.
        tap(R.id.btn_register);
        assertEquals("This e-mail is already registered", formWarning(R.id.tv_warning_register));
        assertEquals("Minh", server.accountOf("minh@mail.example").get("name").getAsString());

        // An e-mail login needs an account; Google sign-in finds no Google service here and starts nothing.
        tap(R.id.btn_login_now);
        type(R.id.item_email_login, "nobody@mail.example");
        type(R.id.item_password_login, "kimchi7");
        tap(R.id.btn_login);
        assertEquals("No account with this e-mail", formWarning(R.id.tv_warning_login));
        assertNull(server.accountOf("nobody@mail.example"));
        tap(R.id.btn_google);
        assertTrue(view(R.id.btn_google).isShown());
        // getNextStartedActivity returns null, so the Google button started no activity and the
        // screen stays.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
