/*
 * Runs a three-page home tab: book recommendations, courses and a discovery list, shown in a
 * ViewPager2 that the user cannot swipe, so pages change only through the header tab labels.
 * initView sizes the header for the status bar, builds the page list and wires click listeners, in
 * that order. The page list keeps a fixed order (TabBookRecommendFragment at 0, CourseV3Fragment
 * at 1, FindFragment at 2), and onLoginSuccess and onClick cast by those indexes. Login, baby-info
 * and notification callbacks from the base class are either passed on to the child pages or shown
 * in header views: the search hint, the baby age label and the message dot.
 */
package com.ixtanex.kangarooread.tab_find.fragment

import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.BarUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.base.base_fragment.BaseMainFragment
import com.ixtanex.kangarooread.course.fragment.CourseV3Fragment
import com.ixtanex.kangarooread.flutter.entity.TrackKeywordBean
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.fragment.FindFragment
import com.ixtanex.kangarooread.message.entity.MessageHomeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.TrackingData

class FindV3Fragment : BaseMainFragment() {
    /**
     * Child pages in tab order. The list is empty until initViewPager runs, which is why
     * onLoginSuccess checks isNotEmpty before its index-based casts.
     */
    private val fragments = ArrayList<BaseFragment>()

    /**
     * Holds the last baby age label shown. It starts empty, and the computed label is never empty
     * (either a non-empty babyAgeStr or "请选择"), so the first onShowBabyInfo call always updates
     * the view.
     */
    private var babyAngeStr: String? = ""

