/*
 * Shows a paged, vertical list of a user's writer posts, fetched from USER_WRITER_POST_LIST for
 * the user id passed in the fragment arguments under "id". onCreateView stores that id, and
 * initView starts the first request and makes a tapped post open the creator detail screen. Each
 * load-more raises pageNum and calls writerList. Page 1 replaces the adapter data, and later pages
 * are merged so no id appears twice. The shared pageNum, hasMorePages and footer state decide
 * whether more pages are requested and whether the no-more-data footer is shown.
 */
package com.ixtanex.kangarooread.circle.fragment

import android.os.Bundle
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
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.circle.entity.UserHomeWriterBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class UserHomeWriterFragment : BaseListFragment() {
    private var userId = 0
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * The first call creates the lazy adapter, so the list and the click listener set in initView
     * use the same instance.
     */
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page number goes up before the request and is lowered again on failure, so a failed
        // page is requested again on the next load-more.
        pageNum++
        writerList()
    }

    override fun initData() {
    }

    override fun initView() {
        // Pull-to-refresh is switched off, and onRefresh below is empty, so pages only advance
        // through load-more.
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        // The text is set on the lazily inflated empty view, which inflates it here, before any
        // response can attach it.
        emptyView.findViewById<TextView>(R.id.item_tv).text = "暂无数据～"
        writerList()
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as UserHomeWriterBean
            // The tapped item's id is passed with a fixed second argument of 0.
            IntentHelper.showCreatorDetailActivity(context, item.id, 0)
        }
    }

    /**
     * Inflated against the RecyclerView's parent with attach set to false, so it gets that
     * parent's layout params without being added. It needs view to exist, so it must not be read
     * before the fragment's view is created.
     */
    private val emptyView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.empty_search_book,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    /**
     * Used as a footer once the server reports no more pages; it is inflated on first use in the
     * same way as emptyView.
     */
    private val notDataView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.no_data_view,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    private val adapter by lazy {
        object :
            CommonAdapter<UserHomeWriterBean>(R.layout.item_user_home_v2_creator, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: UserHomeWriterBean?) {
                item?.let { it ->
                    helper.apply {
                        getView<SimpleDraweeView>(R.id.header_image).setImageURI(it.coverImg)
                        setText(R.id.item_title, it.title)
                            .setText(R.id.tv_creator_content, it.content)
                            .setText(R.id.tv_pv, it.pv)
                            .setGone(R.id.shipin_sign, it.haveVideo)
                        // Item views are recycled, so the horizontal layout manager is created
                        // only the first time a view is bound. Nested scrolling is disabled so the
                        // tag row does not take scroll gestures from the outer list.
                        getView<RecyclerView>(R.id.tag_recyclerview).apply {
                            isNestedScrollingEnabled = false
                            if (layoutManager == null) {
                                layoutManager = LinearLayoutManager(
                                    this@UserHomeWriterFragment.context,
                                    LinearLayoutManager.HORIZONTAL,
                                    false
                                )
                            }
                        }
                        // A new tag adapter is built on every bind and shows at most the first
                        // three tags, for example only [a, b, c] of [a, b, c, d].
                        getView<RecyclerView>(R.id.tag_recyclerview).adapter = object :
                            CommonAdapter<String>(R.layout.item_user_home_writer_tag, it.tagList.take(3)) {
                            override fun convert(holder: BaseViewHolder, tag: String?) {
                                tag?.let { tag ->
                                    holder.setText(R.id.item_tv, tag)
                                }
                            }

                        }
                    }
                }
            }

        }
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (arguments != null) {
            // Bundle.getInt returns 0 when "id" is missing, and with no arguments at all userId
            // also stays 0.
            userId = arguments!!.getInt("id")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun writerList() {
        // Returns early when the fragment has no activity, which keeps the activity!! below from
        // throwing.
        if (activity == null) return
        val mapParam = ArrayMap<String, Any>()
        mapParam["pageNum"] = pageNum
        mapParam["pageSize"] = size
        mapParam["userId"] = userId
        RequestHelper.doBaseRequest(
            activity!!,
            0,
            mapParam,
            null,
            Urls.USER_WRITER_POST_LIST,
            object : RequestHelper.OnDataBack<List<UserHomeWriterBean>> {
                override fun onData(
                    pData: List<UserHomeWriterBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null) {
                        if (pageNum == 1) {
                            // An empty first page attaches the empty view before the list is
                            // replaced with no items.
                            if (pData.isEmpty()) adapter.emptyView = emptyView
                            adapter.setNewData(pData)
                        } else {
                            // Taken before merging; it is the number of distinct ids already on
                            // screen and marks where new items start in the merged list.
                            val position = adapter.data.distinctBy { it.id }.size
                            val data = adapter.data
                            val pmm: MutableList<UserHomeWriterBean> = mutableListOf()
                            ArrayList<List<UserHomeWriterBean>>(2).apply { add(data); add(pData) }.onEach {
                                pmm.addAll(it)
                            }.let {
                                // Merge old and new pages, dropping entries whose id was already shown
                                val set: MutableSet<String> = HashSet()
                                val result: MutableList<UserHomeWriterBean> = ArrayList()
                                for (obj in pmm) {
                                    // The first entry with a given id is kept, so items already on
                                    // screen win over repeats from the new page. Example:
                                    // on-screen ids [a, b, c] and new page [c, d] give pmm [a, b,
                                    // c, c, d], result [a, b, c, d] and position 3, so takeLast(1)
                                    // appends only d.
                                    if (set.add("id:${(obj as UserHomeWriterBean).id}")) {
                                        result.add(obj)
                                    }
                                }
                                val subItem = result.takeLast(result.size - position)
                                adapter.addData(subItem)
                            }

                        }
                    } else {
                        // Null data, on any page, clears the whole list and shows the empty view.
                        adapter.emptyView = emptyView
                        adapter.setNewData(arrayListOf())
                    }
                    finishRefresh()
                    finishLoadmore()
                    // A null hasMore counts as no more pages.
                    hasMorePages = hasMore ?: false
                    if (hasMore == true) {
                        adapter.removeAllFooterView()
                    } else {
                        // The count check keeps notDataView from being added a second time when
                        // several final pages arrive.
                        if (adapter.footerLayoutCount == 0) {
                            adapter.addFooterView(notDataView)
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.run { AppUtil.showShort(resultStatus.message) }
                    // Undoes the increment from onLoadmore, but never goes below 1, so a failed
                    // first page stays page 1.
                    if (pageNum > 1) pageNum--
                    finishRefresh()
                    finishLoadmore()
                }

            }
        )
    }
}
