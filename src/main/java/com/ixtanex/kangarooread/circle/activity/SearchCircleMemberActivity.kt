/*
 * Searches the members of one circle and lists them so one can be picked as a manager. The circle
 * id comes from the launching intent. The header's keyboard search action or search button stores
 * the query in searchText, resets to page 1 and calls getCircleUsers. Its callback replaces or
 * appends adapter rows and switches between the header's no-data text and the footer. Binding
 * reads searchText again so that matching characters are highlighted, tapping a row opens the
 * title editor for that user, and an EventBus notice closes the screen.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchCircleMemberActivity : BaseListActivity() {

    /**
     * Last submitted query. It is empty until the first search and is sent as the name filter on
     * every request, including refresh and load-more.
     */
    private var searchText = ""
    /**
     * Read once on first use. It is 0 when the launcher passed no "id" extra.
     */
    private val circleId by lazy { intent.getIntExtra("id", 0) }

    private val adapter by lazy {
        object : CommonAdapter<UserBean>(R.layout.item_search_member, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: UserBean?) {
                item?.apply {
                    // Collects only the non-empty role labels, manager first, so a member with
                    // neither role gets an empty list and a hidden identity view.
                    val identityList = arrayListOf<String>().apply {
                        if (managerDes.isNotEmpty()) {
                            this.add(managerDes)
                        }
                        if (writerDes.isNotEmpty()) {
                            this.add(writerDes)
                        }
                    }
                    var identityStr = ""
                    // Puts " · " between labels and gives the first label no prefix, so a manager
                    // label then a writer label renders as "manager · writer".
                    identityList.forEach {
                        identityStr += if (it == identityList[0]) it else " · $it"
                    }
                    helper.getView<SimpleDraweeView>(R.id.iv_avatar).setImageURI(avatar)
                    helper.setGone(R.id.tv_identity, identityList.isNotEmpty())
                            .setText(R.id.tv_identity, identityStr)//角色
                    // Builds the name one character at a time. A character that occurs anywhere in
                    // searchText is red and the rest are dark grey, so with the query "ab" every a
                    // or b in the nickname is highlighted regardless of order.
                    SpanUtils.with(helper.getView(R.id.tv_username)).apply {
                        nickname.forEach {
                            if (containsText(it.toString())) {
                                this.append(it.toString()).setForegroundColor(Color.parseColor("#F7534F"))
                            } else this.append(it.toString()).setForegroundColor(Color.parseColor("#333333"))
                        }
                    }.create()
                }
            }
        }
    }

    /**
     * Inflated against the list's parent only for layout params, not attached. It holds the search
     * box, search button and no-data text, and becomes the adapter header in onCreate.
     */
    private val headerView by lazy { layoutInflater.inflate(R.layout.header_search_manager, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }
    /**
     * Shown under the list when the server reports no further pages.
     */
    private val footerView by lazy { layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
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

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        // Passing false makes the callbacks end the refresh layout's animations instead of closing
        // a dialog.
        getCircleUsers(false)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Advanced before the request. onFail steps it back so a failed page is retried rather
        // than skipped.
        pageNum++
        getCircleUsers(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pull-to-refresh and load-more start disabled, so the first load comes from the
        // getCircleUsers call below.
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        setBackgroundColor(Color.WHITE)
        // Must run before setSearchBar and setOnClick, which look up views inside this header.
        adapter.addHeaderView(headerView)
        setSearchBar()
        setOnClick()
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as UserBean
            IntentHelper.showEditCircleManagerTitleActivity(applicationContext, circleId, bean.id,false)
        }
        // Initial load runs with the query still empty and shows a progress dialog.
        getCircleUsers(true)
    }

    /**
     * Returns false for an empty query so nothing is highlighted before a search. Otherwise it
     * returns true when text occurs inside the query.
     */
    fun containsText(text: String): Boolean {
        if (searchText.isEmpty()) return false
        return text in searchText
    }

    override fun getActionBarTitle(): String {
        return "添加管理员"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    private fun setOnClick() {
        headerView.findViewById<View>(R.id.tv_search).setOnClickListener(this)
    }

    private fun setSearchBar() {
        headerView.findViewById<EditText>(R.id.et_search).apply {
            // Only the IME search action hides the keyboard and searches. Returning true consumes
            // every editor action, including the others.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(this@SearchCircleMemberActivity)
                    search()
                }
                true
            }
        }
    }

    fun setFooterView() {
        // Prevents stacking a second copy of the footer when several last-page responses arrive.
        if (adapter.footerLayoutCount == 0) {
            adapter.addFooterView(footerView)
        }
    }

    private fun search() {
        // Reads the query from the et_search view and restarts at page 1 so the results replace
        // the list rather than extend it.
        searchText = findViewById<AppCompatEditText>(R.id.et_search).text.toString()
        pageNum = 1
        getCircleUsers(true)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        view?.apply {
            if (id == R.id.tv_search) {
                search()
            }
        }
    }

    private fun getCircleUsers(showDialog: Boolean) {
        if (showDialog) {
            showProgressDialog()
        }
        val params = ArrayMap<String, Any>()
        params["circleId"] = circleId
        params["name"] = searchText
        params["pageNum"] = pageNum
        // Fixed page size of 50 members per request.
        params["pageSize"] = 50
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.SEARCH_CIRCLE_USER, object : RequestHelper.OnDataBack<List<UserBean>> {
            override fun onData(pData: List<UserBean>?, hasMore: Boolean?, dataCount: String?) {
                // Closes whichever indicator this request used: the dialog for initial and search
                // loads, otherwise the refresh layout's animations.
                if (showDialog)
                    dismissProgressDialog()
                else {
                    finishRefresh()
                    finishLoadmore()
                }
                if (pData != null) {
                    // Page 1 replaces the data for a new search or refresh, and later pages
                    // append.
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                    } else {
                        adapter.addData(pData)
                    }
                    setHasMorePages(hasMore ?: false)
                    // A null hasMore counts as no more pages, so the footer is shown.
                    if (hasMore != null && hasMore) {
                        adapter.removeAllFooterView()
                    } else {
                        setFooterView()
                    }
                }
                // Runs even when pData is null. With no rows, the header's no-data text replaces
                // the footer.
                if (adapter.data.isEmpty()) {
                    headerView.findViewById<View>(R.id.tv_no_data).visibility = View.VISIBLE
                    adapter.removeAllFooterView()
                } else {
                    headerView.findViewById<View>(R.id.tv_no_data).visibility = View.GONE
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showDialog)
                    dismissProgressDialog()
                else {
                    finishRefresh()
                    finishLoadmore()
                }
                // Undoes the increment from onLoadmore, so a failed page 3 leaves pageNum at 2.
                // Page 1 is never lowered.
                if (pageNum > 1) pageNum--
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Delivered on the main thread, and only because registerEventbus returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishSearchCircleMemberActivity(params: EventBusNotice.FinishSearchCircleMemberActivity) {
        finish()
    }
}
