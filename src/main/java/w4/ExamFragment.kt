package w4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import base.BaseFragment
import k5.ExamSelectCallback
import m5.ContactActionListener

/**
 * The exam tab of home (TOPIK and EPS practice exams; a pick goes to examSelectCallback). Its
 * contents join with their own issue; until then the page is empty.
 */
class ExamFragment(var listener: ContactActionListener?, var examSelectCallback: ExamSelectCallback?) : BaseFragment() {
    constructor() : this(null, null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    /** Reloads the exams after the user's data changed; the exam list joins with its issue. */
    fun refreshData() {
    }
}
