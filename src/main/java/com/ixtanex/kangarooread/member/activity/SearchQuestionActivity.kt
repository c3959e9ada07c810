/*
 * Searches help questions and lists the results. The user types a keyword or taps a saved one, the
 * activity posts it to the question search endpoint, and the results appear with a header giving
 * the match count, or an empty view when nothing matches. Past keywords are stored in shared
 * preferences under SEARCH_QUESTION_RECORDS as one comma-joined string, oldest first, and shown as
 * tags newest first. searchText is shared state: it is set before each search and read back by
 * QuestionAdapter through containsText to colour matching characters. searchBtnClick searches and
 * then records the keyword, while a tag click only searches.
 */
package com.ixtanex.kangarooread.member.activity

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

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.member.entity.QuestionBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

// 搜索常见问题
class SearchQuestionActivity : SimpleActivity() {
    /**
     * Last keyword searched; it is trimmed when taken from the input box and stays empty until a
     * search runs.
     */
    private var searchText = ""
    /**
     * Starts with an empty list; searchName swaps in each result list with setNewData.
     */
    private val adapter: QuestionAdapter by lazy { QuestionAdapter(this@SearchQuestionActivity, arrayListOf()) }
    /**
     * Inflated against the list's parent with attachToRoot false, so it gets that parent's layout
     * params without being added to it. It is attached only when a search returns no rows.
     */
    private val emptyView by lazy {
        layoutInflater.inflate(
            R.layout.empty_search_book,
            findViewById<RecyclerView>(R.id.rv).parent as ViewGroup, false
        )
    }
    /**
     * Added once as a list header by searchName, which rewrites its text on each result.
     */
    private val headerView by lazy {
        layoutInflater.inflate(
            R.layout.header_list_search_course,
            findViewById<RecyclerView>(R.id.rv).parent as ViewGroup, false
        )
    }
    /**
     * Only ever set to 1 in this class, so every request asks for the first page.
     */
    private var pageNum = 1


    /**
     * Example: count 3 and tag "会员" give 共有3条关于“会员”的内容.
     */
    private fun setHeaderView(count: Int, tag: String) {
        headerView.apply {
            findViewById<TextView>(R.id.tv_search_result).text = "共有${count}条关于“$tag”的内容"
        }
    }

    private fun setEmptyView() {
        emptyView.apply {
            findViewById<TextView>(R.id.tv_empty).text = "暂无数据"
        }
    }

    /**
     * Per-character test used by QuestionAdapter. It is true when the character occurs anywhere in
     * the last keyword, so nothing is highlighted before the first search.
     */
    fun containsText(str: String): Boolean {
        return if (searchText.isEmpty()) {
            false
        } else {
            searchText.contains(str)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pushes the search bar down by the status bar height so it sits below the status bar.
        AppUtil.setViewMarginTop(findViewById<RelativeLayout>(R.id.rl_search_bar), BarUtils.getStatusBarHeight())
        initSearchRecords()
        initRv()
        addTextWatcher()
        // Forces emptyView to inflate and sets its placeholder text before any result arrives.
        setEmptyView()
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(this@SearchQuestionActivity.applicationContext)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // Opens the detail screen for the tapped question using its id.
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as QuestionBean
            IntentHelper.showHelpDetailActivity(this@SearchQuestionActivity.applicationContext, item.id)
        }
    }

