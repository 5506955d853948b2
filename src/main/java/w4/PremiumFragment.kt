package w4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import base.BaseFragment
import m5.ContactActionListener

/**
 * The premium tab of home (packages, purchase and restore). Its contents join with their own issue;
 * until then the page is empty.
 */
class PremiumFragment(var listener: ContactActionListener?) : BaseFragment() {
    constructor() : this(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)
}
