/*
 * Feeds a ViewPager2 from a fixed list of fragments built by the caller. The page count is the
 * list size, and each page gets the fragment at its index.
 */
package com.galbedex.userlib.ui.page.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerFmAdapter(
    manager: FragmentManager,
    lifeCycle: Lifecycle,
    private val mFragments : List<Fragment>) :
    FragmentStateAdapter(manager, lifeCycle) {
    override fun getItemCount(): Int {
        return mFragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return mFragments[position]
    }

}
