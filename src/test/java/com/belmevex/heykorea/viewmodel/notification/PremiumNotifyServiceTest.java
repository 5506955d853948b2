/*
 * Robolectric tests for the two premium broadcast receivers. fire calls a receiver's onReceive
 * directly and returns what it posted on a given channel. The first test sets the texts through
 * preferences. The second lets the home screen schedule the real alarm, then sends its
 * PendingIntent and opens the resulting notification, as Android would.
 */
package com.belmevex.heykorea.viewmodel.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumNotifyServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The Intent is empty because the receivers take their text from preferences, not from the
     * broadcast.
     */
    private Notification fire(BroadcastReceiver receiver, String channel) {
        receiver.onReceive(app, new Intent());
        return posted(channel);
    }

    /**
     * Returns the first posted notification on the channel, or throws AssertionError so a missing
     * post fails with a clear message.
     */
    private Notification posted(String channel) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (channel.equals(notification.getChannelId())) return notification;
        }
        throw new AssertionError("nothing posted on " + channel);
    }

    @Test
    public void promotionsShowTheirStoredTextAndTrackTheirOpening() {
        // Written before either receiver runs, since they read these keys on receive; no content
        // is stored for the last notification.
        new PreferenceHelper(app, null).getPreferences().edit()
                .putString("title_notify_premium", "Premium 50% off")
                .putString("content_notify_premium", "Only today")
                .putString("title_notify_premium_last", "Last chance")
                .putString("tracking_noti", "sale_1")
                .apply();

        Notification premium = fire(new PremiumNotifyService(), "premium");
        assertEquals("Premium 50% off", premium.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Only today", premium.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(premium.contentIntent).getSavedIntent();
        // The tracking_noti preference is passed to the tap intent as the TRACKING_NOTI extra.
        assertEquals("sale_1", opens.getStringExtra("TRACKING_NOTI"));

        Notification last = fire(new LastPremiumNotifyService(), "premium_last");
        assertEquals("Last chance", last.extras.getString(Notification.EXTRA_TITLE));
        // Text never stored reads as the receivers' default.
        assertEquals("00:00", last.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void theNewUserOfferAnnouncesItsLastHoursAndTheTapOpensTheApp() throws Exception {
        BackendServer server = AppHost.startServer();
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        try {
            // Opening home on a first start is what schedules the alarms checked below.
            AppHost.openHome(Robolectric.buildActivity(MainActivity.class).setup().get());
            ShadowAlarmManager.ScheduledAlarm last = null;
            // Scans every scheduled alarm and keeps the one whose PendingIntent targets
            // LastPremiumNotifyService; if several match, the last one wins.
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
                if (receiver.equals(LastPremiumNotifyService.class.getName())) last = alarm;
            }
            // A first start: the new-user offer ends a day later; its last hours are announced 3 hours before.
            assertEquals((prefs.getFirstOpenTime() / 1000 + 21 * 3600) * 1000, last.getTriggerAtMs());

            // The alarm goes off as Android sends it: the broadcast reaches the receiver of the manifest.
            last.operation.send();
            // Idling runs the broadcast delivery queued on the main looper, which posts the
            // notification.
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = posted("premium_last");
            assertEquals("Last hours of the Premium offer", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("The HeyKorea Premium offer ends in a few hours.", notification.extras.getString(Notification.EXTRA_TEXT));

            notification.contentIntent.send();
            // getNextStartedActivity returns the Intent started by the notification tap.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("premium_offer", opened.getStringExtra("TRACKING_NOTI"));
            assertEquals("heyk_preforever", opened.getStringExtra("TRACKING_PACKAGES"));
        } finally {
            server.stop();
            AppHost.closeDatabases();
        }
    }
}
