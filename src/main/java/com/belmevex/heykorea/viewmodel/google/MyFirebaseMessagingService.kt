/*
 * Turns the notification part of an incoming FCM message into a local notification that reopens
 * MainActivity when tapped. The payload's title and body are read first, and a string resource
 * replaces whichever one is missing. A MainActivity intent is wrapped in a PendingIntent, with
 * flags chosen by API level. The notification is posted on the channel named by
 * default_notification_channel_id, and that channel is created first on Android O and later. A
 * message without a notification part, such as a data-only message, does nothing here.
 */
package com.belmevex.heykorea.viewmodel.google

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build

import com.belmevex.heykorea.R
import com.belmevex.heykorea.view.activity.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import androidx.core.app.NotificationCompat

/**
 * Shows a local notification for each incoming message that carries a notification.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.notification?.let {
            var title = it.title
            var body = it.body
            // Plain run has no receiver, so this inside it is still the service, which serves as
            // the Context.
            run {
                val context: Context = this
                val channelId = context.getString(R.string.default_notification_channel_id)
                val intent =
                    Intent(context, MainActivity::class.java).apply {
                        // FLAG_ACTIVITY_CLEAR_TOP brings forward a MainActivity already in the
                        // task and closes the activities above it, rather than stacking a second
                        // copy.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                // Read as a 500 ms delay, 500 ms on, 500 ms off, 500 ms on, 500 ms off. This
                // pattern, and the priority, lights and sound set below, take effect only before
                // Android O; from O on, the channel's settings decide.
                val pattern = longArrayOf(500, 500, 500, 500, 500)
                val notificationIntent =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PendingIntent.getActivity(
                            context,
                            0,
                            intent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    } else {
                        PendingIntent.getActivity(
                            context, 0, intent, 0
                        )
                    }

                if (title == null) {
                    title = context.getString(R.string.content_notify)
                }
                if (body == null) {
                    body = context.getString(R.string.content_study_reminder)
                }
                val builder = NotificationCompat.Builder(context, channelId)
                builder.setSmallIcon(R.mipmap.ic_launcher)
                builder.setContentTitle(title)
                builder.setContentText(body)
                builder.setContentIntent(notificationIntent)
                builder.setAutoCancel(true)
                builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                builder.setVibrate(pattern)
                builder.setLights(Color.BLUE, 1, 1)
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel =
                        NotificationChannel(channelId, "Default channel", NotificationManager.IMPORTANCE_DEFAULT)
                    notificationManager.createNotificationChannel(channel)
                }
                // ID 0 is fixed, so each new message replaces the notification left by the
                // previous one.
                notificationManager.notify(0, builder.build())
            }
        }
    }
}
