package com.belmevex.heykorea.viewmodel.google

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.fragment.app.l0_2

import com.belmevex.heykorea.R
import com.belmevex.heykorea.view.activity.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService

import d0.m_2

import l1.p

import md.r

/**
 * Shows a local notification for each incoming message. If the message still has no t after the
 * step below, nothing is shown.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun d(remoteMessage: r) {
        // Build the notification from the message data when none is attached
        if (remoteMessage.t == null && p.j0(remoteMessage.s)) {
            remoteMessage.t = r.b_2(p(remoteMessage.s), null)
        }
        remoteMessage.t?.let {
            var title = it.a
            var body = it.b
            val helper = l0_2(this)
            // helper.u is filled at most once under helper's lock, then reused for the rest of
            // this call.
            val notificationManagerCompat =
                synchronized(helper) {
                    if (helper.u == null) {
                        helper.u = l0_2(this)
                    }
                    helper.u as l0_2?
                }
            notificationManagerCompat?.let {
                val context = it.t as Context
                val channelId = context.getString(R.string.default_notification_channel_id)
                val intent =
                    Intent(context, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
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

                // A data-only message may have no title or body, so both fall back to string
                // resources.
                if (title == null) {
                    title = context.getString(R.string.content_notify)
                }
                if (body == null) {
                    body = context.getString(R.string.content_study_reminder)
                }
                val builder = m_2(context, channelId)
                builder.s.icon = R.mipmap.ic_launcher
                builder.e(title)
                builder.d(body)
                builder.g = notificationIntent
                builder.c(true)
                builder.j = 1
                builder.s.vibrate = pattern
                builder.h(-0xffff01, 1, 1)
                builder.i(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // On API 26+ a notification on a channel that does not exist is dropped. Creating
                // an existing channel again is harmless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel =
                        NotificationChannel(channelId, "Default channel", NotificationManager.IMPORTANCE_DEFAULT)
                    notificationManager.createNotificationChannel(channel)
                }
                // The fixed id 0 makes each new message replace the previous one.
                notificationManager.notify(0, builder.a())
            }
        }
    }
}
