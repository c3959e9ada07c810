/*
 * Shows a paged list of campaigns from the campaign-list-by-type endpoint with type 2. The base
 * list activity runs each request and feeds the results into the adapter defined here. onCreate
 * makes the first request, onRefresh restarts at page one and onLoadmore advances the page. All
 * three build the same type, pageNum and pageSize parameters and pass a handler that returns the
 * parsed list unchanged, and each row shows a cover image, a title and an author line.
 */
package com.ixtanex.kangarooread.course.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.net.Urls
import com.scwang.smartrefresh.layout.api.RefreshLayout

class AllRecentCoursesActivity : BaseAutoSetDataListV2Activity() {

    override fun showActionBar(): Boolean = true

    override fun getActionBarTitle(): String = "最近在学"

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun isImmerse(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun registerEventbus(): Boolean = false

    /**
     * The recycler view's parent is passed only so the inflated view gets matching layout params;
     * attachToRoot is false, so the base class decides where the view is added. This needs the
     * layout holding R.id.recyclerView to be set before it is called, and setEmptyView below
     * relies on the same thing.
     */
    override fun setFooterView(): View = layoutInflater.inflate(R.layout.no_data_view,findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false)

    override fun setEmptyView(): View = layoutInflater.inflate(R.layout.empty_textview,findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false)

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? = LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    /**
     * Returns the lazy adapter, so every call hands the base class the same instance that getList
     * fills.
     */
    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        // Refresh restarts paging: the request below asks for page 1 again whatever page was
        // loaded last.
        pageNum = 1
        val params = ArrayMap<String,Any>()
        params["type"] =2
        params["pageNum"] = pageNum
        params["pageSize"] = size
        // Refresh and load-more pass false as the first argument while onCreate passes true. The
        // handler returns the parsed list as it is, null included.
        getList(false,0,params,null,Urls.GET_CAMP_LIST_BY_TYPE,object: BaseAutoSetDataListV2Activity.OnHandleJson<List<CampaignBean>, CampaignBean>{
            override fun onHandle(pData: List<CampaignBean>?): List<CampaignBean>? {
                return pData
            }
        })
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // The counter moves before the request is built, so with page 1 loaded the next call asks
        // for page 2.
        pageNum++
        val params = ArrayMap<String,Any>()
        params["type"] =2
        params["pageNum"] = pageNum
        params["pageSize"] = size
        getList(false,0,params,null,Urls.GET_CAMP_LIST_BY_TYPE,object: BaseAutoSetDataListV2Activity.OnHandleJson<List<CampaignBean>, CampaignBean>{
            override fun onHandle(pData: List<CampaignBean>?): List<CampaignBean>? {
                return pData
            }
        })
    }

    private val adapter by lazy {
        object: CommonAdapter<CampaignBean>(R.layout.item_all_recent_course, arrayListOf()) {
            /**
             * A null item leaves the row's views untouched.
             */
            override fun convert(helper: BaseViewHolder, item: CampaignBean?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.iv_image).setImageURI(it.coverImageSmall)
                    // The author line joins author and authorTitle with a middle dot. setGone
                    // shows it when either part is non-empty and sets it to GONE only when both
                    // are empty, so author "" with authorTitle "" hides it.
                    helper.setText(R.id.tv_title,it.title)
                            .setText(R.id.tv_name_title,"${it.author} · ${it.authorTitle}")
                            .setGone(R.id.tv_name_title,it.author.isNotEmpty()||it.authorTitle.isNotEmpty())
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        val params = ArrayMap<String,Any>()
        params["type"] =2
        // Uses pageNum as the base class initialises it rather than a fixed 1.
        params["pageNum"] = pageNum
        params["pageSize"] = size
        getList(true,0,params,null,Urls.GET_CAMP_LIST_BY_TYPE,object: BaseAutoSetDataListV2Activity.OnHandleJson<List<CampaignBean>, CampaignBean>{
            override fun onHandle(pData: List<CampaignBean>?): List<CampaignBean>? {
                return pData
            }
        })
    }

}
