/*
 * Serves the review pages straight from a fragment list that the caller owns; the pager shows
 * exactly as many pages as the list holds.
 */
package t3

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * The pages of the answer review, one fragment a question. Only the page shown is resumed, so only
 * it plays its audio. A data change rebuilds every page, so a new text size reaches them all.
 */
class QuestionPagerAdapter(fm: FragmentManager, val fragments: ArrayList<Fragment>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]

    /**
     * POSITION_NONE makes notifyDataSetChanged drop every page; getItem then hands back the same
     * fragment, whose view is built again.
     */
    override fun getItemPosition(item: Any) = POSITION_NONE
}
