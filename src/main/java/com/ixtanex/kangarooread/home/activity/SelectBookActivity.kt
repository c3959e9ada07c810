/*
 * Shows a paged list of picture books where the user ticks up to eight, mirrors the current picks
 * as a five-column grid of covers in a list header, and posts the ticked books on the event bus
 * when the submit button is pressed. Picks passed in through the intent seed the header, and each
 * fetched page marks any book whose id matches a header entry, which keeps the row flags and the
 * header in step. Tapping a row flips its flag, rebuilds the header from the loaded rows' flags,
 * and repaints just the tick icon through a payload update. Paging uses pageNum from the base
 * class: refresh resets it to 1, load-more increments it, and a failed request rolls the increment
 * back.
 */
package com.ixtanex.kangarooread.home.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.cast
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.mxy.fpshadowlayout.FpShadowLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus

class SelectBookActivity : BaseListActivity() {
    /**
     * Limit on picks, checked against the header adapter's item count rather than the main list's
     * flags.
     */
    private val MAX_SELECTED_BOOK_COUNT = 8
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)

    /**
     * Falls back to an empty list when the intent carries no "selected_books" extra or the cast
     * yields null. This list is the header adapter's initial data.
     */
    internal val selectedBookList: MutableList<ReadBookBean> by lazy {
        intent.getSerializableExtra("selected_books").cast<MutableList<ReadBookBean>>()
                ?: mutableListOf()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    val adapter: CommonAdapter<ReadBookBean> by lazy {
        object : CommonAdapter<ReadBookBean>(R.layout.item_select_book,
                mutableListOf<ReadBookBean>()) {
            override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
                item?.let {
                    helper.setText(R.id.book_title_tv, "《${it.title}》")
                    helper.getView<ImageView>(R.id.iv_select).isSelected = it.selected
                    showResizeImg(Uri.parse(it.coverPicture), helper.getView<SimpleDraweeView>(R.id.iv_book_img),
                            ConvertUtils.dp2px(75f), ConvertUtils.dp2px(75f))
                }
            }

            /**
             * Handles the "select" payload sent from the item click listener, so a toggle updates
             * only the tick icon instead of rebinding the title and reloading the cover image.
             */
            override fun convertPayloads(helper: BaseViewHolder, item: ReadBookBean?, payloads: MutableList<Any>) {
                super.convertPayloads(helper, item, payloads)
                if (payloads.isNotEmpty() && item != null) {
                    helper.getView<ImageView>(R.id.iv_select).isSelected = item.selected
                }
            }
        }
    }

    /**
     * The footer views are inflated against the RecyclerView's parent so they get proper layout
     * params; attachToRoot is false because the adapter adds them as footers later.
     */
    internal val notDataView: View by lazy {
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.no_data_view, parent, false)
    }
    internal val emptyView: View by lazy {
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.empty_layout, parent, false)
    }
    private val headerView: View by lazy {
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.select_book_header, parent, false)
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        getReadBooks(false)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum++
        getReadBooks(false)
    }

    /**
     * The header must be set up before the first request, because onData reads the header
     * adapter's data to mark books that are already picked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks for 500 books per page, so one request usually covers the whole list.
        size = 500
        setBackgroundColor(Color.WHITE)
        setCoverLayout(R.layout.layout_submit_btn)
        setCoverLayoutGravity(Gravity.BOTTOM)
        setHeader()
        findViewById<FpShadowLayout>(R.id.submit_btn).setOnClickListener(this)
        // The selected state is read before it is flipped, so the limit check only blocks adding a
        // book; removing one is always allowed, even when the header is full.
        adapter.setOnItemClickListener { adapter, view, i ->
            val selected = (adapter.data[i] as ReadBookBean).selected
            if (selected.not()) {
                val headerAdapter = headerView.findViewById<RecyclerView>(R.id.selected_book_list).adapter!!.cast<CommonAdapter<ReadBookBean>>()
                if (headerAdapter.data.size >= MAX_SELECTED_BOOK_COUNT) {
                    AppUtil.showShort("最多可选择${MAX_SELECTED_BOOK_COUNT}本")
                    return@setOnItemClickListener
                }
            }
            (adapter.data[i] as ReadBookBean).selected = !selected
            // The header is rebuilt before the row repaint, so the next tap's limit check sees the
            // updated count.
            refreshHeader()
            // position is offset by one for the header view
            adapter.notifyItemChanged(i + 1, "select")
        }

        pageNum = 1
        getReadBooks(true)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.submit_btn -> {
                // Only books flagged in the loaded list are posted. Picks from the intent that
                // never matched a fetched book's id are not included.
                EventBus.getDefault().post(EventBusNotice.SyncBookList("", adapter.data.filter { it.selected }.toMutableList()))
                finish()
            }
        }
    }

    private fun setHeader() {
        // Five columns of 36dp covers. The decoration is added only when none exists, so calling
        // this again does not stack extra 10dp spacing.
        headerView.findViewById<RecyclerView>(R.id.selected_book_list).layoutManager = GridLayoutManager(applicationContext, 5)
        if (headerView.findViewById<RecyclerView>(R.id.selected_book_list).itemDecorationCount == 0) {
            headerView.findViewById<RecyclerView>(R.id.selected_book_list).addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10f), 5, false))
        }
        // Initial header data is selectedBookList, which holds the picks passed in through the
        // intent.
        headerView.findViewById<RecyclerView>(R.id.selected_book_list).adapter = object : CommonAdapter<ReadBookBean>(R.layout.item_selected_book, selectedBookList) {
            override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
                item?.let {
                    showResizeImg(Uri.parse(it.coverPicture), helper.getView<SimpleDraweeView>(R.id.cover_sdv),
                            ConvertUtils.dp2px(36f), ConvertUtils.dp2px(36f))
                }
            }

        }

        adapter.addHeaderView(headerView)
    }

    /**
     * Replaces the header's data with the loaded rows whose selected flag is set. For example,
     * ticking books with ids 3 and 9 leaves a header of exactly those two, in list order.
     */
    private fun refreshHeader() {
        if (headerView.findViewById<RecyclerView>(R.id.selected_book_list).adapter != null) {
            val adapter2 = headerView.findViewById<RecyclerView>(R.id.selected_book_list).adapter!!.cast<CommonAdapter<ReadBookBean>>()
            adapter2.setNewData(adapter.data.filter { it.selected })
        }
    }

    private fun getReadBooks(showDialog: Boolean) {
        // 如果是第一次请求，显示加载对话框
        if (showDialog) showProgressDialog()

        // Sends the current page number and page size. pageNum has already been set or changed by
        // the caller before this runs.
        val params: MutableMap<String, Any> = ArrayMap()
        params["pageNum"] = pageNum
        params["size"] = size
        RequestHelper.doBaseRequest(this, 0, params, null,
                Urls.READ_BOOK_LIST,
                object : RequestHelper.OnDataBack<MutableList<ReadBookBean>> {
                    override fun onData(pData: MutableList<ReadBookBean>?, hasMore: Boolean?, dataCount: String?) {
                        if (showDialog) dismissProgressDialog()
                        pData?.let {
                            // Matching runs against the header's current data when the header
                            // adapter exists, otherwise against the intent list. For example, if
                            // the header holds id 7 and page 2 returns a book with id 7, that book
                            // arrives already flagged.
                            val currentSelected = headerView.findViewById<RecyclerView>(R.id.selected_book_list).adapter?.cast<CommonAdapter<ReadBookBean>>()?.data
                                    ?: selectedBookList
                            it.forEach {
                                // Books are matched to the currently selected ones shown in the
                                // header by id, not by identity. This lets freshly fetched objects
                                // on any page, including after a refresh, come back already
                                // marked selected.
                                if (currentSelected.any { sb ->
                                            sb.id == it.id
                                        }) {
                                    it.selected = true
                                }

                            }
                            // Page 1, whether first load or refresh, replaces the list. Later
                            // pages are appended.
                            if (pageNum == 1) {
                                adapter.setNewData(it)
                            } else {
                                adapter.addData(it)
                            }
                            // 关闭刷新，加载
                            finishRefresh()
                            finishLoadmore()
                            // A null hasMore is treated as no more pages.
                            setHasMorePages(hasMore ?: false)

                            // 如果有更多的数据，不显示"没有更多数据"的页脚
                            if (hasMore == true) {
                                adapter.removeAllFooterView()
                                // emptyView is always the last footer. notDataView is added before
                                // it only when the server reports no more data, and the earlier
                                // removal keeps footers from piling up across pages.
                                adapter.addFooterView(emptyView)
                            } else {
                                // 没有更多的数据显示"没有更多数据"的页脚
                                adapter.removeAllFooterView()
                                adapter.addFooterView(notDataView)
                                adapter.addFooterView(emptyView)
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (showDialog) dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                        finishRefresh()
                        finishLoadmore()
                        // Undoes the increment from onLoadmore so the next attempt asks for the
                        // same page. For example, if loading page 3 fails, pageNum returns to 2
                        // and the next load-more asks for 3 again. Page 1 is never decremented.
                        if (pageNum > 1) pageNum--
                    }

                })

    }

    override fun getActionBarTitle(): String = "选择绘本"
    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT
    override fun isImmerse(): Boolean = true

    override fun showBackBtn(): Boolean = true
    override fun registerEventbus(): Boolean = false
    override fun showActionBar(): Boolean = true


    /**
     * Returns null so the main list gets no base-class item decoration; only the header grid adds
     * its own spacing.
     */
    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null
}
