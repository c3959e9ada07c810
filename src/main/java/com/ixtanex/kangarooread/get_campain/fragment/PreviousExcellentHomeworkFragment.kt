/*
 * Shows a course's excellent homework posts and excellent comment posts as up to two list
 * sections, fetched from two endpoints at the same time. initView seeds two placeholder beans and
 * starts syncGetLists, which runs both blocking requests in parallel and proceeds only when both
 * succeed with code 1000. It then trims each result to two posts and hands them to handleData on
 * the main thread. handleData fills the placeholders in an order set by isBought, drops empty
 * sections, and shows an empty view when nothing is left.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.get_campain.adapter.PreviousExcellentHomeworkAdapter
import com.ixtanex.kangarooread.get_campain.entity.PreviousExcellentBean
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PreviousExcellentHomeworkFragment : BaseListFragment() {

    /**
     * Zero in subClassId or campId means the value is left out of the comment request.
     */
    private var subClassId = 0
    private var campId = 0
    private var courseId = 0
    private var isBought = false

    /**
     * Holds the two section beans that handleData fills, reorders and prunes, and that are then
     * passed to the adapter.
     */
    private val list: MutableList<PreviousExcellentBean> by lazy {
        ArrayList<PreviousExcellentBean>()
    }

    /**
     * Built on first use from the recycler view's parent, so it needs a live view; handleData
     * checks view != null before touching it.
     */
    private val emptyView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.empty_search_book,
            view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup,
            false
        )
    }

    /**
     * Receives courseId at first access, so it only gets the argument value if it is first touched
     * after onCreateView has read the arguments.
     */
    private val adapter: PreviousExcellentHomeworkAdapter by lazy {
        PreviousExcellentHomeworkAdapter(courseId)
    }

    companion object {
        /**
         * The keys "id", "id_", "id__" and "FLAG" must match the ones read in onCreateView.
         */
        fun newInstance(subClassId: Int, campId:Int, courseId: Int, isBought:Boolean): PreviousExcellentHomeworkFragment {
            val bundle = Bundle()
            bundle.putInt("id", subClassId)
            bundle.putInt("id_", campId)
            bundle.putInt("id__", courseId)
            bundle.putBoolean("FLAG", isBought)
            val fragment = PreviousExcellentHomeworkFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are read before super.onCreateView so that the base setup already sees the
        // ids.
        arguments?.let {
            subClassId = it.getInt("id")
            campId = it.getInt("id_")
            courseId = it.getInt("id__")
            isBought = it.getBoolean("FLAG")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemWithBorderV2Decoration(ConvertUtils.dp2px(8f), 0, 0)
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun initData() {

    }

    /**
     * initList must come before syncGetLists because handleData only fills sections while the list
     * holds exactly two beans.
     */
    override fun initView() {
        setEnableOverScrollDrag(false)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setBackgroundColor(Color.parseColor("#F7F7F7"))
        initList()
        syncGetLists()
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Stores the flag and fetches again so that the section order can follow it.
     */
    fun setIsBought(isBought: Boolean) {
        this.isBought = isBought
        syncGetLists()
    }

    private fun initList(){
        list.add(PreviousExcellentBean())
        list.add(PreviousExcellentBean())
    }

    /**
     * Runs a blocking request, so it is only called from a background coroutine; returns null when
     * the fragment has no activity.
     */
    private fun getExcellentHomeworkList(): JSONObject? {
        if (activity == null) return null
        val params: MutableMap<String, Any> = ArrayMap()
        params["pageNum"] = pageNum
        params["size"] = size
        params["courseId"] = courseId
        return RequestHelper.doBaseSyncRequest(
            activity!!, 0, params, null,
            Urls.EXCELLENT_TALK_LIST
        )
    }

    private fun getExcellentCommentList(): JSONObject? {
        if (activity == null) return null
        val params: MutableMap<String, Any> = ArrayMap()
        params["pageNum"] = pageNum
        params["size"] = size
        params["courseId"] = courseId
        // Optional filters are sent only when they are non-zero.
        if (campId != 0) {
            params["campId"] = campId
        }
        if (subClassId != 0) {
            params["subCourseId"] = subClassId
        }
        return RequestHelper.doBaseSyncRequest(
            activity!!, 0, params, null,
            Urls.EXCELLENT_COMMENT_LIST
        )
    }

    private fun syncGetLists(){
        // Both requests start at once with async, and the two awaits wait for both to finish
        // before any result is used.
        GlobalScope.launch {
            val excellentHomeworkListDeferred:Deferred<JSONObject?> = async { getExcellentHomeworkList()}
            val excellentCommentListDeferred = async { getExcellentCommentList() }

            val excellentHomeworkListJO = excellentHomeworkListDeferred.await()
            val excellentCommentListJO = excellentCommentListDeferred.await()
            // A null from either side means the activity was gone, so nothing is shown.
            if (excellentHomeworkListJO == null || excellentCommentListJO == null) return@launch

            Logs.loge("AppCommandUtils", JSON.toJSONString(excellentHomeworkListJO.getJSONObject("resultStatus")))
            Logs.loge("AppCommandUtils", JSON.toJSONString(excellentCommentListJO.getJSONObject("resultStatus")))

            try {
                // Both resultStatus codes must equal 1000; any parse failure falls through to the
                // catch and leaves the list unchanged.
                if (JSON.parseObject<ResultStatusBean>(
                        excellentHomeworkListJO.getJSONObject("resultStatus").toJSONString(),
                        ResultStatusBean::class.java
                    ).code == 1000
                    && JSON.parseObject<ResultStatusBean>(
                        excellentCommentListJO.getJSONObject("resultStatus").toJSONString(),
                        ResultStatusBean::class.java
                    ).code == 1000
                ) {
                    val mHomework = JSONObject.parseArray(
                        excellentHomeworkListJO.getJSONArray("data").toJSONString(),
                        PostBean::class.java
                    )
                    val mComment = JSONObject.parseArray(
                        excellentCommentListJO.getJSONArray("data").toJSONString(),
                        PostBean::class.java
                    )

                    // Switches to the main dispatcher because handleData changes the adapter and
                    // views.
                    GlobalScope.launch (Dispatchers.Main) {
                        // Comments go first here to match handleData's parameter order, and
                        // take(2) limits each section to two posts.
                        handleData(mComment.take(2).toMutableList(),mHomework.take(2).toMutableList())
                    }
                }
            } catch (e: Exception) {
                // malformed responses are ignored
            }
        }
    }

    private fun handleData(excellentCommentList:MutableList<PostBean>, excellentHomeworkList:MutableList<PostBean>){
        // Sections are assigned only while both placeholders are still present. After one has been
        // removed, later calls skip straight to the display step.
        if (list.size == 2){
            // Bought users see homework first and comments second; others see the reverse.
            if (isBought){
                list[0].mType = 2
                list[0].mList = excellentHomeworkList
                list[1].mType = 1
                list[1].mList = excellentCommentList
                // take both items before removing, since removal shifts indices
                val homeworkBean = list[0]
                val commentBean = list[1]
                if (excellentHomeworkList.isEmpty()) list.remove(homeworkBean)
                if (excellentCommentList.isEmpty()) list.remove(commentBean)
            }else{
                list[0].mType = 1
                list[0].mList = excellentCommentList
                list[1].mType = 2
                list[1].mList = excellentHomeworkList
                val homeworkBean = list[1]
                val commentBean = list[0]
                if (excellentHomeworkList.isEmpty()) list.remove(homeworkBean)
                if (excellentCommentList.isEmpty()) list.remove(commentBean)
            }
        }
        // The empty view is used only when both sections were dropped and the fragment still has a
        // view.
        if (list.isEmpty() && view != null){
            adapter.setEmptyView(emptyView)
            emptyView.findViewById<TextView>(R.id.title).text = "暂无数据"
            emptyView.setBackgroundColor(Color.WHITE)
        }else{
            adapter.setNewData(list)
        }
    }
}
