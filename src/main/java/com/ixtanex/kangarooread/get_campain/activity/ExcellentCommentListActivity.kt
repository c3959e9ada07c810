/*
 * Shows a paged list of excellent comments for the course id taken from the launching intent.
 * onCreate loads the first page with a skeleton, pull-to-refresh resets pageNum to 1, and
 * load-more advances it. All three reload through getData, which builds the query from the base
 * class's pageNum and size and hands it to the base getList along with the comment-list URL. The
 * JSON handler returns the parsed posts unchanged, so the base class fills the adapter and
 * empty/footer views.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.get_campain.adapter.ExcellentCommentAdapter
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.Urls
import com.scwang.smartrefresh.layout.api.RefreshLayout

class ExcellentCommentListActivity: BaseAutoSetDataListV2Activity(){

    /**
     * Read lazily on the first getData call, after the intent is available; it falls back to 0
     * when the "id" extra is absent.
     */
    private val courseId by lazy {
        intent.getIntExtra("id",0)
    }
    private val adapter by lazy {
        ExcellentCommentAdapter(ArrayList(),true)
    }

    /**
     * Inflated against the RecyclerView's parent only to get layout params, with attachToRoot
     * false, so the view stays detached until the base class places it.
     */
    override fun setFooterView(): View? {
        return layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setEmptyView(): View? {
        return layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)

    }

    override fun setRecyclerViewItemDecoration() = null

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)

    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    /**
     * Resetting to page 1 means a refresh after two load-mores (pageNum 3) requests page 1 again
     * rather than page 3.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        getData(false)
    }

    /**
     * From page 1 this requests page 2; the increment happens before the request, so pageNum
     * already names the page being fetched.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum = pageNum+1
        getData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Load-more is switched off here before the first request, so onLoadmore runs only if it
        // is enabled again later.
        setEmptyText(R.id.tv_empty, "暂无数据")
        setEnableLoadmore(false)
        getData(true)
    }

    /**
     * The map carries pageNum, size and courseId, for example pageNum=2, the base class's size and
     * courseId=0 when the extra was missing.
     */
    private fun getData(showSkeleton:Boolean){
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        map["courseId"] = courseId
        val url = Urls.EXCELLENT_COMMENT_LIST
        getList(showSkeleton,0,map,null,url,object :OnHandleJson<List<PostBean>,PostBean>{
            // Returns pData as-is, including null, so no filtering or mapping happens here.
            override fun onHandle(pData: List<PostBean>?): List<PostBean>? {
                return pData
            }

        })

    }

    override fun registerEventbus()= false

    override fun getActionBarTitle()="优秀学员评价"

    override fun showBackBtn()=true

    override fun getActionBarBackgroundColor()=0

    override fun showActionBar()=true

    override fun isImmerse()=true

}
