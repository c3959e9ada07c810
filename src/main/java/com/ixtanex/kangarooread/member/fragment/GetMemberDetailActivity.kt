/*
 * Shows one member's detail screen: a header with profile, subscription and inviter info, and
 * below it a single list that switches between two record sets (book-bag orders and other
 * purchases). onCreate builds the header, footer and overlaid title bar, then calls
 * getMemberDetailInfo, which fills both lists and calls selectPage(0). selectPage sets currentPage
 * before swapping the adapter data, and the adapter's convert and the child-click listener both
 * read currentPage to decide how to draw each row and which taps to act on. The checks of the
 * activity back stack decide whether the inviter link and the per-row add button lead anywhere.
 */
package com.ixtanex.kangarooread.member.fragment

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.components.com.ixtanex.kangarooread.components.ScrollActionBar
import com.ixtanex.kangarooread.member.activity.GetCourseDetailActivity
import com.ixtanex.kangarooread.member.entity.MemberDetailBean
import com.ixtanex.kangarooread.member.entity.TeamInfo
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

/**
 * 个人信息详情
 */
class GetMemberDetailActivity : BaseListActivity() {
    /**
     * Request code passed to the CALL_PHONE permission request; neither callback checks it.
     */
    val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1

    /**
     * Plain vertical list; the header and footer scroll with the rows.
     */
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    /**
     * No divider; rows draw their own top line and margin.
     */
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * Lazy so it exists before onCreate adds the header and footer; it starts empty and gets data
     * only through selectPage.
     */
    private val adapter by lazy {
        object : CommonAdapter<TeamInfo>(R.layout.item_get_member_detail, arrayListOf<TeamInfo>()) {
            override fun convert(helper: BaseViewHolder, item: TeamInfo?) {
                item?.let {
                    // currentPage is set in selectPage before setNewData, so every row bound after
                    // a switch uses the new page's layout.
                    if (currentPage == 0) {
                        // Positions are offset by the header count: with one header,
                        // adapterPosition 1 is data index 0, so its top line is hidden; with 3
                        // items, adapterPosition 3 is index 2 = size-1, so the bottom margin is
                        // gone. The arrow shows only when contextId > 0, matching the click
                        // handler's check.
                        helper.setText(R.id.time, "第${item.sequence}个书袋")
                                .setText(R.id.date, item.time)
                                .setText(R.id.tv_name, item.itemName)
                                .setVisible(R.id.top_line, helper.adapterPosition - headerLayoutCount != 0)
                                .setGone(R.id.ll_add, false)
                                .setGone(R.id.margin, helper.adapterPosition - headerLayoutCount != data.size - 1)
                                .setGone(R.id.iv_right, item.contextId > 0)
                                .addOnClickListener(R.id.ll_body)
                    } else {
                        // Purchase rows never show the arrow; the add button shows only when
                        // campaignId is non-zero and no course-detail screen is already in the
                        // stack, so it cannot be opened again from here.
                        helper.setText(R.id.time, "购买")
                                .setText(R.id.date, item.time)
                                .setText(R.id.tv_name, "【${item.itemName}】")
                                .setGone(R.id.iv_right, false)
                                .setGone(R.id.margin, helper.adapterPosition - headerLayoutCount != data.size - 1)
                                .setGone(R.id.ll_add, !hasGetCourseDetailActivity() && item.campaignId != 0)
                                .setVisible(R.id.top_line, helper.adapterPosition - headerLayoutCount != 0)
                                .addOnClickListener(R.id.ll_add)
                    }
                }
            }
        }
    }
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    private val scrollActionBar by lazy { ScrollActionBar(applicationContext) }

    /**
     * Lazy, first read in onCreate, so it reflects the stack when this screen opened: false if
     * another instance of this screen is already below it.
     */
    private val canJumpInvitor by lazy {
        !hasThisActivity()
    }

