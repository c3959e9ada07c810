/*
 * Shows a paged two-column grid of creator and topic cards, with a horizontal tag filter in the
 * header, loaded from a server request whose type field comes from the TYPE argument. onCreateView
 * reads that argument, and initView then requests the first page and the tag list. Tag clicks,
 * load-more and refreshList each reset or advance the shared pageNum and tagId before calling
 * createWriteHomepage. Its callback replaces or appends grid data, rolls pageNum back after a
 * failure or null result, and adds or removes the end-of-list footer. The last scroll direction
 * decides whether the hosting player activity removes or adds its player once scrolling stops.
 */
package com.ixtanex.kangarooread.home.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BasePlayerActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.creator.entity.WriteHomepageBean
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.home.adapter.HomeCreatorAdapter
import com.ixtanex.kangarooread.home.entity.TagBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.HomeCreatorItemDecoration
import com.ixtanex.kangarooread.utils.eventHomeArticleLoadMore
import com.ixtanex.kangarooread.utils.eventHomeVideoLoadMore
import com.ixtanex.kangarooread.utils.eventWriterClick
import com.scwang.smartrefresh.layout.api.RefreshLayout

class HomeCreatorFragment : BaseListFragment() {

    /**
     * Value 1 sends type 1 in both requests and logs the article load-more event; any other value
     * sends type 2 and logs the video event.
     */
    private var type = 0
    /**
     * Zero means no tag filter, so createWriteHomepage leaves tagId out of the request body.
     */
    private var tagId = 0
    /**
     * Updated on every scroll step and read only when scrolling goes idle.
     */
    private var isSlideUp = false

