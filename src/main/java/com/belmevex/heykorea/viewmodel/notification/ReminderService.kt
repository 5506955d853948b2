package com.belmevex.heykorea.viewmodel.notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.unit.NotifyObject
import com.belmevex.heykorea.view.activity.MainActivity
import com.google.gson.Gson
import com.google.gson.p

import d0.l_2
import d0.m_2

import java.io.IOException
import java.util.Calendar
import java.util.Random

import p5.GlobalHelper
import p5.PreferenceHelper

/**
 * Daily reminder. It may store a new random title and content, posts them, then updates the
 * schedule state.
 */
class ReminderService : BroadcastReceiver() {
    @SuppressLint("InlinedApi")
    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        if(context == null) return
        val sh = PreferenceHelper(context)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationIntent = Intent(context, MainActivity::class.java)
        // Request code 0 and no extras: FLAG_UPDATE_CURRENT clears the tracking extras set on a
        // matching PendingIntent by the premium receivers.
        val intent2 =
            PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
            )

        // Default channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Daily Notification"
            val description = "Daily Notification"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("default", name, importance)
            channel.description = description
            notificationManager.createNotificationChannel(channel)
        }
        // An IOException gives empty text, which skips choosing a new message. A null from w0
        // throws at the !! check.
        val jsonNotify =
            try {
                GlobalHelper().w0(context, "dataJsonNotify.json")
            } catch (e: IOException) {
                ""
            }

        if (jsonNotify!!.isNotEmpty()) {
            var notifyItems: ArrayList<NotifyObject>? =
                null
            val typeToken =
                NotifyListType().b
            // On a parse failure notifyItems stays null, and the title and content stored earlier
            // are shown again.
            try {
                notifyItems = Gson().c(jsonNotify, typeToken)
            } catch (e: p) {
            }
            if (!notifyItems.isNullOrEmpty()) {
                // Pick a random message and store its title and content in the user's language
                val item = notifyItems[Random().nextInt(notifyItems.size)]
                // Any language other than these five gets the English fields. "vi" reads the vn
                // fields.
                when (sh.C()) {
                    "vi" -> {
                        sh.V1(item.vn)
                        sh.V0(item.vn_content)
                    }
                    "en" -> {
                        sh.V1(item.en)
                        sh.V0(item.en_content)
                    }
                    "ru" -> {
                        sh.V1(item.ru)
                        sh.V0(item.ru_content)
                    }
                    "es" -> {
                        sh.V1(item.es)
                        sh.V0(item.es_content)
                    }
                    "fr" -> {
                        sh.V1(item.fr)
                        sh.V0(item.fr_content)
                    }
                    else -> {
                        sh.V1(item.en)
                        sh.V0(item.en_content)
                    }
                }
            }
        }

        // Notify
        val builder =
            m_2(context, "default").apply {
                c(true)
                s.icon = R.mipmap.ic_launcher
                // If the keys were never stored, the title and text are empty strings.
                e(sh.b.getString("title_notify", "") ?: "")
                d(sh.b.getString("content_notify", "") ?: "")
                j(l_2())
                s.vibrate = longArrayOf(1000, 1000, 1000, 1000, 1000)
                g = intent2
                h(-0xffff01, 3000, 3000)
                i(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            }
        try {
            // The fixed id 1 makes each reminder replace the previous one.
            with(notificationManager) { notify(1, builder.a()) }
        } catch (e: NullPointerException) {
            Log.d("test_log", "null ReminderService")
        }
        // When g0(2) returns 1, the time one calendar day from now is saved. DeviceBootReceiver
        // compares against it after a reboot. Otherwise q1(false) is called.
        if (sh.g0(2) == 1) {
            // +1 day to calendar and save
            val calendar =
                Calendar.getInstance().apply {
                    // Adding to DATE rolls over month and year ends.
                    add(Calendar.DATE, 1)
                }
            val timeInMillis = calendar.timeInMillis
            sh.b.edit().putLong("next_time_notify", timeInMillis).apply()
        } else {
            sh.q1(false)
        }
    }
}
