package base

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import com.google.firebase.analytics.FirebaseAnalytics
import event.LessonEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import p5.GlobalHelper
import p5.PreferenceHelper

/**
 * The base of every screen: the navigation controller, the flag that limits a screen's setup to one
 * run (bindings are kept across view recreation), and the shared helpers.
 */
open class BaseFragment : Fragment() {
    lateinit var navController: NavController
    var isInitialized = false
    val preferenceHelper: PreferenceHelper by lazy { PreferenceHelper(requireContext()) }
    val globalHelper = GlobalHelper()

    fun getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onLessonEvent(event: LessonEvent?) {}

    fun logEvent(name: String) = FirebaseAnalytics.getInstance(requireContext()).logEvent(name, null)

    // The accessors under the names the quiz and result screens call them by.
    fun navController() = navController
    fun preferenceHelper() = preferenceHelper
    fun appPreferences() = preferenceHelper
    fun globalHelper() = globalHelper
    fun appUtils() = globalHelper
}
