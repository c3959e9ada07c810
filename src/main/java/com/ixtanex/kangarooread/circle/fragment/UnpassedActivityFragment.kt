/*
 * Shows a paged list of one circle's topics, requested with type 2, and renders each with its
 * cover image, name and a review-status label. The circle id is read from the "id" argument in
 * onCreateView before delegating to the base class, and initView then loads page one and wires up
 * the empty-view button and item clicks. refreshList, onRefresh and onLoadmore each build the same
 * query map for Urls.MY_CIRCLE_TOPIC_LIST and pass it to the base getList. They differ only in the
 * page number and the first boolean argument, and the JSON handler returns the parsed list
 * unchanged.
 */
package com.ixtanex.kangarooread.circle.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.circle.entity.CircleTopicBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class UnpassedActivityFragment :BaseAutoSetDataListFragment(){

    var circleId:Int = 0

    override fun setEmptyView(): View {
        val inflater = LayoutInflater.from(activity)
        // The empty layout takes its layout params from the RecyclerView's parent but is not
        // attached (false). requireView() throws if this runs before the fragment's view exists.
        return inflater.inflate(R.layout.empty_passed_activity_list, requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setFooterView(): View? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
       return LinearLayoutManager(context)
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        // This is the first access that can create the lazy adapter declared below, so the base
        // class and initView share that single instance.
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        // Resetting to 1 makes pull-to-refresh request the list from its first page again.
        pageNum = 1
        var map = ArrayMap<String,Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        map["circleId"] = circleId
        map["type"] = 2
        getList(false,0,map,null, Urls.MY_CIRCLE_TOPIC_LIST,object : BaseAutoSetDataListFragment.OnHandleJson<List<CircleTopicBean>,CircleTopicBean>{
            override fun onHandle(pData: List<CircleTopicBean>?): List<CircleTopicBean>? {
                return pData
            }
        })
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // The counter is advanced before the map is built, so after one loaded page the next
        // request sends pageNum 2.
        pageNum++
        var map = ArrayMap<String,Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        map["circleId"] = circleId
        map["type"] = 2
        getList(false,0,map,null, Urls.MY_CIRCLE_TOPIC_LIST,object : BaseAutoSetDataListFragment.OnHandleJson<List<CircleTopicBean>,CircleTopicBean>{
            override fun onHandle(pData: List<CircleTopicBean>?): List<CircleTopicBean>? {
                return pData
            }
        })
    }

    override fun initData() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.apply {
            // circleId stays 0 when there are no arguments or no "id" key, because getInt defaults
            // to 0.
            circleId = getInt("id")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView() {
        // This runs after onCreateView has set circleId, so the first request carries the right
        // circle.
        refreshList()
        // emptyView may be null, in which case no create-button listener is set.
        emptyView?.let {
            val btnCreate = it.findViewById<View>(R.id.ll_create_activity)
            btnCreate.setOnClickListener {
                IntentHelper.showChooseActivityTypeActivity(context, circleId)
            }
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            (adapter.data[position] as CircleTopicBean).apply {
                // An item of type 3 opens the circle-activity editor, and any other type opens the
                // online-activity editor, each with the item's circleTopicId.
                if (type == 3) {
                    IntentHelper.showCreateCircleActivityActivity(context, circleId, circleTopicId)
                } else {
                    IntentHelper.showCreateOnlineActivityActivity(context, circleId, circleTopicId)
                } //活动类型
            }
        }
    }

    fun refreshList() {
        pageNum = 1
        var map = ArrayMap<String,Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        map["circleId"] = circleId
        map["type"] = 2
        // Apart from passing true as the first argument, this builds the same request as
        // onRefresh.
        getList(true,0,map,null, Urls.MY_CIRCLE_TOPIC_LIST,object : BaseAutoSetDataListFragment.OnHandleJson<List<CircleTopicBean>,CircleTopicBean>{
            override fun onHandle(pData: List<CircleTopicBean>?): List<CircleTopicBean>? {
                return pData
            }
        })
    }

    private val adapter by lazy{
        object : CommonAdapter<CircleTopicBean>(R.layout.item_unpassed_activity, arrayListOf()){
            override fun convert(helper: BaseViewHolder, item: CircleTopicBean?) {
                item?.apply {
                    helper.getView<SimpleDraweeView>(R.id.iv_activity_icon).setImageURI(coverPic)
                    helper.setText(R.id.tv_name, name)
                        .setText(R.id.tv_status, if (status == 0) "审核中" else if (status == 5) "已驳回" else "")
                        .setTextColor(R.id.tv_status, Color.parseColor(if (status == 0) "#FFBD34" else "#FF5454")) //0-活动审核中、5-活动已驳回
                }
            }
        }
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
