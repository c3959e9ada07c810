/*
 * Shows one of two book lists, chosen by the INDEX argument: for 0, the books read so far, grouped
 * into month sections and loaded page by page; for any other value, the wish list merged into one
 * section. initData resets pageNum to 1 and fetches the first page, and it runs on every onResume.
 * onLoadmore raises pageNum and calls the same fetcher, whose failure handler takes the rise back.
 * Each fetcher fills the BookShelfAdapter and then adds a header, an end footer or an empty view.
 * For index 0, the footer button builds a shareable book wall from the QR code and the baby name
 * fetched earlier, downloading the images off the main thread and showing a popup back on it.
 */
package com.ixtanex.kangarooread.read_book.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.components.share.entity.BookWallShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.BookShelfBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_base_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BookHouseFragment : BaseListFragment() {
    /**
     * Selects the mode. 0 enables the read list, the footer button, the baby info and the QR code
     * fetch, and any other value shows the wish list; it is set in onCreateView before
     * super.onCreateView runs.
     */
    private var index = 0
    /**
     * Stays null until getQrCode succeeds. While it is null the footer button does nothing, which
     * is what keeps the qrCode!! in getReadBooks from being reached with null.
     */
    private var qrCode: String? = null

    private val adapter by lazy {
        BookShelfAdapter(this, arrayListOf())
    }

    /**
     * Footer marking the end of the list, added by the fetchers once hasMore is not true and no
     * footer is attached yet.
     */
    private val notDataView by lazy {
        layoutInflater.inflate(
            R.layout.no_data_view,
            recyclerView.parent as ViewGroup,
            false
        )
    }

    /**
     * Inflated once and attached by setHeaderView only while the adapter has no header, so
     * repeated loads never stack copies of it.
     */
    private val headerView by lazy {
        layoutInflater.inflate(
            R.layout.header_book_house,
            recyclerView.parent as ViewGroup,
            false
        )
    }

    /**
     * Shown by setEmptyView when page 1 comes back with no books; its text depends on index.
     */
    private val emptyView by lazy {
        layoutInflater.inflate(
            R.layout.empty_search_book,
            recyclerView.parent as ViewGroup,
            false
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (arguments != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent INDEX falls back to the read
            // list.
            index = arguments!!.getInt("INDEX")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun initView() {
        setEnableRefresh(false)
        if (index == 0) {
            getBabyInfo()
            // Inflates the footer layout only into an empty container, so running initView again
            // does not add a second copy.
            if (footer.childCount == 0) {
                setFooter(R.layout.footer_book_house)
            }
            // When logged in with a QR code, it opens the progress dialog, and getReadBooks closes
            // it on every outcome. When logged out, it opens login. When logged in but no QR code
            // has arrived yet, the click is ignored.
            footer.findViewById<View>(R.id.readPlan).setOnClickListener {
                if (BaseApplication.getInstance().isLogin) {
                    if (qrCode != null) {
                        showProgressDialog()
                        getReadBooks()
                    }
                } else {
                    IntentHelper.showLoginActivity(context)
                }
            }
        }
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {

    }

    override fun onLoadmore(refreshLayout: RefreshLayout?) {
        // Raised before the request; both fetchers lower it again on failure, so the next
        // load-more asks for the same page.
        pageNum++
        if (index == 0) {
            getBookShelfReadList()
        } else {
            getBookShelfList()
        }
    }

    override fun initData() {
        pageNum = 1
        if (index == 0) {
            getBookShelfReadList()
            // The QR code is requested only while it is missing and the user is logged in, so a
            // user who logs in later gets it on the next onResume.
            if (qrCode == null && BaseApplication.getInstance().isLogin) {
                getQrCode()
            }
        } else {
            getBookShelfList()
        }
    }

    /**
     * Only the read-list text uses bookCount, and the wish list passes 0. The whole body is
     * skipped once a header exists, so the text and the click handler are set a single time.
     */
    private fun setHeaderView(bookCount: Int) {
        if (adapter.headerLayoutCount == 0) {
            adapter.addHeaderView(headerView)
            headerView.findViewById<ImageView>(R.id.icon).setImageResource(
                if (index == 0) R.mipmap.book_house_has_read
                else R.mipmap.book_detail_join_list
            )
            headerView.findViewById<TextView>(R.id.text).text = if (index == 0) {
                "你与孩子共读了${bookCount}本书，已读的绘本不会在后续书袋中推荐"
            } else {
                "库存允许的情况下在后续书袋会优先推荐"
            }
            headerView.findViewById<View>(R.id.tv_how_to_set).setOnClickListener {
                IntentHelper.showWebViewActivity(
                    context,
                    "https://cdn.picturebook.example/mp-assets/how_to_set_user_feature.png",
                    " "
                )
            }
        }
    }

    /**
     * Clears the data and removes the headers and footers so that only the empty view remains;
     * otherwise old rows or the end footer would show beside the empty message.
     */
    private fun setEmptyView() {
        adapter.setNewData(arrayListOf())
        adapter.removeAllFooterView()
        adapter.removeAllHeaderView()
        adapter.setEmptyView(emptyView)
        emptyView.findViewById<TextView>(R.id.tv_no_data).text = if (index == 0) {
            "你暂无已伴读的绘本"
        } else {
            "看到想读的书可以点击加入心愿单\n心愿单中的绘本会优先推荐在书袋中"
        }
    }

    // 获取用户阅读计划将用户信息
    private var babyName = ""

    /**
     * Stores the baby name for the book wall built in getReadBooks; on failure the name keeps its
     * earlier value and a toast shows the server message.
     */
    private fun getBabyInfo() {
        if (activity == null) {
            return
        }
        RequestHelper.doBaseRequest(activity!!, 0, null, null, Urls.GET_BABY_INFO, object :
            RequestHelper.OnDataBack<BabyInfoBean> {
            override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    babyName = pData.name
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 读书
     */
    private fun getBookShelfReadList() {
        val parmars = ArrayMap<String, Any>()
        parmars["startPage"] = pageNum
        parmars["monthSize"] = 12
        // Only the first page shows the blocking dialog, because later pages load through the
        // load-more footer.
        if (pageNum == 1) {
            showProgressDialog()
        }
        RequestHelper.doBaseRequest(
            activity!!,
            0,
            parmars,
            null,
            Urls.BOOK_SHELF_READ_LIST,
            object : RequestHelper.OnDataBack<List<BookShelfBean>> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    finishLoadmore()
                    // For page 1 the dialog opened above is closed. For later pages pageNum is
                    // lowered: if page 3 fails it drops back to 2, so the next onLoadmore asks for
                    // page 3 again.
                    if (pageNum == 1) {
                        dismissProgressDialog()
                    } else {
                        pageNum--
                    }
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

                override fun onData(data: List<BookShelfBean>?, hasMore: Boolean?, allCount: String?) {
                    finishLoadmore()
                    if (pageNum == 1) {
                        dismissProgressDialog()
                    }
                    // A null hasMore counts as no more pages, which stops further load-more calls.
                    setHasMorePages(hasMore ?: false)
                    if (data != null && data.size > 0) {
                        // Page 1 replaces any earlier data, for example after onResume resets
                        // pageNum, and later pages append their month sections.
                        if (pageNum == 1) {
                            adapter.setNewData(data)
                        } else {
                            adapter.addData(data)
                        }
                        when {
                            (hasMore == true) -> adapter.removeAllFooterView()
                            // With more pages to come the end footer is removed; on the last page
                            // it is added only if no footer is attached, so it never appears
                            // twice.
                            adapter.footerLayoutCount == 0 -> adapter.addFooterView(notDataView)
                        }
                    } else {
                        // An empty later page leaves the rows already shown untouched; only an
                        // empty first page switches to the empty view.
                        if (pageNum == 1) {
                            setEmptyView()
                        }
                    }
                }
            })
    }

    /**
     * 想读
     */
    private fun getBookShelfList() {
        // This request uses pageNum and size as its paging keys, unlike the read list's startPage
        // and monthSize, and also sends onShelfReason.
        val parmars = ArrayMap<String, Any>()
        parmars["pageNum"] = pageNum
        parmars["size"] = 100
        parmars["onShelfReason"] = 2
        RequestHelper.doBaseRequest(
            activity!!,
            0,
            parmars,
            null,
            Urls.BOOK_SHELF_LIST,
            object : RequestHelper.OnDataBack<List<ReadBookBean>> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    finishLoadmore()
                    // No dialog is opened for this list, so a failure only needs the page rolled
                    // back, and only above page 1.
                    if (pageNum > 1) {
                        pageNum--
                    }
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

                override fun onData(data: List<ReadBookBean>?, hasMore: Boolean?, allCount: String?) {
                    finishLoadmore()
                    setHasMorePages(hasMore ?: false)

                    if (data != null && data.size > 0) {
                        setHeaderView(0)
                        // The whole wish list is kept as the bookList of one BookShelfBean, so the
                        // adapter draws a single grid. If page 1 returned 100 books and page 2
                        // returns 40, the single row then holds 140 books, and setNewData replaces
                        // it with the merged bean.
                        val readBook = BookShelfBean()
                        if (pageNum == 1) {
                            readBook.bookList = data.toMutableList()
                        } else {
                            readBook.bookList = mutableListOf(
                                adapter.data[0].bookList,
                                data
                            ).flatten().toMutableList()
                        }
                        adapter.setNewData(mutableListOf(readBook))
                        when {
                            (hasMore == true) -> adapter.removeAllFooterView()
                            adapter.footerLayoutCount == 0 -> adapter.addFooterView(notDataView)
                        }
                    } else {
                        if (pageNum == 1) {
                            setEmptyView()
                        }
                    }
                }
            })
    }

    /**
     * 获取二维码
     */
    private fun getQrCode() {
        if (activity == null) {
            return
        }
        val parmars = ArrayMap<String, Any>()
        parmars["path"] = "pages/home/index"
        parmars["scene"] = "a;" + BaseApplication.getInstance().user.id
        parmars["type"] = 7
        RequestHelper.doBaseRequest(activity!!, 0, parmars, null, Urls.GET_QR_CODE, object :
            RequestHelper.OnDataBack<QrCodeBean> {
            override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    // Filling this field turns on the footer share button.
                    qrCode = pData.cdnUrl
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 获取阅读计划下的所有书籍
     */
    private fun getReadBooks() {
        if (activity == null) {
            return
        }
        val parmars = ArrayMap<String, Any>()
        parmars["startPage"] = pageNum
        parmars["monthSize"] = 12
        RequestHelper.doBaseRequest(
            activity!!,
            0,
            parmars,
            null,
            Urls.BOOK_SHELF_READ_LIST,
            object : RequestHelper.OnDataBack<List<BookShelfBean>> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    // Each callback checks activity first, because the fragment may have been
                    // detached while the request was in flight.
                    if (activity != null) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }

                override fun onData(data: List<BookShelfBean>?, hasMore: Boolean?, allCount: String?) {
                    if (activity != null) {
                        if (data != null && data.size > 0) {
                            // A missing or empty allCount becomes 0; the number is shown on the
                            // share image as count.
                            val count = if (allCount.isNullOrEmpty()) 0 else allCount.toInt()
                            // Position matters: index 0 holds the QR code and index 1 the avatar,
                            // because the builder reads params[0] and params[1] below.
                            val params: MutableList<ImageBean> = mutableListOf(
                                ImageBean(qrCode!!),
                                ImageBean(BaseApplication.getInstance().user.accountVo.avatar)
                            )

                            val list = arrayListOf<ReadBookBean>()
                            // Flattens the books of all month sections and adds the first nine
                            // covers. For example, sections of 5 and 7 books give 12 books, so
                            // params holds 2 + 9 = 11 entries, and takeLast(9) later picks out
                            // just the covers.
                            data.map { list.addAll(it.bookList) }
                            list.take(9).map { params.add(ImageBean(it.coverPicture)) }
                            // The download runs in a GlobalScope coroutine off the main thread,
                            // and the builder reads the bitmap of each ImageBean once
                            // downloadMultiImages returns.
                            GlobalScope.launch {
                                downloadMultiImages(params)
                                val bookWallShareView = BookWallShareView.Builder().apply {
                                    babyName = this@BookHouseFragment.babyName
                                    userName = BaseApplication.getInstance().user.accountVo.nickname
                                    qrCodeBitmap = params[0].bitmap
                                    userAvatarBitmap = params[1].bitmap
                                    bookBitmaps =
                                        params.takeLast(list.take(9).size).toMutableList()
                                    this.count = count.toString()
                                }.build()
                                if (activity != null) {
                                    // Closing the dialog and showing the popup touch views, so
                                    // they are moved onto Dispatchers.Main, and activity?.let
                                    // checks the activity again there.
                                    GlobalScope.launch(Dispatchers.Main) {
                                        dismissProgressDialog()
                                        activity?.let { ShareImageShowPopup(it, bookWallShareView).showPopupWindow() }
                                    }
                                }
                            }
                        } else {
                            // With no read books there is nothing to share, so the dialog is
                            // closed and a toast asks the user to join the reading plan.
                            dismissProgressDialog()
                            AppUtil.showShort("请先加入书香园绘本阅读计划")
                        }
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 1 each time the fragment resumes, replacing the rows on screen and
        // fetching the QR code if it is still missing.
        initData()
    }
}
