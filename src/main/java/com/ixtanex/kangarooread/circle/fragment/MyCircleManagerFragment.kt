/*
 * Lists the circles the user manages as a vertical list that loads page by page, built on
 * BaseAutoSetDataListFragment like the joined-circles list. The base class takes its adapter,
 * layout manager, spacing, footer view and empty view from the overrides here. initView sets the
 * empty-view hint, loads page 1 and wires up taps on rows. Every request sends pageNum and size to
 * Urls.GET_MANAGE_CIRCLE_LIST and uses the parsed list as is. Each row's status sets its label,
 * its colour and the screen a tap opens: statuses 0, 1, 5 and 6 reopen the create screen, and any
 * other status opens the circle detail.
 */
package com.ixtanex.kangarooread.circle.fragment

import android.graphics.Color
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.circle.activity.CreateCircleActivity
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class MyCircleManagerFragment : BaseAutoSetDataListFragment() {
    /**
     * The adapter is created lazily, so setAdapter and initView share one instance, which starts
     * with an empty list.
     */
    private val adapter by lazy {
        object : CommonAdapter<MyCircleBean>(R.layout.item_my_circle_manager, ArrayList<MyCircleBean>()) {
            override fun convert(helper: BaseViewHolder, item: MyCircleBean?) {
                // A null item leaves the recycled row unchanged.
                item ?: return
                helper.getView<SimpleDraweeView>(R.id.i_iv_icon).setImageURI(item.coverPic)
                // Status picks the label: 0 is under review and 1 is rejected. 5 and 6 are the
                // same two states for a change to the circle's details, shown over two lines. Any
                // other status shows an empty label.
                helper.setText(R.id.tv_name, item.title)
                    .setText(R.id.tv_status, if(item.status == 0){
                        "审核中"
                    }else if(item.status == 1){
                        "驳回"
                    }else if(item.status == 5){
                        "资料修改\n审核中"
                    }else if(item.status == 6){
                        "资料修改\n已驳回"
                    }else{
                        ""
                    })
                    .setTextColor(R.id.tv_status, if(item.status == 0 || item.status == 5){
                        // Only 0 and 5, the two under-review states, are shown in blue. Every
                        // other status gets #FF5454 red, including the ones with an empty label.
                        // For example, status 6 shows "资料修改\n已驳回" in red.
                        Color.parseColor("#5685C1")
                    }else{
                        Color.parseColor("#FF5454")
                    })
            }

        }
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setFooterView(): View {
        val inflater = LayoutInflater.from(activity)
        // The parent is used only for layout params. The !! requires the fragment's view and its
        // recyclerView to exist already, or this throws NullPointerException.
        return inflater.inflate(R.layout.no_data_view, view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup, false)
    }

    override fun setEmptyView(): View {
        val inflater = LayoutInflater.from(activity)
        val emptyTextView = inflater.inflate(R.layout.empty_textview, view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup, false)
        return emptyTextView
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        // The 20 dp top gap is converted to pixels for the current screen density.
        return LinearTopItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Refresh resets to page 1 and passes false as getList's first argument, where refreshList
        // passes true.
        pageNum = 1
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        getList(false, 0 , params, null, Urls.GET_MANAGE_CIRCLE_LIST, object : OnHandleJson<List<MyCircleBean>, MyCircleBean>{
            override fun onHandle(pData: List<MyCircleBean>?): List<MyCircleBean>? {
                return pData
            }
        })
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // pageNum is incremented before the request, so after page 2 the next load-more asks for
        // page 3. initView disables load-more with setEnableLoadmore(false).
        pageNum++
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        getList(false, 0 , params, null, Urls.GET_MANAGE_CIRCLE_LIST, object : OnHandleJson<List<MyCircleBean>, MyCircleBean>{
            override fun onHandle(pData: List<MyCircleBean>?): List<MyCircleBean>? {
                return pData
            }
        })
    }

    override fun initData() {
    }

    override fun initView() {
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        // The hint is set only when emptyView is non-null.
        emptyView?.apply {
            this.findViewById<TextView>(R.id.tv_hint).text = "暂无管理的圈子"
        }
        refreshList()
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as MyCircleBean
            // 0/1: creation under review or rejected; 5/6: modification under review or rejected
            if(item.status == 0 || item.status == 1){
                // A creation that is pending or rejected reopens the create screen with neither a
                // mode nor a circle id.
                IntentHelper.showCreateCircleActivity(context)
            }else if(item.status == 5 || item.status == 6){
                // A details change that is pending or rejected reopens the create screen in
                // MODIFY_CIRCLE mode and passes the circle's id.
                IntentHelper.showCreateCircleActivity(context, CreateCircleActivity.MODE.MODIFY_CIRCLE, item.id)
            }else{
                // Any other status, e.g. 2, opens the circle detail screen for this id.
                IntentHelper.showCircleDetailActivity(context, item.id)
            }
        }
    }

    fun refreshList(){
        pageNum = 1
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        // This is the first load, called from initView. It sends the same request as onRefresh,
        // except that getList's first argument is true.
        getList(true, 0 , params, null, Urls.GET_MANAGE_CIRCLE_LIST, object : OnHandleJson<List<MyCircleBean>, MyCircleBean>{
            override fun onHandle(pData: List<MyCircleBean>?): List<MyCircleBean>? {
                return pData
            }
        })
    }
}
