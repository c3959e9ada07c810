/*
 * Shows the creator entries tied to one book as a vertical list, with a horizontal strip of
 * entries in the list header. Loading starts in initView with a queryType 1 request; its response
 * fills the header strip, records its count and starts the queryType 2 request, whose pages fill
 * the main adapter, while onLoadmore asks for the next page. Both request types send the same
 * pageNum and size, and onFail steps pageNum back after a failed later page. When the header strip
 * stops scrolling, its position is posted through EventBus and applied again by onHorizonScroll,
 * and a ScrollToRecyclerViewTop event moves the main list back to its top.
 */
package com.ixtanex.kangarooread.read_book.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.creator.entity.WriteHomepageBean
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.activity.BookDetailV2Activity
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.CenterAlignImageSpan
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreatorListFragment : BaseListFragment() {
    /**
     * Filled from the "id" argument in onCreateView and sent with every request; stays 0 when no
     * arguments are given.
     */
    private var bookId: Int = 0
    /**
     * Count reported by the queryType 1 response, added to the queryType 2 count when the creator
     * tab total is set.
     */
    internal var videoDataCount = 0

    /**
     * Main list adapter, created on first use with an empty list and filled only by queryType 2
     * responses.
     */
    internal val adapter by lazy {
        object : CommonAdapter<WriterPageBean>(R.layout.item_home_creator, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: WriterPageBean?) {
                if (item != null) {
                    helper.getView<SimpleDraweeView>(R.id.iv_cover).setImageURI(item.imageUrls)
                    // The author tag shows only the text before the first comma of userTitle, so
                    // "a,b" shows "a" and an empty userTitle shows an empty tag; the view count is
                    // formatted by AppUtil.formatNum and followed by 人看过.
                    helper.setText(R.id.tv_title, item.title)
                            .setText(R.id.tv_author_name, item.userShowName)
                            .setText(R.id.tv_author_tag, item.userTitle.split(",")[0])
                            .setText(R.id.tv_like_count,
                                    "${AppUtil.formatNum(item.pv.toString(), false)}人看过")
                            .setGone(R.id.iv_paly, item.videoUrl.isNotEmpty())

                    // Entries with a video get their title text replaced by one that starts with
                    // the video icon.
                    if (item.videoUrl.isNotEmpty()) {
                        setVideoIcon(helper.getView<TextView>(R.id.tv_title), item.title)
                    }
                }
            }

        }
    }

    /**
     * Inflated with the main RecyclerView's parent as the layout root but not attached to it; the
     * !! means it must first be used after the fragment's view exists.
     */
    internal val headerView by lazy {
        LayoutInflater
                .from(activity)
                .inflate(R.layout.header_book_detail_creator,
                        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent
                                as ViewGroup, false)
    }

    /**
     * Footer shown when the last page has been loaded, inflated the same way as headerView.
     */
    internal val notDataView by lazy {
        LayoutInflater.from(activity).inflate(R.layout.no_data_view, view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent
                as ViewGroup, false)
    }

    override fun initData() {
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {

    }

    /**
     * Moves to the next page before requesting it; onFail moves pageNum back if this request
     * fails.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        pageNum++
        createWriteHomepage(2)
    }

    /**
     * Pull-to-refresh, overscroll and load-more are switched off here, so the first page comes
     * only from the request started below.
     */
    override fun initView() {
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        setEnableLoadmore(false)

        // Starts the two-step load: the queryType 1 callback starts the queryType 2 request
        // itself.
        createWriteHomepage(1)

        // Opens the creator detail screen for the tapped entry's id, passing 0 as the last
        // argument.
        adapter.setOnItemClickListener { baseAdapter, _, position ->
            IntentHelper.showCreatorDetailActivity(context, (baseAdapter.data[position] as WriterPageBean).id, 0)
        }

        // Only inside BookDetailV2Activity is the main RecyclerView handed to the activity as its
        // scrollable view.
        val currentActivity = activity
        if (currentActivity != null && currentActivity is BookDetailV2Activity) {
            currentActivity.setScrollableView(view?.findViewById<View>(R.id.recyclerView)!!)
        }
    }

    /**
     * bookId is read before calling super, so it is already set for anything the base onCreateView
     * triggers.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            bookId = it.getInt("id")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Puts the video icon in front of the title, centred by CenterAlignImageSpan.
     */
    internal fun setVideoIcon(textView: TextView, title: String) {
        // The two leading spaces give the span a character to cover, so the title text itself is
        // never hidden by the icon.
        val spannableString = SpannableString("  $title")
        val drawable = resources.getDrawable(R.mipmap.icon_video)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight) //设置大小
        // The span covers only index 0 to 1, the first of the two added spaces.
        spannableString.setSpan(CenterAlignImageSpan(drawable), 0, "1".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    /**
     * Fills the header's horizontal strip from the queryType 1 entries, or hides the strip and ll1
     * when there are none.
     */
    internal fun setHeaderView(list: List<WriterPageBean>) {
        if (list.isEmpty()) {
            (headerView.findViewById<RecyclerView>(R.id.rv_videos)).visibility = View.GONE
            headerView.findViewById<View>(R.id.ll1).visibility = View.GONE
        } else {
            (headerView.findViewById<RecyclerView>(R.id.rv_videos)).visibility = View.VISIBLE
            (headerView.findViewById<RecyclerView>(R.id.rv_videos)).isNestedScrollingEnabled = false
            headerView.findViewById<View>(R.id.ll1).visibility = View.VISIBLE
            // The layout manager and adapter are created only once; later calls keep the adapter
            // and the list it was first given.
            if ((headerView.findViewById<RecyclerView>(R.id.rv_videos)).layoutManager == null) {
                (headerView.findViewById<RecyclerView>(R.id.rv_videos)).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }

            if ((headerView.findViewById<RecyclerView>(R.id.rv_videos)).adapter == null) {
                (headerView.findViewById<RecyclerView>(R.id.rv_videos)).adapter =
                        object : CommonAdapter<WriterPageBean>(R.layout.item_book_detail_creator_video, list) {
                            override fun convert(helper: BaseViewHolder, item: WriterPageBean?) {
                                if (item != null) {
                                    helper.getView<SimpleDraweeView>(R.id.iv_cover).setImageURI(item.imageUrls)
                                    helper.setText(R.id.tv_text, item.title)
                                }
                            }
                        }
                (headerView.findViewById<RecyclerView>(R.id.rv_videos)).adapter.let {
                    (it as CommonAdapter<*>).setOnItemClickListener { baseAdapter, _, position ->
                        IntentHelper.showCreatorDetailActivity(context, (baseAdapter.data[position] as WriterPageBean).id, 0)
                    }
                }
            }

            (headerView.findViewById<RecyclerView>(R.id.rv_videos)).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Each time the strip comes to rest, its first fully visible position and that
                // item's pixel start are posted as a HorizonScroll event, which onHorizonScroll
                // applies to rv_videos.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val pos = getRecyclerViewLastPosition(recyclerView.layoutManager as LinearLayoutManager)
                        if (pos != null) {
                            EventBus.getDefault().post(EventBusNotice.HorizonScroll("", pos[0], pos[1]))
                        }
                    }
                }
            })
        }
    }

    /**
     * Returns the first completely visible item position in index 0 and, in index 1, the decorated
     * start of the first child that lies fully inside the padded area.
     */
    fun getRecyclerViewLastPosition(layoutManager: LinearLayoutManager): IntArray {
        val pos = IntArray(2)
        pos[0] = layoutManager.findFirstCompletelyVisibleItemPosition()

        val mOrientationHelper = OrientationHelper.createOrientationHelper(layoutManager, OrientationHelper.HORIZONTAL)
        val itemCount = layoutManager.itemCount
        val viewStart = mOrientationHelper.startAfterPadding
        val viewEnd = mOrientationHelper.endAfterPadding
        // With a non-empty adapter the loop walks children 0, 1, 2 and so on until it reaches
        // childCount.
        val next = if (itemCount > 0) 1 else -1

        var i =0
        while(i!=layoutManager.childCount){
            val itemView = layoutManager.getChildAt(i)
            val childStart = mOrientationHelper.getDecoratedStart(itemView)
            val childEnd = mOrientationHelper.getDecoratedEnd(itemView)
            // A child counts only when it overlaps the visible range and also fits fully inside
            // it; for example, with the padded range 0 to 1000, a child from 950 to 1100 overlaps
            // but is skipped.
            if (childStart < viewEnd && childEnd > viewStart) {
                //只有完整显示在可见区域内的子项才算数，才返回它的起始位置
                if (childStart >= viewStart && childEnd <= viewEnd) {
                    pos[1] = childStart
                    return pos
                }
            }
            i+=next
        }
        // If no child fits fully, index 1 is left at 0.
        return pos
    }

    /**
     * queryType 1 loads the header strip entries and queryType 2 loads a page of the main list,
     * both for bookId.
     */
    internal fun createWriteHomepage(queryType : Int) {
        // Nothing is requested once the fragment has no activity.
        activity?:return
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["pageSize"] = size
        params["bookId"] = bookId
        params["queryType"] = queryType

        RequestHelper.doBaseRequest(activity!!,
                1, params, null,
                Urls.BOOK_DETAIL_CREATOR_LIST, object : RequestHelper.OnDataBack<WriteHomepageBean> {
            override fun onData(pData: WriteHomepageBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    // queryType 2 responses page the main list: page 1 replaces its data and sets
                    // the tab total, later pages are appended.
                    if (queryType == 2) {
                        finishLoadmore()
                        if (pageNum == 1) {
                            adapter.setNewData(pData.writerPage)
                            (activity as? BookDetailV2Activity)?.setCreatorTabCount(videoDataCount + (dataCount?.toInt()
                                    ?: 0))
                        } else {
                            adapter.addData(pData.writerPage)
                        }
                        setHasMorePages(hasMore ?: false)

                        // The no-data footer appears only after the last page, and the
                        // footerLayoutCount check keeps it from being added twice.
                        if (hasMore == true) {
                            adapter.removeAllFooterView()
                        } else {
                            if (adapter.footerLayoutCount == 0) {
                                adapter.addFooterView((notDataView))
                            }
                        }
                    } else {
                        // The queryType 1 response starts the main list request and then fills the
                        // strip; the header is attached only once, guarded by headerLayoutCount.
                        createWriteHomepage(2)
                        videoDataCount = dataCount?.toInt() ?: 0
                        setHeaderView(pData.writerPage)
                        if (adapter.headerLayoutCount == 0) {
                            adapter.addHeaderView(headerView)
                        }
                    }
                }
            }

            // Ends the load-more state and undoes the page step from onLoadmore, never going below
            // page 1, then shows the server message when one is given.
            override fun onFail(resultStatus: ResultStatusBean?) {
                finishLoadmore()
                if (pageNum > 1) pageNum--
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }


    /**
     * Scrolls the main list back to position 0, animated when the event asks for a smooth scroll.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScrollRecyclerView(params: EventBusNotice.ScrollToRecyclerViewTop) {
        val isSmooth = params.isSmooth()
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)!!
        if (isSmooth) {
            recyclerView.smoothScrollToPosition(0)
        } else {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Moves the header strip to the posted item position, offset by the posted pixel start, so
     * strips that receive the event line up with the one that was scrolled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHorizonScroll(params: EventBusNotice.HorizonScroll) {
        ((headerView.findViewById<RecyclerView>(R.id.rv_videos)).layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(params.getPosition(),params.getOffset())
    }
}
