package w3

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The pages of a ViewPager2, in the order they are added. They are children of the host fragment,
 * so they pause and resume with it (and show fresh data when it comes back into view).
 */
class ViewPagerAdapter(host: Fragment) : FragmentStateAdapter(host) {
    private val fragments = ArrayList<Fragment>()
    private var pager: RecyclerView? = null

    init {
        // The host keeps its pager when it makes its view anew (back from another screen); a page's
        // new view (or the kept one it took out of its holder) goes into the page's holder.
        host.childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                val position = fragments.indexOf(f)
                val holder = if (position < 0) null else pager?.findViewHolderForItemId(getItemId(position))
                if (holder != null && v.parent == null) {
                    (holder.itemView as ViewGroup).removeAllViews()
                    (holder.itemView as ViewGroup).addView(v)
                }
            }
        }, false)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Pages the system kept for a host made anew are added already. FragmentStateAdapter takes an
        // added page only from saved state, never from createFragment, so they are handed over so.
        val kept = Bundle()
        fragments.forEachIndexed { position, f ->
            if (f.isAdded) f.parentFragmentManager.putFragment(kept, "f#" + getItemId(position), f)
        }
        if (!kept.isEmpty) restoreState(kept)
        super.onAttachedToRecyclerView(recyclerView)
        pager = recyclerView
    }

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
