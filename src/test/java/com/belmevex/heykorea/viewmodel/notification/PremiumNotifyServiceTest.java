package com.belmevex.heykorea.viewmodel.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p5.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class PremiumNotifyServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Notification fire(BroadcastReceiver receiver, String channel) {
        receiver.onReceive(app, new Intent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (channel.equals(notification.getChannelId())) return notification;
        }
        throw new AssertionError("nothing posted on " + channel);
    }

    @Test
    public void promotionsShowTheirStoredTextAndTrackTheirOpening() {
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
        assertEquals("sale_1", opens.getStringExtra("TRACKING_NOTI"));

        Notification last = fire(new LastPremiumNotifyService(), "premium_last");
        assertEquals("Last chance", last.extras.getString(Notification.EXTRA_TITLE));
        // Text never stored reads as the receivers' default.
        assertEquals("00:00", last.extras.getString(Notification.EXTRA_TEXT));
    }
}
