/*
 * Robolectric tests of the profile editor for a logged-in user. setUp fills the preferences as a
 * login would: token, user id, login status and a saved profile whose avatar URL points at the
 * stub server. Each test opens the editor through HomeFragment's navigation listener, types into
 * its EditText fields and taps update, then checks the stub server's stored account, the toast and
 * the saved profile. runUntil advances the paused main looper's clock in small steps so network
 * callbacks, image loads and animations can finish. tearDown must destroy the activity before the
 * server stops.
 */
package com.belmevex.heykorea.view.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.user.UserProfileJSONObject;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.fragment.home.HomeFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made over the same application as the app, so values set here are what the activity reads
     * and values the app saves are visible to the assertions.
     */
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    private BackendServer server;
    /**
     * controller lets tearDown take the activity down; activity stays set across openProfile calls
     * so reopening reuses the running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Minh is logged in: the prefs hold what his login stored. */
    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        prefs.setAccessToken("token-minh-101");
        prefs.setUserId(101);
        prefs.setLoginStatus(1);
        // The saved profile is Gson JSON whose user id and token match the values set above; the
        // avatar URL is built from server.url() so the image request reaches the stub.
        prefs.saveProfile(new Gson().toJson(new UserProfileJSONObject(null, new UserProfileJSONObject.UserObject(
                101, "minh@mail.example", "Minh", server.url() + "/avatars.example/uploads/img/minh.png", false, null,
                "vn", "en", "token-minh-101", 5, 3, 1999, null))));
    }

    @After
    public void tearDown() {
        // The profile's keyboard listener would otherwise follow the window's layouts into later tests.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        AppHost.closeDatabases();
    }

    /**
     * Fails the test after 20000 ms of wall time. Each pass moves the main looper's clock 70 ms so
     * delayed posts and animations run, then sleeps 10 ms so background threads can post their
     * results.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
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

    /** Starts the app and opens the profile as the account tab does. */
    private void openProfile() throws InterruptedException {
        // The activity is built only on the first call; after going back, the second call reuses
        // it.
        if (activity == null) activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // Waits for home first because the lookup below casts the nested primary navigation
        // fragment to HomeFragment and calls its listener.
        runUntil(() -> nav().getCurrentDestination().getId() == R.id.home_fragment);
        ((HomeFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment()).getNavigationListener().onEditProfileClick();
        runUntil(() -> nav().getCurrentDestination().getId() == R.id.edit_profile_fragment
                && activity.findViewById(R.id.edt_username) != null && activity.findViewById(R.id.edt_username).isShown());
        // Extra looper time after the username field shows, so work posted once the editor opened
        // has run before the test reads or types.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper after the click so handlers posted by it run before the next step.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aProfileEditReachesTheServerAndShowsOnReturn() throws Exception {
        openProfile();
        assertEquals("Minh", text(R.id.edt_username));
        assertEquals("minh@mail.example", text(R.id.edt_email));
        // The profile's country value vn is shown as its name.
        assertEquals("Vietnam", text(R.id.edt_country));
        assertEquals("05-03-1999", text(R.id.et_birthday));
        // Update stays unclickable until a field differs from the saved profile.
        assertFalse(activity.findViewById(R.id.btn_update).isClickable());
        // The avatar comes from the server's address.
        runUntil(() -> ((ImageView) activity.findViewById(R.id.iv_avatar)).getDrawable() != null);

        type(R.id.edt_username, "Minh Anh");
        type(R.id.edt_country, "South Korea");
        assertTrue(activity.findViewById(R.id.btn_update).isClickable());
        tap(R.id.btn_update);
        // The update is asynchronous, so the test waits until the stub server's account holds the
        // new name before checking the country, the toast and the saved profile.
        runUntil(() -> "Minh Anh".equals(server.accountOf("minh@mail.example").get("name").getAsString()));
        assertEquals("South Korea", server.accountOf("minh@mail.example").get("country").getAsString());
        runUntil(() -> "Your profile is saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Minh Anh", prefs.getUserProfile().getUser().getName());

        // Going back and reopening reads the profile again, so the fields must show the edited
        // values.
        tap(R.id.ic_back);
        openProfile();
        assertEquals("Minh Anh", text(R.id.edt_username));
        assertEquals("South Korea", text(R.id.edt_country));
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOneAndTheAccountCanBeDeleted() throws Exception {
        openProfile();
        // Tapping the old-password field reveals the new and confirm fields.
        tap(R.id.edt_password_old);
        assertTrue(activity.findViewById(R.id.edt_password_new).isShown());
        type(R.id.edt_password_old, "hangeul123");
        type(R.id.edt_password_new, "hangeul456");
        type(R.id.edt_password_confirm, "hangeul789");
        tap(R.id.btn_update);
        // A mismatched confirmation is caught on the form, as an error on the confirm field,
        // before anything is sent.
        assertEquals("The passwords do not match.", ((EditText) activity.findViewById(R.id.edt_password_confirm)).getError());

        // With a matching confirmation but the wrong old password, the request reaches the server,
        // which refuses it and keeps the stored password.
        type(R.id.edt_password_old, "hangeul000");
        type(R.id.edt_password_confirm, "hangeul456");
        tap(R.id.btn_update);
        runUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("hangeul123", server.accountOf("minh@mail.example").get("password").getAsString());

        type(R.id.edt_password_old, "hangeul123");
        tap(R.id.btn_update);
        // After a successful change the extra password fields hide again.
        runUntil(() -> "hangeul456".equals(server.accountOf("minh@mail.example").get("password").getAsString()));
        runUntil(() -> !activity.findViewById(R.id.edt_password_new).isShown());

        // Deleting asks first; confirming returns home, removes the account from the server and
        // clears the login status and token in preferences.
        tap(R.id.btn_delete_account);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> nav().getCurrentDestination().getId() == R.id.home_fragment);
        assertNull(server.accountOf("minh@mail.example"));
        assertEquals(0, prefs.getLoginStatus());
        assertEquals("", prefs.getAccessToken());
    }
}
