/*
 * Loads the upgrade mission list from the server and builds a screen from it: a list of images
 * under a sliding-up panel whose pager holds one or two mission pages. onCreate sets up the panel
 * and starts the request. On success the response is stored, isMultiMission is decided from the
 * mission count, the image list is filled, and init shows either tabs (two missions) or the
 * mission-two cover (one mission) and builds the pager. The panel listener fades the covers as the
 * panel slides, and its tracked state gates tab clicks. A FinishCreateOrder event closes the
 * screen.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.member.entity.MissionBean
import com.ixtanex.kangarooread.member.entity.UpgradeDetailBean
import com.ixtanex.kangarooread.member.fragment.BecomePromoterMissionOneFragment
import com.ixtanex.kangarooread.member.fragment.BecomePromoterMissionTwoFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showImage
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import kotlinx.android.synthetic.main.activity_become_promoter.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BecomePromoterActivity : CommonActivity() {
    /**
     * Starts empty and is replaced in onData before init runs; initViewPager indexes missionList
     * directly, so it must not run against this empty default.
     */
    private var upgradeDetailBean: UpgradeDetailBean = UpgradeDetailBean()
    /**
     * Pager pages in order: mission one at index 0 only in multi-mission mode, then mission two
     * last. onRestart, changeMission2Title and onPageSelected depend on this order when they cast
     * by index or type.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Set in onData to missionList.size > 1, before init runs. For example, two missions give true
     * and one gives false. It decides which cover, title and tab views are used everywhere below.
     */
    private var isMultiMission = false

    /**
     * Inflated once on first use; the RecyclerView's parent is passed only for layout params with
     * attachToRoot false, and setFooterView attaches it.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(R.layout.empty_layout, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun getLayoutId(): Int = R.layout.activity_become_promoter
    override fun isImmerse(): Boolean {
        return true
    }
    /**
     * 0 is a fully transparent ARGB color int.
     */
    override fun getActionBarBackgroundColor(): Int =
        0

    override fun showActionBar(): Boolean = true

    override fun getActionBarTitle(): String =
        "成为推广人"

    override fun showBackBtn(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sliding_layout.coveredFadeColor = Color.TRANSPARENT
        addPanelSlideListener()
        getMissionList()
    }

    override fun onRestart() {
        super.onRestart()
        // Refreshes mission one's details when the user returns to the screen. The isMultiMission
        // check comes first, so before data loads (fragments empty, flag false) the index is never
        // read.
        if (isMultiMission && fragments[0] is BecomePromoterMissionOneFragment) {
            (fragments[0] as BecomePromoterMissionOneFragment).getMissionDetail()
        }
    }

    private fun setFooterView() {
        // The footer count check keeps repeated calls from adding the same footer view twice.
        if ((findViewById<RecyclerView>(R.id.recyclerView).adapter as CommonAdapter<*>).footerLayoutCount == 0
        ) {
            (findViewById<RecyclerView>(R.id.recyclerView).adapter as CommonAdapter<*>).addFooterView(footerView)
        }
        // Sizes the footer's empty view to the full screen width and 177dp high.
        AppUtil.resizeView(footerView.findViewById(R.id.empty), screenWidth, ConvertUtils.dp2px(177f))
    }

    /**
     * Written only by onPanelStateChanged and read by onClick to decide whether tab taps switch
     * pages.
     */
    private var panelCurState: SlidingUpPanelLayout.PanelState =
        SlidingUpPanelLayout.PanelState.COLLAPSED

    private fun addPanelSlideListener() {
        sliding_layout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                // An offset of 1 means fully expanded. Covers and the drag title are hidden only
                // then, and which ones depends on the mission mode.
                if (slideOffset == 1f) {
                    changeMission2Title("批量买卡")
                    if (dragViewTitle.isShown && isMultiMission) {
                        dragViewTitle.visibility = View.GONE
                    }
                    if (tv_cover.isShown && isMultiMission) {
                        tv_cover.visibility = View.GONE
                    }
                    if (tv_cover_mission_2.isShown && !isMultiMission) {
                        tv_cover_mission_2.visibility = View.GONE
                    }
                } else {
                    // Only a fully collapsed panel (offset 0) restores the original mission-two
                    // title; intermediate offsets keep whichever title was last set.
                    if (slideOffset == 0f){
                        changeMission2Title("完成以下任务即可")
                    }
                    if (!dragViewTitle.isShown && isMultiMission) {
                        dragViewTitle.visibility = View.VISIBLE
                    }
                    if (!tv_cover.isShown && isMultiMission) {
                        tv_cover.visibility = View.VISIBLE
                    }
                    if (!tv_cover_mission_2.isShown && !isMultiMission) {
                        tv_cover_mission_2.visibility = View.VISIBLE
                    }
                }


                // Covers fade opposite to the slide: offset 0.25 gives alpha 0.75, and the result
                // is clamped to the 0 to 1 range.
                var alpha = 1 - slideOffset
                if (alpha < 0) alpha = 0f
                if (alpha > 1) alpha = 1f
                if (isMultiMission) {
                    dragViewTitle.alpha = alpha
                }
                if (isMultiMission) {
                    tv_cover.alpha = alpha
                }
                if (!isMultiMission) {
                    tv_cover_mission_2.alpha = alpha
                }
            }

            override fun onPanelStateChanged(
                panel: View?,
                previousState: SlidingUpPanelLayout.PanelState?,
                newState: SlidingUpPanelLayout.PanelState?
            ) {
                // A null new state is recorded as COLLAPSED, which makes tab clicks no-ops.
                panelCurState = newState ?: SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        })
    }

    /**
     * Acts only in single-mission mode, on the first mission-two fragment found; with no such
     * fragment it does nothing.
     */
    fun changeMission2Title(text: String) {
        if (!isMultiMission) {
            fragments.find {
                it is BecomePromoterMissionTwoFragment
            }?.let {
                (it as BecomePromoterMissionTwoFragment).changeTitle(text)
            }
        }
    }


    /**
     * Only a ScrollView is handed to the panel; any other view is ignored and the panel keeps its
     * previous scrollable view.
     */
    fun setScrollableView(view: View) {
        if (view is ScrollView) {
            sliding_layout.setScrollableView(view)
        }
    }

    /**
     * Called from onData after upgradeDetailBean and isMultiMission are set; the pager it builds
     * reads both.
     */
    private fun init() {
        if (isMultiMission) {
            ll_tab.visibility = View.VISIBLE
            blank.visibility = View.VISIBLE
            tv_cover.visibility = View.VISIBLE
            dragViewTitle.visibility = View.VISIBLE
        } else {
            ll_tab.visibility = View.GONE
            blank.visibility = View.GONE
            tv_cover_mission_2.visibility = View.VISIBLE
            dragViewTitle.visibility = View.GONE
        }
        // Marks the first tab as selected, matching the pager's starting page.
        setTabView(0)
        ll_mission_1.setOnClickListener(this)
        ll_mission_2.setOnClickListener(this)
        initViewPager()

        // In single-mission mode the mission-two page starts with the collapsed-panel title.
        if(!isMultiMission){
            changeMission2Title("完成以下任务即可")
        }

        // Sets the collapsed panel height to 192dp.
        sliding_layout.panelHeight=ConvertUtils.dp2px(192f)
    }

    /**
     * Positions other than 0 and 1 leave both tabs unchanged.
     */
    private fun setTabView(position: Int) {
        when (position) {
            0 -> {
                ll_mission_1.isSelected = true
                ll_mission_2.isSelected = false
            }
            1 -> {
                ll_mission_1.isSelected = false
                ll_mission_2.isSelected = true
            }
        }
    }

    /**
     * Multi-mission mode builds two pages, using missionList[0] for mission one and missionList[1]
     * for mission two. Single-mission mode builds only mission two, using missionList[0]. Missions
     * past the second are not used.
     */
    private fun initViewPager() {
        if (isMultiMission) {
            val mission1Frg = BecomePromoterMissionOneFragment()
            Bundle().also {
                it.putInt("id", (upgradeDetailBean.missionList[0] as MissionBean).id)
                it.putBoolean("FLAG", isMultiMission)
                mission1Frg.arguments = it
            }
            fragments.add(mission1Frg)
        }
        val mission2Frg = BecomePromoterMissionTwoFragment()
        Bundle().also {
            it.putInt("id", ((if (isMultiMission) upgradeDetailBean.missionList[1] else upgradeDetailBean.missionList[0]) as MissionBean)
                    .id)
            // FLAG is the inverse of the mission-one page's flag, so only the page matching the
            // current mode receives true.
            it.putBoolean("FLAG", !isMultiMission)
            mission2Frg.arguments = it
        }
        fragments.add(mission2Frg)
        view_pager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Keeps the tab highlight in sync with swipes and gives the panel the new page's
            // scroll view. The casts rely on the fragment order described above.
            override fun onPageSelected(position: Int) {
                setTabView(position)
                when (position) {
                    0 -> {
                        (fragments[position] as BecomePromoterMissionOneFragment).getScrollView()
                            ?.let {
                                setScrollableView(
                                    it
                                )
                            }
                    }
                    1 -> {
                        (fragments[position] as BecomePromoterMissionTwoFragment).getScrollView()
                            ?.let {
                                setScrollableView(
                                    it
                                )
                            }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    /**
     * Runs in onData before init, so the adapter already exists when setFooterView casts it.
     */
    private fun initRecyclerView(imgList: MutableList<String>) {
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = object : CommonAdapter<String>(R.layout.item_images, imgList) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                // Null entries are skipped and no image is requested for them.
                if (item != null) {
                    showImage(
                        helper.getView<SimpleDraweeView>(R.id.img),
                        item,
                        screenWidth
                    )
                }
            }
        }
        setFooterView()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Tab taps switch pages only while the panel is not collapsed; in the collapsed state only
        // the base class handles the click.
        v?.run {
            when (id) {
                R.id.ll_mission_1 -> {
                    if (panelCurState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        setTabView(0)
                        view_pager.currentItem = 0
                    }

                }
                R.id.ll_mission_2 -> {
                    if (panelCurState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        setTabView(1)
                        view_pager.currentItem = 1
                    }
                }
            }
        }
    }


    /**
     * A successful response with null data leaves the screen unbuilt. On failure the server
     * message is shown only when a status is present.
     */
    private fun getMissionList() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_MISSION_LIST, object : RequestHelper.OnDataBack<UpgradeDetailBean> {
            override fun onData(pData: UpgradeDetailBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    upgradeDetailBean = pData
                    isMultiMission = upgradeDetailBean.missionList.size > 1
                    initRecyclerView(pData.imgList)
                    init()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })

    }

    /**
     * Returning true asks the base class to register this screen with EventBus. This subscriber
     * relies on that registration to receive FinishCreateOrder.
     */
    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread, so finish() is called safely from UI code when an order is
     * finished elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishCreateOrder(params: EventBusNotice.FinishCreateOrder) {
        finish()
    }

}
