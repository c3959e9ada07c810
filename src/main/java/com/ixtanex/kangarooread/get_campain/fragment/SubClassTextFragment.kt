/*
 * Shows one sub-course's detail as three swipeable pages (introduction, student notes, exercise)
 * under a tab strip, with a bottom action button whose label and target follow the current page.
 * The course bean and ids arrive through the arguments Bundle built by newInstance and are read in
 * onCreateView. initView then builds tabs and pages through setView. The tab strip and ViewPager
 * keep each other in step, and each calls refreshBtn so the button reflects the visible page.
 * Event-bus notices update the bean's exercise and homework flags and push the changed bean to the
 * exercise page.
 */
package com.ixtanex.kangarooread.get_campain.fragment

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
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean
import com.ixtanex.kangarooread.get_campain.entity.TabEntity
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import java.io.Serializable
import java.util.ArrayList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubClassTextFragment : SimpleFragment(), OnTabSelectListener {
    /**
     * Null until onCreateView reads the "bean" argument; while it stays null setView builds
     * nothing and onClick ignores taps.
     */
    private var getCourseDetailBean: GetCourseDetailBean? = null
    /**
     * A value of 1 makes the homework popup use getGetPostParams; any other value uses
     * get2680PostParams.
     */
    private var courseType = 0
    private var circleTitle = ""
    private var subClassId = 0
    private var campId = 0
    private var originalCampId = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_sub_class_text
    }

    override fun initView(view: View) {
        setView()
    }

    /**
     * Arguments are copied into fields before super inflates the view, so they are set by the time
     * initView runs setView. Missing int keys read as 0.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null) {
            val serializable_2680 = requireArguments().getSerializable("bean")
            if (serializable_2680 != null) {
                getCourseDetailBean = serializable_2680 as GetCourseDetailBean
            }
            val title = requireArguments().getString("TITLE")
            if (title != null) {
                circleTitle = title
            }
            courseType = requireArguments().getInt("TYPE")
            subClassId = requireArguments().getInt("id")
            // The keys "id", "id_" and "id__" hold subClassId, campId and originalCampId, matching
            // what newInstance writes.
            campId = requireArguments().getInt("id_")
            originalCampId = requireArguments().getInt("id__")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initData() {}
    /**
     * Tab order must match the page order built in setFragments, because tab index and ViewPager
     * position are used interchangeably.
     */
    private fun setTabs() {
        val mTabEntities = ArrayList<CustomTabEntity>()
        val mTabEntity = TabEntity("详情", 0, 0)
        val mTabEntity_2 = TabEntity("学员笔记", 0, 0)
        val mTabEntity_3 = TabEntity("课后练习", 0, 0)
        mTabEntities.add(mTabEntity)
        mTabEntities.add(mTabEntity_2)
        mTabEntities.add(mTabEntity_3)
        requireView().findViewById<CommonTabLayout>(R.id.tab).setTabData(mTabEntities)
        requireView().findViewById<CommonTabLayout>(R.id.tab).setOnTabSelectListener(this)
        // Places the note-count badge at 36% of screen width from the left and 3dp from the top.
        // On a 1080px-wide screen the left margin is (1080 * 0.36).toInt() = 388px.
        AppUtil.setViewMargin(requireView().findViewById(R.id.tv_tag), (BaseActivity.screenWidth * 0.36).toInt(), ConvertUtils.dp2px(3f), 0, 0)
    }

    /**
     * Builds exactly three pages in a fixed order: index 0 is the introduction, 1 is the notes
     * list, and 2 is the exercise page. refreshBtn, onClick and onRefreshSubClassBtnStatus all
     * rely on index 2 being the exercise page.
     */
    private fun setFragments() {
        // An image list takes priority over text content. If both are empty, a placeholder page
        // fills slot 0 so the page count stays three.
        if (getCourseDetailBean!!.imgUrls.isNotEmpty()) {
            val getIntroduce2680Fragment = GetIntroduce2680Fragment()
            val data_2680 = Bundle()
            data_2680.putSerializable("LIST", getCourseDetailBean!!.imgUrls as Serializable)
            getIntroduce2680Fragment.setArguments(data_2680)
            fragments.add(getIntroduce2680Fragment)
        } else {
            if (getCourseDetailBean!!.context.isNotEmpty()) {
                val getIntroduceFragment = GetIntroduceFragment()
                val data = Bundle()
                data.putString("content", getCourseDetailBean!!.context)
                getIntroduceFragment.setArguments(data)
                fragments.add(getIntroduceFragment)
            } else {
                fragments.add(EmptyFragment.newInstance())
            }
        }
        val getTalkListFragment = GetTalkListFragment()
        val bundle = Bundle()
        // The notes page gets its own key meanings: "id" is the course id, "id_" is the sub-class
        // id and "id__" is the camp id, unlike this fragment's own argument keys.
        bundle.putInt("id", getCourseDetailBean!!.courseId)
        bundle.putInt("id_", subClassId)
        bundle.putInt("id__", campId)
        getTalkListFragment.setArguments(bundle)
        fragments.add(getTalkListFragment)
        val practiseFragment = SubClassPractiseFragment.newInstance(getCourseDetailBean!!)
        fragments.add(practiseFragment)
        // A limit equal to the page count keeps every page alive, so the exercise page at index 2
        // can still receive setData when it is off screen.
        requireView().findViewById<ViewPager>(R.id.viewPager).setOffscreenPageLimit(fragments.size)
        requireView().findViewById<ViewPager>(R.id.viewPager).setAdapter(
            BaseFragmentPagerAdapter(
                childFragmentManager,
                fragments
            )
        )
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Swiping keeps the tab strip in step and refreshes the bottom button for the new
            // page.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<CommonTabLayout>(R.id.tab).setCurrentTab(position)
                refreshBtn()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Declared after its first use in setFragments, but property initializers run at construction,
     * so it exists before any view callback.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    private fun setView() {
        if (getCourseDetailBean == null) {
            return
        }
        setTabs()
        setFragments()
        requireView().findViewById<TextView>(R.id.tv_do_homework).setText(
            if (getCourseDetailBean!!.hasHomework) {
                "已学习,再次打卡"
            } else {
                "学习打卡"
            }
        )
        requireView().findViewById<TextView>(R.id.tv_course_title).setText(getCourseDetailBean!!.title)
        requireView().findViewById<TextView>(R.id.tv_do_homework).setOnClickListener(this)
    }

    //发布学员笔记数量
    fun setMessage(num_2680: Int) {
        if (num_2680 == 0) requireView().findViewById<TextView>(R.id.tv_tag).setVisibility(View.GONE) else {
            requireView().findViewById<TextView>(R.id.tv_tag).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_tag).setText(num_2680.toString())
        }
    }

    /**
     * Pages 0 and 1 always show the bottom bar, with the check-in label chosen by hasHomework.
     * Page 2 hides the bar when the course has no exercise. Otherwise the label depends on
     * finishExercise: view results or start practice.
     */
    private fun refreshBtn() {
        if (requireView().findViewById<ViewPager>(R.id.viewPager).getCurrentItem() < 2) {
            requireView().findViewById<RelativeLayout>(R.id.bottom).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_do_homework).setText(
                if (getCourseDetailBean!!.hasHomework) {
                    "已学习,再次打卡"
                } else {
                    "学习打卡"
                }
            )
        } else {
            if (!getCourseDetailBean!!.haveExercise) {
                requireView().findViewById<RelativeLayout>(R.id.bottom).setVisibility(View.GONE)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.bottom).setVisibility(View.VISIBLE)
                if (getCourseDetailBean!!.finishExercise) {
                    requireView().findViewById<TextView>(R.id.tv_do_homework).setText("查看作答结果")
                } else {
                    requireView().findViewById<TextView>(R.id.tv_do_homework).setText("开始练习")
                }
            }
        }
    }

    private fun scrollToTop() {
        requireView().findViewById<AppBarLayout>(R.id.appbar_layout).setExpanded(false, true)
    }

    /**
     * When the page changes, setCurrentItem also fires onPageSelected, so refreshBtn can run twice
     * for one tap. The result is the same both times.
     */
    override fun onTabSelect(position: Int) {
        requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(position)
        refreshBtn()
        // Posting defers the app-bar collapse until the pager has handled the page change.
        requireView().findViewById<ViewPager>(R.id.viewPager).post { scrollToTop() }
    }

    override fun onTabReselect(position: Int) {}
    /**
     * tv_do_homework was given this fragment as its listener in setView. The null checks cover
     * clicks that arrive before the bean is loaded.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (null == v || null == getCourseDetailBean) return
        when (v.getId()) {
            R.id.tv_do_homework -> {
                // On the first two pages the button starts a check-in post through a type popup.
                // On the exercise page it opens the practice screen instead, passing
                // finishExercise so that screen knows whether answers already exist.
                if (requireView().findViewById<ViewPager>(R.id.viewPager).getCurrentItem() < 2) {
                    if (courseType == 1) {
                        ChooseHomeworkTypePopup(activity!!, object : OnItemClickListener {
                            // The popup's selected position is passed on as the post type, along
                            // with the camp, course and sub-class ids.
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
                    } else {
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
                } else {
                    IntentHelper.showSubClassPractiseActivity(
                        getContext(),
                        campId,
                        subClassId,
                        getCourseDetailBean!!.courseId,
                        originalCampId,
                        getCourseDetailBean!!.finishExercise
                    )
                }
            }
        }
    }

    /**
     * Only notices for this sub-class are applied. refreshStatus 1 marks the exercise finished and
     * 2 marks homework done; any other value just re-renders the button from the current flags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSubClassBtnStatus(refreshSoundEntity: EventBusNotice.RefreshSubClassBtnStatus) {
        if (subClassId == refreshSoundEntity.subCourseId && getCourseDetailBean != null) {
            if (refreshSoundEntity.refreshStatus == 1) {
                getCourseDetailBean!!.finishExercise = true
            } else if (refreshSoundEntity.refreshStatus == 2) {
                getCourseDetailBean!!.hasHomework = true
            }
            refreshBtn()
            // Needs setFragments to have run so index 2 holds the SubClassPractiseFragment; the
            // null-bean check above means setView got past its early return.
            val getExFragment = fragments[2] as SubClassPractiseFragment
            getExFragment.setData(getCourseDetailBean!!)
        }
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    companion object {
        /**
         * The key names written here must match the ones read back in onCreateView.
         */
        fun newInstance(getCourseDetailBean: GetCourseDetailBean, subClassId: Int, campId: Int, circleTitle: String, courseType: Int, originalCampId: Int): SubClassTextFragment {
            val data = Bundle()
            data.putSerializable("bean", getCourseDetailBean)
            data.putString("TITLE", circleTitle)
            data.putInt("id", subClassId)
            data.putInt("id_", campId)
            data.putInt("id__", originalCampId)
            data.putInt("TYPE", courseType)
            val fragment = SubClassTextFragment()
            fragment.setArguments(data)
            return fragment
        }
    }
}
