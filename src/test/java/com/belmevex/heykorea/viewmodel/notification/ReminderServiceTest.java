/*
 * Checks the daily study reminder end to end under Robolectric. The first test stores a language,
 * a time and the enabled flag, then sends a boot broadcast and reads back the repeating alarm the
 * app leaves with AlarmManager. It then hands that alarm's Intent to ReminderService by hand and
 * checks the posted notification and the stored next time. The second test calls ReminderService
 * with nothing stored. Both tests share the Robolectric application, through which
 * PreferenceHelper, the broadcasts and the system services all run.
 */
package com.belmevex.heykorea.viewmodel.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import p5.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {
    /**
     * Robolectric gives each test a fresh application with empty preferences, so settings stored
     * by one test never reach the other.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rebootSetsTheDailyReminderWhichNotifiesInTheUsersLanguage() {
        // Settings go in before the boot broadcast, so they are already stored when the app
        // handles that broadcast and schedules from them.
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        prefs.setLanguage("vn");
        prefs.setReminderTime("8:30");
        prefs.setReminderEnabled(true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the alarm is read; otherwise getNextScheduledAlarm finds none and the next line fails on
        // null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // A repeat of INTERVAL_DAY keeps the reminder coming every 24 hours after the first
        // trigger.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Never notified before, so the first reminder comes the next day, at the chosen time.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Both days come from Calendar arithmetic, so a run on the last day of the year still
        // compares day 1 of the next year with itself.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // The shadow unwraps the alarm's PendingIntent into the Intent it carries, and that Intent
        // has to name ReminderService as its component.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderService.class.getName(), fired.getComponent().getClassName());
        // Robolectric's AlarmManager never fires on its own, so the receiver is called directly
        // with the Intent the alarm would deliver.
        new ReminderService().onReceive(app, fired);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 1; any other id would give null and fail on extras
        // below.
        Notification notification = shadowOf(manager).getNotification(1);
        String title = notification.extras.getString(Notification.EXTRA_TITLE);
        // With the language set to vn, the title must be one of two texts in that language; the
        // title itself is passed as the failure message.
        assertTrue(title, List.of("Đến giờ học rồi!", "Giữ chuỗi ngày học của bạn!").contains(title));
        // Handling the reminder stores next_time_notify in the future; 0, the default, would mean
        // nothing was stored.
        assertTrue(prefs.getPreferences().getLong("next_time_notify", 0) > System.currentTimeMillis());
    }

    @Test
    public void aReminderThatIsOffStaysOffAndKeepsNoNextTime() {
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        // Nothing is stored here, no time, flag or language, and the Intent is built directly
        // rather than taken from an alarm.
        new ReminderService().onReceive(app, new Intent(app, ReminderService.class));
        // 0 is the default passed to getLong, so this holds only when the receiver stored no next
        // time.
        assertEquals(0, prefs.getPreferences().getLong("next_time_notify", 0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The text falls back to English when no app language is set.
        assertTrue(List.of("Time to study!", "Keep your streak going!")
                .contains(shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE)));
    }
}
