/*
 * Shows the user's already-scored items as a vertical list, each with a cover, title, subtitle,
 * numeric score and a horizontal row of five star images. BaseAutoSetDataListFragment drives the
 * screen: it asks this class for the adapter, layout manager, empty view and footer view through
 * the set* overrides, and calls back into onRefresh and onLoadmore. Each of those calls, and
 * refreshList, builds a pageNum/size query and sends it through getList to
 * Urls.HAVE_APPRAISE_LIST. pageNum and size are shared base-class state. Tapping a row opens a
 * score screen chosen by the item's type.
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
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.score.entity.ScoreBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.HorizonItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class HasScoredFragment: BaseAutoSetDataListFragment() {

    val defaultImg = "res://com.ixtanex.kangarooread/${R.mipmap.ic_score_default}"

    /**
     * Built lazily on first access, so setAdapter and the click-listener setup in initView share
     * one instance. The list starts empty and is filled by the base class from getList results.
     */
    private val adapter: CommonAdapter<ScoreBean> by lazy {
        object : CommonAdapter<ScoreBean>(R.layout.item_has_scored, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: ScoreBean?) {
                item?.let {
                    // An empty coverPicture string falls back to defaultImg, so a recycled row
                    // never keeps the previous item's picture.
                    helper.getView<SimpleDraweeView>(R.id.sdv_item_picture).setImageURI(
                        if ((it.coverPicture.length)>0) it.coverPicture
                        else defaultImg)
                    // The score's string form is passed through AppUtil.subZeroAndDot before it is
                    // displayed.
                    helper.setText(R.id.tv_item_title, it.title).setText(R.id.tv_item_subtitle, it.subTitle)
                        .setText(R.id.tv_item_score, AppUtil.subZeroAndDot(it.score.toString()))
                    // Row views are recycled, so the layout manager is created only on the first
                    // bind of a given view.
                    if (helper.getView<RecyclerView>(R.id.rv_score).layoutManager == null) {
                        helper.getView<RecyclerView>(R.id.rv_score).layoutManager =
                            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    }
                    // Without this count check, every rebind of a recycled row would stack one
                    // more 4dp spacing decoration and widen the gaps between stars.
                    if (helper.getView<RecyclerView>(R.id.rv_score).itemDecorationCount == 0) {
                        helper.getView<RecyclerView>(R.id.rv_score).addItemDecoration(HorizonItemDecoration(
                            SizeUtils.dp2px(4f)))
                    }
                    // A fresh adapter is attached on every bind so its convert captures the
                    // current item. The five placeholder strings only fix the star count at five;
                    // their content is never read.
                    helper.getView<RecyclerView>(R.id.rv_score).adapter = object : CommonAdapter<String>(R.layout.item_score_list, mutableListOf("","","","","")) {
                        override fun convert(holder: BaseViewHolder, it: String?) {
                            it?.let {
                                // Each star position (0 to 4) asks the bound item which image to
                                // show, so the star pattern comes from ScoreBean.getStarImage.
                                holder.setImageResource(
                                    R.id.iv_star,
                                    (item.getStarImage(holder.layoutPosition)))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The parent is taken from the fragment's view, so this must run after onCreateView; the !!
     * throws if the view is not there yet.
     */
    override fun setFooterView(): View? {
        val vi: LayoutInflater = LayoutInflater.from(activity)
        val parent = view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup
        val v: View? = vi.inflate(R.layout.no_data_view , parent, false)
        return v
    }

    /**
     * Inflated against the RecyclerView's parent without attaching it, so the layout params
     * resolve while the base class decides where to place the view.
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
     * A pull-to-refresh starts over at page 1 and sends the same request as refreshList.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        getList(true,
            0,
            map,
            null,
            Urls.HAVE_APPRAISE_LIST,
            object : OnHandleJson<List<ScoreBean>, ScoreBean> {
                override fun onHandle(pData: List<ScoreBean>?): List<ScoreBean> {
                    return pData ?: mutableListOf()
                }
            })
    }

    /**
     * pageNum is advanced before the request, so a list showing page 1 asks for page 2. The
     * null-to-empty handler makes a missing body behave like an empty page.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum ++
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        getList(true,
            0,
            map,
            null,
            Urls.HAVE_APPRAISE_LIST,
            object : OnHandleJson<List<ScoreBean>, ScoreBean> {
                override fun onHandle(pData: List<ScoreBean>?): List<ScoreBean> {
                    return pData ?: mutableListOf()
                }
            })
    }

    override fun initData() {

    }

    /**
     * The empty-view text is set before the first load, and load-more is switched off, so by
     * default only refresh requests run.
     */
    override fun initView() {
        setBackgroundColor(Color.parseColor("#F8F9FB"))
        initEmptyView()
        setEnableLoadmore(false)
        refreshList()
        // Only type 1 and type 2 open a screen. Any other type, including 3, does nothing on tap.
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
            }
        }
    }

    /**
     * The text is changed only if the base class has already created emptyView. Otherwise nothing
     * happens.
     */
    private fun initEmptyView() {
        if (emptyView != null) {
            emptyView!!.findViewById<TextView>(R.id.tv_empty_book).text = "暂时还没有哦 ~"
        }
    }

    /**
     * Returning false opts this fragment out of the base class's EventBus registration.
     */
    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Public entry point that reloads from page 1, for example when the caller wants fresh data
     * after a score changes.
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
            Urls.HAVE_APPRAISE_LIST,
            object : OnHandleJson<List<ScoreBean>, ScoreBean> {
                override fun onHandle(pData: List<ScoreBean>?): List<ScoreBean> {
                    return pData ?: mutableListOf()
                }
            })
    }
}
