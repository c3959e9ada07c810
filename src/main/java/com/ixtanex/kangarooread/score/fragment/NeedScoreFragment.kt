/*
 * Lists items the user still has to score, each row showing a cover, title, subtitle and, when
 * positive, the points on offer. It follows the same BaseAutoSetDataListFragment contract as the
 * scored list: the base class pulls the adapter and views from the set* overrides and calls
 * onRefresh and onLoadmore. Each request sends pageNum and size to Urls.WIATE_APPRAISE_LIST
 * through getList and turns a null body into an empty list. A tapped row opens one of three score
 * screens chosen by its type.
 */
package com.ixtanex.kangarooread.score.fragment

import android.graphics.Color
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.score.entity.ScoreBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class NeedScoreFragment: BaseAutoSetDataListFragment() {

    /**
     * Bundled default cover URI, shown when coverPicture is an empty string.
     */
    val defaultImg = "res://com.ixtanex.kangarooread/${R.mipmap.ic_score_default}"

    /**
     * Lazy, so setAdapter and initView's click listener share one adapter instance.
     */
    private val adapter: CommonAdapter<ScoreBean> by lazy {
        object : CommonAdapter<ScoreBean>(R.layout.item_need_score, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: ScoreBean?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.sdv_item_picture).setImageURI(
                        if ((it.coverPicture.length)>0) it.coverPicture
                        else defaultImg)
                    // setGone here shows the points label only when points is above zero. For
                    // example, 20 shows "20积分", while 0 or a negative value hides the label
                    // completely.
                    helper.setText(R.id.tv_item_need_score, (it.points).toString() + "积分")
                        .setGone(R.id.tv_item_need_score, (it.points) > 0)
                        .setText(R.id.tv_item_title, it.title)
                        .setText(R.id.tv_item_subtitle, it.subTitle)
                }
            }
        }
    }

    /**
     * Requires the fragment view to exist, because the !! on the RecyclerView lookup throws
     * otherwise.
     */
    override fun setFooterView(): View? {
        val vi: LayoutInflater = LayoutInflater.from(activity)
        val parent = view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup
        val v: View? = vi.inflate(R.layout.no_data_view , parent, false)
        return v
    }

    /**
     * Inflated unattached against the RecyclerView's parent, leaving placement to the base class.
     */
    override fun setEmptyView(): View {
        val vi: LayoutInflater = LayoutInflater.from(activity)
        val parent = view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup
        val v: View = vi.inflate(R.layout.empty_search_book , parent, false)
        return v
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    /**
     * Resets to page 1. Unlike refreshList, it passes false as the first getList argument.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        getList(false,
            0,
            map,
            null,
            Urls.WIATE_APPRAISE_LIST,
            object : OnHandleJson<List<ScoreBean>, ScoreBean> {
                override fun onHandle(pData: List<ScoreBean>?): List<ScoreBean> {
                    return pData ?: mutableListOf()
                }
            })
    }

    /**
     * Increments pageNum first, so a list at page 2 requests page 3.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum ++
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        getList(false,
            0,
            map,
            null,
            Urls.WIATE_APPRAISE_LIST,
            object : OnHandleJson<List<ScoreBean>, ScoreBean> {
                override fun onHandle(pData: List<ScoreBean>?): List<ScoreBean> {
                    return pData ?: mutableListOf()
                }
            })
    }

    override fun initData() {

    }

    /**
     * Load-more is disabled here, so the first refreshList call and later refreshes are what fill
     * the list.
     */
    override fun initView() {
        setBackgroundColor(Color.parseColor("#F8F9FB"))
        initEmptyView()
        setEnableLoadmore(false)
        refreshList()
        // This screen routes all three types. An unrecognised type value opens nothing.
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as ScoreBean
            // 类型  1=套书  2=单课程  3=书单
            when {
                bean.type == 1 -> {
                    IntentHelper.showBagOrderScoreActivity(context, bean.id)
                }
                bean.type == 2 -> {
                    IntentHelper.showCourseScoreActivity(context, bean.id)
                }
                bean.type == 3 -> {
                    IntentHelper.showBookListScoreActivity(context, bean.id)
                }
            }
        }
    }

    /**
     * The text is set only when the base class has already created the empty view.
     */
    private fun initEmptyView() {
        if (emptyView != null) {
            emptyView!!.findViewById<TextView>(R.id.tv_empty_book).text = "暂时还没有哦 ~"
        }
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Public reload from page 1, so a caller can refresh the pending list without waiting for a
     * pull gesture.
     */
    fun refreshList() {
        pageNum = 1
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        getList(true,
            0,
            map,
            null,
            Urls.WIATE_APPRAISE_LIST,
            object : OnHandleJson<List<ScoreBean>, ScoreBean> {
                override fun onHandle(pData: List<ScoreBean>?): List<ScoreBean> {
                    return pData ?: mutableListOf()
                }
            })
    }
}
