/*
 * Shows one course's videos in a player with an optional horizontal playlist, above a three-page
 * ViewPager tied to a tab bar and a bottom action button. onCreateView copies the arguments into
 * fields before the base class builds the view, and setView builds everything only when a course
 * bean was supplied. Tab taps and page swipes both lead to refreshBtn, which sets the button from
 * the current page and the bean's flags. Player callbacks highlight the playing item and scroll
 * the playlist to it, an EventBus event updates the flags, and lifecycle methods forward pause,
 * resume and destroy to the player.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.SimpleFragment
import com.ixtanex.kangarooread.components.VideoPlayer
import com.ixtanex.kangarooread.get_campain.adapter.SubClassVideoListAdapter
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean
import com.ixtanex.kangarooread.get_campain.entity.TabEntity
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubClassVideoFragment : SimpleFragment(), OnTabSelectListener, BaseQuickAdapter.OnItemClickListener, VideoPlayer.OnVideoListener {
    /**
     * Filled from the "bean" argument; while it stays null, setView returns at once and no tabs,
     * pages or player are set up.
     */
    private var getCourseDetailBean: GetCourseDetailBean? = null
    /**
     * Pages in tab order: index 0 is an introduction page, 1 the talk list and 2 the practise
     * page; refreshBtn, onClick and onRefreshSubClassBtnStatus depend on this order.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    private var circleTitle = ""
    private var courseType = 0
    private var subClassId = 0
    private var campId = 0
    private var originalCampId = 0
    /**
     * Built on first use and shared by the playlist RecyclerView and the player callbacks, which
     * call setCurrentIndex even when the playlist is hidden.
     */
    private val adapter by lazy { SubClassVideoListAdapter() }
    override fun getLayoutId(): Int {
        return R.layout.fragment_sub_class_video
    }

    override fun initView(view: View) {
        setView()
    }

    /**
     * Arguments use the keys written by newInstance: "id" is the sub class id, "id_" the camp id
     * and "id__" the original camp id; a missing int key reads as 0.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null) {
            val bean = requireArguments().getSerializable("bean")
            if (bean != null) getCourseDetailBean = bean as GetCourseDetailBean?
            val title = requireArguments().getString("TITLE")
            if (title != null) {
                circleTitle = title
            }
            courseType = requireArguments().getInt("TYPE")
            subClassId = requireArguments().getInt("id")
            campId = requireArguments().getInt("id_")
            originalCampId = requireArguments().getInt("id__")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initData() {}
    /**
     * The scroll to top is posted so that it runs after the pager has taken the new page.
     */
    override fun onTabSelect(position: Int) {
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = position
        refreshBtn()
        requireView().findViewById<ViewPager>(R.id.viewPager).post {
            scrollToTop()
        }
    }

    private fun setTabs() {
        // Titles must stay in the same order as the pages added in setFragments.
        val mTabEntities = arrayListOf<CustomTabEntity>(
                TabEntity("详情", 0, 0),
                TabEntity("学员笔记", 0, 0),
                TabEntity("课后练习",0,0)
        )
        requireView().findViewById<CommonTabLayout>(R.id.tab).setTabData(mTabEntities)
        requireView().findViewById<CommonTabLayout>(R.id.tab).setOnTabSelectListener(this)
        // Moves tv_tag, the label that setMessage fills: the left margin is 36% of the screen
        // width, so a 1080 px wide screen gives 1080 * 0.36 = 388.8, truncated to 388 px, and the
        // top margin is 3 dp.
        AppUtil.setViewMargin(requireView().findViewById(R.id.tv_tag), (BaseActivity.screenWidth * 0.36).toInt(), ConvertUtils.dp2px(3f), 0, 0)
    }

    private fun setFragments() {
        // The first page is chosen in this order: an image list page when imgUrls is not empty,
        // then a text page when context is not empty, otherwise an empty page.
        if (getCourseDetailBean!!.imgUrls.isNotEmpty()) {
            val getIntroduce2680Fragment = GetIntroduce2680Fragment()
            val bundle = Bundle()
            bundle.putSerializable("LIST", getCourseDetailBean!!.imgUrls as Serializable)
            getIntroduce2680Fragment.arguments = bundle
            fragments.add(getIntroduce2680Fragment)
        } else if (getCourseDetailBean!!.context.isNotEmpty()) {
            val fragment = GetIntroduceFragment()
            val bundle = Bundle()
            bundle.putString("content", getCourseDetailBean!!.context)
            fragment.arguments = bundle
            fragments.add(fragment)
        } else {
            fragments.add(EmptyFragment.newInstance())
        }
        val fragment = GetTalkListFragment()
        val bundle = Bundle()
        // The talk list gets the course id, the sub class id and the camp id, under the same key
        // names this fragment reads.
        bundle.putInt("id", getCourseDetailBean!!.courseId)
        bundle.putInt("id_", subClassId)
        bundle.putInt("id__", campId)
        fragment.arguments = bundle
        fragments.add(fragment)
        val practiseFragment = SubClassPractiseFragment.newInstance(getCourseDetailBean!!)
        fragments.add(practiseFragment)

        // The limit equals the page count (3), so every page stays attached while the user
        // switches tabs, and fragments[2] can be updated in place.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = fragments.size
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = BaseFragmentPagerAdapter(childFragmentManager, fragments)
        // Swipes move the tab bar to match and refresh the button, the same way tab taps do.
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                requireView().findViewById<CommonTabLayout>(R.id.tab).currentTab = position
                refreshBtn()
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    private fun setView() {
        if (getCourseDetailBean == null) return
        // setTabs and setFragments come first because refreshBtn and the page listener look up the
        // tab bar and the pager.
        setTabs()
        setFragments()
        initRecyclerView()
        // The listener is set before initVideo, so any callback that initVideo fires already
        // reaches this fragment.
        requireView().findViewById<VideoPlayer>(R.id.video_player).setOnVideoListener(this)
        requireView().findViewById<VideoPlayer>(R.id.video_player).initVideo(getCourseDetailBean!!.videoList, getCourseDetailBean!!.title, subClassId)
        // Same label rule as the first two pages in refreshBtn.
        requireView().findViewById<TextView>(R.id.tv_do_homework).text = if (getCourseDetailBean!!.hasHomework) "已学习,再次打卡" else "学习打卡"
        requireView().findViewById<TextView>(R.id.tv_do_homework).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_course_title).text = getCourseDetailBean!!.title
    }

    private fun initRecyclerView() {
        if (getCourseDetailBean != null) {
            // The playlist appears only when there are two or more videos; with zero or one it is
            // hidden.
            if (getCourseDetailBean!!.videoList.size > 1) {
                requireView().findViewById<RecyclerView>(R.id.rv_video_list).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_video_list).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                requireView().findViewById<RecyclerView>(R.id.rv_video_list).adapter = adapter
                adapter.setNewData(getCourseDetailBean!!.videoList)
                adapter.setOnItemClickListener(this)
            } else {
                requireView().findViewById<RecyclerView>(R.id.rv_video_list).visibility = View.GONE
            }

        }
    }

    /**
     * Offsets are in pixels from the list's start edge. For example, index 3 with 50 dp puts item
     * 3 50 dp from the left. If the view is already gone, nothing happens.
     */
    private fun scrollToPosition(position: Int, offset: Int) {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.rv_video_list)
        if (recyclerView != null) {
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                layoutManager.scrollToPositionWithOffset(position, offset)
            } else {
                recyclerView.scrollToPosition(position)
            }
        }
    }

    /**
     * Zero hides the label. Any other value, negative ones included, is shown as plain text.
     */
    fun setMessage(num: Int) {
        if (num == 0) {
            requireView().findViewById<TextView>(R.id.tv_tag).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_tag).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_tag).text = num.toString()
        }
    }

    private fun scrollToTop() {
        // Collapses the app bar with animation so that the pager content gets the most room.
        requireView().findViewById<AppBarLayout>(R.id.appbar_layout).setExpanded(false, true)
    }
    override fun onTabReselect(position: Int) {}

    private fun refreshBtn() {
        // the first two tabs show the check-in button, the practise tab shows the exercise button
        if (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem < 2) {
            requireView().findViewById<RelativeLayout>(R.id.bottom).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_do_homework).text = if (getCourseDetailBean!!.hasHomework) "已学习,再次打卡" else "学习打卡"
        } else {
            // On the practise page the bar is hidden when the course has no exercise. Otherwise
            // its label depends on whether the exercise is finished.
            if (!getCourseDetailBean!!.haveExercise) {
                requireView().findViewById<RelativeLayout>(R.id.bottom).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.bottom).visibility = View.VISIBLE
                if (getCourseDetailBean!!.finishExercise) {
                    requireView().findViewById<TextView>(R.id.tv_do_homework).text = "查看作答结果"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_do_homework).text = "开始练习"
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The player handles the change first. When the screen returns to portrait, the playlist
        // is scrolled to the playing video 200 ms later, using index 0 if the view or player can
        // no longer be found.
        requireView().findViewById<VideoPlayer>(R.id.video_player).configurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Handler(Looper.getMainLooper()).postDelayed(
                    { scrollToPosition(view?.findViewById<VideoPlayer>(R.id.video_player)?.getCurrentVideoIndex() ?: 0,ConvertUtils.dp2px(50f)) }, 200)
        }
    }

    fun onBackPressed(): Boolean {
        // Returns the player's answer, so the host can tell whether the back press was used here.
        return requireView().findViewById<VideoPlayer>(R.id.video_player).onBackPressed()
    }

    fun stopVideo() {
        requireView().findViewById<VideoPlayer>(R.id.video_player).stop()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<VideoPlayer>(R.id.video_player).pause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<VideoPlayer>(R.id.video_player).resume()
    }

    override fun onDestroyView() {
        // The player is destroyed before super.onDestroyView, while requireView still returns the
        // view.
        requireView().findViewById<VideoPlayer>(R.id.video_player).destroy()
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The adapter position is passed straight on as the player's video index. This works
        // because the adapter holds the same videoList that initVideo received.
        requireView().findViewById<VideoPlayer>(R.id.video_player).stop()
        requireView().findViewById<VideoPlayer>(R.id.video_player).playVideo(position)
    }

    /**
     * Runs whenever a video starts preparing, including after playlist clicks, and keeps the
     * highlighted item and the scroll position in step with the player.
     */
    override fun OnVideoStartPrepare(url: String) {
        val index = requireView().findViewById<VideoPlayer>(R.id.video_player).getCurrentVideoIndex()
        adapter.setCurrentIndex(index)
        scrollToPosition(index,ConvertUtils.dp2px(50f))
    }

    override fun OnScrollToPreviousWatchedVideo(index: Int) {
        if (getCourseDetailBean != null) {
            // Indexes at or past the end of the video list are ignored.
            if (index < getCourseDetailBean!!.videoList.size) {
                adapter.setCurrentIndex(index)
                scrollToPosition(index,ConvertUtils.dp2px(50f))
            }
        }
    }

    /**
     * Bottom button: on the first two pages it opens a homework type popup, and the chosen number
     * goes into the post parameters; on the practise page it opens the practise screen directly.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null) {
            if (v.id == R.id.tv_do_homework) {
                if (getCourseDetailBean != null) {
                    if (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem < 2) {
                        // courseType 1 builds its post parameters with getGetPostParams; every
                        // other type uses get2680PostParams.
                        if (courseType == 1) {
                            ChooseHomeworkTypePopup(requireActivity(),object :OnItemClickListener{
                                override fun OnItemClick(num: Int) {
                                    IntentHelper.showSendPostActivity(IntentHelper.getGetPostParams(campId,getCourseDetailBean!!.courseId,subClassId,circleTitle,num,getCourseDetailBean!!.haveExercise))
                                }
                            }).showPopupWindow()
                        }else{
                            ChooseHomeworkTypePopup(requireActivity(),object :OnItemClickListener{
                                override fun OnItemClick(num: Int) {
                                    IntentHelper.showSendPostActivity(IntentHelper.get2680PostParams(campId,getCourseDetailBean!!.courseId,subClassId,circleTitle,num,getCourseDetailBean!!.haveExercise))
                                }
                            }).showPopupWindow()
                        }
                    }else{
                        // finishExercise is passed so the practise screen can match the button
                        // state shown here.
                        IntentHelper.showSubClassPractiseActivity(context, campId, subClassId, getCourseDetailBean!!.courseId, originalCampId, getCourseDetailBean!!.finishExercise)
                    }
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSubClassBtnStatus(params: EventBusNotice.RefreshSubClassBtnStatus) {
        // Handled on the main thread and only for this sub class. Status 1 marks the exercise
        // finished and status 2 marks homework done. Any other status changes no flag, but the
        // button and the practise page are still refreshed.
        if (subClassId == params.subCourseId) {
            if (getCourseDetailBean != null) {
                if (params.refreshStatus == 1) {
                    getCourseDetailBean!!.finishExercise = true
                }else if (params.refreshStatus == 2){
                    getCourseDetailBean!!.hasHomework = true
                }
                refreshBtn()
                // Depends on index 2 holding the SubClassPractiseFragment added in setFragments.
                val fragment = fragments[2] as SubClassPractiseFragment
                fragment.setData(getCourseDetailBean!!)
            }
        }
    }
    override fun registerEventbus(): Boolean {
        return true
    }
    companion object {
        /**
         * Writes every argument under the key that onCreateView reads back. The bean must be
         * Serializable to go into the Bundle.
         */
        fun newInstance(getCourseDetailBean: GetCourseDetailBean, subClassId: Int, campId: Int, circleTitle: String, courseType: Int, originalCampId: Int): SubClassVideoFragment {
            val bundle = Bundle()
            bundle.putSerializable("bean", getCourseDetailBean)
            bundle.putString("TITLE", circleTitle)
            bundle.putInt("id", subClassId)
            bundle.putInt("id_", campId)
            bundle.putInt("id__", originalCampId)
            bundle.putInt("TYPE", courseType)
            val fragment = SubClassVideoFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
