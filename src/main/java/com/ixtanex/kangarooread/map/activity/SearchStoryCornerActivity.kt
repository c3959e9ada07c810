/*
 * Lets the user pick a story corner from a list and sends the choice back over EventBus before
 * closing. On creation it loads a default list of nearby organizations. An empty search box reuses
 * that default request, and any other text searches by name. Both requests page through the
 * inherited pageNum and size. Both callbacks share one adapter, footer and empty view: page 1
 * replaces the rows, later pages append them.
 */
package com.ixtanex.kangarooread.map.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.map.entity.StoryCornerBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout

import org.greenrobot.eventbus.EventBus

class SearchStoryCornerActivity : BaseListActivity() {

    /**
     * The first read of this lazy property binds the skeleton to the recycler view and shows it,
     * so simply naming it displays the placeholder. Later reads return the same screen so it can
     * be hidden.
     */
    private val skeletonScreen by lazy {
        Skeleton.bind(findViewById<RecyclerView>(R.id.recyclerView))
                .adapter(adapter)
                .load(R.layout.item_skeleton_news)
                .show()
    }

    private val adapter by lazy {
        val list = mutableListOf<StoryCornerBean>()
        // Each row joins province, city, county and address with no separator, so province "A" and
        // city "B" start the line as "AB".
        object : CommonAdapter<StoryCornerBean>(R.layout.item_story_corner_address, list) {
            override fun convert(helper: BaseViewHolder, item: StoryCornerBean?) {
                if (item != null) {
                    helper.setText(R.id.tv_corner_name, item.title)
                            .setText(R.id.tv_corner_address, "${item.province}${item.city}${item.county}${item.address}")
                            .setText(R.id.tv_distance, item.distance)
                }
            }
        }
    }

    /**
     * Inflated against the recycler's parent with attachToRoot false, so it gets that parent's
     * layout params without being attached. It is only added as a footer once the server reports
     * no more pages.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(R.layout.empty_layout_20dp, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Its text is set once in setEmptyView. It is attached to the adapter only when a first page
     * comes back empty or the data is null.
     */
    private val emptyView: View by lazy {
        layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "选择故事角"
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearTopItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * pageNum is raised before the request, and both onFail callbacks lower it again, so a failed
     * page is asked for again next time. The endpoint is chosen by the same empty-text test the
     * search actions use.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum++
        if (findViewById<AutoCompleteTextView>(R.id.et_search).text.toString() == "") {
            getDefaultStoryCornerList(false)
        } else {
            getStoryCornerList()
        }
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Refresh and load-more are both switched off here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableRefresh(false)
        setEnableLoadmore(false)

        setHeader(R.layout.header_search_story_corner)

        setEditText()

        setAdapterClick()

        setEmptyView()

        // Only this first load passes true, so the skeleton shows just for the initial request.
        getDefaultStoryCornerList(true)
    }

    private fun setEmptyView() {
        emptyView.findViewById<TextView>(R.id.empty_text).text = "暂无数据"
    }

    private fun setAdapterClick() {
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as StoryCornerBean
            EventBus.getDefault().post(EventBusNotice.ChooseStoryCorner("", bean))
            finish()
        }
    }

    private fun setEditText() {
        // The listener returns true for every editor action, so actions other than search are
        // consumed too.
        findViewById<AutoCompleteTextView>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(this)
                // Resetting to page 1 makes the callback replace the list instead of appending to
                // it.
                pageNum = 1
                if (findViewById<AutoCompleteTextView>(R.id.et_search).text.toString() == "") {
                    getDefaultStoryCornerList(false)
                } else {
                    getStoryCornerList()
                }
            }
            true
        }
        // The button runs the same steps as the keyboard search action.
        findViewById<TextView>(R.id.tv_search_btn).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            pageNum = 1
            if (findViewById<AutoCompleteTextView>(R.id.et_search).text.toString() == "") {
                getDefaultStoryCornerList(false)
            } else {
                getStoryCornerList()
            }
        }
    }

    /**
     * Reading skeletonScreen here is enough to show it. The callbacks hide it only when the same
     * flag was passed.
     */
    private fun getDefaultStoryCornerList(showSkeletonScreen: Boolean) {
        if (showSkeletonScreen) {
            skeletonScreen
        }
        val map: MutableMap<String, Any> = ArrayMap()
        map["pageNum"] = pageNum
        map["size"] = size
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.SEARCH_NEAR_ORGANIZATION,
                object : RequestHelper.OnDataBack<List<StoryCornerBean>> {
                    // Loading is finished on the refresh layout before the data is handled,
                    // whatever the result.
                    override fun onData(pData: List<StoryCornerBean>?, hasMore: Boolean?, dataCount: String?) {
                        if (showSkeletonScreen) {
                            skeletonScreen.hide()
                        }
                        finishLoadmore()
                        finishRefresh()
                        if (pData != null) {
                            if (pageNum == 1) {
                                //刷新逻辑
                                adapter.setNewData(pData)
                                //设置空页面
                                if (pData.isEmpty()) {
                                    adapter.emptyView = emptyView
                                }
                            } else {
                                //加载更多逻辑
                                adapter.addData(pData)
                            }
                            //判断是否还有更多逻辑
                            hasMorePages = hasMore ?: false
                            if (hasMore != null && hasMore) {
                                adapter.removeAllFooterView()
                            } else {
                                if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                                    adapter.addFooterView(footerView)
                                }
                            }
                        } else {
                            // A null payload clears the list whatever the page, so a null on page
                            // 3 also drops pages 1 and 2.
                            adapter.setNewData(mutableListOf())
                            //设置空页面
                            adapter.emptyView = emptyView
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (showSkeletonScreen) {
                            skeletonScreen.hide()
                        }
                        finishLoadmore()
                        finishRefresh()
                        // Rolls back the increment from onLoadmore. Page 1 stays at 1.
                        if (pageNum > 1) pageNum--
                        if (resultStatus != null) {
                            // A toast appears only when a status object is returned.
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    private fun getStoryCornerList() {
        val map: MutableMap<String, Any> = ArrayMap()
        map["pageNum"] = pageNum
        map["size"] = size
        // The text is not trimmed, so input of only spaces is not "" and goes to the name search.
        map["name"] = findViewById<AutoCompleteTextView>(R.id.et_search).text.toString()
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.ORGANIZATION_SEARCH_NAME,
                object : RequestHelper.OnDataBack<List<StoryCornerBean>> {
                    // Handles the result like the default list does, except there is no skeleton
                    // to hide.
                    override fun onData(pData: List<StoryCornerBean>?, hasMore: Boolean?, dataCount: String?) {
                        finishLoadmore()
                        finishRefresh()
                        if (pData != null) {
                            if (pageNum == 1) {
                                //刷新逻辑
                                adapter.setNewData(pData)
                                //设置空页面
                                if (pData.isEmpty()) {
                                    adapter.emptyView = emptyView
                                }
                            } else {
                                //加载更多逻辑
                                adapter.addData(pData)
                            }
                            //判断是否还有更多逻辑
                            hasMorePages = hasMore ?: false
                            if (hasMore != null && hasMore) {
                                adapter.removeAllFooterView()
                            } else {
                                if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                                    adapter.addFooterView(footerView)
                                }
                            }
                        } else {
                            adapter.setNewData(mutableListOf())
                            //设置空页面
                            adapter.emptyView = emptyView
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        finishLoadmore()
                        finishRefresh()
                        // Same rollback as the default request, so the next load-more asks for the
                        // failed page again.
                        if (pageNum > 1) pageNum--
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }
}
