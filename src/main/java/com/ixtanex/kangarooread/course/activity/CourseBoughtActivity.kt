/*
 * Shows the courses the user has bought, loaded in one request with no paging and no
 * pull-to-refresh. onCreate turns off refresh and load-more, sets the empty-view message, starts
 * the request and wires item clicks. onRestart runs the same request again, so the list reloads
 * when the screen comes back. The adapter, skeleton, footer and empty views are lazy and shared
 * between these calls, and the skeleton is bound and shown only the first time getMyGetOrder
 * touches it.
 */
package com.ixtanex.kangarooread.course.activity

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.get_campain.entity.GetOrderBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class CourseBoughtActivity : BaseListActivity(){

    /**
     * Starts with an empty list; setNewData in the request callback replaces its contents.
     */
    private val adapter by lazy { CourseBoughtAdapter(ArrayList()) }
    /**
     * show() runs inside the initializer, so the skeleton appears only on first access; hide() in
     * both callbacks takes it down.
     */
    private val skeletonScreen by lazy {
        Skeleton.bind(findViewById<RecyclerView>(R.id.recyclerView))
                .adapter(adapter)
                .load(R.layout.item_skeleton_news)
                .show()
    }
    private val footerView by lazy {
        // Both views are inflated against the list's parent so they get its layout params, but
        // they are not attached; the adapter attaches them as footer or empty view.
        layoutInflater.inflate(R.layout.empty_layout, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }
    private val emptyView by lazy {
        layoutInflater.inflate(R.layout.empty_search_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "已购"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setBackgroundColor(Color.WHITE)
        // Sets the message once on the shared empty view, before any request can attach it.
        emptyView.findViewById<TextView>(R.id.textView2).text = "你还没有购买过任何课程"
        getMyGetOrder()
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as GetOrderBean
            // courseType 1 opens one detail screen and every other value opens the other; both get
            // the order id and 1 as the third argument.
            if (bean.courseType == 1) {
                IntentHelper.showGetDetailActivity(
                    applicationContext,
                    bean.id, 1
                )
            } else {
                IntentHelper.show2680GetDetailActivity(
                    applicationContext,
                    bean.id, 1
                )
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // The skeleton is not shown again on this reload because its lazy value already exists.
        getMyGetOrder()
    }

    private fun getMyGetOrder() {
        // Touching the lazy value binds and shows the skeleton
        skeletonScreen
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_MY_GET_ORDER, object : RequestHelper.OnDataBack<List<GetOrderBean>> {
            override fun onData(pData: List<GetOrderBean>?, hasMore: Boolean?, dataCount: String?) {
                skeletonScreen.hide()
                finishRefresh()
                finishLoadmore()
                // Non-null data replaces the list, and an empty result also shows the empty view;
                // a null result only shows the empty view.
                pData?.let {
                    adapter.setNewData(it)
                    if (it.isEmpty()) {
                        adapter.setEmptyView(emptyView)
                    }
                }?: run {
                    adapter.setEmptyView(emptyView)
                }
                // The count check keeps repeated loads from onRestart from adding the footer a
                // second time; the footer is added even when the list is empty.
                if (adapter.footerLayoutCount == 0) {
                    adapter.addFooterView(this@CourseBoughtActivity.footerView)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                skeletonScreen.hide()
                finishRefresh()
                finishLoadmore()
                // Only a non-null status produces a message; the current list is left as it was.
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }
}
