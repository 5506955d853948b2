package w4

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import base.BaseFragment
import billing.PlayBilling
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.FragmentPremiumBinding
import com.belmevex.heykorea.viewmodel.notification.PremiumNotifyScheduler
import event.LessonEvent
import k5.OnAdClosedCallback
import m5.ContactActionListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import r5.PurchaseEvent

/**
 * The premium tab of home: a premium user's plan and its expiry, the sale countdown, the packages
 * with the store's prices (bought and restored through the store) and what Premium brings.
 */
class PremiumFragment(var listener: ContactActionListener?) : BaseFragment() {
    constructor() : this(null)

    private var binding: FragmentPremiumBinding? = null

    // The countdown follows home's server clock, once a second while the tab is shown.
    private val clock = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            binding?.premiumCountdown?.setTimeServer(preferenceHelper.serverCurrentTime)
            clock.postDelayed(this, 1000)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (binding == null) {
            binding = FragmentPremiumBinding.inflate(inflater, container, false)
        } else {
            (binding!!.root.parent as? ViewGroup)?.removeView(binding!!.root)
        }
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!isInitialized) {
            isInitialized = true
            binding!!.premiumPurchase.voidCallback = OnAdClosedCallback { listener?.onTabSelect("premium", "practice") }
            PlayBilling.queryProducts { products ->
                products.forEach {
                    preferenceHelper.setPrice(it.sku, it.price)
                    preferenceHelper.currencySymbol = it.currencySymbol
                }
                refresh()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
        clock.post(tick)
    }

    override fun onPause() {
        clock.removeCallbacks(tick)
        super.onPause()
    }

    /** Premium, the sale and the prices may have changed: every part shows what holds now. */
    private fun refresh() {
        val binding = binding ?: return
        binding.premiumUpgrade.refreshState()
        binding.premiumCountdown.updateVisibility()
        binding.premiumPurchase.updateVisibility()
    }

    override fun onLessonEvent(event: LessonEvent?) {
        super.onLessonEvent(event)
        // 10: premium changed (bought, restored or expired).
        if (event?.type == 10) refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseEvent(event: PurchaseEvent) {
        when (event.type) {
            PurchaseEvent.BUY -> PlayBilling.purchase(requireActivity(), event.sku) {
                onPurchases(it, R.string.purchase_not_completed)
            }
            PurchaseEvent.RESTORE -> PlayBilling.queryPurchases { onPurchases(it, R.string.nothing_to_restore) }
            PurchaseEvent.SALE -> listener?.onSupportEmailClick()
        }
    }

    /** The newest purchase the store reports becomes the plan; with none the user is told so. */
    private fun onPurchases(purchases: List<PlayBilling.Purchase>, noneMessage: Int) {
        val context = context ?: return
        val purchase = purchases.maxByOrNull { it.purchaseTime }
        if (purchase == null) {
            Toast.makeText(context, noneMessage, Toast.LENGTH_SHORT).show()
            return
        }
        preferenceHelper.isPremium = true
        preferenceHelper.isSubscribed = true
        preferenceHelper.premiumType = purchase.sku
        preferenceHelper.setPurchaseTime(purchase.sku, purchase.purchaseTime)
        // A plan that has already ended (the upgrade card checks, and turns premium off) is not active.
        binding?.premiumUpgrade?.refreshState()
        Toast.makeText(context, if (preferenceHelper.isPremium) R.string.premium_active else R.string.premium_expired, Toast.LENGTH_SHORT).show()
        EventBus.getDefault().post(LessonEvent(10))
        // A member gets no offer notifications.
        PremiumNotifyScheduler.schedule(context)
    }
}
