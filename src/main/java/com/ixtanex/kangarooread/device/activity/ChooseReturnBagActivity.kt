/*
 * Lists the book bags waiting to be returned and lets the user pick one to confirm its return.
 * onCreate sets a light background, turns off refresh and load-more, adds a header, wires item
 * clicks, and then requests Urls.GET_BAG_RETURN_ORDER_LIST once, with no paging parameters. Each
 * OrderBean row shows a thumbnail, status label, bag sequence, item count and description. Tapping
 * a row sends its bagOrderId and the tag "returnGdd" to IntentHelper.showConfirmReturnActivity.
 */
package com.ixtanex.kangarooread.device.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.order.entity.OrderBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class ChooseReturnBagActivity : BaseAutoSetDataListV2Activity() {
    private val adapter by lazy {
        object : CommonAdapter<OrderBean>(R.layout.item_choose_return_bag, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: OrderBean?) {
                // A null item is skipped, so the row keeps whatever it showed before.
                item?.apply {
                    helper.getView<SimpleDraweeView>(R.id.iv_cover)
                        .setImageURI(thumbnailImageUrl)
                    // With bagSequence 3 and quantity 5, the row reads "第3个书袋" and "共5件". setGone
                    // shows tv_to_pay only when showReturn is true; otherwise the view is removed
                    // from the layout.
                    helper.setText(R.id.tv_status_label, statusLabel)
                        .setText(R.id.tv_first_book_name, "第${bagSequence}个书袋")
                        .setText(R.id.tv_quantity, "共${quantity}件")
                        .setText(R.id.tv_desc, desc)
                        .setGone(R.id.tv_to_pay, showReturn)
                }
            }
        }
    }

    /**
     * This is inflated against the RecyclerView's parent without attaching, because the adapter
     * adds it as a header. It must be accessed only after the content view is set.
     */
    private val headerView by lazy {
        layoutInflater.inflate(
            R.layout.header_choose_return_bag,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun getActionBarTitle(): String {
        return "待归还书袋"
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun isImmerse(): Boolean {
        return true;
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setEmptyView(): View? {
        return null
    }

    override fun setFooterView(): View? {
        return null
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets a fixed light page colour behind the transparent, immersive action bar.
        setBackgroundColor(
            Color.parseColor("#F9FAFC")
        )

        setEnableLoadmore(false)
        setEnableRefresh(false)
        adapter.addHeaderView(headerView)

        // The lambda's adapter parameter shadows the field, and position indexes directly into its
        // data list.
        adapter.setOnItemClickListener { adapter, _, position ->
            (adapter.data[position] as OrderBean).bagOrderId.apply {
                IntentHelper.showConfirmReturnActivity(
                    applicationContext,
                    this,
                    "returnGdd"
                )
            }
        }
        getData()
    }

    private fun getData() {
        getList(true, 0, null, null, Urls.GET_BAG_RETURN_ORDER_LIST,
            object : OnHandleJson<List<OrderBean>, OrderBean?> {
                override fun onHandle(pData: List<OrderBean>?): List<OrderBean>? {
                    // A null response becomes an empty list, so the base class always receives a
                    // non-null list.
                    return pData ?: ArrayList()
               }
            })
    }
}
