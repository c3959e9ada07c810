/*
 * Shows a list of books from Urls.MY_READ_BOOK_LIST so the user can pick one to record. onCreate
 * turns off pull-refresh and load-more, adds a header with a search entry and an empty-list tip,
 * wires the clicks, and then asks for the first page through getList. Tapping a book opens
 * RecordBookActivity in mode 1 with the book's id, title and cover. If the book is not mapped, a
 * toast is shown instead.
 */
package com.ixtanex.kangarooread.device.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.search.adapter.SearchBookAdapter
import com.ixtanex.kangarooread.search.entity.SearchBook
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 先选书再录制
 */
class ChooseBookActivity : BaseAutoSetDataListV2Activity() {
    /**
     * Starts with an empty keyword and an empty list. This same instance is handed to the base
     * class through setAdapter.
     */
    private val adapter by lazy {
        SearchBookAdapter(
            "",
            ArrayList()
        )
    }

    /**
     * The header is inflated against the RecyclerView's parent so its layout params resolve, but
     * it is not attached (false) because the adapter adds it as a header. The first access must
     * therefore come after the content view exists, which is why it is first used after
     * super.onCreate.
     */
    private val headerView by lazy {
        layoutInflater.inflate(
            R.layout.header_choose_books,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun getActionBarTitle(): String {
        return "选择绘本"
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
        return true
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        return LinearItemWithBorderV2Decoration(
            0,
            0,
            ConvertUtils.dp2px(20f)
        )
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

    /**
     * Increments pageNum before fetching, so the request asks for the next page of 20.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum++
        getDatas()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        // The header is added before the first fetch, so the tip view already exists when onHandle
        // toggles it.
        adapter.addHeaderView(headerView);
        setOnClick()
        getDatas()
    }

    private fun setOnClick() {
        headerView.findViewById<View>(R.id.tv_search)
            .setOnClickListener(this)
        adapter.setOnItemClickListener { adapter, _, position ->
            val book = adapter.data[position] as SearchBook
            // An unmapped book cannot be recorded, so the listener returns before launching
            // anything.
            if (!book.mapped) {
                AppUtil.showShort("谷兜兜还未学习该绘本，无法录制哦！")
                return@setOnItemClickListener
            }
            // The id is passed as a String extra, not as a number.
            startActivity(
                Intent(this@ChooseBookActivity, RecordBookActivity::class.java)
                    .putExtra("MODE", 1)
                    .putExtra("id", book.id.toString())
                    .putExtra("name", book.saleTitle)
                    .putExtra("cover", book.coverPicture)
            )
        }
    }

    private fun getDatas() {
        // Request parameters are the current pageNum and a fixed page size of 20.
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = 20
        getList(true, 0, params, null, Urls.MY_READ_BOOK_LIST, object : OnHandleJson<List<SearchBook>, SearchBook?> {
            override fun onHandle(pData: List<SearchBook>?): List<SearchBook>? {
                // The tip shows only for an empty first page. pageNum 1 with a null or empty list
                // gives VISIBLE, while pageNum 2 with an empty list gives GONE. The data is
                // returned unchanged.
                headerView.findViewById<View>(R.id.tv_tip).visibility =
                    if (pageNum==1&&pData.isNullOrEmpty()) View.VISIBLE else View.GONE
                return pData
            }
        })
    }

    /**
     * The base class handles the click first. After that, only the header's search entry,
     * registered in setOnClick, is handled here.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            if (it.id == R.id.tv_search) {
                IntentHelper.showSearchBookActivity(applicationContext)
            }
        }
    }

}
