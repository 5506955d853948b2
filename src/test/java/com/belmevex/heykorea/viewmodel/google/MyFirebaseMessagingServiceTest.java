/*
 * Robolectric test of the push message handler. It builds RemoteMessage objects from plain
 * Bundles, passes them to onMessageReceived of a service created by Robolectric, and reads the
 * posted notification from the NotificationManager shadow. A message with no notification keys
 * must post nothing; one with only a body must post under a fallback title, with a tap that opens
 * MainActivity.
 */
package com.belmevex.heykorea.viewmodel.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a RemoteMessage with the "gcm.n.e" flag set to "1"; a null title or body is left out
     * of the Bundle, not stored as null.
     */
    private static RemoteMessage message(String title, String body) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        if (title != null) data.putString("gcm.n.title", title);
        if (body != null) data.putString("gcm.n.body", body);
        return new RemoteMessage(data);
    }

    @Test
    public void pushMessageIsShownAndOpensTheApp() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(new RemoteMessage(new Bundle()));
        // An empty message posts nothing under id 0, the id the later notification uses.
        assertNull(shadowOf(manager).getNotification(0));

        service.onMessageReceived(message(null, "New lessons are out"));
        Notification shown = shadowOf(manager).getNotification(0);
        // With no title in the message, the title falls back to the content_notify string.
        assertEquals(app.getString(R.string.content_notify), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New lessons are out", shown.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent is read from the PendingIntent's saved Intent; its component must be
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