    /**
     * Falls back to 0 when the extra is missing, and that 0 is then sent as userId.
     */
    private val id by lazy { intent.getIntExtra("id", 0) }
    /**
     * Inflated against the list's parent with attachToRoot false so its layout params resolve
     * without adding it there; the adapter owns it.
     */
    private val headerView by lazy { layoutInflater.inflate(R.layout.header_member_manager_detail, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }
    private val footerView by lazy { layoutInflater.inflate(R.layout.empty_layout, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    /**
     * Both lists are cleared and refilled on each successful load, and selectPage hands one of
     * them to the adapter.
     */
    private val memberOrderVoList: MutableList<TeamInfo> = mutableListOf()
    private val bagOrderList: MutableList<TeamInfo> = mutableListOf()
    /**
     * 0 selects book-bag records, 1 selects purchase records; read by convert, the click listener
     * and setEmptyList.
     */
    var currentPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEmptyView()
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        // Header and footer are attached before any data arrives, so the header shows while the
        // request runs.
        adapter.addHeaderView(headerView)
        adapter.addFooterView(footerView)
        setCoverLayout(scrollActionBar)
        setCoverLayout(R.layout.layout_action_bar)
        // setActionBar looks up views inside coverLayout, so it must run after both setCoverLayout
        // calls.
        setActionBar()
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<RelativeLayout>(R.id.coverLayout).findViewById(R.id.appbar))

        // The arrow marks the inviter name as tappable and is attached only when canJumpInvitor is
        // true.
        val drawable1 = resources.getDrawable(R.mipmap.ic_right_arrow_brown)
        /// 这一步必须要做,否则不会显示.
        drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
        if (canJumpInvitor) {
            headerView.findViewById<TextView>(R.id.tv_invite_name).setCompoundDrawables(null, null, drawable1, null)
        } else {
            headerView.findViewById<TextView>(R.id.tv_invite_name).setCompoundDrawables(null, null, null, null)
        }
        // Pushes the header content below the status bar plus the 64dp overlaid title bar.
        AppUtil.setViewMarginTop(headerView.findViewById(R.id.cl_group), BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(64f))
        getMemberDetailInfo(id)

        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_body -> {
                    // The body tap is wired only on page 0 rows, and rows with contextId 0 have
                    // nothing to open.
                    if (currentPage == 0) {
                        val info = adapter.data[position] as TeamInfo
                        if (info.contextId > 0) {
                            IntentHelper.showBagBookListActivity(applicationContext, info.contextId, info.sequence)
                        }
                    }
                }
                R.id.ll_add -> {
                    // The add button is wired only on page 1 rows; the member id goes along with
                    // the campaign id.
                    if (currentPage == 1) {
                        val info = adapter.data[position] as TeamInfo
                        IntentHelper.showGetCourseDetailActivity(applicationContext, info.campaignId, id)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Matches each stacked activity's package name plus its local class name against this class's
     * full name; this counts the current instance too.
     */
    private fun hasThisActivity(): Boolean {
        val activityList = ActivityUtils.getActivityList()
        val results = activityList.filter {
            AppUtils.getAppPackageName() + "." + it.localClassName == GetMemberDetailActivity::class.java.name
        }
        // A count of 2 means this screen was opened from another copy of itself, as when following
        // an inviter link.
        return results.size > 1
    }

    private fun hasGetCourseDetailActivity(): Boolean {
        return ActivityUtils.isActivityExistsInStack(GetCourseDetailActivity::class.java)
    }

    /**
     * Sizes the footer to screen width by 20dp so it acts as a bottom spacer.
     */
    private fun setEmptyView() {
        AppUtil.resizeView(footerView.findViewById(R.id.empty), BaseActivity.screenWidth, ConvertUtils.dp2px(20.0f))
    }

    /**
     * 设置标题栏样式
     */
    private fun setActionBar() {
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.status_bar_view).setBackgroundColor(0)
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.back_icon).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<TextView>(R.id.title_tv).text = "会员详情"

        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.back_icon).setOnClickListener { finish() }
        scrollActionBar.setBackgroundColor(Color.WHITE)
        // 44 is the bar body height and 300 the scroll distance the bar reacts over; the scroll
        // listener is left empty.
        scrollActionBar.setBodyHeight(44)
        scrollActionBar.setTotalScrollHeight(300)
        scrollActionBar.addScrollListener {

        }
    }

    /**
     * Called once per successful load; it binds text and also registers every header click
     * handler, each closing over this pData.
     */
    private fun setHeader(pData: MemberDetailBean) {
        // The baby line shows only when a baby record has an id above 0; sex 2 picks the girl
        // label, any other value the boy label.
        headerView.findViewById<TextView>(R.id.tv_info).visibility = if (pData.babyInfo.id > 0) View.VISIBLE else View.GONE
        headerView.findViewById<TextView>(R.id.tv_info).text = "宝宝：${if (pData.babyInfo.sex == 2) "女" else "男"} ${pData.babyInfo.babyAgeStr}"
        // This visibility is reset at once by setEmptyList, because the load calls selectPage(0)
        // right after this method.
        headerView.findViewById<TextView>(R.id.tv_no_data).visibility = if (pData.memberOrderVoList.isEmpty()) View.VISIBLE else View.GONE
        headerView.findViewById<TextView>(R.id.tv_invite_name).text = pData.invitorNickname
        // Listener is always set, but it only navigates when canJumpInvitor is true, which stops
        // an endless chain of inviter screens.
        headerView.findViewById<TextView>(R.id.tv_invite_name).setOnClickListener {
            if (canJumpInvitor) {
                IntentHelper.showMemberManagerDetailActivity(applicationContext, pData.invitorUserId)
            }
        }
        val uri = Uri.parse(pData.avatar)
        showResizeImg(uri, headerView.findViewById<View>(
                R.id.drawee_view) as SimpleDraweeView, ConvertUtils.dp2px(50.0f), ConvertUtils.dp2px(50.0f))
        headerView.findViewById<TextView>(R.id.tv_name).text = pData.nickname
        headerView.findViewById<TextView>(R.id.tv_phone).text = pData.mobile
        headerView.findViewById<TextView>(R.id.tv_sub_status).text = "订阅状态：${pData.activeStatus}"
        // New-service members show bags to return and bags borrowed this month; others show the
        // card deadline and remaining bags, with "--" placeholders when the strings are empty.
        if (pData.isNewService) {
            headerView.findViewById<TextView>(R.id.tv_card_time).text = "待归还书袋数：${pData.returnBagCount}"
            headerView.findViewById<TextView>(R.id.tv_rest_bags).text = "本月已借阅书袋数：${pData.borrowBagCount}"
        } else {
            headerView.findViewById<TextView>(R.id.tv_card_time).text = if (pData.availableDeadline.isNotEmpty()) "订阅卡有效期至：${pData.availableDeadline}" else "订阅卡有效期至：--"
            headerView.findViewById<TextView>(R.id.tv_rest_bags).text = if (pData.leftBagCount.isNotEmpty()) "剩余书袋：${pData.leftBagCount}" else "剩余书袋：--/--"
        }

        // Dialling takes two steps: the user confirms in a dialog, then the runtime permission is
        // requested, and the call starts only on grant.
        headerView.findViewById<TextView>(R.id.tv_phone).setOnClickListener {
            val content = DialogContent()
            content.title = "确认拨打${pData.mobile}？"
            CommonDialogFragment.newInstance(content)
                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {
                            // On denial a short toast is shown and no call is made.
                            AndPermission.with(applicationContext)
                                    .requestCode(MY_PERMISSIONS_REQUEST_CALL_PHONE)
                                    .permission("android.permission.CALL_PHONE")
                                    .callback(object : PermissionListener {
                                        override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                                            AppUtil.callPhone(applicationContext, pData.mobile)
                                        }

                                        override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                                            Toast.makeText(applicationContext, "权限授予失败", Toast.LENGTH_SHORT).show()
                                        }
                                    })
                                    .start()

                        }

                        override fun onClickCancel() {
                        }
                    })
                    .show(supportFragmentManager, "CommonDialogFragment")
        }

        // Copies the number without asking and shows a short notice.
        headerView.findViewById<View>(R.id.tv_phone_copy).setOnClickListener {
            AppUtil.copyString(applicationContext, pData.mobile)
            AppUtil.showShort("已复制")
        }

        // These two tabs switch between the two lists without another request.
        headerView.findViewById<View>(R.id.ll_bag_view).setOnClickListener {
            selectPage(0)
        }
        headerView.findViewById<View>(R.id.ll_others_view).setOnClickListener {
            selectPage(1)
        }
    }

    /**
     * Shows the header's empty message for whichever list is selected, with text that fits that
     * page.
     */
    private fun setEmptyList() {
        val textView = headerView.findViewById<TextView>(R.id.tv_no_data)
        if (currentPage == 0) {
            textView.visibility = if (bagOrderList.isEmpty()) View.VISIBLE else View.GONE
            textView.text = "暂未订阅书袋服务"
        } else {
            textView.visibility = if (memberOrderVoList.isEmpty()) View.VISIBLE else View.GONE
            textView.text = "学员还没有任何动态～"
        }
    }

    /**
     * Sets currentPage first, then toggles the tab indicators, swaps the adapter data and updates
     * the empty message; indexes other than 0 and 1 change only currentPage and the message.
     */
    private fun selectPage(index: Int) {
        currentPage = index
        when (index) {
            0 -> {
                headerView.findViewById<View>(R.id.bag_view).visibility = View.VISIBLE
                headerView.findViewById<View>(R.id.others_view).visibility = View.GONE
                adapter.setNewData(bagOrderList)
            }
            1 -> {
                headerView.findViewById<View>(R.id.bag_view).visibility = View.GONE
                headerView.findViewById<View>(R.id.others_view).visibility = View.VISIBLE
                adapter.setNewData(memberOrderVoList)
            }
        }
        setEmptyList()
    }

    /**
     * Shows the progress dialog and dismisses it in both callbacks, including when the data is
     * null.
     */
    private fun getMemberDetailInfo(userId: Int) {
        showProgressDialog()
        val param = ArrayMap<String, Any>()
        param["userId"] = userId

        RequestHelper.doBaseRequest(this, 0, param, null, Urls.MEMBER_DETAIL_INFO, object : RequestHelper.OnDataBack<MemberDetailBean> {
            override fun onData(pData: MemberDetailBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // On null data the header and lists keep their previous state.
                pData?.let {
                    setHeader(it)
                    memberOrderVoList.clear()
                    memberOrderVoList.addAll(it.memberOrderVoList)
                    bagOrderList.clear()
                    bagOrderList.addAll(it.bagOrderList)
                    // Each successful load returns to the book-bag page whichever tab was showing
                    // before.
                    selectPage(0)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    // Shown only when a status object comes back.
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * The base action bar is switched off and left blank because the overlaid bar from
     * setActionBar replaces it.
     */
    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return false
    }

    /**
     * Load-more and refresh are disabled in onCreate, so these callbacks are left empty.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Immersive mode lets the header draw under the status bar, which is why margins add the
     * status bar height.
     */
    override fun isImmerse(): Boolean {
        return true
    }
}
