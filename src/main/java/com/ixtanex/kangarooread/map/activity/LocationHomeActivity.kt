/*
 * Shows a three-page local screen: a ViewPager holds activity, circle and story-corner list
 * fragments, and three tab frames each have a bottom image that marks the selected page. onCreate
 * sets the action-bar images, wires the tab clicks, sets up sharing and then builds the pager,
 * opening on the page given by the "INDEX" extra. Tab clicks and page swipes both go through
 * refreshTab, which keeps the highlighted tab in step with the pager. Sharing builds a Share2WX
 * card whose path carries the user's id, city and coordinates.
 */
package com.ixtanex.kangarooread.map.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.map.fragment.LocalActivityListFragment
import com.ixtanex.kangarooread.map.fragment.LocalCircleListFragment
import com.ixtanex.kangarooread.map.fragment.LocalStoryCornerListFragment
import com.ixtanex.kangarooread.utils.IntentHelper
import java.lang.ref.WeakReference
import java.net.URLEncoder

class LocationHomeActivity : CommonActivity() {

    /**
     * Read lazily from the "INDEX" extra and defaults to 0 when the extra is missing. Values
     * outside 0..2 leave every tab image unchanged in refreshTab.
     */
    private val index : Int by lazy { intent.getIntExtra("INDEX", 0) }

    /**
     * The insertion order in setFragments fixes the page positions (0 activity, 1 circle, 2 story
     * corner), and refreshTab and onClick hard-code those positions.
     */
    private val fragments : MutableList<Fragment> = ArrayList()

    override fun getLayoutId(): Int = R.layout.activity_location_home

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun registerEventbus(): Boolean = false

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun isImmerse(): Boolean = true

    /**
     * The title is the city currently stored on the application, the same value used in the share
     * text and path.
     */
    override fun getActionBarTitle(): String = BaseApplication.getInstance().city

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleImage(R.mipmap.ic_location_gray)
        setRightImage(R.mipmap.ic_get_detail_share)

        setOnClick()
        share()
        setFragments()
    }

    /**
     * The login check runs once, when onCreate calls this method, not when the button is clicked.
     * A user who is not logged in is sent straight to the login screen and gets no share click
     * listener on this instance.
     */
    private fun share() {
        if (BaseApplication.getInstance().isLogin) {
            findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
                Share2WX.Builder().apply {
                    mActivity = WeakReference(this@LocationHomeActivity)
                    thumb = "https://cdn.app.example/mp-assets/circle_event_list_share_card.png"
                    title = "我发现【 ${
                        BaseApplication.getInstance().city
                    } 】有精彩活动，快来一起参加吧"
                    description = ""
                    // The city is URL-encoded as UTF-8 so that non-ASCII names stay valid inside
                    // the query string. The id, latitude and longitude are inserted as their plain
                    // string forms.
                    path = "/pages/circle/event-list/index?shareId=${
                        BaseApplication.getInstance().user_2.id
                    }&city=${URLEncoder.encode(BaseApplication.getInstance().city, "UTF-8")}&lat=${
                        BaseApplication.getInstance().latitude
                    }&lon=${BaseApplication.getInstance().longitude}"
                }
                .build()
                .share()
            }
        } else {
            IntentHelper.showLoginActivity(applicationContext)
        }
    }

    private fun setFragments() {
        val fragment1: Fragment = LocalActivityListFragment()
        fragments.add(fragment1)

        val fragment2: Fragment = LocalCircleListFragment()
        fragments.add(fragment2)

        val fragment3: Fragment = LocalStoryCornerListFragment()
        fragments.add(fragment3)

        // The adapter gets the same list instance that was just filled, so the page count is 3.
        findViewById<ViewPager>(R.id.viewPager).adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                refreshTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        // With three pages, a limit of 3 keeps both neighbouring pages alive, so no list fragment
        // is destroyed and rebuilt while the user swipes.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.viewPager).currentItem = index
        // This explicit call is needed for index 0: the pager is already on item 0, so setting it
        // again does not call onPageSelected and the first tab would otherwise stay unmarked.
        refreshTab(index)
    }

    private fun setOnClick() {
        findViewById<FrameLayout>(R.id.fl_activity).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_circle).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_story_corner).setOnClickListener(this)
    }

    /**
     * Exactly one of the three bottom images is made visible. INVISIBLE rather than GONE keeps
     * each image's layout space, so the tab row does not shift.
     */
    private fun refreshTab(tab: Int) {
        when (tab) {
            0 -> {
                findViewById<AppCompatImageView>(R.id.bg_activity_bottom).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.bg_circle_bottom).visibility = View.INVISIBLE
                findViewById<AppCompatImageView>(R.id.bg_story_corner_bottom).visibility = View.INVISIBLE
            }
            1 -> {
                findViewById<AppCompatImageView>(R.id.bg_activity_bottom).visibility = View.INVISIBLE
                findViewById<AppCompatImageView>(R.id.bg_circle_bottom).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.bg_story_corner_bottom).visibility = View.INVISIBLE
            }
            2 -> {
                findViewById<AppCompatImageView>(R.id.bg_activity_bottom).visibility = View.INVISIBLE
                findViewById<AppCompatImageView>(R.id.bg_circle_bottom).visibility = View.INVISIBLE
                findViewById<AppCompatImageView>(R.id.bg_story_corner_bottom).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each branch marks the tab and then moves the pager. The move can call onPageSelected, which
     * repeats refreshTab with the same value and leaves the same state.
     */
    override fun onClick(view: View?) {
        super.onClick(view)

        view?.let {
            when (it.id) {
                R.id.fl_activity -> {
                    refreshTab(0)
                    findViewById<ViewPager>(R.id.viewPager).currentItem = 0
                }
                R.id.fl_circle -> {
                    refreshTab(1)
                    findViewById<ViewPager>(R.id.viewPager).currentItem = 1
                }
                R.id.fl_story_corner -> {
                    refreshTab(2)
                    findViewById<ViewPager>(R.id.viewPager).currentItem = 2
                }
            }
        }
    }

}