    /**
     * Builds the history tags from preferences. It runs again after the history is cleared, and
     * the empty string then hides the whole block. It also wires the search and back buttons.
     */
    private fun initSearchRecords() {
        val records =
            SpUtils.getString(this@SearchQuestionActivity.applicationContext, "SEARCH_QUESTION_RECORDS", "")
        findViewById<LinearLayout>(R.id.ll_search_records).visibility =
            if (records.isEmpty()) View.GONE else View.VISIBLE
        if (records.isNotEmpty()) {
            // Records are stored oldest first, so reversing shows the newest first, and only the
            // first ten in that order become tags. Example: stored "a,b,c" shows c, b, a.
            val recordList = records.split(",").reversed()
            findViewById<TagFlowLayout>(R.id.fl_record).adapter = object :
                TagAdapter<String>(recordList.take(10)) {
                override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                    val view = LayoutInflater.from(this@SearchQuestionActivity).inflate(
                        R.layout.item_search_book_tag,
                        findViewById<TagFlowLayout>(R.id.fl_record),
                        false
                    ) as TextView
                    t?.let {
                        view.apply {
                            text = it
                            setTextColor(Color.parseColor("#666666"))
                            setBackgroundResource(R.drawable.bg_f4f4f4_14dp)
                        }
                    }
                    return view
                }
            }

            // Re-reads and reverses the stored string so that position maps to the same order the
            // tags were built from. The keyword is put in the box and searched, but it is not
            // recorded again and pageNum is left as it is.
            findViewById<TagFlowLayout>(R.id.fl_record).setOnTagClickListener { view, position, parent ->
                val recordList1 = SpUtils.getString(
                    this@SearchQuestionActivity.applicationContext,
                    "SEARCH_QUESTION_RECORDS",
                    ""
                )
                    .split(",").reversed()
                searchText = recordList1[position]
                findViewById<EditText>(R.id.et).text =
                    Editable.Factory.getInstance().newEditable(searchText)
                searchName(recordList1[position])
                true
            }
        }
        findViewById<TextView>(R.id.tv_search_btn).setOnClickListener { searchBtnClick() }
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    private fun addTextWatcher() {
        // Shows the clear-text icon only while the box holds text.
        findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<AppCompatImageView>(R.id.iv_delete_text).visibility =
                    if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<AppCompatImageView>(R.id.iv_delete_text).setOnClickListener {
            findViewById<EditText>(R.id.et).text =
                Editable.Factory.getInstance().newEditable("")
        }
        // Wipes the saved history and rebuilds the tag block, which then hides.
        findViewById<TextView>(R.id.tv_clear_records).setOnClickListener {
            SpUtils.putString(
                this@SearchQuestionActivity.applicationContext,
                "SEARCH_QUESTION_RECORDS",
                ""
            )
            initSearchRecords()
        }

        // The soft keyboard's search key runs the same path as the button; returning true consumes
        // every editor action, search or not.
        findViewById<EditText>(R.id.et).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchBtnClick()
            }
            true
        }
    }

    /**
     * Appends the current keyword to the saved history unless it is already there, so a repeated
     * keyword never moves to the front. Example: stored "a,b" and keyword "c" give "a,b,c", while
     * keyword "a" leaves it unchanged. The first entry is written without a leading comma.
     */
    private fun record() {
        if (searchText.trim().isNotEmpty()) {
            val records =
                SpUtils.getString(this@SearchQuestionActivity.applicationContext, "SEARCH_QUESTION_RECORDS", "")
            val recordList = records.split(",")
            if (!recordList.contains(searchText.trim())) {
                val text = if (records.isEmpty()) searchText.trim() else "$records,${searchText.trim()}"
                SpUtils.putString(
                    this@SearchQuestionActivity.applicationContext,
                    "SEARCH_QUESTION_RECORDS",
                    text
                )
            }
        }
    }

    /**
     * Blank input only shows a toast. Otherwise the trimmed keyword becomes searchText, the page
     * resets, the search is sent and the keyword is saved to history.
     */
    private fun searchBtnClick() {
        KeyboardUtils.hideSoftInput(this)
        val tvName = findViewById<EditText>(R.id.et).text.toString()
        if (tvName.trim().isEmpty()) {
            AppUtil.showShort("请输入关键词")
        } else {
            searchText = findViewById<EditText>(R.id.et).text.toString().trim()
            pageNum = 1
            searchName(searchText)
            record()
        }
    }

    /**
     * Hides the history, shows the list, and sends searchStr, pageNum and a size of 100 to the
     * question search endpoint while a progress dialog is shown.
     */
    private fun searchName(content: String) {
        if (content.trim().isEmpty()) {
            AppUtil.showShort("请输入关键字")
        } else {
            findViewById<LinearLayout>(R.id.ll_search_records).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE

            showProgressDialog()

            val map = ArrayMap<String, Any>()
            map["searchStr"] = content
            map["pageNum"] = pageNum
            map["size"] = 100
            RequestHelper.doBaseRequest(
                this@SearchQuestionActivity,
                0,
                map,
                null,
                Urls.SEARCH_QUESTION,
                object : RequestHelper.OnDataBack<List<QuestionBean>> {
                    // Both callbacks close the dialog. A null or empty result clears the list and
                    // attaches emptyView. The header count is parsed from dataCount, and the
                    // header is added only when none is present, so repeated searches reuse one
                    // header.
                    override fun onData(pData: List<QuestionBean>?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData.isNullOrEmpty()) {
                            adapter.setNewData(arrayListOf())
                            adapter.setEmptyView(emptyView)
                        } else {
                            adapter.setNewData(pData)
                        }
                        setHeaderView(dataCount!!.toInt(), content)
                        if (adapter.headerLayoutCount == 0) {
                            adapter.addHeaderView(headerView)
                        }
                    }

                    // Shows the server message when a status comes back; the list keeps its
                    // previous contents.
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_question
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }
}
