/*
 * Shows a paged list of campaigns, fetched from the campaign list endpoint 20 rows at a time.
 * Refresh, resume and load-more all go through getCampaignList, which either replaces or appends
 * rows depending on pageNum, then updates the empty view and the end-of-list footer. pageNum and
 * hasMorePages are shared between these entry points: refresh and resume reset pageNum to 1, while
 * load-more advances it before requesting. Tapping a row opens one of two detail screens, chosen
 * by course type.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class GetListFragment : BaseListFragment() {

    private val adapter by lazy {
        object : CommonAdapter<CampaignBean>(R.layout.item_get_list, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: CampaignBean?) {
                item?.run {
                    // With sub courses, the row shows the enrollment deadline followed by the
                    // start date; otherwise it shows only the deadline.
                    val time = if (haveSubCourse) {
                        DateUtils.getDate2String(endEnrollTime, "MM月dd日报名截止 · ") +
                                DateUtils.getDate2String(startTime, "MM月dd日开课")
                    } else {
                        DateUtils.getDate2String(endEnrollTime, "MM月dd日报名截止")
                    }

                    helper.getView<SimpleDraweeView>(R.id.imageView).setImageURI(coverImage)
                    // setGone shows the view when the flag is true and hides it as GONE when
                    // false, so the order and overtime badges appear only for flagged campaigns.
                    helper.setGone(R.id.hasOrder, haveOrder)
                        .setGone(R.id.overTime, overTime)
                        .setText(R.id.title, title)
                        .setText(R.id.time, time)
                        .setText(R.id.price, "¥${AppUtil.subZeroAndDot(salePrice)}")
                }
            }

        }
    }

    /**
     * Inflated against the RecyclerView's parent without attaching, so it gets matching layout
     * params. Being lazy, it is first built on use, which needs the fragment view to exist or
     * view!! throws.
     */
    private val emptyView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.empty_all_page, (view!!.findViewById(R.id.recyclerView) as RecyclerView).parent as ViewGroup, false)
    }

    /**
     * Footer marking the end of the list, added once no more pages remain.
     */
    private val footerView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.empty_layout, (view!!.findViewById(R.id.recyclerView) as RecyclerView).parent as ViewGroup, false)
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        return LinearTopItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        getCampaignList()
    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum++
        getCampaignList()
    }

    override fun initView() {
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as CampaignBean

            // Course type 1 opens one detail screen; every other value opens the other.
            if (item.courseType == 1) {
                IntentHelper.showGetDetailActivity(context, item.id, 2)

            } else {
                IntentHelper.show2680GetDetailActivity(context, item.id, 2)
            }
        }
    }

    override fun initData() {

    }

    /**
     * Every resume reloads from page 1, so the list is refreshed after returning from a detail
     * screen.
     */
    override fun onResume() {
        super.onResume()
        pageNum = 1
        getCampaignList()
    }

    private fun getCampaignList() {
        // The request needs the activity, so nothing is sent once the fragment is detached.
        if (activity == null) {
            return
        }
        val param: MutableMap<String, Any?> = ArrayMap()
        param["pageNum"] = pageNum
        param["pageSize"] = 20

        RequestHelper.doBaseRequest(
            activity!!,
            0,
            param,
            null,
            Urls.CAMPAIGN_LIST,
            object : RequestHelper.OnDataBack<List<CampaignBean>> {
                override fun onData(pData: List<CampaignBean>?, hasMore: Boolean?, dataCount: String?) {
                    // Both indicators are stopped whichever gesture started the request.
                    finishLoadmore()
                    finishRefresh()

                    pData?.run {
                        // Page 1 replaces the whole list, and an empty first page shows the empty
                        // view; later pages append.
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                            if (pData.isEmpty()) {
                                adapter.emptyView = emptyView
                            }
                        } else {
                            adapter.addData(pData)
                        }
                        // A null hasMore counts as no more pages.
                        hasMorePages = hasMore ?: false

                        if (hasMore == true) {
                            adapter.removeAllFooterView()
                        } else {
                            // The footer is added at most once and only to a non-empty list: a
                            // single page of 5 rows with hasMore false adds it, and a later
                            // refresh with the same result sees footerLayoutCount 1 and adds none.
                            if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                                adapter.addFooterView(footerView)
                            }
                        }
                    } ?: run {
                        adapter.setNewData(ArrayList())
                        adapter.emptyView = emptyView
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    finishLoadmore()
                    finishRefresh()
                    // A failed request stops further load-more, and the rows already shown are
                    // kept.
                    hasMorePages = false


                    resultStatus?.run {
                        AppUtil.showShort(message)
                    }
                }

            }
        )
    }
}
