/*
 * Shows an organization's activities in a pager split into recent and previous pages, each page an
 * ActivityListFragment. On create it requests the organization info by the intent's id, and only
 * when data comes back does it learn which of the two lists are non-empty. initTab then shows the
 * matching tab headers and init builds the pages, so both depend on the two flags being set first.
 * Tabs and pages stay in step through tabSelect, which is called from tab clicks and page swipes,
 * but only while both lists exist. With one list there is a single page and no switching.
 */
package com.ixtanex.kangarooread.circle.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.fragment.ActivityListFragment
import com.ixtanex.kangarooread.map.entity.StoryCornerBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import kotlinx.android.synthetic.main.activity_list_activity.*

class ActivityListActivity : CommonActivity() {

    // The intent extra is compared with StoryCornerDetailActivity.TYPE.RECENT to pick the starting
    // page and tab; any other value, or none, leads toward the previous-activities side.
    private val type by lazy { intent.getSerializableExtra("TYPE") }
    // Organization id, defaulting to 0 when absent; it is sent in the request and passed on to
    // each page fragment.
    private val id by lazy { intent.getIntExtra("id", 0) }
    private var fragments: MutableList<Fragment> = ArrayList()
    // tab / page indices
    private val recentActivities = 0
    private val previousActivities = 1
    // Both flags start true but are overwritten from the response before initTab and init run;
    // they decide which pages and tabs exist.
    private var hasRecentActivities: Boolean = true
    private var hasPreviousActivities: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getOrganizationDetail()
    }

    // Adds one fragment per non-empty list, recent first, so page indexes match recentActivities
    // and previousActivities only when both exist; for example, with only previous activities the
    // list is [previous] and that page sits at index 0.
    private fun init() {
        if (hasRecentActivities) {
            val activityListFragment1 = ActivityListFragment()
            val bundle = Bundle()
            // The fragment receives 1 for recent and 2 for previous under TYPE, along with the
            // same organization id.
            bundle.putInt("TYPE", 1)
            bundle.putInt("id", id)
            activityListFragment1.arguments = bundle
            fragments.add(activityListFragment1)
        }
        if (hasPreviousActivities) {
            val activityListFragment2 = ActivityListFragment()
            val bundle2 = Bundle()
            bundle2.putInt("TYPE", 2)
            bundle2.putInt("id", id)
            activityListFragment2.arguments = bundle2
            fragments.add(activityListFragment2)
        }
        if (hasRecentActivities || hasPreviousActivities) {
            viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Swipes update the tab highlight only when both tabs are shown, since with one
                // page there is nothing to switch.
                override fun onPageSelected(position: Int) {
                    if (hasRecentActivities && hasPreviousActivities) {
                        tabSelect(position)
                    }
                }

            })
        }
        // Starting page: with both lists, RECENT opens page 0 and anything else opens page 1; with
        // a single list the pager stays at page 0.
        if (hasRecentActivities) {
            if (type == StoryCornerDetailActivity.TYPE.RECENT) {
                viewPager.currentItem = 0
            } else {
                if (hasPreviousActivities) {
                    viewPager.currentItem = 1
                }
            }
        } else {
            if (hasPreviousActivities && hasPreviousActivities) {
                viewPager.currentItem = 0
            }
        }
    }

    // Hides the header of each empty list and highlights the tab named by the intent TYPE.
    private fun initTab() {
        ll_previous_activities.setOnClickListener(this)
        ll_recent_activities.setOnClickListener(this)
        if (hasRecentActivities) {
            ll_recent_activities.visibility = View.VISIBLE
            if (hasPreviousActivities) {
                ll_previous_activities.visibility = View.VISIBLE
            } else {
                ll_previous_activities.visibility = View.GONE
            }
        } else {
            ll_recent_activities.visibility = View.GONE
            if (hasPreviousActivities) {
                ll_previous_activities.visibility = View.VISIBLE
                ll_previous_activities.setOnClickListener(this)
            } else {
                ll_previous_activities.visibility = View.GONE
            }
        }

        tabSelect((if (type == StoryCornerDetailActivity.TYPE.RECENT) {
            recentActivities
        } else {
            previousActivities
        }))
    }
    // Positions other than 0 and 1 leave the selection unchanged.
    private fun tabSelect(position: Int) {
        if (position == recentActivities) {
            ll_recent_activities.isSelected = true
            ll_previous_activities.isSelected = false
        } else if (position == previousActivities) {
            ll_recent_activities.isSelected = false
            ll_previous_activities.isSelected = true
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Tab taps move the pager only when both pages exist, because otherwise index 1 would not
        // be a page.
        when (v?.id) {
            R.id.ll_recent_activities -> {
                if (hasRecentActivities && hasPreviousActivities) {
                    tabSelect(recentActivities)
                    viewPager.currentItem = 0
                }
            }
            R.id.ll_previous_activities -> {
                if (hasRecentActivities && hasPreviousActivities) {
                    tabSelect(previousActivities)
                    viewPager.currentItem = 1
                }
            }
        }
    }

    // Shows a progress dialog, requests organization info for id, then derives the two flags from
    // the response and builds tabs, then pages; a null body builds nothing, and a failure shows
    // the server message when one is present.
    private fun getOrganizationDetail() {
        showProgressDialog()
        val args = ArrayMap<String, Any?>().also {
            it["id"] = id
        }
        RequestHelper.doBaseRequest(
                    this, 0, args, null, Urls.GET_ORGANIZATION_INFO,
                object : RequestHelper.OnDataBack<StoryCornerBean> {
                    override fun onData(pData: StoryCornerBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {

                            // A null list counts as empty.
                            hasRecentActivities = pData.recentActivities?.isNotEmpty()?:false
                            hasPreviousActivities = pData.previousActivities?.isNotEmpty()?:false
                            initTab()
                            init()
                        }

                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let { AppUtil.showShort(it.message) }
                    }

                }
        )
    }


    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "活动列表"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_list_activity
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }
}
