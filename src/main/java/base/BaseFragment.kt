package base

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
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
}
