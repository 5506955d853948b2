package com.belmevex.heykorea.view.activity

import android.content.Context
import ads.IntervalAds
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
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
    /** The screens show the app language the user chose; onboarding recreates the activity to switch it. */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /** Shows the achievements won since the last call, then forgets them. */
    fun showNewAchievement() {
        val preferenceHelper = PreferenceHelper(this)
        val won = preferenceHelper.newAchievements
        if (won.isEmpty() || isFinishing) return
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
        if (event.state != IntervalAdsType.SHOW_ADS) return
        IntervalAds.show {
            EventBus.getDefault().post(AdsIntervalEvent(IntervalAdsType.GO_TO, event.type, event.posUnit,
                event.currentUnit, event.totalUnit, event.url, event.nameUnit))
        }
    }
}
