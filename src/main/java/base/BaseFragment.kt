/*
 * Gives every screen lazily created helpers, an event-bus subscription that lasts only while the
 * screen is started, and accessor functions over the same fields. preferenceHelper and
 * firebaseAnalytics call requireContext, so the first read must come after the fragment is
 * attached. navController is lateinit, so a screen must assign it before navController(),
 * manageBackPressed or a FragmentCallback's refresh is used; PrepareExamFragment does this first
 * thing in onViewCreated. The two subscribers are empty, so a subclass overrides only the events
 * it handles.
 */
package base

import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import com.google.firebase.analytics.FirebaseAnalytics
import event.AdsIntervalEvent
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

    /**
     * requireContext throws if the fragment is not attached.
     */
    fun getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)

    // Analytics and the lesson events every screen may receive while it is started.
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(requireContext()) }

    fun logScreenView(screenName: String) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,
            Bundle().apply { putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName) })
    }

    // Lesson and ad events reach a screen while it is started.
    override fun onStart() {
        super.onStart()
        // EventBus rejects a second registration of the same object, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistering before super.onStop means no event reaches a screen once it has stopped.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onLessonEvent(event: LessonEvent?) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onIntervalAdsEvent(event: AdsIntervalEvent?) {}

    /**
     * A null bundle logs the event with no parameters.
     */
    fun logEvent(name: String) = firebaseAnalytics.logEvent(name, null)

    // The navigation controller and the helpers as functions, the form the screens call them by.
    fun navController() = navController
    fun preferenceHelper() = preferenceHelper
    fun globalHelper() = globalHelper

    /** The back button of a screen: back to the screen before it. */
    fun manageBackPressed() = navController.popBackStack()

    /** What a screen asks of the one below it: refresh() returns there, and that screen shows its data anew. */
    fun interface FragmentCallback {
        fun refresh()
    }

    /** Closes the soft keyboard over this screen. */
    fun hideKeyboard() {
        val imm = context?.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as? android.view.inputmethod.InputMethodManager
        view?.let { imm?.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    /**
     * Each call makes a new callback. Its refresh only navigates up one destination.
     */
    fun getFragmentCallback() = FragmentCallback { navController.navigateUp() }
    /**
     * Another name for globalHelper, the same instance.
     */
    val historyHelper get() = globalHelper
}
