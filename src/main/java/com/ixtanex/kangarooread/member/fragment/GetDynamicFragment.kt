/*
 * Shows a paged, day-grouped feed of DynamicBean entries for one campaign, using the refresh
 * layout and paging state from BaseListFragment. initData reads the campaign id from the "id"
 * argument. initView then prepares the footer and empty views and issues the first request, while
 * refresh and load-more adjust pageNum before requesting again. Each DynamicDailyBean row hosts a
 * nested RecyclerView over that day's entries. Responses replace the list on page 1 and append on
 * later pages, and hasMore decides whether the end-of-list footer is shown.
 */
package com.ixtanex.kangarooread.member.fragment

import android.graphics.Color
import android.util.ArrayMap
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.member.entity.DynamicBean
import com.ixtanex.kangarooread.member.entity.DynamicDailyBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

class GetDynamicFragment : BaseListFragment() {

    /**
     * Stays 0 when the argument is absent, and dynamicList sends nothing while it is 0.
     */
    private var campaignId = 0
    /**
     * The outer adapter holds one row per day. It is built lazily, and setAdapter hands out this
     * same instance.
     */
    private val adapter by lazy {
        object : CommonAdapter<DynamicDailyBean>(
            R.layout.item_get_dynamic,
            mutableListOf()
        ) {
            override fun convert(helper: BaseViewHolder, item: DynamicDailyBean?) {
                item ?: return
                // The top connector line is hidden only for the first data row. For example, with
                // one header, adapterPosition 1 gives 1 - 1 = 0, so visible is false.
                helper.setGone(R.id.top_line, helper.adapterPosition - headerLayoutCount != 0)
                    .setText(R.id.time, item.day)
                // A recycled row keeps its layout manager, so one is created only for a fresh
                // view.
                if (helper.getView<RecyclerView>(R.id.recyclerView).layoutManager == null)
                    helper.getView<RecyclerView>(R.id.recyclerView).layoutManager =
                        LinearLayoutManager(this@GetDynamicFragment.context)
                data.size
                // A new child adapter over item.dynamicVoList is attached on every bind, so the
                // nested list shows the entries of the day now bound to the row.
                helper.getView<RecyclerView>(R.id.recyclerView).adapter = object :
                    CommonAdapter<DynamicBean>(
                        R.layout.item_get_dynamic_child,
                        item.dynamicVoList
                    ) {
                    override fun convert(helper: BaseViewHolder, item: DynamicBean?) {
                        item ?: return
                        helper.getView<SimpleDraweeView>(R.id.avatar)
                            .setImageURI(item.avatar)
                        // Entry times are formatted with the HH:mm pattern, and the description
                        // colour follows the type check below.
                        helper.setText(R.id.name, item.nickname)
                            .setText(R.id.time, DateUtils.getDate2String(item.time, "HH:mm"))
                            .setText(R.id.des, item.des)
                            .setTextColor(
                                R.id.des,
                                Color.parseColor(
                                    if (item.type != 3)//type=3 时文字变色
                                        "#333333" else "#FFAE06"
                                )
                            )
                    }

                }
            }
        }
    }
    /**
     * Both lazy views are inflated against the RecyclerView's parent without attaching, so they
     * need the fragment view to exist. initView touches them before any response can use them.
     */
    private val footerView by lazy {
        layoutInflater.inflate(
            R.layout.empty_layout,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false
        )
    }
    private val emptyView by lazy {
        val v = layoutInflater.inflate(
            R.layout.empty_all_page,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
        v
    }

    /**
     * 返回一个RecyclerView的LayoutManager 用户自定义RecyclerView的展示方式
     */
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    /**
     * 子类设置 RecyclerView分割线
     */
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * 返回setAdapter
     */
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        arguments?.let {
            campaignId = it.getInt("id")
        }
    }

    /**
     * 初始化视图
     */
    override fun initView() {
        setFooterView()
        setEmptyView()
        // A finish duration of 0 lets the load-more footer close with no delay once loading ends.
        val footer = ClassicsFooter(context)
        footer.setFinishDuration(0)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setRefreshFooter(footer)
        dynamicList()
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * 刷新监听
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Refresh always restarts from page 1, which makes the response replace the whole list.
        pageNum = 1
        dynamicList()
    }

    /**
     * 加载更多
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page number is advanced before the request, and a failed load rolls it back.
        pageNum++
        dynamicList()
    }

    private fun setEmptyView() {
        // Only the empty view's description text is set here; the view itself is attached only
        // when a response is empty.
        emptyView.findViewById<TextView>(R.id.empty_des).text = "暂无更多"
    }

    private fun setFooterView() {
        // The footer's inner view is sized to the screen width and 20dp high, giving a short strip
        // at the end of the list.
        AppUtil.resizeView(
            footerView.findViewById(R.id.empty),
            BaseActivity.screenWidth, ConvertUtils.dp2px(20f)
        )
    }

    private fun dynamicList() {
        // Requests are skipped when the fragment is detached or no campaign id was given.
        if (activity == null) return
        if (campaignId == 0) return
        // Paging parameters come from the inherited pageNum and size, sent together with the
        // campaign id.
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        map["campaignId"] = campaignId
        RequestHelper.doBaseRequest(activity!!,
            0,
            map,
            null,
            Urls.GET_DYNAMIC_LIST,
            object : RequestHelper.OnDataBack<List<DynamicDailyBean>> {
                override fun onData(
                    pData: List<DynamicDailyBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // A null payload is treated as an empty result: whatever the page, the list is
                    // cleared and the empty view is set.
                    pData?.let {
                        if (pageNum == 1) {
                            adapter.setNewData(it)
                            // An empty first page shows the empty view, while an empty later page
                            // simply appends nothing.
                            if (it.isEmpty()) adapter.setEmptyView(emptyView)
                        } else {
                            adapter.addData(it)
                        }
                    } ?: let {
                        adapter.setNewData(mutableListOf())
                        adapter.setEmptyView(emptyView)
                    }
                    // Both indicators are finished, whichever gesture started the request.
                    finishRefresh()
                    finishLoadmore()
                    setHasMorePages(hasMore ?: false)
                    // The footer is removed when more pages are reported and added once when none
                    // remain. The footerLayoutCount check stops a second copy from being added.
                    if (hasMore == true) {
                        adapter.removeAllFooterView()
                    } else if (adapter.footerLayoutCount == 0) {
                        adapter.addFooterView(footerView)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(it.message) }
                    // Example: a load-more from page 2 to 3 that fails sets pageNum back to 2, so
                    // the next load-more asks for page 3 again. Page 1 is never lowered.
                    if (pageNum > 1) pageNum--
                    finishRefresh()
                    finishLoadmore()
                }

            })
    }

}
