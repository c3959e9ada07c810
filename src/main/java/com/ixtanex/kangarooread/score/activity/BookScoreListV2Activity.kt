/*
 * Hosts two BookScoreListFragment pages for the same book, built with 0 and 1 as their second
 * argument, in a ViewPager whose two sort labels act as tabs. Tapping a label sets the pager's
 * current item. Every page change, by tap or by swipe, runs onSortSelected, which darkens the
 * label of the shown page and greys the other. onCreate must build the pager in init before
 * initOnClick wires up the labels that drive it.
 */
package com.ixtanex.kangarooread.score.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.score.fragment.BookScoreListFragment

class BookScoreListV2Activity : CommonActivity() {
    private val bookId: Int by lazy { intent.getIntExtra("id", 0) }
    /**
     * The order of this list matters: index 0 goes with tv_sort_recommend and index 1 with
     * tv_sort_new, both in the click handlers and in onSortSelected.
     */
    private val mFragments: MutableList<Fragment> = ArrayList()

    override fun showActionBar(): Boolean = true
    override fun showBackBtn(): Boolean = true
    override fun isImmerse(): Boolean = true
    override fun getActionBarTitle(): String = "绘本评价"
    override fun getActionBarBackgroundColor(): Int = 0
    override fun getLayoutId(): Int = R.layout.activity_bridge_webview
    override fun registerEventbus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initOnClick()
    }
    private fun init(){
        mFragments.add(BookScoreListFragment.newInstance(bookId,0))
        mFragments.add(BookScoreListFragment.newInstance(bookId,1))

        findViewById<ViewPager>(R.id.view_pager).adapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments)
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                onSortSelected(position)
            }
        })
    }

    private fun initOnClick(){
        findViewById<TextView>(R.id.tv_sort_recommend).setOnClickListener { findViewById<ViewPager>(R.id.view_pager).currentItem = 0 }
        findViewById<TextView>(R.id.tv_sort_new).setOnClickListener { findViewById<ViewPager>(R.id.view_pager).currentItem = 1 }
    }

    /**
     * Any position other than 0 counts as the second page. This only runs when the page changes,
     * so until the first change the label colors are the ones set in the layout.
     */
    private fun onSortSelected(position: Int){
        if(position==0){
            findViewById<TextView>(R.id.tv_sort_recommend).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_sort_new).setTextColor(Color.parseColor("#999999"))
        }else{
            findViewById<TextView>(R.id.tv_sort_recommend).setTextColor(Color.parseColor("#999999"))
            findViewById<TextView>(R.id.tv_sort_new).setTextColor(Color.parseColor("#333333"))
        }
    }
}
