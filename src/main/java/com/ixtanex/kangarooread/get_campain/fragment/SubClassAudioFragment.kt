/*
 * Shows one sub-class lesson: an audio player above a three-page ViewPager with a matching tab
 * bar, plus a bottom action button whose text and target depend on the selected page. newInstance
 * packs the course bean and ids into arguments, onCreateView copies them into fields, and setView
 * builds the tabs, pages, button text and player from that bean. Tab taps and page swipes are kept
 * in step through onTabSelect and onPageSelected, and both call refreshBtn. An EventBus message on
 * the main thread can set the bean's exercise and homework flags, which refreshes the button and
 * pushes the bean to the practise page.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ConvertUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.SimpleFragment
import com.ixtanex.kangarooread.components.AudioPlayer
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

class SubClassAudioFragment : SimpleFragment(), OnTabSelectListener {

    companion object {

        /**
         * Arguments are stored under fixed keys that onCreateView reads back: subClassId goes
         * under "id", campId under "id_" and originalCampId under "id__", so both methods must
         * change together.
         */
        fun newInstance(
            getCourseDetailBean: GetCourseDetailBean,
            subClassId: Int,
            campId: Int,
            circleTitle: String,
            courseType: Int,
            originalCampId: Int
        ): SubClassAudioFragment {

            val args = Bundle().apply {
                putSerializable("bean", getCourseDetailBean)
                putString("TITLE", circleTitle)
                putInt("id",subClassId)
                putInt("id_",campId)
                putInt("id__",originalCampId)
                putInt("TYPE",courseType)
            }

            val fragment = SubClassAudioFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Null until onCreateView finds a GetCourseDetailBean in the arguments; while it stays null,
     * setView builds nothing, onClick ignores taps and the event handler ignores events.
     */
    private var getCourseDetailBean: GetCourseDetailBean ?= null
    private var courseType = 0
    private var circleTitle = ""
    private var subClassId = 0
    private var campId = 0
    private var originalCampId = 0
    /**
     * Filled by setFragments with exactly three pages in tab order: an introduction page, the talk
     * list, then the practise page at index 2.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()

    override fun initView(view: View) {
        setView()
        setOnClick()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sub_class_audio
    }

    override fun initData() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Arguments are copied into fields before delegating to super.onCreateView; a missing or
        // wrongly typed bean leaves getCourseDetailBean null, and missing ints read as 0.
        arguments?.let {
            (it.getSerializable("bean") as? GetCourseDetailBean)?.let {
                getCourseDetailBean = it
            }

            it.getString("TITLE")?.let {
                circleTitle = it
            }

            courseType = it.getInt("TYPE")

            subClassId = it.getInt("id")

            campId = it.getInt("id_")

            originalCampId = it.getInt("id__")

        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }



    /**
     * The fragment itself is the click listener, so taps on the button arrive at onClick.
     */
    private fun setOnClick() {
        view!!.findViewById<TextView>(R.id.tv_do_homework).setOnClickListener(this)
    }


    /**
     * The three tabs must stay in the same order as the pages in setFragments, because tab
     * positions and page indices are used interchangeably.
     */
    private fun setTabs() {
        val mTabEntities: MutableList<CustomTabEntity> = mutableListOf()
        val tabEntity1 = TabEntity("详情", 0, 0)
        val tabEntity2 = TabEntity("学员笔记", 0,  0)
        val tabEntity3 = TabEntity("课后练习", 0, 0)
        mTabEntities.add(tabEntity1)
        mTabEntities.add(tabEntity2)
        mTabEntities.add(tabEntity3)
        view!!.findViewById<CommonTabLayout>(R.id.tab).setTabData(mTabEntities as ArrayList<CustomTabEntity>)
        view!!.findViewById<CommonTabLayout>(R.id.tab).setOnTabSelectListener(this)

        // Places the tv_tag badge using 36% of BaseActivity.screenWidth and 3dp converted to
        // pixels; on a 1080 px wide screen the first offset is 388 px, since 388.8 is truncated by
        // toInt.
        AppUtil.setViewMargin(view!!.findViewById<View>(R.id.tv_tag),(BaseActivity.screenWidth * 0.36).toInt(),ConvertUtils.dp2px(3f),0,0)

    }

    private fun setFragments() {
        fragments.clear()
        // The first page is chosen by content: an image list when imgUrls is non-empty, otherwise
        // a text page when context is non-empty, otherwise an empty placeholder, so the page count
        // is always three.
        if(getCourseDetailBean!!.imgUrls.isNotEmpty()){
            val f1 = GetIntroduce2680Fragment()
            val bundle = Bundle().apply {
                putSerializable("LIST",getCourseDetailBean!!.imgUrls as Serializable)
            }
            f1.arguments = bundle
            fragments.add(f1)
        }else{
            if (getCourseDetailBean!!.context.isNotEmpty()){
                val f1 = GetIntroduceFragment()
                val bundle = Bundle().apply {
                    putString("content",getCourseDetailBean!!.context)
                }
                f1.arguments = bundle
                fragments.add(f1)
            }
            else
                fragments.add(EmptyFragment.newInstance())
        }

        // The talk list reuses the same argument keys with different values: courseId under "id",
        // subClassId under "id_" and campId under "id__".
        val f2 = GetTalkListFragment()
        val bundle = Bundle().apply {
            putInt("id",getCourseDetailBean!!.courseId)
            putInt("id_",subClassId)
            putInt("id__",campId)
        }
        f2.arguments = bundle
        fragments.add(f2)

       val f3 = SubClassPractiseFragment.newInstance(getCourseDetailBean!!)

        fragments.add(f3)

        view!!.findViewById<ViewPager>(R.id.viewPager).apply {
            // A limit equal to the page count keeps all three pages retained instead of destroyed
            // and recreated as the user switches pages.
            offscreenPageLimit = fragments.size
            adapter = BaseFragmentPagerAdapter(childFragmentManager, fragments)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Keeps the tab bar in step with swipes and updates the bottom button for the new
                // page.
                override fun onPageSelected(position: Int) {
                    view!!.findViewById<CommonTabLayout>(R.id.tab).currentTab = position
                    refreshBtn()
                }

            })
        }
    }

    /**
     * Runs from initView; returning early when no bean arrived leaves fragments empty.
     */
    private fun setView(){
        if(getCourseDetailBean == null)
            return

        setTabs()
        setFragments()

        // Initial button text comes from hasHomework, matching what refreshBtn shows on the first
        // two pages.
        view!!.findViewById<TextView>(R.id.tv_do_homework).text = if(getCourseDetailBean!!.hasHomework) "已学习,再次打卡" else "学习打卡"

        view!!.findViewById<AudioPlayer<*>>(R.id.audio_player).initAudio(getCourseDetailBean!!.audioList, getCourseDetailBean!!.audioCoverImage,getCourseDetailBean!!.title,subClassId,campId,100)

    }

    /**
     * Shows num as a badge on tv_tag and hides it for 0; for example, 5 makes it visible with the
     * text "5".
     */
    fun setMessage(num : Int){
        if(num == 0)
            view!!.findViewById<TextView>(R.id.tv_tag).visibility = View.GONE
        else{
            view!!.findViewById<TextView>(R.id.tv_tag).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_tag).text = num.toString()
        }
    }

    override fun onTabReselect(position: Int) {

    }

    /**
     * Moves the pager to the tapped tab and refreshes the button, then collapses the app bar with
     * animation in a posted runnable so it runs on a later message-loop pass.
     */
    override fun onTabSelect(position: Int) {
        view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = position
        refreshBtn()
        view!!.findViewById<ViewPager>(R.id.viewPager).post {
            scrollToTop()
        }
    }

    /**
     * Public hook that pauses the embedded audio player; the fragment's view must exist.
     */
    fun pauseAudio(){
        view!!.findViewById<AudioPlayer<*>>(R.id.audio_player).pauseAudio()
    }

    /**
     * Pages 0 and 1 always show the bar with the study text; page 2 hides the bar when the course
     * has no exercise, else shows it with a label chosen by finishExercise. For example,
     * haveExercise true and finishExercise false on page 2 gives the start-practice label.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshBtn(){
        if(view!!.findViewById<ViewPager>(R.id.viewPager).currentItem < 2){
            view!!.findViewById<RelativeLayout>(R.id.bottom).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_do_homework).text = if(getCourseDetailBean!!.hasHomework) "已学习,再次打卡" else "学习打卡"
        }else{
            if(!getCourseDetailBean!!.haveExercise){
                view!!.findViewById<RelativeLayout>(R.id.bottom).visibility = View.GONE
            }else{
                view!!.findViewById<RelativeLayout>(R.id.bottom).visibility = View.VISIBLE

                if(getCourseDetailBean!!.finishExercise){
                    view!!.findViewById<TextView>(R.id.tv_do_homework).text = "查看作答结果"
                }else{
                    view!!.findViewById<TextView>(R.id.tv_do_homework).text = "开始练习"

                }
            }
        }
    }

    private fun scrollToTop(){
        view!!.findViewById<AppBarLayout>(R.id.appbar_layout).setExpanded(false, true)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null && v.id == R.id.tv_do_homework && getCourseDetailBean != null) {
            // Pages 0 and 1 open a homework-type popup whose chosen position goes into the post
            // parameters; courseType 1 uses getGetPostParams and any other type uses
            // get2680PostParams. Page 2 opens the practise activity with the current
            // finishExercise flag.
            if(view!!.findViewById<ViewPager>(R.id.viewPager).currentItem < 2){
                if(courseType==1){
                    ChooseHomeworkTypePopup(activity!!, object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            IntentHelper.showSendPostActivity(
                                IntentHelper.getGetPostParams(
                                    campId,
                                    getCourseDetailBean!!.courseId,
                                    subClassId,
                                    circleTitle,
                                    position,
                                    getCourseDetailBean!!.haveExercise
                                )
                            )
                        }
                    }).showPopupWindow()
                }
                else{
                    ChooseHomeworkTypePopup(activity!!, object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            IntentHelper.showSendPostActivity(
                                IntentHelper.get2680PostParams(
                                    campId,
                                    getCourseDetailBean!!.courseId,
                                    subClassId,
                                    circleTitle,
                                    position,
                                    getCourseDetailBean!!.haveExercise
                                )
                            )
                        }
                    }).showPopupWindow()
                }
            }else{
                IntentHelper.showSubClassPractiseActivity(
                    context,
                    campId,
                    subClassId,
                    getCourseDetailBean!!.courseId,
                    originalCampId,
                    getCourseDetailBean!!.finishExercise
                )
            }
        }
    }

    /**
     * Acts only on events for this subClassId: status 1 marks the exercise finished, status 2
     * marks homework done, and any other value changes no flag but still refreshes. The updated
     * bean then goes to the practise page at index 2, so both views show the same state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSubClassBtnStatus(params: EventBusNotice.RefreshSubClassBtnStatus) {
        if (subClassId == params.subCourseId && getCourseDetailBean != null) {
            if (params.refreshStatus == 1) {
                getCourseDetailBean!!.finishExercise = true
            } else if (params.refreshStatus == 2) {
                getCourseDetailBean!!.hasHomework = true
            }
            refreshBtn()
            (fragments[2] as SubClassPractiseFragment).setData(getCourseDetailBean!!)
        }
    }
}
