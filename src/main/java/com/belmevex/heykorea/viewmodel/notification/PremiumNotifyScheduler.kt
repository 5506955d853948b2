/*
 * schedule reads the premium state, the first-open time and the stored in-house ads JSON, and
 * picks an offer window in epoch seconds. It hands the start and the end, less three hours, to
 * setAlarm. setAlarm sets a one-shot wake-up alarm, or cancels the one under the same request code
 * when the time has passed. Calling schedule again replaces both alarms, because a PendingIntent
 * with the same request code and intent target matches the earlier one.
 */
package com.belmevex.heykorea.viewmodel.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.belmevex.heykorea.model.ads_inhouse.AdsInhouseObject
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import p5.PreferenceHelper

/**
 * The alarms of the premium promotions, for the offer the premium tab counts down
 * (PremiumCountdownView): the new-user offer of the day after the first open, else the in-house
 * sale window; none for a premium member. PremiumNotifyService fires when the offer opens,
 * LastPremiumNotifyService three hours before it ends; an alarm whose time has passed is cancelled.
 * Each has its own request code (ReminderService's is 100).
 */
object PremiumNotifyScheduler {
    /**
     * Three hours in seconds, the same unit as start and end.
     */
    private const val LAST_BEFORE_END = 3 * 3600L

    fun schedule(context: Context) {
        val sh = PreferenceHelper(context)
        // Unreadable stored JSON counts as having no sale window.
        val ads = try {
            Gson().fromJson(sh.adsInhouseJson, AdsInhouseObject::class.java)?.ads
        } catch (e: JsonSyntaxException) {
            null
        }
        // firstOpenTime is stored in milliseconds; start and end are in seconds.
        val firstOpen = sh.firstOpenTime / 1000
        val (start, end) = when {
            // A premium member gets 0 for both times. Those lie in the past, so both alarms are
            // cancelled.
            sh.isPremium -> 0L to 0L
            // The window lasts 24 hours from the first open. With a first open at 1,000,000 s, the
            // opening alarm is at 1,000,000 and the last-call alarm at 1,000,000 + 86,400 - 10,800
            // = 1,075,600.
            sh.isNewUserOffer -> firstOpen to firstOpen + 24 * 3600
            else -> (ads?.start_android ?: 0).toLong() to (ads?.end_android ?: 0).toLong()
        }
        setAlarm(context, PremiumNotifyService::class.java, 101, start)
        setAlarm(context, LastPremiumNotifyService::class.java, 102, end - LAST_BEFORE_END)
    }

    private fun setAlarm(context: Context, receiver: Class<*>, requestCode: Int, seconds: Long) {
        // FLAG_UPDATE_CURRENT reuses the PendingIntent already held under this request code.
        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, Intent(context, receiver),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            })
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Only future times are scheduled. Multiplying by 1000 converts seconds into the
        // milliseconds that RTC_WAKEUP expects.
        if (seconds * 1000 > System.currentTimeMillis()) {
            // set is not an exact alarm, so the system may deliver it later than the time asked.
            alarmManager.set(AlarmManager.RTC_WAKEUP, seconds * 1000, pendingIntent)
        } else {
            alarmManager.cancel(pendingIntent)
        }
    }
}
