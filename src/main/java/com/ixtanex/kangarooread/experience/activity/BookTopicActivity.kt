/*
 * Shows one themed book list: a header with the list title, the books, and a footer with a buy
 * button. The list id and an optional age come from the intent. The age decides which endpoint and
 * which request form getBookList uses. Refresh and load-more are turned off, so the list loads
 * only once, in onCreate.
 */
package com.ixtanex.kangarooread.experience.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.experience.adapter.TopicBookV2Adapter
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.experience.entity.AssignedBookVoBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.footer_book_topic.view.*
import kotlinx.android.synthetic.main.header_book_topic.view.*

class BookTopicActivity : BaseListActivity() {

    // The book list id from the intent's "id" extra. It is 0 when the extra is absent.
    private val id by lazy {
        intent.getIntExtra("id", 0)
    }

    // An age of 0, or no "AGE" extra, selects the plain list-detail request instead of the
    // age-filtered one.
    private val age by lazy {
        intent.getIntExtra("AGE", 0)
    }

    // Inflated against the RecyclerView's parent for layout params without being attached. It is
    // first used in onCreate after super.onCreate, when the RecyclerView can be found.
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.header_book_topic,findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false)
    }
    private val footerView by lazy {
        layoutInflater.inflate(R.layout.footer_book_topic,findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false)
    }

    private val adapter: TopicBookV2Adapter by lazy {
        TopicBookV2Adapter(this, ArrayList())
    }

    override fun getActionBarTitle(): String {
        return "主题书单"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemDecoration(ConvertUtils.dp2px(20F))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        adapter.addHeaderView(headerView)
        // The footer is added only when the adapter has none yet, so it is never added twice.
        if (adapter.footerLayoutCount == 0) {
            adapter.addFooterView(footerView)
        }
        // Each item is treated as an AssignedBookBean, and its id opens the book detail page.
        adapter.setOnItemClickListener { adapter, view, position ->
            IntentHelper.showBookDetailActivity(applicationContext,(adapter.data[position] as AssignedBookBean).id)
        }
        getBookList()
    }

    private fun setHeaderView(pData: AssignedBookVoBean) {
        headerView.custom_title.text = pData.title
    }

    private fun setFooterView() {
        // Logged-in users go to the buy-card page. Everyone else is sent to login first.
        footerView.tv_buy.setOnClickListener {
            if(BaseApplication.getInstance().isLogin) {
                IntentHelper.showBuyCardActivity(applicationContext)
            } else {
                IntentHelper.showLoginActivity(applicationContext)
            }
        }
    }

    private fun getBookList() {
        val dataMap: MutableMap<String, Any?> = ArrayMap()
        // The map is always built but is sent only when age is nonzero, and then always as page 1
        // of size 4.
        dataMap["babyAge"] = age
        dataMap["bookListId"] = id
        dataMap["pageNum"] = 1
        dataMap["pageSize"] = 4
        // For example, with age 0 and id 12 the request uses mode 0, no map, path argument "12"
        // and BOOK_LIST_DETAIL. With age 3 it uses mode 1, the map {babyAge 3, bookListId 12,
        // pageNum 1, pageSize 4} and BOOK_LIST_TAG_DETAIL.
        RequestHelper.doBaseRequest(this,
            if(age == 0) 0 else 1,
            if(age == 0) null else dataMap,
            if (age == 0) arrayOf(id.toString()) else null,
            if(age == 0) Urls.BOOK_LIST_DETAIL else Urls.BOOK_LIST_TAG_DETAIL,
            object :RequestHelper.OnDataBack<AssignedBookVoBean?> {
                override fun onData(
                    pData: AssignedBookVoBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // A null result leaves the header title unset and the list empty.
                    if (pData == null) {
                        return
                    }
                    setHeaderView(pData)
                    setFooterView()
                    // Replaces the adapter's items with the returned books in one step.
                    adapter.setNewData(pData.assignedBookList)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }

            })
    }

    // Refresh is disabled in onCreate, so this handler has nothing to do.
    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    // Load-more is disabled too, so only the first page of results is ever shown.
    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

}
