/*
 * Shows the books in one book bag as a four-column grid of covers and titles. The bag id and its
 * position come from intent extras. The base list activity owns the RecyclerView, request and
 * adapter filling through getList. Refresh and load-more are switched off, so the single request
 * made in onCreate is the only load.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class BagBookListActivity : BaseAutoSetDataListV2Activity() {

    /**
     * Read lazily from the "id" extra on first use, falling back to 0 when absent.
     */
    private val bagOrderId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Used only in the title, e.g. position 3 gives "第 3 个书袋".
     */
    private val sequence: Int by lazy {
        intent.getIntExtra("position", 0)
    }

    private val adapter by lazy {
        // Starts with an empty list; the base class fills it with the rows returned from getList.
        object : CommonAdapter<ReadBookBean>(R.layout.item_bag_book, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
                helper.getView<SimpleDraweeView>(R.id.img).setImageURI(item?.coverPicture)
                helper.setText(R.id.title, item?.title)
            }
        }
    }

    override fun setEmptyView(): View? {
        // Uses the recycler view's parent only for layout params and does not attach the view,
        // leaving placement to the base class.
        return layoutInflater.inflate(R.layout.empty_search_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        // The span count of 4 must match the 4 passed to GridItemDecoration so spacing lines up
        // with columns.
        return GridLayoutManager(applicationContext, 4)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        // 10 dp is converted to pixels for the gap between grid cells.
        return GridItemDecoration(ConvertUtils.dp2px(10f), 4, true)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setFooterView(): View? {
        return null
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "第 $sequence 个书袋"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With both disabled, the empty onRefresh and onLoadmore below are never needed.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        // Sets the text of tv_text inside the empty view shown when the bag has no books.
        setEmptyText(R.id.tv_text, "暂无相关数据")
        getData()
    }

    private fun getData() {
        val map = ArrayMap<String, Any>()
        // The bag is selected only by this id; no paging parameters are sent.
        map["bagOrderId"] = bagOrderId
        getList(true, 1, map, null, Urls.GET_SIMPLE_DETAIL, object: BaseAutoSetDataListV2Activity.OnHandleJson<MutableList<ReadBookBean>, ReadBookBean> {
            override fun onHandle(pData: MutableList<ReadBookBean>?): MutableList<ReadBookBean> {
                // A null payload becomes an empty list, so the empty view shows instead of
                // failing.
                return pData ?: mutableListOf()
            }
        })
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // do nothing
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // do nothing
    }
}
