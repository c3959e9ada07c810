/*
 * Order center screen with three tabs, each an OrderListFragment told its tab index through the
 * "INDEX" argument. A ViewPager holds the fragments and is linked to the tab bar. The tab selected
 * first comes from the "position" intent extra.
 */
package com.ixtanex.kangarooread.order.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.order.fragment.OrderListFragment
import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity : CommonActivity() {
    // Tab titles; their order sets each fragment's INDEX, from 0 to 2.
    private val titles = mutableListOf("全部","待支付","待收货")
    private val fragments = mutableListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        titles.forEachIndexed { index, s ->
            tablayout.addTab(tablayout.newTab())
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putInt("INDEX", index)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        tablayout.setupWithViewPager(viewpager,false)
        // Keeps all three pages alive instead of recreating them on swipes.
        viewpager.offscreenPageLimit = fragments.size
        viewpager.adapter = BaseFragmentPagerAdapter(supportFragmentManager,fragments)
        // Titles are applied after the adapter is attached, so they land on the tabs present at
        // that point.
        titles.forEachIndexed { index, s ->
            tablayout.getTabAt(index)!!.text = s
        }
        // Without the extra, the first tab opens.
        tablayout.selectTab(tablayout.getTabAt(intent.getIntExtra("position",0)))
    }

    override fun getActionBarTitle(): String {
        return "订单中心"
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getLayoutId() = R.layout.activity_order

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }


    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
