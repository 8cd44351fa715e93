/*
 * Builds a two-page pager that switches between local and cloud route fragments, with a tab strip
 * above it. The binding is inflated in onCreateView, and onViewCreated then fills the pager and
 * links the tabs to it. The fragment list and title list are built in the same order, so position
 * 0 is local and position 1 is cloud.
 */
package com.galbedex.userlib.ui.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.galbedex.userlib.R
import com.galbedex.userlib.databinding.FragmentAirRouteBinding
import com.galbedex.userlib.ui.page.adapter.ViewPagerFmAdapter

open class AirRouteFragment : Fragment() {
    private var bind: FragmentAirRouteBinding? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        bind = DataBindingUtil.inflate(inflater, R.layout.fragment_air_route, container, false)
        return bind?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    private fun initData() {
        val fragments: MutableList<Fragment> = ArrayList()
        val tabs: MutableList<String> = ArrayList()
        fragments.add(LocalAirRouteFragment())
        fragments.add(CloudAirRouteFragment())
        tabs.add(getString(R.string.local))
        tabs.add(getString(R.string.cloud))
        bind?.tabLayout?.addTab(bind!!.tabLayout.newTab())
        bind?.tabLayout?.addTab(bind!!.tabLayout.newTab())
        // The child fragment manager and this fragment's lifecycle make the pages belong to this
        // fragment.
        bind?.viewpager?.adapter = ViewPagerFmAdapter(childFragmentManager, lifecycle, fragments)
        // A limit equal to the page count, here 2, keeps both pages alive once they are created.
        bind?.viewpager?.offscreenPageLimit = fragments.size
        //TabLayout，ViewPager,Fragment 关联
        bind?.let {
            // The mediator names each tab by its position in tabs, so tabs must have an entry for
            // every page in the adapter.
            TabLayoutMediator(it.tabLayout, it.viewpager,
                TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
                    tab.text = tabs[position]
                }).attach()
        }
    }
}