    companion object {
        fun newInstance(): FindV3Fragment {
            return FindV3Fragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_find_v3
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun isSubFragment(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun initView() {
        initStatusBarHeight()
        initViewPager()
        setOnClick()
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun initData() {
    }

    /**
     * Reloads the search hint config on every login callback, then forwards login to the pages. On
     * a restart, the book page and FindFragment.doRequest still run, but the discovery list reload
     * and the course refresh are skipped. The course page only re-lays out its upgrade-VIP block.
     */
    override fun onLoginSuccess(userBean: UserBean?, isOnRestart: Boolean) {
        getConfigDetailInfo()
        if (fragments.isNotEmpty()) {
            (fragments[0] as TabBookRecommendFragment).onGetUserInfoSuccess(userBean, isOnRestart)
            (fragments[2] as FindFragment).doRequest()

            //根据是否登录查询列表
            if (!isOnRestart) {
                // A null user is treated as logged out and loads the logged-out talk list instead
                // of the personal one.
                if (userBean == null) {
                    (fragments[2] as FindFragment).getLogoutTalkList()
                } else {
                    (fragments[2] as FindFragment).doListRequest()
                }
            }

            if (!isOnRestart) {
                (fragments[1] as CourseV3Fragment).refresh()
            }else {
                (fragments[1] as CourseV3Fragment).setUpgradeVipLayout()
            }
        }
    }

    override fun onAllNotificationSuccess(pData: MessageHomeBean?) {
        val notificationPoint = view?.findViewById<View>(R.id.notification_point)
        if (notificationPoint != null) {
            // The dot shows if any message group has a positive count. A null pData or a null list
            // makes the expression null, which is not true, so the dot is hidden.
            if (pData?.msgVoList?.any { it.msgNum > 0 } == true) {
                notificationPoint.visibility = View.VISIBLE
            } else {
                notificationPoint.visibility = View.GONE
            }
        }
    }

    /**
     * Fetches a config entry and writes its title into the search bar hint. onClick later reads
     * that text back for the search screen and tracking.
     */
    private fun getConfigDetailInfo() {
        // Returns early when detached, because requireActivity would throw.
        if (activity == null) return

        val params: MutableMap<String, Any> = ArrayMap()
        params["queryType"] = 17
        RequestHelper.doBaseRequest(requireActivity(), 0, params, null, Urls.CONFIG_DETAIL_INFO, object : RequestHelper.OnDataBack<TaskRuleBean> {
            override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                // A null result leaves the existing hint text unchanged.
                pData?.let { view?.findViewById<TextView>(R.id.tv_recommend_book)?.text = pData.title }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // Only failures that carry a status object show a toast.
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    override fun onShowBabyInfo(pData: BabyInfoBean?) {
        super.onShowBabyInfo(pData)
        // Example: a null pData, or a babyAgeStr of "", gives "请选择". A babyAgeStr of "3岁" is shown
        // as is.
        val str = if (pData != null && pData.babyAgeStr.isNotEmpty()) pData.babyAgeStr else "请选择"
        // Children are notified only when the label changes, so repeated identical baby info does
        // not trigger their reloads. Pages that are not BaseMainFragment are skipped.
        if (babyAngeStr != str) {
            babyAngeStr = str
            view?.findViewById<TextView>(R.id.tv_baby_age)?.text = str
            fragments.forEach {
                if (it is BaseMainFragment) {
                    it.onGetBabyInfoSuccess(pData)
                }
            }
        }
    }

    private fun initStatusBarHeight() {
        AppUtil.resizeView(view?.findViewById(R.id.top), BaseActivity.screenWidth, BarUtils.getStatusBarHeight())
    }

    private fun setFragments() {
        // Reuses pages that childFragmentManager already holds after recreation, so the list
        // points at the instances actually on screen. A new instance is created only when none is
        // found.
        val tabBooFragment = childFragmentManager.fragments.filterIsInstance<TabBookRecommendFragment>().firstOrNull() ?: TabBookRecommendFragment()
        val courseInfoFragment = childFragmentManager.fragments.filterIsInstance<CourseV3Fragment>().firstOrNull() ?: CourseV3Fragment()
        val discoverFragment = childFragmentManager.fragments.filterIsInstance<FindFragment>().firstOrNull() ?: FindFragment()

        // Clearing first keeps the list at exactly three entries if setup runs again.
        fragments.clear()
        fragments.add(tabBooFragment)
        fragments.add(courseInfoFragment)
        fragments.add(discoverFragment)
    }

    /**
     * Simulates the tab click so that the pager page and the tab highlight stay in sync.
     */
    fun jumpToCourseFragment() {
        requireView().findViewById<TextView>(R.id.tv_course_unselected).callOnClick()
    }

    fun jumpToBookFragment() {
        requireView().findViewById<TextView>(R.id.tv_book_unselected).callOnClick()
    }

    private fun initViewPager() {
        if (activity == null) return
        setFragments()

        // Swiping is disabled, so the highlighted tab can only change through onClick, which also
        // calls setCurrentTab.
        requireView().findViewById<ViewPager2>(R.id.viewpager2).isUserInputEnabled = false
        requireView().findViewById<ViewPager2>(R.id.viewpager2).adapter = object : FragmentStateAdapter(childFragmentManager, viewLifecycleOwner.lifecycle) {
            override fun createFragment(position: Int): Fragment {
                // Returns the stored instance instead of a new one, so the index casts elsewhere
                // reach the live page.
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return fragments.size
            }
        }
        // With three pages and a limit of 3, every page stays created after first attach, so calls
        // on them in login callbacks reach created pages.
        requireView().findViewById<ViewPager2>(R.id.viewpager2).offscreenPageLimit = 3
    }

    /**
     * 设置点击事件
     */
    private fun setOnClick() {
        // Only the unselected labels get listeners. The selected labels are display-only overlays.
        requireView().findViewById<TextView>(R.id.tv_book_unselected).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_course_unselected).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_activity_unselected).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_baby_age).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_search_bar).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_message).setOnClickListener(this)
    }

    /**
     * 设置点击效果
     */
    private fun setCurrentTab(index: Int) {
        // Each tab has a selected and an unselected TextView. Exactly one of each pair is VISIBLE,
        // and INVISIBLE keeps the header layout from shifting. An index outside 0 to 2 changes
        // nothing.
        when (index) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tv_book_unselected).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_book_selected).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_course_unselected).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_course_selected).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_activity_unselected).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_activity_selected).visibility = View.INVISIBLE
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_book_unselected).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_book_selected).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_course_unselected).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_course_selected).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_activity_unselected).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_activity_selected).visibility = View.INVISIBLE
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_book_unselected).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_book_selected).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_course_unselected).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_course_selected).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_activity_unselected).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_activity_selected).visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.tv_book_unselected -> {
                requireView().findViewById<ViewPager2>(R.id.viewpager2).currentItem = 0
                setCurrentTab(0)
            }
            R.id.tv_course_unselected -> {
                requireView().findViewById<ViewPager2>(R.id.viewpager2).currentItem = 1
                setCurrentTab(1)
            }
            R.id.tv_activity_unselected -> {
                requireView().findViewById<ViewPager2>(R.id.viewpager2).currentItem = 2
                setCurrentTab(2)
                // The discovery page's setLocation runs on every switch to this tab, not only the
                // first.
                if (fragments[2] is FindFragment) {
                    (fragments[2] as FindFragment).setLocation()
                }
            }
            R.id.tv_baby_age -> {
                if (BaseApplication.instance.isLogin) {
                    IntentHelper.showBabyInfoActivity(context)
                } else {
                    IntentHelper.showLoginActivity(context)
                }
                // The tap is tracked whether or not the user is logged in.
                TrackingData.instance.dataTrackingStorage(requireActivity().applicationContext, TrackingData.instance.homeBabyAge, "", "")
            }
            R.id.ll_search_bar -> {
                if (BaseApplication.instance.isLogin) {
                    // The search screen receives the current hint text, either from
                    // getConfigDetailInfo or the layout's initial text.
                    IntentHelper.showSearchActivity(context, requireView().findViewById<TextView>(R.id.tv_recommend_book).text.toString())
                } else {
                    IntentHelper.showLoginActivity(context)
                }
                // The hint text is wrapped in TrackKeywordBean and serialized with fastjson as the
                // tracking payload.
                TrackingData.instance.dataTrackingStorage(requireActivity().applicationContext, TrackingData.instance.homeSearch, "",
                        JSON.toJSONString(TrackKeywordBean(requireView().findViewById<TextView>(R.id.tv_recommend_book).text.toString())))
            }
            // Logged-out users are sent to login instead of the message screen. Unlike the other
            // header actions, no tracking is recorded here.
            R.id.iv_message -> {
                if (BaseApplication.instance.isLogin) {
                    IntentHelper.showMessageHomeActivity(context)
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
        }
    }
}
