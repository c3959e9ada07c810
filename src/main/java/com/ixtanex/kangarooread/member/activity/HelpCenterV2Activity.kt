/*
 * Loads the help list from the server once and shows it as a nested list: one outer row that holds
 * an inner list of help titles. onCreate turns off paging, refresh and over-scroll, then calls
 * getHelpList. That method shows a progress dialog, requests the list, and on success wraps the
 * whole result as the single item of parentAdapter. Binding that row builds an inner RecyclerView
 * whose item clicks open the detail screen with the tapped entry's title and content.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.HelpBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class HelpCenterV2Activity: BaseListActivity() {

    /**
     * Each outer item is a whole list of HelpBean. getHelpList always sets exactly one such list,
     * so this adapter shows a single row.
     */
    private val parentAdapter by lazy {
        object : CommonAdapter<MutableList<HelpBean>>(R.layout.activity_help_center, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: MutableList<HelpBean>?) {
                item?.apply {
                    // The layout manager and inner adapter are built anew each time the outer row
                    // is bound, and the inner adapter takes the bound list as its data.
                    helper.getView<RecyclerView>(R.id.rv_help_center).layoutManager = LinearLayoutManager(applicationContext)
                    helper.getView<RecyclerView>(R.id.rv_help_center).adapter = object : CommonAdapter<HelpBean>(R.layout.item_help, this){
                        override fun convert(helper: BaseViewHolder, it: HelpBean?) {
                            it?.apply { helper.setText(R.id.tv_helpcenter_item_title, title) }
                        }
                    }
                    (helper.getView<RecyclerView>(R.id.rv_help_center).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, _, position ->
                        IntentHelper.showHelpDetailActivity(applicationContext, (adapter!!.data[position] as HelpBean).title, (adapter.data[position] as HelpBean).content)
                    }
                }

            }
        }
    }

    private val adapter by lazy {
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        // Returning parentAdapter here is what first creates the lazy adapter.
        return parentAdapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun getActionBarTitle(): String {
        return "帮助中心"
    }

    override fun showActionBar(): Boolean {
        return true
    }
    override fun isImmerse(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#f8f8f8"))
        // Paging and refresh are off because the full list arrives in one request; onLoadmore and
        // onRefresh are left empty for the same reason.
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        getHelpList()
    }

    private fun getHelpList() {
        showProgressDialog()
        // The request is sent with 0 and no parameter map, and the response is read as a plain
        // list of HelpBean.
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_HELP_LIST, object : RequestHelper.OnDataBack<List<HelpBean>> {
            override fun onData(pData: List<HelpBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null payload leaves the list as it was; the dialog is already dismissed in
                // both callbacks.
                pData?.apply {
                    // For example, 5 beans become an outer list of one element holding those 5,
                    // shown as one row with 5 titles.
                    parentAdapter.setNewData(mutableListOf(this.toMutableList()))
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // On failure the server's message appears as a short toast, and the list stays
                // empty.
                resultStatus?.apply { AppUtil.showShort(message) }
            }
        })
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {

    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }
}
