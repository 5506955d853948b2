/*
 * Shows the daily study reminder each time its alarm broadcast arrives and records when the next
 * one is due. It makes sure the default channel exists, then reads dataJsonNotify.json from assets
 * and parses it through NotifyListType's type. It picks one NotifyObject at random and stores its
 * title and content for the user's language through PreferenceHelper. The notification text is
 * then read back from the title_notify and content_notify preferences. Last, it updates the
 * next_time_notify timestamp that DeviceBootReceiver checks.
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
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.unit.NotifyObject
import com.belmevex.heykorea.view.activity.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import androidx.core.app.NotificationCompat

import java.io.IOException
import java.util.Calendar
import java.util.Random

import p5.GlobalHelper
import p5.PreferenceHelper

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
        // Request code 1, apart from the premium receivers' 0, so FLAG_UPDATE_CURRENT leaves the
        // tracking extras of their PendingIntent as they are.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                1,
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
        // An IOException gives empty text, which skips choosing a new message.
        val jsonNotify =
            try {
                GlobalHelper().readAsset(context, "dataJsonNotify.json")
            } catch (e: IOException) {
                ""
            }

        // Empty text from the IOException branch skips parsing and choosing, and the notification
        // then shows whatever the preferences already hold.
        if (jsonNotify!!.isNotEmpty()) {
            var notifyItems: ArrayList<NotifyObject>? =
                null
            val typeToken =
                NotifyListType().type
            // Malformed JSON leaves notifyItems null and an empty array gives an empty list;
            // either way, no message is chosen.
            try {
                notifyItems = Gson().fromJson(jsonNotify, typeToken)
            } catch (e: JsonSyntaxException) {
            }
            if (!notifyItems.isNullOrEmpty()) {
                // Pick a random message and store its title and content in the user's language
                val item = notifyItems[Random().nextInt(notifyItems.size)]
                // nextInt(size) yields an index from 0 to size − 1, for example 0 to 29 for 30
                // items. The code vi maps to the vn fields, and any code outside the listed five,
                // such as ko, falls back to the English pair.
                when (sh.languageCode) {
                    "vi" -> {
                        sh.titleNotify = item.vn
                        sh.contentNotify = item.vn_content
                    }
                    "en" -> {
                        sh.titleNotify = item.en
                        sh.contentNotify = item.en_content
                    }
                    "ru" -> {
                        sh.titleNotify = item.ru
                        sh.contentNotify = item.ru_content
                    }
                    "es" -> {
                        sh.titleNotify = item.es
                        sh.contentNotify = item.es_content
                    }
                    "fr" -> {
                        sh.titleNotify = item.fr
                        sh.contentNotify = item.fr_content
                    }
                    else -> {
                        sh.titleNotify = item.en
                        sh.contentNotify = item.en_content
                    }
                }
            }
        }

        // Notify
        val builder =
            NotificationCompat.Builder(context, "default").apply {
                setAutoCancel(true)
                setSmallIcon(R.mipmap.ic_launcher)
                // Text comes from preferences, not from item, and an unset or null value becomes
                // empty text.
                setContentTitle(sh.preferences.getString("title_notify", "") ?: "")
                setContentText(sh.preferences.getString("content_notify", "") ?: "")
                setStyle(NotificationCompat.BigTextStyle())
                // The pattern is a 1000 ms delay, then alternating 1000 ms buzzes and pauses. Like
                // the lights and sound below, it takes effect only before Android O.
                setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
                setContentIntent(pendingIntent)
                setLights(Color.BLUE, 3000, 3000)
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            }
        try {
            // Fixed ID 1 means each day's reminder replaces the previous one if it is still
            // showing.
            with(notificationManager) { notify(1, builder.build()) }
        } catch (e: NullPointerException) {
            Log.d("test_log", "null ReminderService")
        }
        // While the reminder is on, the time one calendar day from now is saved. DeviceBootReceiver
        // compares against it after a reboot. Otherwise the reminder is turned off.
        if (sh.reminderEnabled) {
            // +1 day to calendar and save
            val calendar =
                Calendar.getInstance().apply {
                    // For example, a broadcast handled at 08:30:02 stores 08:30:02 one day later.
                    // DeviceBootReceiver's trigger at 08:30:01 on that later day is then not after
                    // the stored value, so it is not moved a further day on.
                    add(Calendar.DATE, 1)
                }
            sh.preferences.edit().putLong("next_time_notify", calendar.timeInMillis).apply()
        } else {
            sh.reminderEnabled = false
        }
    }
}
