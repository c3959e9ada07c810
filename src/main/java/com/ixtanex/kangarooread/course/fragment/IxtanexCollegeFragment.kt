/*
 * Lists the campaigns of one tag as pages of course cards, loaded through the base fragment's
 * getList. The tag id is passed in through newInstance, read back in onCreateView and sent with
 * every request. initView makes the first request and routes item taps. An event bus handler then
 * marks a campaign as learned in place, without reloading the list.
 */
package com.ixtanex.kangarooread.course.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IxtanexCollegeFragment : BaseAutoSetDataListFragment() {
    private var tabId: Int = 0
    /**
     * Created on first use, so setAdapter and the event handler share one instance.
     */
    private val adapter: IxtanexCollegeAdapter by lazy {
        IxtanexCollegeAdapter(this, mutableListOf())
    }

    override fun registerEventbus(): Boolean = true

    companion object {
        /**
         * Stores the id under the key "id", which is the key onCreateView reads back.
         */
        fun newInstance(tabId: Int): IxtanexCollegeFragment {
            val bundle = Bundle()
            bundle.putInt("id", tabId)
            val fragment = IxtanexCollegeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * If there are no arguments, tabId stays 0 and 0 is sent as tagId.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.apply {
            tabId = getInt("id")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Inflates the view against the RecyclerView's parent without attaching it. The !! throws if
     * the view is not created yet or lacks R.id.recyclerView; setEmptyView below behaves the same
     * way.
     */
    override fun setFooterView(): View =
            LayoutInflater.from(activity).inflate(R.layout.no_data_view, view?.findViewById<RecyclerView>(R.id
            .recyclerView)!!.parent as ViewGroup, false)

    override fun setEmptyView(): View =
            LayoutInflater.from(activity).inflate(R.layout.empty_search_book, view?.findViewById<RecyclerView>(R.id
            .recyclerView)!!.parent as ViewGroup, false)

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration =
            LinearItemWithBorderDecoration(ConvertUtils.dp2px(25f), ConvertUtils.dp2px(13f), 0)

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    /**
     * initView switches refresh and load-more off, so these handlers run only if those gestures
     * are enabled again. Refresh restarts at page 1, and load-more moves to the next page.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        doRequest(false)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum++
        doRequest(false)
    }

    override fun initView() {
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setFooterText(R.id.tv_no_data, "- 正在努力丰富 -")
        setEmptyText(R.id.tv_tips, "即将上线，敬请期待")
        doRequest(true)
        // A courseType of 1 opens showGetDetailActivity; any other value opens the other detail
        // screen.
        adapter.setOnItemClickListener { baseAdapter, _, position ->
            val item = baseAdapter.data[position] as CampaignBean
            if (item.courseType == 1) {
                IntentHelper.showGetDetailActivity(context, item.id, 2)
            } else {
                IntentHelper.show2680GetDetailActivity(context, item.id, 2)
            }
        }
    }

    override fun initData() {

    }

    /**
     * Sends pageNum and size as they currently stand, so callers set pageNum first. The handler
     * returns the parsed list unchanged.
     */
    private fun doRequest(showSkeletonScreen: Boolean) {
        val params: MutableMap<String, Any> = ArrayMap()
        params["type"] = 4
        params["pageNum"] = pageNum
        params["pageSize"] = size
        params["tagId"] = tabId
        getList(showSkeletonScreen, 0, params, null, Urls.GET_CAMP_LIST_BY_TYPE, object : OnHandleJson<MutableList<CampaignBean>, CampaignBean> {
            override fun onHandle(pData: MutableList<CampaignBean>?): MutableList<CampaignBean>? = pData
        })
    }

    /**
     * Runs on the main thread and ignores an originalCampId of 0. Otherwise only the first
     * campaign with that id is flagged hasLearn and only its row is rebound. If no campaign
     * matches, nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshIxtanexListStatus(params: EventBusNotice.RefreshIxtanexListStatus) {
        params.let {
            if (it.originalCampId != 0) {
                adapter.data.withIndex()
                        .firstOrNull { entity -> entity.value.id == it.originalCampId }
                        ?.let { indexedValue ->
                            indexedValue.value.hasLearn = true
                            adapter.notifyItemChanged(indexedValue.index)
                        }
            }
        }
    }
}
