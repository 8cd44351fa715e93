/*
 * Binds a ViewPager2 and two arrow ImageViews, found by fixed ids in a view or an activity, and
 * keeps the arrows' visibility in step with the current page. Callers chain initView, then
 * initData, which sets the adapter and offscreen limit, registers the page callback and wires the
 * arrow clicks; onDestroy unregisters that callback. pageLimit is used both as the offscreen limit
 * and, by the arrow logic, as the page count. Arrow clicks, setCurrentItem and scroll state
 * changes all end in refreshViewPagerArrow.
 */
package org.britevel.android.helpers

import android.app.Activity
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import org.britevel.android.R

class ViewpagerHelper {

    var viewpager: ViewPager2? = null
    private var ivLeft: ImageView? = null
    private var ivRight: ImageView? = null
    private var pageLimit: Int = 0

    /**
     * Both overloads look up the same three ids; a null view or a missing id leaves that field
     * null, and later calls then skip it through safe calls.
     */
    fun initView(view: View?): ViewpagerHelper {
        viewpager = view?.findViewById(R.id.viewpager)
        ivLeft = view?.findViewById(R.id.ivLeft)
        ivRight = view?.findViewById(R.id.ivRight)
        return this
    }

    fun initView(view: Activity?): ViewpagerHelper {
        viewpager = view?.findViewById(R.id.viewpager)
        ivLeft = view?.findViewById(R.id.ivLeft)
        ivRight = view?.findViewById(R.id.ivRight)
        return this
    }

    fun initData(adapter: RecyclerView.Adapter<*>?, limit: Int): ViewpagerHelper {
        this.pageLimit = limit
        // ViewPager2 accepts only 1 or more, or its default constant, so limit must be at least 1.
        viewpager?.offscreenPageLimit = limit
        viewpager?.adapter = adapter
        viewpager?.registerOnPageChangeCallback(mOnPageChangeCallback)
        refreshViewPagerArrow()
        initClickListener()
        return this
    }

    fun setCurrentItem(pos: Int): ViewpagerHelper {
        viewpager?.setCurrentItem(pos, false)
        refreshViewPagerArrow()
        return this
    }

    fun getCurrentItem(): Int {
        return viewpager?.currentItem ?: -1
    }

    private val mOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Refreshing on each scroll state change keeps the arrows right after swipes, not only
            // after arrow clicks.
            refreshViewPagerArrow()
        }
    }

    fun onDestroy() {
        viewpager?.unregisterOnPageChangeCallback(mOnPageChangeCallback)
    }

    // Hides the left arrow on the first page and the right arrow on the last page
    private fun refreshViewPagerArrow(): ViewpagerHelper {
        // With pageLimit 3, pos 0 hides left and shows right, pos 1 shows both, and pos 2 shows
        // left and hides right; with pageLimit 1, pos 0 hides both.
        val pos: Int = viewpager?.currentItem ?: 0
        if (pos == 0) {
            ivLeft?.visibility = View.INVISIBLE
            ivRight?.visibility = if (pageLimit > 1) View.VISIBLE else View.INVISIBLE
        } else if (pos == pageLimit - 1) {
            ivLeft?.visibility = View.VISIBLE
            ivRight?.visibility = View.INVISIBLE
        } else {
            ivLeft?.visibility = View.VISIBLE
            ivRight?.visibility = View.VISIBLE
        }
        return this
    }

    private fun initClickListener(): ViewpagerHelper {
        ivLeft?.setOnClickListener {
            val position = viewpager?.currentItem ?: 0
            if (position > 0) {
                // Moves without animation and refreshes the arrows at once.
                viewpager?.setCurrentItem(position - 1, false)
                refreshViewPagerArrow()
            }
        }
        ivRight?.setOnClickListener {
            // Falling back to pageLimit makes the check below fail, so nothing happens without a
            // pager.
            val position = viewpager?.currentItem ?: pageLimit
            if (position < pageLimit - 1) {
                viewpager?.setCurrentItem(position + 1, false)
                refreshViewPagerArrow()
            }
        }
        return this
    }
}
