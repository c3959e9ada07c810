/*
 * Loads a paged list of user comments for one book from Urls.APPARISE_LIST_V2 and lets the user
 * like or unlike each comment. newInstance stores the book id and a tab index in the arguments,
 * and onCreateView copies them into fields before the base view is built. initView wires the like
 * click and requests page 1. onRefresh resets pageNum to 1 and onLoadmore advances it. Both go
 * through getDatas, which hands the query to the base class's getList together with pageNum and
 * size. A like sends the comment id, then changes that row's state in place without reloading the
 * page.
 */
package com.ixtanex.kangarooread.score.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.score.adapter.BookScoreListAdapter
import com.ixtanex.kangarooread.score.entity.ScoreCommentBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV3Decoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class BookScoreListFragment : BaseAutoSetDataListFragment() {

    companion object {
        /**
         * index becomes the sort type plus one, so index 0 asks the server for sortType 1.
         */
        fun newInstance(bookId: Int, index: Int): BookScoreListFragment {
            val bundle = Bundle()
            bundle.putInt("id", bookId)
            bundle.putInt("INDEX", index)
            val fragment = BookScoreListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var bookId = 0
    private var index = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no arguments, bookId and index stay 0, so the request is sent for book 0 with
        // sortType 1.
        if (arguments != null) {
            bookId = requireArguments().getInt("id")
            index = requireArguments().getInt("INDEX")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Like the empty view below, this is inflated against the RecyclerView's parent for layout
     * params only, and needs the fragment's view to exist already.
     */
    override fun setFooterView(): View {
        return layoutInflater.inflate(
            R.layout.notification_action,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun setEmptyView(): View {
        return layoutInflater.inflate(
            R.layout.empty_textview,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        // The first argument is 12 dp converted to pixels, and the other two are 0.
        return LinearItemWithBorderV3Decoration(ConvertUtils.dp2px(12F), 0, 0)
    }

    private val adapter: BookScoreListAdapter by lazy { BookScoreListAdapter() }
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun initData() {

    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        getDatas()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum = pageNum + 1
        getDatas()
    }

    override fun initView() {
        // Sets the empty-state message on the view with id tvBookName inside the empty layout.
        setEmptyText(R.id.tvBookName, "暂无用户评价")
        // Only taps on cl_like are handled, and taps on any other child view are ignored.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.cl_like -> {
                    val item = adapter.data[position] as ScoreCommentBean
                    like(item)
                }
            }
        }
        getDatas()
    }

    private fun like(item: ScoreCommentBean) {
        // The check runs before requireActivity, which would throw once the fragment is detached.
        activity ?: return
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["id"] = item.id
        RequestHelper.doBaseRequest(requireActivity(), 0, map, null, Urls.BOOK_APPRAISE_LIKE, object :
            RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // Any non-null result, true or false, counts as success and flips the state. A
                // null result only closes the dialog.
                if (pData != null) {
                    // toggle the like state locally and refresh only that row
                    item.apply {
                        selfLike = !selfLike
                        // For example, selfLike false with 5 likes becomes true with 6, and
                        // tapping again gives false with 5.
                        likeCount = if (selfLike) likeCount + 1 else likeCount - 1
                    }
                    // The position is looked up again when the response arrives rather than
                    // reusing the click position, since a refresh can replace the data while the
                    // request is in flight.
                    var index = adapter.data.indexOf(item)
                    if (index == -1) index = 0
                    // Passing the payload "like" gives RecyclerView a partial change for this row
                    // instead of a plain full change.
                    adapter.notifyItemChanged(index, "like")
                }
            }

            // On failure the item is left unchanged, and a message is shown only if the status
            // object is present.
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    private fun getDatas() {
        val map = ArrayMap<String, Any>()
        map["bookId"] = bookId
        map["pageNum"] = pageNum
        map["size"] = size
        // Maps the tab index to the server sort type, so index 0 sends 1 and index 1 sends 2.
        map["sortType"] = index + 1
        // pageNum == 1 is passed as the first flag, so only refreshes and the initial load set it.
        getList(pageNum == 1, 1, map, null, Urls.APPARISE_LIST_V2, object :
            OnHandleJson<List<ScoreCommentBean>, ScoreCommentBean> {
            override fun onHandle(pData: List<ScoreCommentBean>?): List<ScoreCommentBean> {
                // A null payload becomes an empty list, so getList always receives a non-null
                // list.
                return pData ?: mutableListOf()
            }
        })
    }
}
