/*
 * Lists every topic of one circle, loaded in a single request, and sends a tap on a topic to one
 * of two detail screens. onCreate turns off paging, starts the request and sets the item click
 * listener. getCircleTopicList fills the adapter only when the result is non-empty. The circle id
 * and name come from the intent extras "id" and "name" and are passed on to the topic detail
 * screen.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.circle.entity.CircleTopicBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class AllTopicActivity : BaseListActivity() {

    private val adapter by lazy { AllTopicAdapter(mutableListOf()) }
    /**
     * Defaults to 0 when the extra is absent.
     */
    private val circleId by lazy { intent.getIntExtra("id", 0) }
    /**
     * getStringExtra can return null, and that value is passed on as is to the detail screen.
     */
    private val circleTitle by lazy { intent.getStringExtra("name") }

    override fun getActionBarTitle(): String {
        return "全部话题"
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

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableRefresh(false)
        // The list is loaded in one request, so refresh and load-more are off and their handlers
        // stay empty.
        setEnableLoadmore(false)
        getCircleTopicList()
        adapter.setOnItemClickListener{ adapter, view, position ->
            val bean = adapter.data[position] as CircleTopicBean
            // Only an offline activity the user has not applied to opens the activity page, keyed
            // by activityId; an applied one or a regular topic opens the topic detail, keyed by
            // bean.id.
            if(bean.isOfflineActivity){
                if(bean.isApplied){
                    IntentHelper.showCircleTopicDetailActivity(applicationContext, circleId, bean.id, circleTitle)
                }else{
                    IntentHelper.showOfflineActivityDetailActivity(applicationContext, bean.activityId)
                }
            }else{
                IntentHelper.showCircleTopicDetailActivity(applicationContext, circleId, bean.id, circleTitle)
            }
        }
    }

    private fun getCircleTopicList() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["circleId"] = circleId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_CIRCLE_TOPIC_LIST, object : RequestHelper.OnDataBack<List<CircleTopicBean>> {
            override fun onData(pData: List<CircleTopicBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null or empty result leaves the adapter as it was, so on the first load the
                // list stays empty.
                if(pData != null && pData.isNotEmpty()){
                    adapter.setNewData(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // A message is shown only when a status object comes back.
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

}
