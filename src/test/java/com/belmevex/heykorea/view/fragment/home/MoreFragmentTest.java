/*
 * Robolectric tests of the more tab: the daily reminder and its alarm, the feedback mail,
 * switching to night mode, and logging out. openMoreTab builds the activity once per test, polls
 * the navigation state until home and its more page exist, then taps the more tab. Rows are found
 * by their label text through a recursive search, and dialog buttons are pressed on the latest
 * AlertDialog. The controller field is kept between calls, so a second openMoreTab after night
 * mode waits for the recreated activity instead of building a new one.
 */
package com.belmevex.heykorea.view.fragment.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.custom_view.TimePicker;
import com.belmevex.heykorea.viewmodel.notification.ReminderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    private BackendServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // check_open_app is the key home sets to the version code after showing its ad; it is
        // seeded before the activity starts.
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).putInt("check_open_app", 77).apply();
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    /** Starts the app (or waits for its restart), waits for home and taps the more tab. */
    private HomeFragment openMoreTab() throws InterruptedException {
        // The controller is built only on the first call; later calls reuse it and only wait for
        // home to show again.
        if (controller == null) controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s. It moves the looper forward 70 ms and sleeps 10 ms of real time
        // per pass, so background work can finish while the main looper runs.
        while (home() == null || home().getMoreFragment() == null) {
            if (System.currentTimeMillis() > end) fail("home did not open");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(70));
            Thread.sleep(10);
        }
        // Gives home's own posted work 100 ms more before its tab is tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        home().requireView().findViewById(R.id.action_more).performClick();
        shadowOf(getMainLooper()).idle();
        return home();
    }

    private HomeFragment home() {
        NavController nav = Navigation.findNavController(controller.get(), R.id.nav_host_fragment);
        // Returns null while navigation is on any screen other than home, so the polling loop
        // keeps waiting.
        if (nav.getCurrentDestination().getId() != R.id.home_fragment) return null;
        // The activity's primary navigation fragment is the navigation host; the primary fragment
        // in its child manager is the current destination, here home.
        return (HomeFragment) controller.get().getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The row of the more tab whose name is the given text, or null. */
    private static View row(View view, String name) {
        // The first text match in depth-first order gives its parent, the clickable row that holds
        // the name and detail texts.
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) return (View) view.getParent();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tap(HomeFragment home, String name) {
        row(home.getMoreFragment().requireView(), name).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theReminderSetInTheMoreTabSchedulesTheDailyAlarm() throws Exception {
        HomeFragment home = openMoreTab();
        tap(home, "Daily reminder");
        // The picker is the grandparent of its hour view inside the dialog.
        TimePicker picker = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.hour).getParent().getParent();
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        // The AM/PM button moves the hour to the afternoon.
        ShadowDialog.getLatestDialog().findViewById(R.id.amPm).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        // The stored time is not zero-padded: 19:05 is saved as "19:5".
        assertEquals("19:5", prefs.getReminderTime());
        assertTrue(prefs.getReminderEnabled());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm(alarms);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A repeating alarm that fires once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent targets ReminderService.
        assertEquals(ReminderService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // The next 19:05 to come: today's if it is still ahead, else tomorrow's.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The trigger falls in (now, now + one day], so it is the next 19:05 and not a past one.
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        // The row's detail text pads the minute, unlike the stored value.
        assertEquals("19:05", ((TextView) row(home.getMoreFragment().requireView(), "Daily reminder")
                .findViewById(R.id.tv_more_detail)).getText().toString());

        // Turned off, the alarm goes.
        tap(home, "Daily reminder");
        // The negative button turns the reminder off instead of closing the dialog unchanged.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.getReminderEnabled());
        assertNull(reminderAlarm(alarms));
    }

    /** The alarm of ReminderService (home also sets the premium offer's), null for none. */
    private static ShadowAlarmManager.ScheduledAlarm reminderAlarm(AlarmManager alarms) {
        // Filters the scheduled alarms by the component of their saved intent, so the premium
        // offer's alarm is skipped.
        return shadowOf(alarms).getScheduledAlarms().stream().filter(alarm -> ReminderService.class.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())).findFirst().orElse(null);
    }

    @Test
    public void feedbackOpensAMailToSupportWithNameAndEmailFields() throws Exception {
        HomeFragment home = openMoreTab();
        tap(home, "Send feedback");

        // The activity starts a chooser that wraps the mail intent instead of starting the mail
        // intent directly.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app.example", mail.getDataString());
        assertEquals("HeyKorea support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body leaves the name and email fields empty for the user and ends with the app
        // version and a separator line.
        assertEquals("Your name: \nEmail: \n\nAndroid App version: 1.5.9 \n ======================",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nightModeRestartsTheAppInNightColours() throws Exception {
        HomeFragment home = openMoreTab();
        tap(home, "Night mode");
        // The switch is saved before the activity is made anew.
        assertTrue(prefs.isNightMode());

        // AppCompat starts the activity again in night mode; home comes back on the tab it showed.
        home = openMoreTab();
        // Masking uiMode keeps only the night bits of the configuration.
        int uiMode = controller.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        assertEquals(Configuration.UI_MODE_NIGHT_YES, uiMode);
        int night = ContextCompat.getColor(app, R.color.colorBackgroundChild_Night);
        View themeRow = row(home.getMoreFragment().requireView(), "Night mode");
        assertEquals(night, ((ColorDrawable) themeRow.getBackground()).getColor());
        assertEquals("On", ((TextView) themeRow.findViewById(R.id.tv_more_detail)).getText().toString());
        home.requireView().findViewById(R.id.action_practice).performClick();
        shadowOf(getMainLooper()).idle();
        View tile = home.getPracticeFragment().requireView().findViewById(R.id.view_background);
        // Practice tiles use a GradientDrawable, and its colour state list holds the night
        // background.
        assertEquals(night, ((GradientDrawable) tile.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void logOutForgetsTheAccountAndHidesTheAccountSection() throws Exception {
        prefs.setUserId(101);
        prefs.setAccessToken("token-minh-101");
        prefs.setLoginStatus(1);
        HomeFragment home = openMoreTab();
        tap(home, "Log out");
        // Logging out is confirmed with the positive button of its dialog.
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, prefs.getLoginStatus());
        assertEquals("", prefs.getAccessToken());
        assertEquals(0, prefs.getUserId());
        // Both rows disappear from the view that is still shown, without reopening the tab.
        assertNull(row(home.getMoreFragment().requireView(), "Log out"));
        assertNull(row(home.getMoreFragment().requireView(), "Account"));
    }
}
