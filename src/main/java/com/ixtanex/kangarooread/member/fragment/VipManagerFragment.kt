/*
 * Shows a paged list of team members in one of two modes picked by `type`: 1 uses the
 * direct-member endpoint, its header text and opens a member detail on tap, while any other value
 * uses the referral endpoint and ignores taps. `initData` starts a refresh. `onRefresh` and
 * `onLoadmore` set the inherited `pageNum` before calling `getMemberList`. The callback either
 * replaces or appends adapter data, depending on whether `pageNum` is 1.
 */
package com.ixtanex.kangarooread.member.fragment

import android.annotation.SuppressLint
import android.util.ArrayMap
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.member.entity.TeamInfo
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

@SuppressLint("ValidFragment")
class VipManagerFragment(val type: Int) : BaseListFragment() {
    /**
     * Inflated against the RecyclerView's parent only for layout params (not attached), so it must
     * first be read after the fragment's view exists, or `view!!` throws.
     */
    private val emptyView by lazy {
        layoutInflater.inflate(R.layout.empty_view,
                view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }
    private val adapter by lazy {
        object : CommonAdapter<TeamInfo>(R.layout.item_vip, ArrayList<TeamInfo>()) {
            /**
             * A null item leaves the row's views as previously bound.
             */
            override fun convert(helper: BaseViewHolder, item: TeamInfo?) {
                item ?: return
                with(helper) {
                    getView<SimpleDraweeView>(R.id.avatar).setImageURI(item.avatar)
                    // In this view holder, `setGone(id, flag)` shows the view when `flag` is true
                    // and hides it as GONE otherwise, so `iv_year` appears only when
                    // `hasSubscribed` is true.
                    setText(R.id.tv_name, item.nickname)
                            .setText(R.id.tv_time, item.time)
                            .setGone(R.id.iv_year, item.hasSubscribed)
                }
            }
        }
    }
    /**
     * Like `emptyView`, this needs the fragment's view to exist when first accessed.
     */
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.header_vip_manager,
                view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun registerEventbus(): Boolean = false

    override fun initView() {
        // The header-count check keeps a repeated `initView` from stacking a second header on the
        // same lazily created adapter.
        if (adapter.headerLayoutCount == 0) adapter.addHeaderView(headerView)
        setHeaderView()
        // Only mode 1 navigates; `position` is used directly as an index into the adapter's data.
        adapter.setOnItemClickListener { quickAdapter, _, position ->
            if (type == 1) IntentHelper.showMemberManagerDetailActivity(context,
                    (quickAdapter.data[position] as TeamInfo).userId)
        }
    }

    override fun initData() {
        autoRefresh()
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Resetting to 1 makes `onData` replace the list instead of appending.
        pageNum = 1
        getMemberList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page is advanced before the request; `onFail` steps it back.
        pageNum++
        getMemberList()
    }

    private fun setHeaderView() {
        headerView.findViewById<TextView>(R.id.tv_info).text =
                if (type == 1) "以下会员均在示例平台已付费，并锁定为你的直属会员"
                else "以下用户均通过你的邀请注册，抓紧联系激活他们吧"
    }

    private fun getMemberList() {
        // Returns early when detached, which is what makes `activity!!` below hold.
        activity ?: return
        showProgressDialog()

        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        RequestHelper.doBaseRequest(activity!!, 0, map, null,
                if (type == 1) Urls.MEMBER_CHILDREN_LIST else Urls.MEMBER_TEMP_REFER_LIST,
                object : RequestHelper.OnDataBack<List<TeamInfo>> {
                    override fun onData(pData: List<TeamInfo>?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        finishLoadmore()
                        finishRefresh()
                        // Page 1 with data replaces the list, later pages append, and an empty
                        // page 1 shows `emptyView`; an empty later page changes nothing.
                        if (!pData.isNullOrEmpty()) {
                            if (pageNum == 1) adapter.setNewData(pData)
                            else adapter.addData(pData!!)
                        } else {
                            if (pageNum == 1) adapter.setEmptyView(emptyView)
                        }
                        // A missing `hasMore` counts as no more pages.
                        setHasMorePages(hasMore ?: false)
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        finishLoadmore()
                        finishRefresh()
                        dismissProgressDialog()

                        // A failed load-more steps pageNum back, so the next load-more
                        // requests that page again.
                        if (pageNum > 1) pageNum--
                        resultStatus?.run { AppUtil.showShort(message) }
                    }
                })
    }
}
