/*
 * Shows a four-page introduction in a scaling pager with a dot indicator, a back button and a
 * title pushed below the status bar. The binding outlives the view, so onCreateView hands back the
 * same inflated root each time, and onViewCreated does its setup only once, guarded by
 * isInitialized. The pager, its adapter and the listeners are therefore built on the first
 * creation only and reused when the fragment's view is created again.
 */
package com.belmevex.heykorea.view.fragment.question

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.belmevex.heykorea.R
import pager.TheoryPagerAdapter
import com.belmevex.heykorea.databinding.FragmentGioiThieuBccBinding
import base.BaseFragment
import x4.IntroPageFour
import x4.IntroPageOne
import x4.IntroPageThree
import x4.IntroPageTwo

class QuestionIntroduce : BaseFragment() {
    private var binding: FragmentGioiThieuBccBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The first call inflates and binds the layout. Later calls reuse the root, which must
        // first be detached from its old parent, because Android refuses to add a view that
        // already has a parent.
        if (binding == null) {
            val view = inflater.inflate(
                R.layout.fragment_gioi_thieu_bcc, container, false
            )
            binding = FragmentGioiThieuBccBinding.bind(view)
        } else {
            val parent = binding!!.root.parent
            if (parent is ViewGroup) parent.removeView(binding!!.root)
        }
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!isInitialized) {
            isInitialized = true
            navController = Navigation.findNavController(view)

            // Runs only when a positive status bar height has been stored, and the cast requires
            // tvTitle to sit inside a RelativeLayout.
            if (preferenceHelper().statusBarHeight > 0) (binding?.tvTitle?.layoutParams as RelativeLayout.LayoutParams).setMargins(
                0,
                preferenceHelper().statusBarHeight,
                0,
                0
            )
            binding?.let {
                with(it) {
                    btnBack.setOnClickListener { manageBackPressed() }
                    val fragmentList = ArrayList<Fragment>()
                    val fragmentTitleList = ArrayList<String>()

                    fragmentList.add(IntroPageOne())
                    // Titles are matched to pages by list index, so both lists must be added to in
                    // the same order.
                    fragmentTitleList.add("Fragment1")
                    fragmentList.add(IntroPageTwo())
                    fragmentTitleList.add("Fragment2")
                    fragmentList.add(IntroPageThree())
                    fragmentTitleList.add("Fragment3")
                    fragmentList.add(IntroPageFour())
                    fragmentTitleList.add("Fragment4")

                    // childFragmentManager makes the four pages children of this fragment rather
                    // than of the activity.
                    val fragmentAdapter = TheoryPagerAdapter(
                        childFragmentManager, fragmentList, fragmentTitleList
                    )

                    pager.adapter = fragmentAdapter
                    pager.coverWidth = 40F
                    pager.maxScale = 1F
                    // Pages are scaled between 0.9 and 1 and set 80 pixels apart, and the
                    // indicator is bound only after the adapter is set.
                    pager.minScale = 0.9F
                    pager.pageMargin = 80
                    it.dotsIndicator.setViewPager(pager)
                }
            }
        }
    }
}
