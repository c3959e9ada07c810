/*
 * Shows a paged member list whose title, request and row layout depend on the TYPE intent extra.
 * Codes 99, 100 and 101 query the member-manager endpoint with queryType 1, 2 or 3. Any other code
 * queries the member-list endpoint and passes the code as its string argument. onCreate, onRefresh
 * and onLoadmore go through the same dispatch, and the shared pageNum decides whether a page
 * replaces or extends the adapter data. For code 99 a header with two counts is added once, and
 * its halves reopen this screen with codes 100 and 101.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.MemberListBean
import com.ixtanex.kangarooread.member.entity.TeamInfo
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.scwang.smartrefresh.layout.api.RefreshLayout

class TeamManagerDetailActivity : BaseListActivity() {

    override fun setRecyclerViewLayoutManager() = LinearLayoutManager(applicationContext)!!
    /**
     * Hands the base list the same lazy adapter that the request callbacks fill, so setNewData and
     * addData change what is displayed.
     */
    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter.setOnItemClickListener { _, _, position ->
            val info = adapter.data[position]
            if (type == 99 || type == 100 || type == 101) {
                info.status
            }
        }
        return adapter
    }
    /**
     * Binds one TeamInfo per row, reading the activity's type to decide the content. A null item
     * skips binding entirely.
     */
    private val adapter by lazy {
        object : CommonAdapter<TeamInfo>(R.layout.item_team_manager_detail, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: TeamInfo?) {
                if (item != null) {
                    val uri = Uri.parse(item.avatar)
                    // Avatars are decoded at a 42 dp square, which keeps the bitmaps at row size.
                    showResizeImg(uri, helper.getView<SimpleDraweeView>(R.id.sdv), ConvertUtils.dp2px(42f), ConvertUtils.dp2px(42f))

                    // For codes 99–101 the second line is time, prefixed by one of two labels: one
                    // for status 4 and one for any other status. For other codes it is the masked
                    // mobile, e.g. 13812345678 becomes 138****5678. Input with fewer than 11
                    // consecutive digits is left as is.
                    helper.setText(R.id.tv_nickname, item.nickname)
                            .setText(R.id.tv_real_phone, when (type) {


                                99 -> {
                                    (if (item.status == 4) "领卡时间" else "服务至") + item.time
                                }
                                100 -> {
                                    (if (item.status == 4) "领卡时间" else "服务至") + item.time
                                }
                                101 -> {
                                    (if (item.status == 4) "领卡时间" else "服务至") + item.time

                                }
                                // mask the middle four digits of the phone number
                                else -> item.mobile.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
                            })
                            .setText(R.id.tv_count_des, when (type) {

                                // Codes 99–101 show the server's status text. Others show
                                // countDes, a colon, the count and a fixed suffix, e.g. count 5
                                // gives countDes + ":5" and the suffix.
                                99 -> item.statusDes
                                100 -> item.statusDes
                                101 -> item.statusDes
                                else -> item.countDes + ":" + item.count + "人"
                            })
                            .setGone(R.id.tv_count_des, when (type) {
                                // With this adapter's setGone, true means visible. The count line
                                // is always shown for 99–101; for other codes it appears only when
                                // count is above 0.
                                99,100,101 -> true
                                else -> item.count > 0
                            })
                            .setGone(R.id.tv_real_phone, when (type) {
                                // The time line for 99–101 appears only when time is non-empty.
                                // The masked mobile for other codes is always shown.
                                99 -> !TextUtils.isEmpty(item.time)
                                100 -> !TextUtils.isEmpty(item.time)
                                101 -> !TextUtils.isEmpty(item.time)
                                else -> true
                            })
                            .setTextColor(R.id.tv_count_des, when(type){
                                99,100,101 ->{
                                    // Status 1 or 2 gets one color, status 3 another, and any
                                    // other status a third. Other codes use a single fixed color.
                                    if (item.status==1||item.status==2)Color.parseColor("#417505")
                                    else
                                        if (item.status==3)Color.parseColor("#F8472C")
                                        else Color.parseColor("#9B9B9B")
                                }
                                else ->{
                                    Color.parseColor("#666666")
                                }

                            })
                }
            }
        }
    }

    private val headerView by lazy {
        // Inflated against the RecyclerView's parent only to get layout params, not attached. It
        // is only ever added for code 99.
        layoutInflater.inflate(R.layout.header_member_manager, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }
    private val emptyView by lazy {
        // One empty view instance is shared by every failure and empty-page path.
        layoutInflater.inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Read once, on first use. A missing extra gives 1, which falls into the else branches: the
     * same-level title and the member-list endpoint.
     */
    private val type by lazy { intent.getIntExtra("TYPE", 1) }
    override fun getActionBarTitle()=when(type) {
    2->"推广人管理"
    3->"阅读分会管理"
        99->"会员管理"
        100->"温馨提示"
        101->"订阅异常会员"
        else ->"平级管理"
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Resetting pageNum to 1 makes the next result replace the list instead of appending to
        // it.
        pageNum = 1
        if (type == 99) getMemberList(1) else if (type == 100) getMemberList(2) else if (type == 101) getMemberList(3) else getMemberList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page number is bumped and sent with either query.
        pageNum++
        if (type == 99) getMemberList(1) else if (type == 100) getMemberList(2) else if (type == 101) getMemberList(3) else getMemberList()

    }

    override fun getActionBarBackgroundColor() = 0

    override fun isImmerse() = true

    override fun showBackBtn() = true

    override fun showActionBar() =true

    override fun registerEventbus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F8F8F8"))
        setEnableOverScrollDrag(false)
        if (type == 99) getMemberList(1) else if (type == 100) getMemberList(2) else if (type == 101) getMemberList(3) else getMemberList()
    }

    /**
     * Sends pageNum and size as query values and the screen code as the string argument.
     */
    private fun getMemberList() {
        showProgressDialog()
        val map: ArrayMap<String, Any> = ArrayMap()
        map["pageNum"] = pageNum
        map["size"] = size
        RequestHelper.doBaseRequest(this, 0, map, arrayOf(type.toString()), Urls.MEMBER_LIST, object : RequestHelper.OnDataBack<MutableList<TeamInfo>> {
            override fun onData(pData: MutableList<TeamInfo>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                finishLoadmore()
                finishRefresh()
                // An empty or null page shows the empty view. Otherwise page 1 replaces the list
                // and later pages are added to it.
                if (pData != null && pData.size > 0) {
                    if (pageNum == 1) adapter.setNewData(pData) else adapter.addData(pData)
                } else {
                    adapter.setEmptyView(emptyView)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // A failed load-more is undone, so the next attempt asks for the same page again.
                // The empty view is set only if nothing is shown yet, so rows already loaded stay.
                if (pageNum > 1) pageNum--
                finishLoadmore()
                finishRefresh()
                if (adapter.data.size == 0) {
                    adapter.setEmptyView(emptyView)
                }
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }



    /**
     * The parameter type is the queryType 1–3 and hides the activity's type, which is why the
     * callback spells out the enclosing instance. The value goes both into the map and into the
     * string argument.
     */
    private fun getMemberList(type: Int) {
        showProgressDialog()
        val map: ArrayMap<String, Any> = ArrayMap()
        map["queryType"] = type
        map["pageNum"] = pageNum
        map["size"] = size
        RequestHelper.doBaseRequest(this, 0, map, arrayOf(type.toString()), Urls.MEMBER_MANAGER_LIST, object : RequestHelper.OnDataBack<MemberListBean> {
            override fun onData(pData: MemberListBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                finishLoadmore()
                finishRefresh()
                if (pData != null && pData.memberManagementItemList.size > 0) {
                    // The headerLayoutCount check adds the header only once. Its counts and click
                    // targets are set from the first non-empty response and are not refreshed on
                    // later pages or refreshes.
                    if (this@TeamManagerDetailActivity.type ==99&&adapter.headerLayoutCount==0){
                            adapter.addHeaderView(headerView)
                        headerView.findViewById<TextView>(R.id.tv_left).text="温馨提示:${pData.warningCount}人"
                        headerView.findViewById<View>(R.id.ll_left).setOnClickListener {IntentHelper.showTeamManagerDetailActivity(applicationContext,100)  }
                        headerView.findViewById<TextView>(R.id.tv_right).text="订阅异常:${pData.errorCount}人"
                        headerView.findViewById<View>(R.id.ll_right).setOnClickListener {IntentHelper.showTeamManagerDetailActivity(applicationContext,101)  }

                    }
                    // Page 1 replaces the data, including after a refresh. Any later page is
                    // appended to it.
                    if (pageNum == 1) adapter.setNewData(pData.memberManagementItemList) else adapter.addData(pData.memberManagementItemList)
                } else {
                    adapter.setEmptyView(emptyView)
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (pageNum > 1) pageNum--
                finishLoadmore()
                finishRefresh()
                if (adapter.data.size == 0) {
                    adapter.setEmptyView(emptyView)
                }
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

}
