/*
 * Provides a keyword search screen over a paged member list. Typed text is trimmed, stored in
 * searchText and sent with pageNum, size, role and campaignId to Urls.STUDENT_INFO_LIST through
 * the base class's getList, which fills the adapter. A search starts from the search button or the
 * keyboard's search action. Pull-to-refresh resets pageNum to 1 and load-more increments it, and
 * both reuse the last stored searchText. pageNum and size are inherited from the base activity, so
 * every caller of search sets pageNum first.
 */
package com.ixtanex.kangarooread.assistant_manager.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.adapter.AssistantMemberAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.circle.entity.StudentInfo
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.scwang.smartrefresh.layout.api.RefreshLayout
import android.util.ArrayMap

class SearchAssistantMemberActivity : BaseAutoSetDataListV2Activity() {


    /**
     * Last accepted query. It stays empty until a valid search runs, so a refresh before that
     * sends an empty keyWord.
     */
    private var searchText = ""

    /**
     * Read lazily from the "id" and "ROLE" intent extras, defaulting to 0 when absent; campId is
     * also handed to the adapter on first use.
     */
    private val campId by lazy { intent.getIntExtra("id",0) }
    private val role by lazy { intent.getIntExtra("ROLE",0) }
    private val adapter by lazy { AssistantMemberAdapter(campId) }

    /**
     * Inflated against the RecyclerView's parent without attaching, so it gets that parent's
     * layout params but is not added to it here.
     */
    override fun setFooterView(): View? {
        return layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }


    override fun setEmptyView(): View? {
        return layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }
    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        search(searchText)
    }

    /**
     * Moves to the next page with the same keyword, e.g. pageNum 2 becomes 3 and the third page is
     * requested.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum += 1
        search(searchText)
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return false

    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setHeader(R.layout.header_search)
        // Pushes the search bar down by the status bar height, since isImmerse requests immersive
        // mode.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<RelativeLayout>(R.id.rl_search_bar))

        findViewById<EditText>(R.id.et).hint = "请输入昵称、姓名、手机号"

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search_btn).setOnClickListener(this)
        emptyView?.findViewById<TextView>(R.id.empty_textview)?.text = "无相关数据"
        findViewById<EditText>(R.id.et).isFocusable = true;
        findViewById<EditText>(R.id.et).requestFocus()
        // Focus and keyboard are set up so the user can type at once.
        KeyboardUtils.showSoftInput()
        setActionSearchBtn()



    }

    private fun setActionSearchBtn(){
        findViewById<EditText>(R.id.et).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Logs.loge("debug","IME_ACTION_SEARCH")
                searchBtnClick()
            }
            // Returns true for every editor action, so non-search actions are consumed too.
            return@setOnEditorActionListener true
        }
    }

    private fun searchBtnClick() {
        KeyboardUtils.hideSoftInput(this)
        val text = findViewById<EditText>(R.id.et).text.toString()
        // Whitespace-only input only shows a toast, leaving searchText and pageNum unchanged.
        if (text.trim().isEmpty()) {
            AppUtil.showShort("请输入搜索关键词")
        } else {
            searchText = findViewById<EditText>(R.id.et).text.toString().trim()
            // A new keyword always restarts from the first page.
            pageNum = 1
            search(searchText)
        }
    }

    private fun search(searchText: String) {

        val map = ArrayMap<String, Any>()

        map["pageNum"] = pageNum
        map["size"] = size

        map["role"] = role
        map["campaignId"] = campId
        map["keyWord"] = searchText
        // onHandle passes the parsed list through unchanged.
        getList(true, 0, map, null, Urls.STUDENT_INFO_LIST, object : OnHandleJson<List<StudentInfo>, StudentInfo> {
            override fun onHandle(pData: List<StudentInfo>?): List<StudentInfo>? {
                return pData
            }

        })
    }

    override fun onClick(v: View?) {
        // The base class handles the click first, then the back and search ids are handled here.
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_search_btn -> {
                searchBtnClick()
            }
        }
    }

}
