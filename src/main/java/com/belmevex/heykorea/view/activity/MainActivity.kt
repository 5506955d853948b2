package com.belmevex.heykorea.view.activity

import ads.IntervalAds
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belmevex.heykorea.R
import event.AdsIntervalEvent
import event.IntervalAdsType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The app's one activity: it hosts the navigation graph, which starts at the splash screen.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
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
