/*
 * Shows a refreshable list of invitation records grouped by month, under a header with two tabs
 * that switch between two separately fetched lists. A refresh sends one request per list, with
 * needSubscribe true and false. Each response is cached in its own field and reaches the adapter
 * only if it belongs to the tab held in type. Tab clicks swap the adapter data to the cached list
 * without a request. After each data change, an empty adapter gets emptyView as its footer, and a
 * non-empty one drops all footers.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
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
import com.ixtanex.kangarooread.member.entity.InviteInfoBean
import com.ixtanex.kangarooread.member.entity.InviteRecordBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 邀请记录
 */
class InvitationRecordsActivity : BaseListActivity() {

    /**
     * Outer adapter with one row per InviteRecordBean; each row holds a nested RecyclerView
     * listing that group's InviteInfoBean entries.
     */
    val adapter by lazy {
        object : CommonAdapter<InviteRecordBean>(R.layout.item_invite, ArrayList()) {

            /**
             * A null item leaves the recycled row's views unchanged.
             */
            override fun convert(helper: BaseViewHolder, item: InviteRecordBean?) {
                item?.let {
                    helper
                            .setText(R.id.tv_invite_date, it.monthDes)
                            .setText(R.id.tv_all_member, "${item.count}人")

                    // A new layout manager and inner adapter are built on every bind, so a
                    // recycled row never shows the previous group's members; inviteInfoList is
                    // passed to the inner adapter directly.
                    helper.getView<RecyclerView>(R.id.rec_all_member).layoutManager = LinearLayoutManager(applicationContext)
                    helper.getView<RecyclerView>(R.id.rec_all_member).adapter = object : CommonAdapter<InviteInfoBean>(R.layout.item_invite_record, item.inviteInfoList) {
                        override fun convert(helper: BaseViewHolder, item: InviteInfoBean?) {
                            item?.let {
                                helper.setText(R.id.tv_user_name, item.name)
                                        .setText(R.id.tv_invite_date, item.inviteTime)

                                // The avatar is resized to 30dp by 30dp, converted to pixels for
                                // the device's density.
                                showResizeImg(Uri.parse(item.avatar),helper.getView<SimpleDraweeView>(R.id.iv_user_photo),ConvertUtils.dp2px(30f),ConvertUtils.dp2px(30f))
                            }
                        }
                    }
                }
            }
        }
    }
    //头部布局
    private val headerView: View by lazy { layoutInflater.inflate(R.layout.header_invitation_record, (findViewById<RecyclerView>(R.id.recyclerView).parent) as ViewGroup, false) }


    //缺省页
    val emptyView: View by lazy { layoutInflater.inflate(R.layout.empty_search_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    //已邀请收藏的记录
    var invitedRecordList :List<InviteRecordBean> = ArrayList()

    //已邀请订阅的记录
    var subscribeRecordList :List<InviteRecordBean> = ArrayList()

    /**
     * Selected tab: 1 shows invitedRecordList and 2 shows subscribeRecordList; the request
     * callback reads it to decide which response reaches the adapter.
     */
    var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        emptyView.findViewById<TextView>(R.id.title).text = "暂无数据"
        setBackgroundColor(Color.parseColor("#f8f8f8"))
        setEnableLoadmore(false)

        // The header must be attached before initHeaderView wires its buttons and before the first
        // refresh fills the data.
        adapter.addHeaderView(headerView)
        initHeaderView()

        // Starts on the first tab, matching type's initial value of 1.
        tabSelect(0)
        autoRefresh()

    }

    private fun initHeaderView() {
        // Shows only the cached list, which holds whatever the last non-empty response stored, or
        // nothing before any.
        headerView.findViewById<View>(R.id.tv_to_fav_btn).setOnClickListener {
            type = 1
            tabSelect(0)
            adapter.setNewData(invitedRecordList)

            // The footerLayoutCount check keeps emptyView from being added twice when an empty tab
            // is selected again.
            if(adapter.data.size == 0) {
                if(adapter.footerLayoutCount == 0) {
                    adapter.addFooterView(emptyView)
                }
            } else {
                adapter.removeAllFooterView()
            }
        }

        // Same steps as the first tab, for type 2 and the second cached list.
        headerView.findViewById<View>(R.id.tv_to_sub_btn).setOnClickListener {
            type = 2
            tabSelect(1)
            adapter.setNewData(subscribeRecordList)

            if(adapter.data.size == 0) {
                if(adapter.footerLayoutCount == 0) {
                    adapter.addFooterView(emptyView)
                }
            } else {
                adapter.removeAllFooterView()
            }
        }
    }


    /**
     * Only 0 and 1 change the selection; any other position leaves both buttons as they are.
     */
    private fun tabSelect(position: Int) {
        when (position) {
            0 -> {
                headerView.findViewById<View>(R.id.tv_to_fav_btn).isSelected = true
                headerView.findViewById<View>(R.id.tv_to_sub_btn).isSelected = false
            }
            1 -> {
                headerView.findViewById<View>(R.id.tv_to_fav_btn).isSelected = false
                headerView.findViewById<View>(R.id.tv_to_sub_btn).isSelected = true
            }
        }
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }


    /**
     * Two independent requests whose callbacks may arrive in either order; each one calls
     * finishRefresh.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        getRecordsList(true)
        getRecordsList(false)
    }

    /**
     * Load-more is disabled in onCreate, so this stays empty.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }

    /**
     *获取邀请记录
     */
    private fun getRecordsList(needSubscribe :Boolean) {
        val map = ArrayMap<String, Any>()
        map["needSubscribe"] = needSubscribe
        // The needSubscribe=true response fills invitedRecordList, which type 1 shows; false fills
        // subscribeRecordList, which type 2 shows.
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.INVITATION_RECORDS, object : RequestHelper.OnDataBack<List<InviteRecordBean>> {

            override fun onData(pData: List<InviteRecordBean>?, hasMore: Boolean?, dataCount: String?) {

                // A null or empty response leaves the cached list and the adapter unchanged, so
                // earlier records stay on screen.
                if(pData != null && pData.isNotEmpty()) {
                    if(needSubscribe) {
                        invitedRecordList = pData
                    } else {
                        subscribeRecordList = pData
                    }

                    //只刷新当前列表
                    if(type == 1) {
                        // Example: with type 2 selected, the needSubscribe=true response is cached
                        // but not shown until the first tab is clicked.
                        if(needSubscribe) {
                            adapter.setNewData(invitedRecordList)
                        }
                    } else {
                        if(!needSubscribe) {
                            adapter.setNewData(subscribeRecordList)
                        }
                    }
                }

                finishRefresh()

                // Runs even when the response was not shown, so the footer always matches what the
                // adapter holds.
                if (adapter.data.size == 0) {
                    if (adapter.footerLayoutCount == 0) {
                        adapter.addFooterView(emptyView)
                    }
                } else {
                    adapter.removeAllFooterView()
                }
            }

            // Only ends the refresh and shows the server message if one is present; the cached
            // lists and the adapter stay as they are.
            override fun onFail(resultStatus: ResultStatusBean?) {
                finishRefresh()
                if(resultStatus != null){
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "邀请记录"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun registerEventbus(): Boolean {
        return false
    }

}
