/*
 * Shows a fixed list of ready-made views in a ViewPager and can report page clicks by position.
 * Each page's key is the view itself, which is added on instantiate and removed on destroy.
 */
package com.ixtanex.kangarooread.base.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class DefaultPagerAdapter(private val views: List<View>) : PagerAdapter() {
    interface OnViewPagerClickListener {
        fun onViewPagerClick(position: Int)
    }

    /**
     * 定义ViewPager的点击
     */
    var listener: OnViewPagerClickListener? = null

    override fun getCount(): Int {
        return views.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        container.addView(view)
        // The listener is read only when a page is instantiated, so setting it later reaches only
        // pages created afterwards.
        if (listener != null) {
            view.setOnClickListener(View.OnClickListener { listener!!.onViewPagerClick(position) })
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity check works because instantiateItem returns the page's view itself as its key.
        return view === `object`
    }

    fun setOnViewPagerClickListener(listener: OnViewPagerClickListener) {
        this.listener = listener
    }
}
