/*
 * Shows a paged list of student notes (PostBean) for one course, optionally narrowed by a camp id
 * and a sub-course id read from the fragment arguments. updateList resets to page 1 and calls
 * talkList, and onLoadmore moves to the next page, so all loading goes through talkList's single
 * request. When a request succeeds, page 1 replaces the list and reports the total count to the
 * host activity. Later pages are merged with the current rows, dropping duplicate ids. Main-thread
 * EventBus subscribers reload the list, toggle like state or remove a deleted note, matching notes
 * by both id and type.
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
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.get_campain.activity.Get2680CourseDetailActivity
import com.ixtanex.kangarooread.get_campain.activity.Get2680DetailActivity
import com.ixtanex.kangarooread.get_campain.activity.GetAudioV2Activity
import com.ixtanex.kangarooread.get_campain.activity.GetDetailActivity
import com.ixtanex.kangarooread.get_campain.activity.SubClassActivity
import com.ixtanex.kangarooread.home.adapter.PostHomePageAdapter
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GetTalkListFragment : BaseListFragment() {

    private var courseId:Int=0 //课程Id

    private var subClassId:Int=0 //子课程Id

    private var campId:Int=0 //活动Id

    private val adapter by lazy { PostHomePageAdapter(3) }

    /**
     * Both lazy views take the RecyclerView's parent for layout params without attaching to it,
     * and dereference view on first access, so they must not be touched before the fragment's view
     * exists.
     */
    private val notDataView by lazy {
        LayoutInflater.from(activity).inflate(R.layout.no_data_view, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    private val emptyView by lazy {
        LayoutInflater.from(activity).inflate(R.layout.empty_reply, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }


    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    /**
     * Pull-to-refresh is off, so the list only grows through load-more. setEmptyView inflates
     * emptyView here, and updateList requests the first page at once.
     */
    override fun initView() {
        setEmptyView()
        setBackgroundColor(Color.WHITE)
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        updateList()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun initData() {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Page number moves forward before the request and is rolled back when it fails.
        pageNum++
        talkList()
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun registerEventbus(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each id stays 0 when there are no arguments or the key is absent, and talkList treats 0
        // as "not set".
        arguments?.let {
            courseId = it.getInt("id",0)
            subClassId = it.getInt("id_",0)
            campId = it.getInt("id__",0)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun setEmptyView(){
        emptyView.findViewById<TextView>(R.id.tv_no_comment).text = "暂无学员笔记"
    }

    /**
     * 获取学员笔记列表
     */
    private fun talkList(){
        if (activity ==null)
            return
        // pageNum, size and courseId are always sent; campId and subCourseId are added only when
        // non-zero.
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        map["courseId"] = courseId
        if (campId!=0){
            map["campId"] = campId
        }
        if (subClassId!=0){
            map["subCourseId"] = subClassId
        }
        RequestHelper.doBaseRequest(
            this.activity,
            0,
            map,
            null,
            Urls.CAMP_TALK_LIST,
            object : RequestHelper.OnDataBack<List<PostBean>>{
                override fun onData(pData: List<PostBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData!=null){
                        // The first page replaces the data and shows emptyView when it is empty.
                        // dataCount becomes an Int (0 when null) and goes to setMessage on the
                        // host activity if it is one of the five types checked below.
                        if (pageNum==1){
                            adapter.setNewData(pData)
                            if (pData.isEmpty()){
                                adapter.emptyView = emptyView
                            }
                            if (activity is GetDetailActivity){
                                (activity as GetDetailActivity).setMessage(if (dataCount==null) 0 else dataCount.toInt())
                            }
                            if (activity is Get2680DetailActivity){
                                (activity as Get2680DetailActivity).setMessage(if (dataCount==null) 0 else dataCount.toInt())
                            }
                            if (activity is GetAudioV2Activity){
                                (activity as GetAudioV2Activity).setMessage(if (dataCount==null) 0 else dataCount.toInt())
                            }
                            if (activity is Get2680CourseDetailActivity){
                                (activity as Get2680CourseDetailActivity).setMessage(if (dataCount==null) 0 else dataCount.toInt())
                            }
                            if (activity is SubClassActivity){
                                (activity as SubClassActivity).setMessage(if (dataCount==null) 0 else dataCount.toInt())
                            }
                        }else{
                            // Old rows and the new page are concatenated and filtered by id,
                            // keeping the first occurrence, and only the tail beyond the old size
                            // is appended. Example: 10 rows with ids 1–10 and a page with ids 9–18
                            // give 18 unique rows, and takeLast(8) appends ids 11–18.
                            val size = adapter.data.size
                            val set = HashSet<String>() // 存放每个条目里面的唯一id
                            val listAfterRemove = arrayOf(adapter.data, pData).fold(ArrayList<PostBean>()) { list, postBeans ->
                                list.addAll(postBeans)
                                list
                            }.filter {
                                val uniqueId = "id:${it.id}"
                                if (set.add(uniqueId)) {
                                    true
                                } else {
                                    false
                                }
                            }
                            adapter.addData(listAfterRemove.takeLast(listAfterRemove.size-size))
                        }
                    }else{
                        // A null payload clears the list whatever the page and shows the empty
                        // view.
                        adapter.setNewData(ArrayList())
                        adapter.emptyView = emptyView
                    }

                    finishRefresh()
                    finishLoadmore()
                    setHasMorePages(hasMore?:false)
                    // When there are no more pages (hasMore null or false), the no-data footer is
                    // added only if no footer is present, so repeated loads never stack it.
                    // Otherwise every footer is removed.
                    if (hasMore==null||!hasMore) {
                        if (adapter.footerLayoutCount==0)
                            adapter.addFooterView(notDataView)
                    } else
                        adapter.removeAllFooterView()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                    // Undoes the increment from onLoadmore, but never lowers pageNum below 1.
                    if (pageNum>1)
                        pageNum--
                    finishRefresh()
                    finishLoadmore()
                }
            }
        )

    }

     /**
      * Also called from onRefreshTalkList, so any reload restarts from page 1 and replaces the
      * adapter data.
      */
     fun updateList() {
        pageNum = 1
        talkList()
    }

    /**
     * 收到刷新通知，回到顶部并重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTalkList(params: EventBusNotice.RefreshTalkList){
        // Scrolls to the top first, because the reload replaces the list with page 1.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        updateList()
    }

    /**
     * 同步点赞状态到列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes){
        // Flips myLiked on the first note whose id and type match and adjusts the count. Example:
        // unliked with 5 likes becomes liked with 6, and liked with 0 becomes unliked and stays 0.
        // Since forEachIndexed is inline, return leaves onSyncLikes after that first match.
        adapter.data.forEachIndexed { index, postsBean ->
            if (params.id==postsBean.id && params.type==postsBean.type){
                val myLiked = !postsBean.myLiked
                val likeCount = with(postsBean.likeCount){
                    if (!myLiked)
                        if (this>0) postsBean.likeCount - 1 else 0
                    else
                        this + 1
                }
                postsBean.myLiked = myLiked
                postsBean.likeCount = likeCount
                // The "like" payload lets the adapter do a partial rebind of that row.
                adapter.notifyItemChanged(index,"like")
                return
            }
        }
    }

    /**
     * 某个笔记删除了，同步到列表里面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncDeletePost(params: EventBusNotice.SyncDeletePost){
        // Removes only the first row matching both id and type, then returns from the whole
        // handler.
        adapter.data.forEachIndexed { index, postsBean ->
            if (params.id==postsBean.id && params.type==postsBean.type){
                adapter.remove(index)
                return
            }
        }
    }

}
