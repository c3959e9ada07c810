/*
 * Shows one sub-lesson of a camp in a pager. On create it asks for camp info, and only when that
 * succeeds does it ask for the sub-lesson detail. Once the detail arrives, it builds one content
 * fragment (audio, video or text) and adds a podcast-mode tab when showInList is set. The detail
 * bean, the camp fields copied from the first response and the fragment list are shared state for
 * the page listener, setMessage, the share click and back handling, which all do nothing special
 * while the detail is still null. Leaving a tab stops or pauses playback in it, and a courseType
 * of 1 also records the lesson and posts a list-refresh event.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.google.android.material.tabs.TabLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.fragment.PodcastModeFragment
import com.ixtanex.kangarooread.get_campain.fragment.SubClassAudioFragment
import com.ixtanex.kangarooread.get_campain.fragment.SubClassTextFragment
import com.ixtanex.kangarooread.get_campain.fragment.SubClassVideoFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

class SubClassActivity : SimpleActivity() {
    /**
     * Stays null until the detail request succeeds; each method below either checks for null first
     * or runs only after onData has set it, which is what keeps its !! uses from throwing.
     */
    private var getCourseDetailBean: GetCourseDetailBean? = null
    /**
     * The three ids come from the intent extras "id", "id_" and "id__", each defaulting to 0 when
     * absent; lazy delegation defers the read until first use, after the intent is available.
     */
    private val subClassId: Int by lazy {
        intent.getIntExtra("id", 0)
    }
    private val campId: Int by lazy {
        intent.getIntExtra("id_", 0)
    }
    private val originalCampId: Int by lazy {
        intent.getIntExtra("id__", 0)
    }
    /**
     * Empty until camp info arrives; the share click does nothing while this is still empty.
     */
    private var shareImg = ""
    /**
     * Copied from camp info before the detail request starts; the value 1 turns on lessonRecord
     * and selects the keep-audio share path.
     */
    private var courseType = 0
    private var circleTitle = ""
    private var campTitle = ""
    /**
     * Index 0 always holds the content fragment and index 1 the podcast fragment when present; tab
     * titles and the page listener's positions rely on this order.
     */
    private val mFragments = mutableListOf<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_sub_class
    }

    override fun isImmerse(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        getCampaignInfo()
        // Stores the "appTakeLesson" callback parameters, an "ok" AppResultBean serialized with
        // fastjson, on every creation of this activity.
        WebViewCallBackManager.getInstance()
                .saveCallbackParams("appTakeLesson", JSON.toJSONString(AppResultBean("ok")))
    }

    private fun init() {
        setOnClick()
    }

    private fun setOnClick() {
        findViewById<AppCompatImageView>(R.id.iv_actionbar_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
    }

    private fun keepScreenOn() {
        // Only called from the detail onData right after the bean is assigned, so the !! cannot
        // see null here.
        if (getCourseDetailBean!!.isVideoCourse()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun initViewPager() {
        if (getCourseDetailBean == null) {
            return
        }
        // Audio is checked before video, so a detail reporting both would get the audio fragment;
        // anything that is neither falls through to the text fragment.
        if (getCourseDetailBean!!.isAudioCourse()) {
            mFragments.add(
                SubClassAudioFragment.newInstance(
                    getCourseDetailBean!!, subClassId, campId, circleTitle, courseType, originalCampId
                )
            )
        } else if (getCourseDetailBean!!.isVideoCourse()) {
            mFragments.add(
                SubClassVideoFragment.newInstance(
                    getCourseDetailBean!!, subClassId, campId, circleTitle, courseType, originalCampId
                )
            )
        } else {
            mFragments.add(
                SubClassTextFragment.newInstance(
                    getCourseDetailBean!!, subClassId, campId, circleTitle, courseType, originalCampId
                )
            )
        }
        // With showInList the action-bar title is swapped for the tab strip so both pages are
        // reachable.
        if (getCourseDetailBean!!.showInList) {
            //增加第二个tab
            findViewById<TextView>(R.id.tv_actionbar_title).visibility = View.GONE
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
            mFragments.add(
                PodcastModeFragment.newInstance(
                    subClassId, campId, getCourseDetailBean!!.courseId, campTitle, circleTitle,
                    getCourseDetailBean!!.hasHomework, getCourseDetailBean!!.haveExercise
                )
            )

        } else {
            findViewById<TextView>(R.id.tv_actionbar_title).visibility = View.VISIBLE
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
        }

        findViewById<ViewPager>(R.id.view_pager).adapter =
            BaseFragmentPagerAdapter(supportFragmentManager, mFragments)
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        // With a single fragment getTabAt(1) returns null and the safe call skips the second
        // title; the titles follow the fragment order set above.
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)?.text = "纯享模式"
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)?.text = "播课模式"
        addViewPagerChangeListener()
    }

    private fun addViewPagerChangeListener() {
        if (getCourseDetailBean == null) {
            return
        }
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Example: with two fragments, selecting page 1 stops the video or pauses the audio of
            // page 0, and returning to page 0 stops the podcast audio; with one fragment, or a
            // text course on page 1, nothing is stopped.
            override fun onPageSelected(position: Int) {
                if (mFragments.size > 1) {
                    when (position) {
                        0 -> {
                            getPodcastModeFragment()?.stopAudio()
                        }
                        1 -> {
                            if (getCourseDetailBean!!.isVideoCourse()) {
                                getSubClassVideoFragment()?.stopVideo()
                            } else if (getCourseDetailBean!!.isAudioCourse()) {
                                getSubClassAudioFragment()?.pauseAudio()
                            }
                        }
                    }
                }
            }

        })
    }

    /**
     * Forwards a count to whichever content fragment matches the course kind; the finder returns
     * null when that fragment is absent, so the call is then skipped.
     */
    fun setMessage(num: Int) {
        if (getCourseDetailBean == null) {
            return
        }
        if (getCourseDetailBean!!.isVideoCourse()) {
            getSubClassVideoFragment()?.setMessage(num)
        } else if (getCourseDetailBean!!.isAudioCourse()) {
            getSubClassAudioFragment()?.setMessage(num)
        } else {
            getSubClassTextFragment()?.setMessage(num)
        }

    }

    /**
     * Second step of the chain, started only from the camp-info success callback; it dismisses the
     * progress dialog that getCampaignInfo showed, on both success and failure.
     */
    private fun getCampSubclassDetail() {
        val params = ArrayMap<String, Any>()
        params["subClassId"] = subClassId
        params["campId"] = campId
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.GET_CAMP_SUB_CLASS_DETAIL_V2,
            object : RequestHelper.OnDataBack<GetCourseDetailBean> {
                override fun onData(pData: GetCourseDetailBean?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        getCourseDetailBean = pData
                        keepScreenOn()
                        initViewPager()
                        // courseType is already filled in here because camp info had to succeed
                        // before this request was made.
                        if (courseType == 1) {
                            lessonRecord()
                        }
                    }
                    dismissProgressDialog()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }

    /**
     * First step of the chain: the dialog shown here stays up until the detail request finishes or
     * this request fails, and the detail request is only made when the response body is non-null.
     */
    private fun getCampaignInfo() {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["campId"] = campId
        params["type"] = 2
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.CAMPAIGN_INFO_V2,
            object : RequestHelper.OnDataBack<GetDetailBean> {
                override fun onData(pData: GetDetailBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        shareImg = it.coverPicture
                        circleTitle = it.circleTitle
                        campTitle = it.title
                        courseType = it.courseType
                        getCampSubclassDetail()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }

    /**
     * Records the lesson for the camp, sub-course and course ids; on success it posts a
     * RefreshIxtanexListStatus event carrying originalCampId, whatever Boolean the server
     * returned.
     */
    private fun lessonRecord() {
        if (getCourseDetailBean == null) {
            return
        }
        val params = ArrayMap<String, Any>()
        params["campaignId"] = campId
        params["subCourseId"] = subClassId
        params["courseId"] = getCourseDetailBean!!.courseId
        RequestHelper.doBaseRequest(
            this,
            1,
            params,
            null,
            Urls.LESSON_RECORD_V2,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    EventBus.getDefault().post(EventBusNotice.RefreshIxtanexListStatus("", originalCampId))
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }

    /**
     * Each finder returns the first fragment of its type in mFragments, or null when none was
     * created for this course.
     */
    private fun getPodcastModeFragment(): PodcastModeFragment? {
        return mFragments.find {
            it is PodcastModeFragment
        } as PodcastModeFragment?
    }

    private fun getSubClassVideoFragment(): SubClassVideoFragment? {
        return mFragments.find {
            it is SubClassVideoFragment
        } as SubClassVideoFragment?
    }

    private fun getSubClassAudioFragment(): SubClassAudioFragment? {
        return mFragments.find {
            it is SubClassAudioFragment
        } as SubClassAudioFragment?
    }

    private fun getSubClassTextFragment(): SubClassTextFragment? {
        return mFragments.find {
            it is SubClassTextFragment
        } as SubClassTextFragment?
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                R.id.iv_actionbar_back -> {
                    finish()
                }
                R.id.tv_actionbar_right -> {
                    // Sharing needs both the detail (for title and courseId) and a non-empty cover
                    // picture for the thumbnail.
                    if (getCourseDetailBean != null && shareImg.isNotEmpty()) {
                        Share2WX.Builder()
                            .setMActivity(WeakReference(this@SubClassActivity))
                            .setThumb(shareImg)
                            .setTitle(getCourseDetailBean!!.title)
                            .setDescription("")
                            .setPath(
                                if (courseType == 1)
                                    "/subPkg/extend/pages/keep-audio-detail/index?id=$subClassId&campaignId=$campId&courseId=${getCourseDetailBean!!.courseId}"
                                else "/subPkg/main/pages/price-get-sub-class-detail/index?id=$subClassId&campaignId=$campId"
                            )
                            .build()
                            .share()
                    }
                }
            }
        }
    }

    /**
     * For a video course whose fragment sits at index 0, the fragment's own onBackPressed is asked
     * first and the activity only goes back when that returns false; every other case, including
     * no detail yet, goes straight to the default back handling.
     */
    override fun onBackPressed() {
        if (getCourseDetailBean == null) {
            super.onBackPressed()
            return
        }
        if (getCourseDetailBean!!.isVideoCourse()) {
            val fragment = getSubClassVideoFragment()
            fragment?.let {
                if (mFragments.indexOf(it) == 0) {
                    if (!it.onBackPressed()) {
                        super.onBackPressed()
                    }
                } else {
                    super.onBackPressed()
                }
            } ?: super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }
}
