/*
 * Shows a paged list of tutors for one tag inside the RecyclerView and refresh layout managed by
 * BaseListFragment. onCreateView reads the tag and age range from the arguments, and initView
 * starts the first load. getGoodsList shows a skeleton placeholder while the first request is
 * pending. It then either replaces or appends the results depending on pageNum, and shows a "no
 * data" footer once there are no more pages. Pull-to-refresh resets to page 1. Load-more is
 * switched off in initData, though onLoadmore would advance the page.
 */
package com.ixtanex.kangarooread.tab_find.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.experience.entity.TagBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.tab_find.adapter.TutorRecommendAdapter
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class TutorListFragment : BaseListFragment() {


    override fun registerEventbus(): Boolean {
        return false
    }

    private var index = 0


    /**
     * Defaults to an empty TagBean unless the "bean" argument holds a TagBean.
     */
    private var tagBean = TagBean()
    private var ageRange = ""

    private val adapter: TutorRecommendAdapter by lazy {
        TutorRecommendAdapter()
    }

    // 创建启动骨架屏
    private val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        Skeleton.bind(view?.findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(adapter)
            .load(R.layout.item_skeleton_news)
            .show()
    }

    override fun initView() {
        getGoodsList()
    }


    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemWithBorderV2Decoration(
            ConvertUtils.dp2px(20f),
            ConvertUtils.dp2px(20f),
            ConvertUtils.dp2px(20f)
        )
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter

    }

    override fun initData() {

        setEnableOverScrollDrag(false) // 是否启用越界拖动
        setEnableRefresh(true) // 是否启用下拉刷新
        setEnableLoadmore(false) // 是否启用加载更多
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        this.pageNum = 1
        getGoodsList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        this.pageNum = this.pageNum + 1
        getGoodsList()
    }

    private val footerView: View by lazy {
        val inflate = LayoutInflater.from(activity)
        // Uses the RecyclerView's parent only for layout params; attachToRoot is false, and the
        // adapter attaches the footer.
        inflate.inflate(R.layout.no_data_view, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are read before the base class creates the view, so the fields are set by the
        // time initView runs getGoodsList.
        if (arguments != null) {
            index = arguments!!.getInt("INDEX", 0)
            arguments!!.getString("AGE")?.let {
                ageRange = it
            }
            arguments!!.getSerializable("bean")?.let {
                if (it is TagBean) {
                    tagBean = it
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun getGoodsList() {
        if (activity == null) {
            return
        }

        skeletonScreen.run {

            val params: MutableMap<String, Any> = ArrayMap()
            params["tagId"] = tagBean.tagId
            // The age range is sent only when the tag's id is 0; otherwise the tag id alone
            // selects the list.
            if(tagBean.id==0){
                params["ageRange"] = ageRange
            }
            params["pageNum"] = pageNum
            params["size"] = size

            RequestHelper.doBaseRequest(
                requireActivity(),
                0,
                params,
                null,
                Urls.GET_TUTOR_LIST_BY_TAGID,
                object : RequestHelper.OnDataBack<List<WriterPageBean>> {
                    override fun onData(
                        pData: List<WriterPageBean>?,
                        hasMore: Boolean?,
                        dataCount: String?
                    ) {
                        // The skeleton is hidden and the refresh and load-more indicators are
                        // stopped before the data is examined, so a null list still clears the
                        // loading state.
                        skeletonScreen.hide()
                        finishRefresh()
                        finishLoadmore()
                        if (pData != null) {
                            // Page 1 replaces the list (first load or refresh); any later page
                            // appends to it.
                            if (pageNum == 1) {
                                adapter.setNewData(pData)
                            } else {
                                adapter.addData(pData)
                            }
                        }
                        setHasMorePages(hasMore == true)
                        if(hasMore == true){
                            adapter.removeAllFooterView()
                        } else {
                            // The footerLayoutCount check keeps repeated loads from stacking
                            // several copies of the same footer.
                            if(adapter.footerLayoutCount == 0){
                                adapter.addFooterView(footerView)
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        skeletonScreen.hide()
                        finishRefresh()
                        finishLoadmore()
                        // Rolls back the page that failed, so the next load-more asks for the same
                        // page again. For example, a failed page 3 leaves pageNum at 2, and the
                        // next load-more requests 3 again.
                        if (pageNum > 1) pageNum = pageNum - 1
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                })
        }

    }


}
