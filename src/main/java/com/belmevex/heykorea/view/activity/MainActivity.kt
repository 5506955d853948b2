/*
 * attachBaseContext applies the stored night mode and the chosen locale before any view exists.
 * onCreate only sets the layout and logs an open from a notification when the intent carries
 * TRACKING_NOTI. restart relaunches the activity and finishes this one, which is how a new
 * language or theme takes effect. While started, the activity listens on the event bus for
 * interval-ad requests and answers each one after the ad with a GO_TO event that carries the
 * request's fields. showNewAchievement reads the stored list of new achievements and clears it in
 * one go.
 */
package com.belmevex.heykorea.view.activity

import android.content.Context
import android.content.Intent
import ads.IntervalAds
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.analytics.FirebaseAnalytics
import com.belmevex.heykorea.R
import p5.LocaleHelper
import p5.PreferenceHelper
import event.AdsIntervalEvent
import event.IntervalAdsType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The app's one activity: it hosts the navigation graph, which starts at the splash screen.
 */
class MainActivity : AppCompatActivity() {
    /** The screens show the app language the user chose; choosing one starts the app anew ([restart]). */
    override fun attachBaseContext(newBase: Context) {
        // Likewise the theme chosen in the more tab (the screens pick their colours from the same setting).
        delegate.localNightMode =
            if (PreferenceHelper(newBase).isNightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        // The theme is chosen on the delegate first. Then the locale-wrapped context is attached,
        // so resource lookups use the chosen language.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Opened from a premium promotion: the promotion and its packages are counted. (Home reads
        // notifi_action, the tab a notification asks for, from this same intent.)
        intent.getStringExtra("TRACKING_NOTI")?.let { tracking ->
            FirebaseAnalytics.getInstance(this).logEvent("open_notification", Bundle().apply {
                putString("tracking_noti", tracking)
                // A missing TRACKING_PACKAGES extra stores null under tracking_packages.
                putString("tracking_packages", intent.getStringExtra("TRACKING_PACKAGES"))
            })
        }
    }

    /** Starts the app anew from the splash, which fetches the lessons of the language just chosen. */
    fun restart() {
        // The new instance goes through attachBaseContext again, which is where the new language
        // and theme are read.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /** Shows the achievements won since the last call, then forgets them. */
    fun showNewAchievement() {
        val preferenceHelper = PreferenceHelper(this)
        val won = preferenceHelper.newAchievements
        // Nothing is shown or cleared when the list is empty or the activity is finishing, so
        // those achievements stay stored for a later call.
        if (won.isEmpty() || isFinishing) return
        // The list is cleared before the dialog opens, so these achievements never show again,
        // even if the dialog is dismissed without OK.
        preferenceHelper.newAchievements = emptyList()
        AlertDialog.Builder(this)
            .setTitle(R.string.new_trophy)
            .setMessage(getString(R.string.new_trophy_count, won.size))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    // Interval ads: a screen asks for one (SHOW_ADS) and goes on when it is over (GO_TO, same payload).
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIntervalAdsEvent(event: AdsIntervalEvent) {
        // Only SHOW_ADS is handled. The GO_TO event posted below also reaches this subscriber, and
        // returning here keeps it from starting another ad.
        if (event.state != IntervalAdsType.SHOW_ADS) return
        // The block runs once IntervalAds is done. The new event copies every field except state,
        // so the screen that asked can continue the right action.
        IntervalAds.show {
            EventBus.getDefault().post(AdsIntervalEvent(IntervalAdsType.GO_TO, event.type, event.posUnit,
                event.currentUnit, event.totalUnit, event.url, event.nameUnit))
        }
    }
}
