/*
 * Runs a paged book search by title and shows the results in a list with a count header, per-book
 * tag chips and a wishlist toggle. The first query comes from the launching intent's "content"
 * extra; later queries come from the header's edit box when the search button is pressed. Each
 * query resets `pageNum` to 1, and load-more then asks for the next page of the last submitted
 * `searchText`. Wishlist changes made here or posted over EventBus update the `hasLiked` flag on
 * the shown `SearchBook` and redraw only that row.
 */
package com.ixtanex.kangarooread.search.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.search.entity.BookListByTitleBean
import com.ixtanex.kangarooread.search.entity.SearchBook
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchListActivity : BaseListActivity(), View.OnClickListener {


    /**
     * Falls back to an empty string when the extra is absent, so the first request then searches
     * an empty title.
     */
    private val content: String by lazy { intent.getStringExtra("content") ?: "" }
    private val type: Int by lazy { intent.getIntExtra("TYPE", 0) }
    /**
     * The last query actually sent, kept apart from the edit box so load-more keeps paging the
     * same query even after the user edits the text.
     */
    private var searchText: String = ""

    /**
     * Row adapter whose data list is the one replaced, appended to and patched by the request and
     * wishlist callbacks below.
     */
    val bookListAdapter: CommonAdapter<SearchBook> by lazy {

        object : CommonAdapter<SearchBook>(R.layout.item_search_book, mutableListOf()) {


            override fun convert(helper: BaseViewHolder, item: SearchBook?) {
                if (item != null) {
                    // Each row gets its own horizontal inner list showing at most the first three
                    // tag names of the book.
                    helper.getView<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(mContext).apply { orientation = LinearLayoutManager.HORIZONTAL }
                    helper.getView<RecyclerView>(R.id.recyclerview).adapter = object : CommonAdapter<String>(R.layout.item_book_topic_tag, item.tagNameList.take(3)) {
                        override fun convert(helper: BaseViewHolder, item: String?) {
                            if (item != null) {
                                helper.setText(R.id._tv, item)
                            }
                        }
                    }

                    // The selected state and the label below both follow `hasLiked`, so flipping
                    // the flag and calling notifyItemChanged is enough to redraw the toggle.
                    helper.getView<View>(R.id.tv_like).isSelected = item.hasLiked



                    helper.getView<Book>(R.id.book_iv).setBookImage(item.coverPicture)
                    helper.setText(R.id.book_title_tv, item.saleTitle)
                            .setText(R.id.author_tv, item.author)
                            .setText(R.id.tv_like, if (item.hasLiked) "已加入心愿单" else "加入心愿单")
                            .addOnClickListener(R.id.tv_like)
                }
            }
        }
    }

    /**
     * Inflated against the list's parent without attaching, so layout params resolve but the
     * adapter decides when the view is shown.
     */
    private val footerView: View by lazy { layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }


    private val headerView: View by lazy { layoutInflater.inflate(R.layout.header_search_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    /**
     * For example, count 42 and tag "abc" fill the header with the Chinese sentence built from 42
     * and "abc".
     */
    private fun setHeaderView(count: Int, tag: String) {
        headerView.findViewById<TextView>(R.id.tv_count).text = "共有${count}条关于“${tag}”的内容"
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)

    override fun setAdapter(): RecyclerView.Adapter<*> = bookListAdapter
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    /**
     * Moves to the next page before the request; onFail moves it back if that page fails.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum += 1
        getBookListByTitle(searchText)
    }

    val emptyView: View by lazy { layoutInflater.inflate(R.layout.empty_search_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no item animator, the single-row notifyItemChanged calls redraw the row without a
        // change animation.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null

        setEnableRefresh(false)

        setBackgroundColor(Color.WHITE)
        setHeader(R.layout.header_search)
        setOnClick()
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.status_bar_view))
        // The header is added before the first request, so `headerLayoutCount` is 1 whenever row
        // positions are offset below.
        bookListAdapter.addHeaderView(headerView)

        findViewById<RelativeLayout>(R.id.header).findViewById<EditText>(R.id.et).text = Editable.Factory.getInstance().newEditable(content)
        findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.cancel_iv).visibility = View.VISIBLE
        addTextWatcher()
        searchText = content
        // Adapter positions here are data indexes, so `adapter.data[position]` addresses the
        // tapped book directly.
        bookListAdapter.setOnItemClickListener { adapter, view, position -> IntentHelper.showBookDetailActivity(applicationContext, (adapter.data[position] as SearchBook).id) }
        bookListAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_like) {
                val book = adapter.data[position] as SearchBook
                if (book.hasLiked) {
                    removePreferBookShelf(position)
                } else {
                    addPreferBookShelf(position)
                }
            }
        }
        // The first request for the intent's text runs as the activity opens.
        getBookListByTitle(searchText)
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.back_iv).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.search_tv).setOnClickListener(this)

    }

    private fun setFooterView(hasMore: Boolean) {

        if (hasMore) {
            // More pages remain, so any "no more" footer from an earlier state is removed.
            bookListAdapter.removeAllFooterView()
        } else {
            // The count check keeps repeated last pages from stacking several copies of the same
            // footer.
            if (bookListAdapter.footerLayoutCount == 0) {
                bookListAdapter.addFooterView(footerView)
                footerView.findViewById<TextView>(R.id.tv_no_data).text = "暂无更多"
            }
        }
    }


    private fun addTextWatcher() {
        findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Hides the clear icon whenever the box is empty and shows it otherwise.
                findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.cancel_iv).visibility = if (s == null || s.isEmpty() || s.length <= 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        })
        findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.cancel_iv).setOnClickListener {
            // Clearing the box fires afterTextChanged, which then hides this same icon.
            findViewById<RelativeLayout>(R.id.header).findViewById<EditText>(R.id.et).text = Editable.Factory.getInstance().newEditable("")
        }
    }

    private fun getBookListByTitle(title: String) {
        // The blocking progress dialog is shown only for a first page; load-more relies on the
        // refresh layout's own indicator.
        if (pageNum == 1) {
            showProgressDialog()
        }
        var map = ArrayMap<String, Any>()
        map.put("saleTitle", title)
        map.put("content", "createTime")
        map.put("pageNum", pageNum)
        // Page size is fixed at 20 items per request.
        map.put("size", 20)
        RequestHelper.doBaseRequest(this,
                1, map, null, Urls. USER_BOOK_LIST_TITLE_DETAIL, object : RequestHelper.OnDataBack<BookListByTitleBean> {
            override fun onData(data: BookListByTitleBean?, hasMorePage: Boolean?, dataCount: String?) {
                if (pageNum == 1) {
                    dismissProgressDialog()
                }
                finishLoadmore()
                if (data != null) {

                    // A first page replaces the whole list and scrolls to the top; later pages
                    // only append.
                    if (pageNum == 1) {

                        smoothScrollToTop()

                        if (data.bookInfoList.isNotEmpty()) {
                            // The count header is only rewritten when results exist, so an empty
                            // result keeps the previous text behind the empty view.
                            setHeaderView(dataCount!!.toInt(),title)
                            bookListAdapter.setNewData(data.bookInfoList)
                        } else {
                            bookListAdapter.setNewData(data.bookInfoList)
                            bookListAdapter.setEmptyView(emptyView)

                        }
                    } else {
                        bookListAdapter.addData(data.bookInfoList)
                    }
                } else {
                    // With no data on a first page the list is cleared and the empty view shown;
                    // with no data on a later page the list is left as it was.
                    if (pageNum == 1) {
                        bookListAdapter.setNewData(mutableListOf())
                        bookListAdapter.setEmptyView(emptyView)
                    }

                }
                // A null flag counts as no more pages, which stops load-more and adds the "no
                // more" footer.
                setHasMorePages(hasMorePage ?: false)
                setFooterView(hasMorePage ?: false)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (pageNum == 1) {
                    dismissProgressDialog()
                }
                finishLoadmore()
                // Rolls back the page advanced by onLoadmore so the next load-more asks for it
                // again, e.g. page 3 fails, pageNum returns to 2, the next attempt requests 3.
                if (pageNum > 1) {
                    pageNum -= 1
                }
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 添加为心愿单图书
     */
    private fun addPreferBookShelf(index: Int) {
        // `index` is a data index from the child-click listener.
        val book: SearchBook = bookListAdapter.data[index]

        var map = ArrayMap<String, Any>()
        map.put("bookId", book.id)

        RequestHelper.doBaseRequest(this,
                 0, map, null, Urls.ADD_PREFER_BOKSHELF, object : RequestHelper.OnDataBack<Boolean> {
            // The flag is set on any successful callback whatever the Boolean payload holds.
            override fun onData(data: Boolean?, hasMorePage: Boolean?, dataCount: String?) {
                book.hasLiked = true
                // The header shifts every row down, so data index 0 is adapter position 1.
                bookListAdapter.notifyItemChanged(index + bookListAdapter.headerLayoutCount)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })

    }

    /**
     * 从心愿单移除图书
     */
    private fun removePreferBookShelf(index: Int) {
        val book: SearchBook = bookListAdapter.data[index]

        var map = ArrayMap<String, Any>()
        map.put("bookId", book.id)
        RequestHelper.doBaseRequest(this,
                0, map, null, Urls.REMOVE_PREFER_BOKSHELF, object : RequestHelper.OnDataBack<Boolean> {
            // Mirrors addPreferBookShelf, clearing the flag instead and redrawing the same
            // header-offset position.
            override fun onData(data: Boolean?, hasMorePage: Boolean?, dataCount: String?) {


                book.hasLiked = false
                bookListAdapter.notifyItemChanged(index + bookListAdapter.headerLayoutCount)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.back_iv -> finish()
            R.id.search_tv -> {
                // An empty box only shows a prompt and sends no request.
                if (findViewById<EditText>(R.id.et).text.toString().isEmpty()) {
                    AppUtil.showShort("请输入关键词")
                } else {
                    searchText = findViewById<EditText>(R.id.et).text.toString()
                    // Resetting to page 1 makes the callback replace the list, scroll up and show
                    // the progress dialog.
                    pageNum = 1
                    getBookListByTitle(searchText)

                    // 搜索内容添加至搜索记录
                    EventBus.getDefault().post(EventBusNotice.SearchRecord("", searchText))
                }
            }
        }
    }

    /**
     * Returning true turns on the EventBus registration that delivers onSearchRecord.
     */
    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Runs on the main thread because it changes adapter data and notifies the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onSearchRecord(params: EventBusNotice.SyncBookLikes) {

        // Holds the last matching row; if no book matches it stays 0 and the first book row is
        // redrawn unchanged.
        var index = 0

        // Every book with the given id is updated, but only the last match is redrawn.
        bookListAdapter.data.forEachIndexed{ _index,element ->
            if (element.id == params.getBookId()) {
                element.hasLiked = params.getHasLiked()
                index = _index
            }
        }
        bookListAdapter.notifyItemChanged(index + bookListAdapter.headerLayoutCount)


    }

    /**
     * Immersive layout with no action bar; the custom header supplies back and search controls,
     * and its status-bar spacer was given the status bar height in onCreate.
     */
    override fun isImmerse(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = 0

    override fun getActionBarTitle(): String = ""

    override fun showActionBar(): Boolean = false

    override fun showBackBtn(): Boolean = false
    /**
     * Empty because pull-to-refresh was disabled in onCreate.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

}
