/*
 * Onboarding screen that pages through four full-screen images. A row of dots marks the current
 * page, and a button shown only on the last page opens the main screen with a session.
 */
package com.ixtanex.kangarooread

import android.os.Bundle
import android.view.View

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.utils.IntentHelper

import kotlinx.android.synthetic.main.activity_navigator.*

class NavigatorActivity : SimpleActivity() {

    private val fragments: MutableList<Fragment> = mutableListOf<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_navigator
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        // Pages appear in the order they are added here, not in the order of their image names.
        fragments.add(NavigatorFragment.newInstance(R.mipmap.bg_navigator_2))
        fragments.add(NavigatorFragment.newInstance(R.mipmap.bg_navigator_4))
        fragments.add(NavigatorFragment.newInstance(R.mipmap.bg_navigator_3))
        fragments.add(NavigatorFragment.newInstance(R.mipmap.bg_navigator_1))
        // Marks the dots for the starting page before the adapter is set. This is needed because
        // the listener below is not called for the page shown first.
        setPoints(viewPager.currentItem)
        viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageSelected(position: Int) {
                setPoints(position)
                // With four pages, the button becomes visible only at position 3. Before the first
                // swipe, its visibility comes from the layout.
                if (position == fragments.size - 1) btn.visibility = View.VISIBLE else btn.visibility = View.INVISIBLE
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // With four pages, a limit of 3 keeps every page alive, so none is recreated while
        // swiping.
        viewPager.offscreenPageLimit = 3
        btn.setOnClickListener {
            IntentHelper.showMainActivityWithSession(applicationContext)
        }
    }

    // Expects one dot child per page in ll_points. Any extra child is never selected.
    private fun setPoints(position: Int) {
        ll_points.children.forEachIndexed { index, view ->
            view.isSelected = index == position
        }
    }
}
