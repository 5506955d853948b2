/*
 * Posts a premium promotion notification on the premium channel, with title and text read from the
 * title_notify_premium and content_notify_premium preferences. The steps match
 * LastPremiumNotifyService. It builds a MainActivity PendingIntent carrying the tracking_noti and
 * tracking_package preferences and creates the channel on Android O and later. It then posts a
 * notification whose ID comes from the clock, so repeated broadcasts stack rather than replace
 * each other.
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

class PremiumNotifyService : BroadcastReceiver() {
    @SuppressLint("InlinedApi")
    override fun onReceive(context: Context?, intent: Intent?) {
        if(context == null) return
        val sh = PreferenceHelper(context)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationIntent = Intent(context, MainActivity::class.java)
        // FLAG_IMMUTABLE exists only from Android M, hence the split. Below M only
        // FLAG_UPDATE_CURRENT applies, which refreshes the extras of the PendingIntent that
        // request code 0 already names.
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        notificationIntent.putExtra("TRACKING_NOTI", sh.preferences.getString("tracking_noti", "00:00"))
        notificationIntent.putExtra("TRACKING_PACKAGES", sh.preferences.getString("tracking_package", "00:00"))
        val pendingIntent = PendingIntent.getActivity(
            context, 0, notificationIntent, flags
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Premium Notification"
            val description = "Premium Notification"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("premium", name, importance)
            channel.description = description
            // Creating a channel whose ID already exists does not reset importance or other
            // settings the user changed, so this can run on every broadcast.
            notificationManager.createNotificationChannel(channel)
        }

        // Notify
        val notifyID = (Date().time / 1000L % Int.MAX_VALUE).toInt()
        val builder =
            NotificationCompat.Builder(context, "premium").apply {
                setAutoCancel(true)
                setSmallIcon(R.mipmap.ic_launcher)
                setContentTitle(sh.preferences.getString("title_notify_premium", "00:00"))
                setContentText(sh.preferences.getString("content_notify_premium", "00:00"))
                setContentIntent(pendingIntent)
                setAutoCancel(true)
                setPriority(NotificationCompat.PRIORITY_HIGH)
                // DEFAULT_SOUND and DEFAULT_VIBRATE, like the priority and lights, act only before
                // Android O; from O on, the premium channel's importance governs alerting.
                setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
                setLights(Color.BLUE, 1, 1)
                setStyle(
                    NotificationCompat.BigTextStyle().run {
                        bigText(sh.preferences.getString("content_notify_premium", "00:00"))
                    }
                )
            }
        // A NullPointerException from building or posting is logged, and that notification is
        // dropped.
        try {
            with(notificationManager) { notify(notifyID, builder.build()) }
        } catch (e: NullPointerException) {
            Log.d("test_log", "null ReminderService")
        }
    }
}
