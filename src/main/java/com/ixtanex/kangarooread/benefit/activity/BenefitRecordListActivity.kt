/*
 * Shows a paged list of benefit claim records fetched from the server, with pull-to-refresh and
 * load-more supplied by BaseListActivity. onCreate makes the first request behind a skeleton
 * placeholder, while onRefresh and onLoadmore change the shared pageNum before calling
 * getBenefitLogList. The request callback reads pageNum again to decide between replacing and
 * appending rows, so it must still hold the requested page when the response arrives. Tapping a
 * row opens the detail screen for that record's benefitId.
 */
package com.ixtanex.kangarooread.benefit.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.benefit.entity.BenefitLog
import com.ixtanex.kangarooread.benefit.entity.LogCurPageBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

class BenefitRecordListActivity : BaseListActivity(){
    /**
     * Wraps the same adapter, so hide() puts the real rows back in place of the placeholder
     * layout.
     */
    private val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        Skeleton.bind(findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(adapter)
            .load(R.layout.item_skeleton_news)
            .show()
    }
    private val adapter: CommonAdapter<LogCurPageBean> by lazy {
        val datas: MutableList<LogCurPageBean> = mutableListOf()
        object : CommonAdapter<LogCurPageBean>(R.layout.item_benefit_records, datas) {
            override fun convert(helper: BaseViewHolder, item: LogCurPageBean?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.draw_cover_img).setImageURI(it.pic)
                    // The time line joins the formatted createTime with a label picked by source:
                    // 2 means given to a friend, anything else means claimed.
                    helper.setText(R.id.tv_title, it.title)
                        .setText(R.id.tv_benefit_end_time, "${DateUtils.getDate2String(it
                            .createTime.toLong(), "yyyy-MM-dd HH:mm")} ${if (it.source == 2) "赠送给好友" else "领取"}")
                        .setGone(R.id.view_split_line, helper.adapterPosition - headerLayoutCount != data.size - 1)
                }
            }

        }
    }

    /**
     * Inflated against the recycler's parent only for layout params and not attached, so one
     * instance is reused on every load.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(R.layout.footer_creator_list, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }
    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String? {
        return "领取记录"
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return androidx.recyclerview.widget.LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        getBenefitLogList(false)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Incremented before the request; onFail undoes it so a retry asks for the same page.
        pageNum += 1
        getBenefitLogList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        getBenefitLogList(true)
        // position is the data index, so it can be used to read adapter.data directly.
        adapter.setOnItemClickListener { _, _, position ->
            IntentHelper.showBenefitDetailActivity(applicationContext, adapter.data[position].benefitId)
        }
    }

    private fun setFooterView() {
        // Text depends on whether any rows were loaded at all.
        footerView.findViewById<TextView>(R.id.tv_no_data).text = if (adapter.data.size > 0) "没有更多了，更多福利敬请期待" else "暂无领取记录"
    }

    private fun getBenefitLogList(showProgressDialog: Boolean) {
        // the first access creates and shows the skeleton
        if (showProgressDialog) skeletonScreen
        val map: MutableMap<String, Any> = ArrayMap()
        map["pageNum"] = pageNum
        map["size"] = size
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.BENEFIT_LOG_LIST,
            object : RequestHelper.OnDataBack<BenefitLog> {
                override fun onData(pData: BenefitLog?, hasMore: Boolean?, dataCount: String?) {
                    if (showProgressDialog) skeletonScreen.hide()
                    // An empty page after the first leaves the current rows untouched, while an
                    // empty first page clears the list; filtering can give fewer rows than size
                    // even when the server page is full.
                    if (pData != null && pData.curPage.size > 0) {
                        // only records of type 2 are listed
                        if (pageNum == 1) {
                            adapter.setNewData(pData.curPage.filter { it.type == 2 })
                        } else {
                            adapter.addData(pData.curPage.filter { it.type == 2 })
                        }
                    } else if (pageNum == 1) {
                        adapter.setNewData(mutableListOf())
                    }
                    setFooterView()
                    finishRefresh()
                    finishLoadmore()
                    // A null hasMore counts as no more pages.
                    setHasMorePages(hasMore ?: false)
                    if (hasMore == true) {
                        adapter.removeAllFooterView()
                    } else if (adapter.footerLayoutCount == 0) {
                        adapter.addFooterView(footerView)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showProgressDialog) {
                        skeletonScreen.hide()
                    }
                    resultStatus?.let { AppUtil.showShort(it.message) }
                    // Page 1 is never decremented, so a failed refresh keeps pageNum at 1.
                    if (pageNum > 1) pageNum -= 1
                    finishRefresh()
                    finishLoadmore()
                }
            })
    }
}
