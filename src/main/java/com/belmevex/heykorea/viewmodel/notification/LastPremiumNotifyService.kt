/*
 * Posts a premium promotion notification whose title and text come from the
 * title_notify_premium_last and content_notify_premium_last preferences. onReceive puts the saved
 * tracking_noti and tracking_package values as extras on a MainActivity intent and wraps it in a
 * PendingIntent. It makes sure the premium_last channel exists on Android O and later, then posts
 * under an ID taken from the clock. Apart from its channel and preference keys, the steps match
 * PremiumNotifyService.
 */
package com.belmevex.heykorea.viewmodel.notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log

import com.belmevex.heykorea.R
import com.belmevex.heykorea.view.activity.MainActivity

import androidx.core.app.NotificationCompat

import java.util.Date

import p5.PreferenceHelper

class LastPremiumNotifyService : BroadcastReceiver() {
    @SuppressLint("InlinedApi")
    override fun onReceive(context: Context?, intent: Intent?) {
        if(context == null) return
        val sh = PreferenceHelper(context)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationIntent = Intent(context, MainActivity::class.java)
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        notificationIntent.putExtra("TRACKING_NOTI", sh.preferences.getString("tracking_noti", "00:00"))
        notificationIntent.putExtra("TRACKING_PACKAGES", sh.preferences.getString("tracking_package", "00:00"))
        // Request code 0 and the MainActivity target match PremiumNotifyService's PendingIntent.
        // With FLAG_UPDATE_CURRENT, whichever of the two receivers ran last supplies the tracking
        // extras for both notifications.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, notificationIntent, flags
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Premium Notification Last"
            val description = "Premium Notification Last"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("premium_last", name, importance)
            channel.description = description
            notificationManager.createNotificationChannel(channel)
        }

        // Notify
        val notifyID = (Date().time / 1000L % Int.MAX_VALUE).toInt()
        // The time-based notifyID is whole seconds since the epoch wrapped into Int range; for
        // example, 5,000,500 ms gives ID 5000. Each broadcast therefore adds a separate
        // notification, but two posted in the same second share an ID and the later one replaces
        // the earlier.
        val builder =
            NotificationCompat.Builder(context, "premium_last").apply {
                setAutoCancel(true)
                setSmallIcon(R.mipmap.ic_launcher)
                setContentTitle(sh.preferences.getString("title_notify_premium_last", "00:00"))
                setContentText(sh.preferences.getString("content_notify_premium_last", "00:00"))
                setContentIntent(pendingIntent)
                setAutoCancel(true)
                setPriority(NotificationCompat.PRIORITY_HIGH)
                setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
                setLights(Color.BLUE, 1, 1)
                // The expanded view shows the full content text, which the collapsed single line
                // would cut off.
                setStyle(
                    NotificationCompat.BigTextStyle().run {
                        bigText(sh.preferences.getString("content_notify_premium_last", "00:00"))
                    }
                )
            }
        try {
            with(notificationManager) { notify(notifyID, builder.build()) }
        } catch (e: NullPointerException) {
            Log.d("test_log", "null ReminderService")
        }
    }
}
