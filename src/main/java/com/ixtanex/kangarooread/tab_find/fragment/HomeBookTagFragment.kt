/*
 * Shows the books for one tag, with a four-column grid of child tags above the list that switches
 * which tag's books are loaded. The tag id arrives through the fragment arguments, and the first
 * onResume builds the header and requests both the tag list and the first page of books. Tag
 * clicks, pull-to-refresh and load-more all go through getChildBooks, which uses the pageNum
 * counter from the base class. When pageNum is 1 the response replaces the list, and otherwise it
 * is appended. A like-sync event from EventBus updates matching rows in place.
 */
package com.ixtanex.kangarooread.tab_find.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseMainAutoSetDataListFragment
import com.ixtanex.kangarooread.experience.adapter.TopicBookV2Adapter
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.flutter.entity.TrackDataBean
import com.ixtanex.kangarooread.flutter.entity.TrackLoadMoreBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.tab_find.entity.BookTagBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.TrackingData
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeBookTagFragment : BaseMainAutoSetDataListFragment() {

    companion object {
        /**
         * Stores the tag under the "id" key, which onCreateView reads back into tagId.
         */
        fun newInstance(tagId: Int): HomeBookTagFragment {
            val bundle = Bundle()
            bundle.putInt("id", tagId)
            val fragment = HomeBookTagFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Lazy, so it is built on first use; requireActivity throws if the fragment is not attached at
     * that moment.
     */
    private val adapter: TopicBookV2Adapter by lazy {
        TopicBookV2Adapter(requireActivity() as Activity, arrayListOf(), true)
    }

    private val headerAdapter: HeaderAdapter by lazy {
        HeaderAdapter(arrayListOf())
    }

    /**
     * Inflated once, using the list's parent only for layout params (attachToRoot false); the list
     * view must already exist when this is first read.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.header_home_book_tag,
            recyclerView.parent as ViewGroup,
            false
        )
    }

    /**
     * Index into headerAdapter.data; 0 is the "全部" entry that getChildBookTags inserts, which
     * stands for tagId itself.
     */
    private var selectedTagPosition: Int = 0
    var tagId: Int = 0

    private var isInit: Boolean = false // 是否已初始化

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without arguments tagId keeps its default of 0, and that 0 is sent as the tagId request
        // parameter.
        if (arguments != null) {
            tagId = requireArguments().getInt("id")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun isSubFragment(): Boolean {
        return true
    }

    override fun setFooterView(): View {
        return LayoutInflater.from(activity)
            .inflate(R.layout.no_data_view, recyclerView.parent as ViewGroup, false)
    }

    override fun setEmptyView(): View? {
        return null
    }

    override fun initListView() {

    }

    override fun initData() {

    }

    // 仅在首次 onResume 时初始化列表和请求数据
    override fun onResume() {
        super.onResume()
        // The flag makes the setup and first requests run only once per fragment instance; later
        // resumes do not refetch.
        if (!isInit) {
            isInit = true
            // The setup runs in a later main-thread message rather than directly inside onResume.
            Handler(Looper.getMainLooper()).post {
                setFooterText(R.id.tv_no_data, "（..·_·..) 当前年龄段没有更多啦")
                setEnableLoadmore(false)
                setHeaderView()
                addScrollListener(recyclerView)
                getChildBookTags()
                getChildBooks(tagId, false)

                // Opens the tapped book's detail screen and records a tracking event carrying that
                // book's id.
                adapter.setOnItemClickListener { adapter, view, position ->
                    val item = adapter.data[position] as AssignedBookBean
                    IntentHelper.showBookDetailActivity(context, item.id)
                    //埋点  首页绘本点击
                    TrackingData.getInstance().dataTrackingStorage(requireActivity().applicationContext,
                        TrackingData.getInstance().homeTabBook,
                        "", JSON.toJSONString(TrackDataBean(item.id)))
                }
            }
        }
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemWithBorderV2Decoration(
            ConvertUtils.dp2px(24f),
            ConvertUtils.dp2px(24f),
            ConvertUtils.dp2px(10f)
        )
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Restarting at page 1 makes the response replace the list; the tag comes from the current
        // header selection.
        pageNum = 1
        getChildBooks(
            if (selectedTagPosition == 0) tagId else headerAdapter.data[selectedTagPosition].id,
            false
        )
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page is advanced before the request; onFail in getChildBooks rolls it back if the
        // request fails.
        pageNum = pageNum + 1
        getChildBooks(
            if (selectedTagPosition == 0) tagId else headerAdapter.data[selectedTagPosition].id,
            false
        )
        //加载更多
        TrackingData.getInstance().dataTrackingStorage(requireActivity().applicationContext,
            TrackingData.getInstance().homeTabBookLoadMore,
            "",
            JSON.toJSONString(TrackLoadMoreBean(
            size,
            pageNum)))

    }

    private fun setHeaderView() {
        // The checks keep repeated calls from stacking a second layout manager, decoration or
        // header view.
        headerView.findViewById<RecyclerView>(R.id.recyclerView).run {
            if (this.layoutManager == null) {
                layoutManager = GridLayoutManager(this@HomeBookTagFragment.context, 4)
            }
            if (this.itemDecorationCount == 0) {
                this.addItemDecoration(
                    GridItemDecoration(
                        ConvertUtils.dp2px(13f),
                        4,
                        false
                    )
                )
            }
            this.adapter = headerAdapter
        }
        // 标签点击
        headerAdapter.setOnItemClickListener { adapter, view, position ->
            if (selectedTagPosition != position) {
                selectedTagPosition = position
                headerAdapter.notifyDataSetChanged()
                pageNum = 1

                val item = adapter.data[position] as BookTagBean
                getChildBooks(item.id, true)
            }
        }
        if (this.adapter.headerLayoutCount == 0) {
            this.adapter.addHeaderView(headerView)
        }
    }

    private fun getChildBookTags() {
        if (activity == null) return
        skeletonScreen
        val params = ArrayMap<String, Any>()
        params["tagId"] = tagId
        // The request parameters carry only the parent tagId; the response is the list of its
        // child tags.
        RequestHelper.doBaseRequest(requireActivity(),
            0,
            params,
            null,
            Urls.BOOK_CHILD_TAG,
            object : RequestHelper.OnDataBack<MutableList<BookTagBean>> {
                override fun onData(
                    pData: MutableList<BookTagBean>?,
                    hasMore: Boolean?,
                    dataCount: String?,
                ) {
                    skeletonScreen.hide()
                    // A null response leaves the header's current tags unchanged.
                    if (pData != null) {
                        // 在列表首位插入“全部”标签
                        val bean = BookTagBean()
                        bean.id = tagId
                        bean.name = "全部"
                        pData.add(0, bean)
                        headerAdapter.setNewData(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    skeletonScreen.hide()
                    if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                }
            })
    }

    /**
     * The tagId parameter shadows the field; callers pass either the parent tag or the selected
     * child tag. The progress dialog is shown only for tag switches, not for refresh or load-more.
     */
    private fun getChildBooks(tagId: Int, showProgressDialog: Boolean) {
        if (activity == null) return
        if (showProgressDialog) showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["tagId"] = tagId
        params["pageNum"] = pageNum
        params["size"] = size
        RequestHelper.doBaseRequest(requireActivity(),
            0,
            params,
            null,
            Urls.HOMEPAGE_TAG_BOOK_LIST,
            object : RequestHelper.OnDataBack<MutableList<AssignedBookBean>> {
                override fun onData(
                    pData: MutableList<AssignedBookBean>?,
                    hasMore: Boolean?,
                    dataCount: String?,
                ) {
                    if (showProgressDialog) dismissProgressDialog()
                    finishLoadmore()
                    finishRefresh()
                    if (pData != null) {
                        // With pageNum 1 the list is replaced; with pageNum 3 the 3rd page's books
                        // are appended after the existing ones.
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                        } else {
                            adapter.addData(pData)
                        }
                    }

                    // A null hasMore counts as no more pages. The "no more" footer is then added
                    // only if no footer is present yet; while more pages remain, all footers are
                    // removed.
                    setHasMorePages(hasMore ?: false)
                    if (hasMore == null || !hasMore) {
                        if (adapter.footerLayoutCount == 0 && footerView != null) {
                            adapter.addFooterView(footerView)
                        }
                    } else {
                        adapter.removeAllFooterView()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showProgressDialog) dismissProgressDialog()
                    finishLoadmore()
                    finishRefresh()
                    // Undoes the increment from onLoadmore, so that for example a failed page 3
                    // leaves pageNum at 2 and the next load-more asks for page 3 again; a failed
                    // page 1 stays at 1.
                    if (pageNum > 1) pageNum = pageNum - 1
                    if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncBookLikes(params: EventBusNotice.SyncBookLikes) {
        // Every item whose id matches gets the new like state. position ends as the index of the
        // last match, or 0 when nothing matches.
        var position = 0
        adapter.data.forEachIndexed { index, item ->
            if (item.id == params.getBookId()) {
                item.hasLiked = params.getHasLiked()
                position = index
            }
        }
        // Adds the header count because the header view sits before the data rows in adapter
        // positions.
        adapter.notifyItemChanged(position + adapter.headerLayoutCount)
    }

    /**
     * Inner class so convert can read the fragment's selectedTagPosition.
     */
    inner class HeaderAdapter(list: MutableList<BookTagBean>) :
        CommonAdapter<BookTagBean>(R.layout.item_home_book_header, list) {

        /**
         * A tag row gets the highlighted background and text colour only when its adapter position
         * equals selectedTagPosition; every other row gets the plain style.
         */
        override fun convert(helper: BaseViewHolder, item: BookTagBean?) {
            if (item != null) {
                helper.setText(R.id.tv_title, item.name)
                    .setBackgroundRes(
                        R.id.tv_title, if (selectedTagPosition == helper.adapterPosition) {
                            R.drawable.bg_fffaea_13dp
                        } else {
                            R.drawable.bg_f6f6f6_13dp
                        }
                    ).setTextColor(
                        R.id.tv_title,
                        if (selectedTagPosition == helper.adapterPosition) Color.parseColor("#CA873E") else Color.parseColor(
                            "#333333"
                        )
                    )
            }

        }
    }
}