    /**
     * Inflated against the list's parent so it gets layout params, but not attached here; it needs
     * the fragment view to exist when first used.
     */
    private val footerView by lazy {
        val parent = requireView().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.no_data_view, parent, false)
    }

    private val adapter by lazy {
        HomeCreatorAdapter()
    }
    private val tagAdapter by lazy {
        object : CommonAdapter<TagBean>(R.layout.item_home_tag, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: TagBean?) {
                item?.apply {
                    helper.getView<View>(R.id.tvTag).isSelected = isSelected
                    // The left margin view is hidden for the first tag only.
                    helper.setText(R.id.tvTag, name).setGone(R.id.margin_left, 0 == helper.adapterPosition)
                }
            }
        }
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 2)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return HomeCreatorItemDecoration(ConvertUtils.dp2px(10f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun initData() {
    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {
        // The event carries the page already shown, before the increment; for example, with
        // pageNum 1 it logs 1 and then requests page 2.
        if (type == 1) {
            eventHomeArticleLoadMore(pageNum, tagId)
        } else {
            eventHomeVideoLoadMore(pageNum, tagId)
        }
        pageNum++
        createWriteHomepage()
    }


    override fun onRefresh(refreshLayout: RefreshLayout) {
    }

    override fun initView() {
        setListPadding(ConvertUtils.dp2px(15f),0,ConvertUtils.dp2px(15f),0)
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        // The first page request goes out before the header exists; getTagList runs after
        // setHeader so the tag adapter is already attached when tags arrive.
        createWriteHomepage()
        setHeader(R.layout.header_home_creator_recyclerview)
        setHeader()
        getTagList()
        adapter.setOnItemClickListener { adapter, _, position ->
            (adapter.data[position] as? WriterPageBean)?.apply {
                // Topic cards open the topic detail by topic id; every other card logs a writer
                // click and opens the creator detail by the card's id.
                if (itemType == WriterPageBean.TYPE_TOPIC) {
                    IntentHelper.showTopicDetailActivity(context,mpTopicVo.topicId.toString(), 0)
                } else {
                    eventWriterClick(id)
                    IntentHelper.showCreatorDetailActivity(context, id, 0)
                }
            }
        }

        addScrollListener()
    }

    // Hides the player while scrolling up, shows it again otherwise once scrolling stops
    private fun addScrollListener() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Nothing happens while dragging or settling; only the idle state switches the
                // player.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isSlideUp) {
                        (activity as BasePlayerActivity).removePlayer()
                    } else {
                        (activity as BasePlayerActivity).addPlayer()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isSlideUp = dy > 0
            }
        })
    }

    fun refreshList() {
        // tagId is kept, so the reload stays on the current tag; page 1 makes the callback replace
        // the data instead of appending.
        pageNum = 1
        createWriteHomepage()
    }

    private fun setHeader() {
        // The tag strip scrolls only horizontally and does not take part in nested scrolling with
        // the outer list.
        requireView().findViewById<RelativeLayout>(R.id.header).findViewById<RecyclerView>(R.id.tagRecyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RelativeLayout>(R.id.header).findViewById<RecyclerView>(R.id.tagRecyclerView).layoutManager =
            object : LinearLayoutManager(context, HORIZONTAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

        val recycler = requireView().findViewById<RelativeLayout>(R.id.header).findViewById<RecyclerView>(R.id.tagRecyclerView)
        recycler.adapter = tagAdapter
        tagAdapter.setOnItemClickListener { adapter, view, position ->
            adapter.data.forEach {
                (it as TagBean).isSelected = false
            }
            // Exactly one tag ends up selected after the clear-all loop above.
            val tagBean = adapter.data[position] as TagBean
            tagBean.isSelected = true
            tagId = tagBean.id
            pageNum = 1

            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
            showProgressDialog()
            createWriteHomepage()
            // Inside this listener the name adapter is the lambda parameter, so this redraws the
            // tag strip with its new selection, not the grid.
            adapter.notifyDataSetChanged()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.apply {
            // Read before delegating to the base implementation.
            type = getInt("TYPE")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun getTagList() {
        activity ?: return
        val body: MutableMap<String, Any> = ArrayMap()
        body["type"] = if (type == 1) 1 else 2
        RequestHelper.doBaseRequest(activity!!, 0, body, null, Urls.GET_TAG_LIST, object : RequestHelper.OnDataBack<MutableList<TagBean>> {
            override fun onData(pData: MutableList<TagBean>?, hasMore: Boolean?, dataCount: String?) {
                pData?.apply {
                    // A locally built first tag is prepended to the server list in place and
                    // starts selected.
                    val allTagBean = TagBean().apply {
                        name = "全部"
                        isSelected = true
                    }
                    add(0, allTagBean)
                    tagAdapter.setNewData(this)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    // Failures only show the message; the tag strip stays as it was.
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    private fun createWriteHomepage() {
        activity ?: return
        val body: MutableMap<String, Any> = ArrayMap()
        body["pageNum"] = pageNum
        // Pages are requested 20 at a time.
        body["size"] = 20
        body["type"] = if (type == 1) 1 else 2
        if (tagId != 0) {
            body["tagId"] = tagId
        }
        RequestHelper.doBaseRequest(activity!!, 1, body, null, Urls.FIRST_PAGE_TYPE, object : RequestHelper.OnDataBack<WriteHomepageBean> {
            override fun onData(pData: WriteHomepageBean?, hasMore: Boolean?, dataCount: String?) {
                finishLoadmore(0)
                dismissProgressDialog()
                // Rolling back means the next load-more asks for the same page again.
                if (pData == null && pageNum > 1) {
                    pageNum--
                }
                pData?.apply {
                    // Page 1 replaces the grid, which covers the first load, refreshList and tag
                    // changes.
                    if (pageNum == 1) {
                        adapter.setNewData(this.writerPage)
                    } else {
                        val size = adapter.data.size
                        // Merge by id and append only the entries not already shown
                        val merged = listOf(adapter.data, this.writerPage).flatten().distinctBy { "id:" + it.id }
                        // Example: 20 shown items plus a 20-item page with 3 ids already shown
                        // merge into 37, and takeLast(37 - 20) appends the 17 new ones.
                        val take = merged.takeLast(merged.size - size)
                        adapter.addData(take)
                    }
                }
                setHasMorePages(hasMore ?: false)
                if (hasMore == true) {
                    adapter.removeAllFooterView()
                } else if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                    adapter.addFooterView(footerView)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                finishLoadmore(0)
                // Undoes the increment from onLoadmore so a retry requests the same page; page 1
                // never drops below 1.
                if (pageNum > 1) {
                    pageNum--
                }
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }
}
