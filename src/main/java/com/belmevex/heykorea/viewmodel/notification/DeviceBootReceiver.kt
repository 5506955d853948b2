/*
 * Restores the daily reminder alarm after the device restarts, because alarms set through
 * AlarmManager do not survive a reboot. On ACTION_BOOT_COMPLETED it parses the saved reminder time
 * and builds today's trigger at that hour and minute. It moves that trigger one day later when it
 * falls after the next_time_notify value that ReminderService stores. It then registers a daily
 * repeating RTC_WAKEUP alarm that broadcasts to ReminderService.
 */
package com.belmevex.heykorea.viewmodel.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import java.util.Calendar
import java.util.GregorianCalendar

import p5.PreferenceHelper

class DeviceBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        val sh = PreferenceHelper(context)
        if (intent!!.action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Set the alarm here.
            val mAlarmIntent = Intent(context, ReminderService::class.java)
            // Request code 100 with the same ReminderService intent yields an equal PendingIntent
            // each time, so setRepeating replaces any alarm already tied to it instead of adding
            // another.
            val mAlarmPendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    100,
                    mAlarmIntent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                )
            val mAlarmManager = (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            val timeString = sh.reminderTime
            var hour = 0
            var minute = 0
            // Parsing expects text of the form H:mm, and any part that fails stays 0. For example,
            // "8:30" gives 08:30, "8:xx" gives 08:00, and "8" or "1:2:3" gives 00:00.
            if (timeString.contains(":")) {
                val timeArr = timeString.split(":").toTypedArray()
                if (timeArr.size == 2) {
                    try {
                        hour = timeArr[0].toInt()
                    } catch (e: NumberFormatException) {
                    }
                    try {
                        minute = timeArr[1].toInt()
                    } catch (e: NumberFormatException) {
                    }
                }
            }
            // Milliseconds are kept from the current time, so the trigger lands a fraction of a
            // second after hh:mm:01.
            val calendar = Calendar.getInstance().apply {
                timeInMillis = System.currentTimeMillis()
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 1)
            }
            val lastTimeNotify = GregorianCalendar().apply {
                timeInMillis = sh.preferences.getLong("next_time_notify", 0L)
            }
            // next_time_notify is 0 when never stored, so the start usually moves one day on, at
            // the same time. For example, 08:30:01 becomes 08:30:01 the next day.
            if (calendar.after(lastTimeNotify)) {
                calendar.add(Calendar.DATE, 1)
            }
            mAlarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY,
                mAlarmPendingIntent
            )
            // A reboot clears the premium promotions' alarms too.
            PremiumNotifyScheduler.schedule(context)
        }
    }
}
