/*
 * Lets the user search courses inside one sub-class by keyword and pick a result. A search starts
 * from the keyboard's search action or the search button, both handled by searchBtnClick. It
 * stores the trimmed text in searchText and on the adapter, resets pageNum to 1 and calls search,
 * which builds the request. Pull-to-refresh and load-more reuse the stored searchText, so paging
 * queries the last submitted keyword, not what is currently typed. Tapping a result posts an
 * EventBus notice with the course id and closes the screen.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.util.ArrayMap
import android.view.KeyEvent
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
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.get_campain.adapter.NewCourseAdapter
import com.ixtanex.kangarooread.get_campain.entity.CourseBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus

class SearchSubClassItemActivity : BaseAutoSetDataListV2Activity() {

    /**
     * Last submitted keyword. It stays empty until a non-blank search is made, so a refresh before
     * that sends an empty keyword.
     */
    private var searchText = ""

    /**
     * Read once, on first use, from the "id" intent extra; it is 0 when the extra is absent.
     */
    private val subClassId by lazy {
        intent.getIntExtra("id", 0)
    }

    private val adapter by lazy {
        NewCourseAdapter()
    }

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun getActionBarTitle(): String = ""

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun setFooterView(): View = layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

    override fun setEmptyView(): View = layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)

    /**
     * Refresh restarts at page 1 with the stored keyword.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        search(searchText)
    }

    override fun showActionBar(): Boolean = false

    override fun showBackBtn(): Boolean = false

    /**
     * Load-more advances the page before querying, for example from page 2 to 3, again with the
     * stored keyword.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum++
        search(searchText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setHeader(R.layout.header_search)
        // Moves the search bar down by the status bar height, because the screen is immersive and
        // has no action bar.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<RelativeLayout>(R.id.rl_search_bar))

        findViewById<EditText>(R.id.et).hint = Editable.Factory.getInstance().newEditable("请输入您想所搜的关键词")
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search_btn).setOnClickListener(this)
        emptyView?.tv("无相关数据")
        findViewById<EditText>(R.id.et).isFocusable = true
        findViewById<EditText>(R.id.et).requestFocus()
        KeyboardUtils.showSoftInput()

        setActionSearchBtn()

        // The listener's adapter parameter shadows the field of the same name, and the cast
        // expects every item to be a CourseBean.
        adapter.setOnItemClickListener { adapter, view, position ->
            val model = adapter.data[position] as CourseBean
            EventBus.getDefault().post(EventBusNotice.ScrollToSearchItem("", model.id))
            finish()
        }
    }

    private fun setActionSearchBtn() {
        findViewById<EditText>(R.id.et).setOnEditorActionListener { view: TextView, i: Int, keyEvent: KeyEvent? ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                searchBtnClick()
            }
            // Returning true consumes every editor action, not only the search action.
            true
        }
    }

    private fun searchBtnClick() {
        KeyboardUtils.hideSoftInput(this)
        // Blank or whitespace-only input only shows a toast and leaves the previous keyword and
        // results unchanged.
        if (findViewById<EditText>(R.id.et).text.toString().trim().isEmpty()) {
            AppUtil.showShort("请输入搜索关键词")
        } else {
            searchText = findViewById<EditText>(R.id.et).text.toString().trim()
            adapter.searchText = searchText
            pageNum= 1
            search(searchText)
        }
    }

    private fun search(searchText: String) {
        val params = ArrayMap<String, Any>()
        params["subClassId"] = subClassId
        params["pageNum"] = pageNum
        params["pageSize"] = size
        params["keyword"] = searchText
        // Before the list is shown, the handler sets isSearchMode on each returned course. A null
        // or empty result instead rewrites the empty view's text to include the keyword. Either
        // way the list, or null, is returned unchanged.
        getMultiList(true, 0, params, null, Urls.FILE_LIST_SUB_COURSE, object : BaseAutoSetDataListFragment.OnHandleJson<List<CourseBean>, CourseBean> {
            override fun onHandle(bean: List<CourseBean>?): List<CourseBean>? {
                bean?.let {
                    if (it.isNullOrEmpty()) {
                        emptyView?.tv("无“$searchText”的相关内容")
                    } else {
                        it.forEach {
                            it.isSearchMode = true
                        }
                    }
                } ?: let {
                    emptyView?.tv("无“$searchText”的相关内容")
                }
                return bean
            }
        })
    }

    /**
     * Sets the text of the child view with id tv when one exists and does nothing otherwise.
     */
    private fun View.tv(text: String) {
        findViewById<TextView>(R.id.tv)?.text = text
    }

    override fun onClick(v: View?) {
        // Base handling runs first. The back icon then closes the screen, and the search button
        // takes the same path as the keyboard search action.
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_search_btn -> { // 搜索
                searchBtnClick()
            }
        }
    }

}
