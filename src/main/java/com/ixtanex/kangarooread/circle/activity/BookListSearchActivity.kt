/*
 * Lets the user search for books and add them to, or remove them from, the book list whose id
 * arrives in the intent. The header's search button and the keyboard search action both reset
 * paging to page 1 and call getData, which sends bookListId, the keyword and the page to the base
 * class's getList. Tapping a result calls addBook or deleteBook depending on its inBookList flag.
 * Those requests update only that row in the adapter. Leaving the screen posts a refresh event on
 * EventBus.
 */
package com.ixtanex.kangarooread.circle.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.search.entity.SearchBook
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus

class BookListSearchActivity : BaseAutoSetDataListV2Activity() {
    /**
     * Pull-to-refresh is switched off in onCreate, so nothing happens here.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // pageNum goes up before the request, so getData sends the next page. The keyword is read
        // again from the field, so if the user has edited the text, later pages follow the new
        // text.
        pageNum++
        getData(headerView.findViewById<EditText>(R.id.et_keyword).text.toString())
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "添加绘本到书单"
    }

    /**
     * Falls back to 0 when the intent has no "id" extra, and that 0 is then sent with every
     * request.
     */
    private val bookListId by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Starts with an empty list. The same instance is given to the RecyclerView through setAdapter
     * and is changed in place by the add and delete callbacks.
     */
    private val adapter by lazy {
        val list = ArrayList<SearchBook>()
        BookListSearchAdapter(list)
    }

    /**
     * Inflated against the RecyclerView's parent so it gets matching layout params, but it is not
     * attached (attachToRoot is false). It is first touched in onCreate after super.onCreate, once
     * the RecyclerView can be found.
     */
    private val headerView by lazy {
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.header_book_list_add, parent, false)
    }

    override fun setFooterView(): View? {
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        return layoutInflater.inflate(R.layout.no_data_view, parent, false)
    }

    override fun setEmptyView(): View? {
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        return layoutInflater.inflate(R.layout.empty_search_book, parent, false)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        // Three columns, which matches the span count given to the item decoration below.
        return GridLayoutManager(applicationContext, 3)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return GridItemDecoration(ConvertUtils.dp2px(16f), 3, true)
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Load-more and refresh both start off.
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setBackgroundColor(Color.WHITE)
        setEmptyText(R.id.tv_text, "暂无相关绘本")
        setHeader(headerView)
        setActionSearchBtn()
        // An empty keyword is ignored. A new search sets pageNum back to 1, so getList is told
        // this is the first page.
        headerView.findViewById<View>(R.id.tv_search).setOnClickListener {
            val content = headerView.findViewById<EditText>(R.id.et_keyword).text.toString()
            if(content.isNotEmpty()){
                pageNum = 1
                getData(content)
            }
        }
        // The row's inBookList flag picks the request. The tapped position is kept so the matching
        // callback can update that same row.
        adapter.setOnItemClickListener { adapter, view, position ->
            val book = adapter.data[position] as SearchBook
            if(book.inBookList){
                deleteBook(book.id, position)
            }else{
                addBook(book.id, position)
            }

        }
        // The back button goes through onBackPressed so the refresh event is still posted.
        mActionBar.findViewById<LinearLayout>(R.id.action_bar_back_container).setOnClickListener { onBackPressed() }
    }

    private fun setActionSearchBtn(){
        headerView.findViewById<EditText>(R.id.et_keyword).setOnEditorActionListener { v, actionId, event ->
            when(actionId){
                EditorInfo.IME_ACTION_SEARCH -> {
                    val content = headerView.findViewById<EditText>(R.id.et_keyword).text.toString()
                    if(content.isNotEmpty()){
                        pageNum = 1
                        getData(content)
                    }
                }
            }
            // Returns true for every editor action, including ones other than search, so the field
            // handles them all here.
            true
        }
    }

    @SuppressLint("CheckResult")
    fun getData(content:String) {
        // Closes the soft keyboard before each request, whether it is a new search or the next
        // page.
        KeyboardUtils.hideSoftInput(this)
        val params = ArrayMap<String, Any>()
        params["bookListId"] = bookListId
        params["keyword"] = content
        params["content"] = "createTime"
        params["pageNum"] = pageNum
        // Asks for 30 books per page.
        params["size"] = 30
        // The first argument is true only when pageNum is 1. onHandle returns the parsed list
        // unchanged.
        getList(pageNum == 1, 1, params, null, Urls.SEARCH_BOOK_LIST_BOOK, object : BaseAutoSetDataListV2Activity.OnHandleJson<List<SearchBook>, SearchBook> {
            override fun onHandle(pData: List<SearchBook>?): List<SearchBook>? {
                return pData
            }
        })
    }

    fun addBook(bookId:Int, position: Int){
        val params = ArrayMap<String, Any>()
        params["bookId"] = bookId
        params["bookListId"] = bookListId
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.BOOK_LIST_ADD_BOOK, object : RequestHelper.OnDataBack<Boolean>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                // A non-null result sets the flag locally and redraws only that cell, so the list
                // is not fetched again.
                if(pData != null){
                    adapter.data[position].inBookList = true
                    adapter.notifyItemChanged(position)
                    AppUtil.showShort("已添加到书单")
                }
            }

            // The server's message is shown only when a status object came back. Otherwise the
            // failure is silent.
            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    fun deleteBook(bookId:Int, position: Int){
        val params = ArrayMap<String, Any>()
        params["bookId"] = bookId
        params["bookListId"] = bookListId
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.BOOK_LIST_DELETE_BOOK, object : RequestHelper.OnDataBack<Boolean>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                if(pData != null){
                    adapter.data[position].inBookList = false
                    adapter.notifyItemChanged(position)
                    AppUtil.showShort("该绘本已取消加入")
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Posts RefreshBookListSuccess with an empty string on every exit, even if nothing was
        // added or removed.
        EventBus.getDefault().post(EventBusNotice.RefreshBookListSuccess(""))
    }
}
