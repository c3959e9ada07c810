/*
 * Runs the book search screen: the user types a title or taps a saved record, the title is sent as
 * a paged request, and the returned books fill the list with a count header. searchBtnClick and
 * the record tags both feed searchName, whose callback swaps the adapter data and hides the cover
 * layout. Saved records live in one comma-joined preference string. A successful button search
 * posts a SearchRecord event, and onSearchRecord appends the term and rebuilds the tag panel.
 * searchText is shared state, copied into the adapter on every response.
 */
package com.ixtanex.kangarooread.device.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.search.adapter.SearchBookAdapter
import com.ixtanex.kangarooread.search.entity.BookListByTitleBean
import com.ixtanex.kangarooread.search.entity.SearchBook
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchBookActivity : BaseListActivity() {

    override fun isImmerse(): Boolean {
        return true
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    private var searchText: String = ""
    /**
     * Created on first access with whatever searchText holds then. Later searches update
     * adapter.searchText in the response callback instead of rebuilding the adapter.
     */
    private val adapter: SearchBookAdapter by lazy {
        SearchBookAdapter(searchText, arrayListOf())
    }
    /**
     * The footer, header and empty views are inflated once, against the list's parent for layout
     * params, without being attached. searchName attaches them when a response arrives.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(
            R.layout.no_data_view,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }
    private val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.header_list_search_course,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }
    private val emptyView: View by lazy {
        layoutInflater.inflate(
            R.layout.empty_search_book,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The header and cover layouts are set before the setup calls below, which look up the
        // back button, search field, clear icon and record list by id.
        setBackgroundColor(Color.WHITE)
        setHeader(R.layout.header_search_course)
        setCoverLayout(R.layout.cover_search_course)

        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.rl_action_bar))

        // Refresh and load-more are off, so the empty onRefresh and onLoadmore handlers are never
        // triggered by gestures and only page 1 is ever requested.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        addTextWatcher()
        initSearchRecords()
        setOnClick()
        initHotSearch()

        adapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as SearchBook

            // Books with mapped false only show a toast. Mapped books open RecordBookActivity with
            // MODE 1 and the id passed as a string.
            if (!data.mapped) {
                Toast.makeText(this, "谷兜兜还未学习该绘本，无法录制哦！", Toast.LENGTH_SHORT).show()
                return@setOnItemClickListener
            }

            startActivity(
                Intent(
                    this,
                    RecordBookActivity::class.java
                )
                    .putExtra("MODE", 1)
                    .putExtra("id", data.id.toString())
                    .putExtra("name", data.saleTitle)
                    .putExtra("cover", data.coverPicture)
            )
        }

    }

    private fun initHotSearch() {
        findViewById<RelativeLayout>(R.id.rl_hot_search).visibility = View.INVISIBLE
    }

    private fun setOnClick() {
        // The activity itself is the click listener, and onClick below routes by view id.
        val listener = this
        findViewById<AppCompatImageView>(R.id.iv_actionbar_back).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_search_btn).setOnClickListener(listener)
    }

    private fun addTextWatcher() {
        findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the field has text, so it hides again when the
                // field is emptied.
                findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.iv_clear).visibility =
                    if (s != null && s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.iv_clear).setOnClickListener {
            findViewById<RelativeLayout>(R.id.header).findViewById<EditText>(R.id.et).text =
                Editable.Factory.getInstance().newEditable("")
        }

        findViewById<TextView>(R.id.tv_clear_records).setOnClickListener {
            // Storing an empty string makes initSearchRecords hide the whole records panel.
            SpUtils.putString(applicationContext, "SEARCH_BOOK_RECORDS", "")
            initSearchRecords()
        }

        findViewById<EditText>(R.id.et).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Logs.loge("debug", "IME_ACTION_SEARCH")
                searchBtnClick()
            }
            // Returns true for every editor action, so all actions are consumed, but only the
            // search action starts a search.
            true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initSearchRecords() {
        // Records are appended oldest first, so a stored "a,b,c" shows as tags c, b, a. Only the
        // first 10 after reversing are shown.
        val data = SpUtils.getString(applicationContext, "SEARCH_BOOK_RECORDS", "")

        findViewById<LinearLayout>(R.id.ll_search_records).visibility =
            if (data.isEmpty()) View.GONE else View.VISIBLE

        if (data.isNotEmpty()) {
            // newest records first, at most 10 shown
            findViewById<TagFlowLayout>(R.id.fl_record).setAdapter(object : TagAdapter<String>(
                data.split(",").reversed().take(10)
            ) {
                override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                    val tvTag = LayoutInflater.from(this@SearchBookActivity)
                        .inflate(
                            R.layout.item_search_book_tag,
                            findViewById<TagFlowLayout>(R.id.fl_record),
                            false
                        ) as TextView
                    t?.apply {
                        tvTag.text = t
                        tvTag.setTextColor(Color.parseColor("#666666"))
                        tvTag.setBackgroundResource(R.drawable.bg_f4f4f4_14dp)
                    }
                    return tvTag
                }

            })

            // The string is read again and reversed the same way as for display, so the tapped
            // position points at the same entry: position 0 in "a,b,c" gives "c". Unlike the
            // button, this path does not reset pageNum or post a record event.
            findViewById<TagFlowLayout>(R.id.fl_record).setOnTagClickListener { view, position, parent ->
                val data2 = SpUtils.getString(applicationContext, "SEARCH_BOOK_RECORDS", "")
                val tempList = data2.split(",").reversed()
                searchText = tempList[position]
                findViewById<EditText>(R.id.et).text = Editable.Factory.getInstance().newEditable(searchText)
                searchName(tempList[position])
                true
            }
        }

    }

    private fun searchBtnClick() {
        KeyboardUtils.hideSoftInput(this@SearchBookActivity)
        // The text is trimmed before both the empty check and the search, so input of only spaces
        // counts as empty.
        if (findViewById<EditText>(R.id.et).text.toString().trim().isEmpty()) {
            AppUtil.showShort("请输入关键词")
        } else {
            searchText = findViewById<EditText>(R.id.et).text.toString().trim()
            // A new search starts from page 1, which also makes searchName show the progress
            // dialog.
            pageNum = 1
            searchName(searchText)
            // onSearchRecord receives this event and stores the term in the saved records.
            EventBus.getDefault().post(EventBusNotice.SearchRecord("", searchText))
        }
    }

    override fun onClick(v: View?) {
        // The base handler runs first, then the two ids handled here.
        super.onClick(v)
        when (v?.id) {
            R.id.iv_actionbar_back -> {
                finish()
            }
            R.id.tv_search_btn -> {
                searchBtnClick()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {
    }

    private fun setHeaderView(count: Int, tag: String) {
        // Shows the total count from the response and the searched term. content is passed in,
        // rather than the current field text.
        headerView!!.findViewById<TextView>(R.id.tv_header).text = "共有${count}条关于“${tag}”的内容"
    }

    private fun searchName(content: String) {
        // The progress dialog is shown only for the first page. Both callbacks dismiss it.
        if (this.pageNum == 1) {
            this.showProgressDialog()
        }
        val extraParams = ArrayMap<String, Any>()
        extraParams["saleTitle"] = content
        // This sends the literal value "createTime" under the "content" key, next to the title
        // under saleTitle. The page size is fixed at 20.
        extraParams["content"] = "createTime"
        extraParams["pageNum"] = this.pageNum
        extraParams["size"] = 20

        RequestHelper.doBaseRequest(
            this,
            1,
            extraParams,
            null,
            Urls.USER_BOOK_LIST_TITLE_DETAIL,
            object : RequestHelper.OnDataBack<BookListByTitleBean> {
                override fun onData(
                    pData: BookListByTitleBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    this@SearchBookActivity.dismissProgressDialog()
                    adapter.searchText = searchText
                    // A null or empty list clears the adapter and sets the empty view, so stale
                    // results from an earlier search are not left showing.
                    if (pData != null && pData.bookInfoList.isNotEmpty()) {
                        adapter.setNewData(pData.bookInfoList)
                    } else {
                        adapter.setNewData(arrayListOf())
                        adapter.emptyView = emptyView
                    }
                    // dataCount is parsed as the header number, for example "3" for the query
                    // "cat" gives a header counting 3 items about cat.
                    setHeaderView(dataCount!!.toInt(), content)
                    findViewById<View>(R.id.coverLayout).visibility = View.GONE
                    // headerLayoutCount is 0 only before the first response, so the header and
                    // footer are added once and not stacked on later searches.
                    if(adapter.headerLayoutCount==0){
                        adapter.addHeaderView(headerView)
                        adapter.addFooterView(footerView)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    this@SearchBookActivity.dismissProgressDialog()
                    // Without a status object, the failure only dismisses the dialog and shows no
                    // message.
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
    }

    /**
     * Opts this activity in to event bus registration, which onSearchRecord relies on to receive
     * the event posted by searchBtnClick.
     */
    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Runs on the main thread because it rebuilds views through initSearchRecords.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearchRecord(params: EventBusNotice.SearchRecord) {
        if (params.getContent().isNotEmpty()) {
            val data = SpUtils.getString(applicationContext, "SEARCH_BOOK_RECORDS", "")
            // Duplicates are checked against whole comma-separated entries. With "a,b" stored, "a"
            // is skipped and "c" makes "a,b,c". The first record is stored without a leading
            // comma.
            val isExist = data.split(",").contains(params.getContent())
            if (!isExist) {
                SpUtils.putString(
                    applicationContext,
                    "SEARCH_BOOK_RECORDS",
                    if (data.isEmpty()) params.getContent() else "$data,${params.getContent()}"
                )
                initSearchRecords()
            }
        }

    }

}
