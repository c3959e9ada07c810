/*
 * Shows the user's orders (GetOrderBean) as a single unpaged list, reloaded by getMyGetOrder on
 * every onResume and on pull-to-refresh. Each row shows a cover, a title and a status tag, and
 * tapping a row opens one of two detail screens chosen by courseType. Load-more is disabled, and a
 * footer view is added once after the first successful response.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.get_campain.entity.GetOrderBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class MyGetListFragment : BaseListFragment() {

    private val adapter by lazy {
        object : CommonAdapter<GetOrderBean>(R.layout.item_my_get,ArrayList()){
            /**
             * A null item leaves the row unbound. Status 2 selects the expired label on a grey
             * background, and any other status shows the enrolled label with classCount on a red
             * background.
             */
            override fun convert(helper: BaseViewHolder, item: GetOrderBean?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.sdvCover).setImageURI(it.coverPicture)
                    helper.setText(R.id.tv_title, it.title)
                        .setText(R.id.tvType,
                            if (it.status == 2) "已过期" else "已报名 · ${it.classCount}节课")
                        .setBackgroundRes(R.id.tvType,
                            if (it.status == 2) R.drawable.bg_b2b2b2_2dp else R.drawable.bg_ea5656_2dp)
                }
            }
        }
    }

    /**
     * Both lazy views read view!! on first use, so they can only be created once the fragment's
     * view exists.
     */
    private val emptyView by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.empty_all_page,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false)
    }

    private val footerView by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.empty_layout,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    /**
     * Load-more is switched off because the order request carries no paging parameters.
     */
    override fun initView() {
        setEnableLoadmore(false)
        setEmptyView()
        adapter.setOnItemClickListener { adapter, _, position ->
            val getOrderBean = adapter.data[position] as GetOrderBean
            // courseType 1 opens showGetDetailActivity, and any other value opens
            // show2680GetDetailActivity. Both receive the order id and 1.
            if (getOrderBean.courseType == 1)
                IntentHelper.showGetDetailActivity(context, getOrderBean.id, 1)
            else
                IntentHelper.show2680GetDetailActivity(context, getOrderBean.id, 1)
        }
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun initData() {

    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        getMyGetOrder()
    }

    /**
     * Reloading on every resume keeps the orders current after returning from a detail screen,
     * including the first display.
     */
    override fun onResume() {
        super.onResume()
        getMyGetOrder()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun registerEventbus(): Boolean = false

    private fun setEmptyView(){
        emptyView.findViewById<TextView>(R.id.txt_empty).text = "暂无订单"
    }

    private fun getMyGetOrder(){
        if (activity==null)
            return
        // The request sends no parameter map, so the whole order list comes back at once.
        RequestHelper.doBaseRequest(
            this.activity,
            0,
            null,
            null,
            Urls.GET_MY_GET_ORDER,
            object : RequestHelper.OnDataBack<List<GetOrderBean>>{
                override fun onData(
                    pData: List<GetOrderBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    finishRefresh()
                    finishLoadmore()
                    // A non-null list replaces the rows. A null list only sets the empty view and
                    // leaves the rows the adapter already holds.
                    if (pData!=null){
                        adapter.setNewData(pData)
                        if (pData.isEmpty())
                            adapter.emptyView = emptyView
                    }else{
                        adapter.emptyView = emptyView
                    }
                    // The footer count check means repeated reloads from onResume or refresh add
                    // the footer only once.
                    if (adapter.footerLayoutCount==0)
                        adapter.addFooterView(footerView)
                }

                // On failure the current rows stay as they are, and a message is shown only when a
                // status object is present.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    finishRefresh()
                    finishLoadmore()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }

}
