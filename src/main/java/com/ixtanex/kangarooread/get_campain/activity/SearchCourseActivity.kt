/*
 * Runs a course search screen: a keyword typed in the box, or a tapped saved record or hot tag,
 * goes to searchName, which posts it to Urls.SEARCH_NAME and fills SearchCourseAdapter with the
 * returned CampaignBean list. Refresh and load-more are switched off, so the list only changes
 * when a new search runs. Saved records are one comma-joined string under SEARCH_COURSE_RECORDS. A
 * typed search posts an EventBus SearchRecord, and onSearchRecord appends the keyword and redraws
 * the record tags. searchText holds the last searched keyword, and the adapter reads it through
 * containsText to color title characters.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.KeyEvent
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.get_campain.entity.HotSearchBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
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

class SearchCourseActivity : BaseListActivity() {

    /**
     * Set only when a search is started from the box or a tag; while it is empty, containsText
     * highlights nothing.
     */
    private var searchText = ""

    private val adapter by lazy {
        SearchCourseAdapter(this, arrayListOf())
    }

    /**
     * Inflated against the RecyclerView's parent only to get matching layout params (attachToRoot
     * is false); the adapter attaches it when a search returns no rows.
     */
    private val emptyView: View by lazy {
        layoutInflater.inflate(
            R.layout.empty_search_book,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false
        )
    }

    /**
     * Called by SearchCourseAdapter once per title character; true when that character appears
     * anywhere in searchText, so with searchText "cat" any "t" in a title matches.
     */
    fun containsText(str: String): Boolean {
        return if (searchText.isEmpty()) {
            false
        } else {
            searchText.contains(str)
        }
    }

    /**
     * Like emptyView, inflated once and not attached here; searchName adds it to the adapter on
     * the first reply and later searches only rewrite its text.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.header_list_search_course,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false
        )
    }

    private fun setHeaderView(count: Int, tag: String) {
        headerView.findViewById<TextView>(R.id.tv_header_count).text =
            "共有${count}条关于“$tag”的内容"
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun getActionBarTitle(): String {
        return ""
    }


    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setHeader(R.layout.header_search_course)
        setCoverLayout(R.layout.cover_search_course)

        // Pushes the action bar and hot-search area down by the status bar height so they sit
        // below it.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.rl_action_bar))
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.rl_hot_search))
        // With refresh and load-more disabled, the empty onRefresh and onLoadmore overrides are
        // never needed for paging.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        addTextWatcher()
        initSearchRecords()
        setOnClick()
        getHotSearch()

        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { quickAdapter, _, position ->

            (quickAdapter.data[position] as CampaignBean).run {
                // courseType 1 opens showGetDetailActivity, any other value opens
                // show2680GetDetailActivity; both get the course id and 2.
                if (courseType == 1)
                    IntentHelper.showGetDetailActivity(applicationContext, id, 2)
                else
                    IntentHelper.show2680GetDetailActivity(applicationContext, id, 2)
            }
        })
    }

    private fun setOnClick() {
        findViewById<AppCompatImageView>(R.id.iv_actionbar_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search_btn).setOnClickListener(this)
    }

    /**
     * 添加搜索输入监听事件
     */
    private fun addTextWatcher() {

        findViewById<EditText>(R.id.et).apply {
            // 搜索输入监听
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Shows the cancel view only while the box has text; clearing through the
                    // cancel view fires this again and hides it.
                    this@SearchCourseActivity.findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.viewCancel)
                        .visibility = if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })

        }

        // 取消按钮
        findViewById<RelativeLayout>(R.id.header).findViewById<View>(R.id.viewCancel)
            .setOnClickListener {
                // Empties the box only; searchText and the current results are left as they were.
                findViewById<RelativeLayout>(R.id.header)
                    .findViewById<EditText>(R.id.et)
                    .text = Editable.Factory.getInstance().newEditable("")
            }

        // 清空搜索记录
        findViewById<TextView>(R.id.tv_clear_records).setOnClickListener {
            // Stores an empty string, so initSearchRecords then hides the whole records section.
            SpUtils.putString(applicationContext, "SEARCH_COURSE_RECORDS", "")
            initSearchRecords()
        }

        // The listener returns true for every action, so all editor actions count as handled, not
        // only search.
        findViewById<EditText>(R.id.et).setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Logs.loge("debug", "IME_ACTION_SEARCH")
                searchBtnClick()
            }
            true
        }

    }

    /**
     * Records are stored oldest first, so reversing and taking 10 shows the newest ten first:
     * "a,b,c" is shown as c, b, a. When storage is empty the section is hidden and any earlier tag
     * adapter is left in place.
     */
    private fun initSearchRecords() {
        val str = SpUtils.getString(applicationContext, "SEARCH_COURSE_RECORDS", "")
        findViewById<LinearLayout>(R.id.ll_search_records).visibility =
            if (str.isEmpty()) View.GONE else View.VISIBLE
        if (str.isNotEmpty()) {
            findViewById<TagFlowLayout>(R.id.fl_record).apply {
                val list = str.split(",").reversed().take(10)
                adapter = object : TagAdapter<String>(list) {
                    override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                        val layoutInflater = LayoutInflater.from(this@SearchCourseActivity)
                        val tv =
                            layoutInflater.inflate(
                                R.layout.item_search_book_tag,
                                findViewById(R.id.fl_record),
                                false
                            ) as TextView
                        if (t != null) {
                            tv.text = t
                            tv.setTextColor(Color.parseColor("#666666"))
                            tv.setBackgroundResource(R.drawable.bg_f4f4f4_14dp)
                        }
                        return tv
                    }
                }
            }

            // Re-reads storage and reverses the full list; its first ten entries are the shown
            // tags, so position picks the tapped record. No SearchRecord is posted, so the record
            // keeps its place.
            findViewById<TagFlowLayout>(R.id.fl_record).setOnTagClickListener { view, position, parent ->
                val s =
                    SpUtils.getString(applicationContext, "SEARCH_COURSE_RECORDS", "")
                val tags = s.split(",").reversed()
                searchText = tags[position]
                findViewById<EditText>(R.id.et).text =
                    Editable.Factory.getInstance().newEditable(searchText)
                searchName(tags[position])
                true
            }

        }
    }

    private fun initHotSearch(list: List<HotSearchBean>) {

        findViewById<TagFlowLayout>(R.id.fl_hot_course).apply {
            // Builds one tag per hot item, showing its name.
            adapter = object : TagAdapter<HotSearchBean>(list) {
                override fun getView(parent: FlowLayout?, position: Int, t: HotSearchBean?): View {
                    val layoutInflater = LayoutInflater.from(this@SearchCourseActivity)
                    val tv =
                        layoutInflater.inflate(
                            R.layout.item_search_book_tag,
                            findViewById(R.id.fl_hot_course),
                            false
                        ) as TextView
                    if (t != null) {
                        tv.text = t.name
                        tv.setTextColor(Color.parseColor("#666666"))
                        tv.setBackgroundResource(R.drawable.bg_f4f4f4_14dp)
                    }
                    return tv
                }
            }
        }

        // The tag shows name, but description is what goes into the box, searchText and the
        // request.
        findViewById<TagFlowLayout>(R.id.fl_hot_course).setOnTagClickListener { view, position, parent ->
            searchText = list[position].description
            findViewById<EditText>(R.id.et).text =
                Editable.Factory.getInstance().newEditable(searchText)
            searchName(list[position].description)
            true
        }
    }

    /**
     * 搜索点击
     */
    private fun searchBtnClick() {
        // The keyboard is hidden first, even when the box is blank and only a toast appears.
        KeyboardUtils.hideSoftInput(this)
        if (findViewById<EditText>(R.id.et).text.toString().trim().isEmpty()) {
            AppUtil.showShort("请输入关键词")
        } else {
            searchText = findViewById<EditText>(R.id.et).text.toString().trim()
            // pageNum is reset to 1, although searchName sends only the name.
            pageNum = 1
            searchName(searchText)
            // onSearchRecord below handles this event and saves the keyword, so only searches
            // started here are added to the records.
            EventBus.getDefault().post(EventBusNotice.SearchRecord("", searchText))
        }
    }

    override fun onClick(v: View?) {
        // The base handler runs first, then the two ids of this screen are dispatched.
        super.onClick(v)
        when (v?.id) {
            R.id.tv_search_btn -> searchBtnClick()
            R.id.iv_actionbar_back -> finish()
        }
    }

    /**
     * Shows a progress dialog that both callbacks dismiss, and sends only the keyword under
     * "name".
     */
    private fun searchName(content: String) {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["name"] = content
        RequestHelper.doBaseRequest(
            this,
            0,
            map,
            null,
            Urls.SEARCH_NAME,
            object : RequestHelper.OnDataBack<List<CampaignBean>> {
                override fun onData(pData: List<CampaignBean>?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Null or empty data clears the old rows and shows emptyView in their place.
                    if (pData.isNullOrEmpty()) {
                        adapter.setNewData(arrayListOf())
                        adapter.setEmptyView(emptyView)
                    } else {
                        adapter.setNewData(pData)
                    }
                    // The header count is parsed from dataCount rather than the list size, and the
                    // header shows the content passed in.
                    setHeaderView(dataCount!!.toInt(), content)
                    // From the first reply on, the cover layout stays hidden, since nothing here
                    // shows it again; the header row is added only once because of the
                    // headerLayoutCount check.
                    findViewById<RelativeLayout>(R.id.coverLayout).visibility = View.GONE
                    // 添加 Header
                    if (adapter.headerLayoutCount == 0) adapter.addHeaderView(headerView)
                }

                // On failure the previous results stay; a message is shown only when a status is
                // given.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                }
            })
    }

    private fun getHotSearch() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.GET_HOT_SEARCH_TAG,
            object : RequestHelper.OnDataBack<List<HotSearchBean>> {
                override fun onData(pData: List<HotSearchBean>?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // A null or empty reply leaves the hot-tag layout without an adapter.
                    if (!pData.isNullOrEmpty())
                        initHotSearch(pData)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) AppUtil.showShort(resultStatus.message)

                }

            })
    }

    /**
     * Runs on the main thread because it redraws views. Blank content is ignored. New content is
     * added to the end: "a,b" plus "c" gives "a,b,c", while an existing "a" is neither added again
     * nor moved forward.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearchRecord(params: EventBusNotice.SearchRecord) {
        if (params.content.isNotEmpty()) {
            val s = SpUtils.getString(applicationContext, "SEARCH_COURSE_RECORDS", "")
            val split = s.split(",")
            if (!split.contains(params.content)) {
                SpUtils.putString(
                    applicationContext,
                    "SEARCH_COURSE_RECORDS",
                    if (s.isEmpty()) {
                        params.content
                    } else {
                        s + "," + params.content
                    }
                )
                initSearchRecords()
            }
        }
    }
}
