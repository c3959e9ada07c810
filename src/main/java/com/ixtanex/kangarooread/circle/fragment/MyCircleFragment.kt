/*
 * Shows the circles the user has joined as a vertical list that loads page by page. It is built on
 * BaseAutoSetDataListFragment, which supplies pageNum, size, emptyView and getList. The base class
 * takes its adapter, layout manager, item spacing, footer view and empty view from the overrides
 * here. initView then sets the empty-view hint, loads page 1 through refreshList and makes a tap
 * on a row open that circle's detail screen. onRefresh, onLoadmore and refreshList all send
 * pageNum and size to Urls.MY_CIRCLE_LIST and return the parsed MyCircleBean list unchanged.
 */
package com.ixtanex.kangarooread.circle.fragment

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
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class MyCircleFragment : BaseAutoSetDataListFragment() {
    /**
     * The adapter is created lazily on first access, so setAdapter and the click wiring in
     * initView use the same instance, which starts with an empty list.
     */
    private val adapter by lazy {
        object : CommonAdapter<MyCircleBean>(R.layout.item_my_circle_v2, ArrayList<MyCircleBean>()) {
            override fun convert(helper: BaseViewHolder, item: MyCircleBean?) {
                // A null item binds nothing, so the recycled row keeps whatever it showed before.
                item ?: return
                helper.getView<SimpleDraweeView>(R.id.i_iv_icon).setImageURI(item.coverPic)
                // The unread label and the red dot both follow msgCount > 0 through setGone. An
                // item with msgCount 3 shows "[ 3条未读动态 ]" and the dot, while one with 0 hides
                // both, though its label text is still set.
                helper.setText(R.id.tv_name, item.title)
                    .setGone(R.id.tv_msg_count, item.msgCount > 0)
                    .setGone(R.id.red_point, item.msgCount > 0)
                    .setText(R.id.tv_msg_count, "[ ${item.msgCount}条未读动态 ]")
            }

        }
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setFooterView(): View {
        val inflater = LayoutInflater.from(activity)
        // The layout is inflated against the RecyclerView's parent only to get layout params,
        // since attach is false. Because of the !!, this must run after the fragment's view
        // exists, or it throws NullPointerException.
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
        // The 20 dp gap is converted to pixels, e.g. about 60 px on a screen with density 3.
        return LinearTopItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Pull-to-refresh starts over at page 1. Unlike refreshList, it passes false as getList's
        // first argument.
        pageNum = 1
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        getList(false, 0 , params, null, Urls.MY_CIRCLE_LIST, object : OnHandleJson<List<MyCircleBean>, MyCircleBean>{
            override fun onHandle(pData: List<MyCircleBean>?): List<MyCircleBean>? {
                return pData
            }
        })
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page number is advanced before the request is built, so page 1 followed by a
        // load-more asks for page 2. initView calls setEnableLoadmore(false).
        pageNum++
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        getList(false, 0 , params, null, Urls.MY_CIRCLE_LIST, object : OnHandleJson<List<MyCircleBean>, MyCircleBean>{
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
        // The hint is written only when emptyView is non-null.
        emptyView?.apply {
            this.findViewById<TextView>(R.id.tv_hint).text = "你未加入过圈子"
        }
        refreshList()
        // The tapped row is looked up by position in the adapter's data, and its id is passed to
        // the circle detail screen.
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as MyCircleBean
            IntentHelper.showCircleDetailActivity(context, item.id)
        }
    }

    fun refreshList(){
        pageNum = 1
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        // This is the first load, called from initView. It sends the same request as onRefresh,
        // except that getList's first argument is true.
        getList(true, 0 , params, null, Urls.MY_CIRCLE_LIST, object : OnHandleJson<List<MyCircleBean>, MyCircleBean>{
            override fun onHandle(pData: List<MyCircleBean>?): List<MyCircleBean>? {
                return pData
            }
        })
    }
}
