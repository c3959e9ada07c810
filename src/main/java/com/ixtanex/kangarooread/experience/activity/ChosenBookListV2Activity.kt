/*
 * Shows one book list's detail screen: a collapsing header with the list's info, and the list's
 * books loaded page by page into a RecyclerView. onCreate requests the list info, and only when
 * that succeeds does getGoodsListInfo fill bookBean, configure the adapter, build the header
 * through setView and fetch the first page through getBooks. Later pages come from the refresh
 * layout's load-more callback, which advances pageNum. The owner of a list gets an edit menu
 * (search, edit, sort, delete) beside a share button; other users get only sharing. Sharing needs
 * both bookBean and a QR code URL fetched on resume, and EventBus notices reload the books or the
 * whole list.
 */
package com.ixtanex.kangarooread.experience.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.components.ActionBar
import com.ixtanex.kangarooread.components.share.BookListShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.experience.adapter.TopicBookV2Adapter
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.experience.entity.BookBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.home.offsetChangedListener.AppBarStateChangeListener
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.BookListDetailEditPopup
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_chosen_book_list_v2.*
import kotlinx.android.synthetic.main.empty_book_list.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChosenBookListV2Activity : SimpleActivity(), OnLoadmoreListener {

    /**
     * Measured height of ll_back_info_layout, set once the header has laid out; used for header
     * sizing and for the scroll fade ratio.
     */
    private var height = 0
    /**
     * Replaced by each successful info response; share() treats an id of 0 as not loaded yet.
     */
    var bookBean = BookBean()
    /**
     * 1-based page of the books request; set back to 1 whenever the list is reloaded.
     */
    private var pageNum = 1
    /**
     * Empty until getQrCode succeeds; an empty value both blocks share() and makes onResume
     * request it again.
     */
    private var qrCode = ""
    /**
     * Background job that builds the share poster; cancelled in onDestroy.
     */
    private var shareJob: Job? = null
    /**
     * Book list id from the launching intent, defaulting to 0 when the extra is absent; used as
     * the path argument and request parameter.
     */
    private val id: Int by lazy { intent.getIntExtra("id", 0) }
    private val adapter: TopicBookV2Adapter by lazy {
        TopicBookV2Adapter(
            this,
            mutableListOf()
        )
    }
    /**
     * Footer added once no more pages remain.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(R.layout.no_data_view, recyclerview.parent as ViewGroup, false)
    }

    /**
     * Shown by the adapter when the first page comes back empty or null.
     */
    private val emptyView: View by lazy {
        layoutInflater.inflate(R.layout.empty_book_list, recyclerview.parent as ViewGroup, false)
    }

    override fun onResume() {
        super.onResume()
        // Retried on every resume until a URL is stored, so a failed or logged-out attempt gets
        // another chance later.
        if (qrCode.isEmpty()) getQrCode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setActionBar()
        addAppBarLayoutListener()
        initRefreshLayout()
        // Starts the chain info → setView → getBooks; no books are requested before the list info
        // arrives.
        getGoodsListInfo()
        adapter.source = 2
        // Rows are cast to AssignedBookBean, the type getBooks loads into the adapter.
        adapter.setOnItemClickListener { adapter, view, position ->
            IntentHelper.showBookDetailActivity(applicationContext, (adapter.data[position] as AssignedBookBean).id)
        }
    }

    /**
     * Builds the header from the list info; called again after each info reload, so every listener
     * here is re-set rather than stacked.
     */
    private fun setView(pData: BookBean) {
        // For the user's own list, the end slot opens the edit menu and the sub end slot shares.
        // For other lists, the end slot shares.
        if (pData.selfBookList) {
            tv_edit_des.visibility = View.VISIBLE
            tv_edit_des.setOnClickListener {
                // Lists taken into the official collection only show a notice instead of opening
                // the editor.
                if (pData.officialBookList) {
                    AppUtil.showShort("此书单被官方收录，暂不可编辑")
                } else {
                    IntentHelper.showBookListEditActivity(applicationContext, pData.id)
                }
            }
            actionbar.showEndText(true)
            actionbar.setEndTextImage(R.drawable.ic_more_selector)
            actionbar.showSubEndText(true)
            actionbar.setSubEndTextImage(R.drawable.ic_share_selector)
            tv_actionbar_sub_right.setOnClickListener { share() }
            tv_actionbar_right.setOnClickListener {
                if (BaseApplication.getInstance().isLogin) {
                    if (pData.officialBookList) {
                        AppUtil.showShort("此书单被官方收录，暂不可编辑")
                    } else {
                        // Menu positions 0 to 3 map to search-and-add, edit, sort and delete.
                        BookListDetailEditPopup(applicationContext, pData.title, object : OnItemClickListener {
                            override fun OnItemClick(position: Int) {
                                when (position) {
                                    0 -> IntentHelper.showBookListSearchActivity(
                                        applicationContext,
                                        pData.id
                                    )
                                    1 -> IntentHelper.showBookListEditActivity(
                                        applicationContext,
                                        pData.id
                                    )
                                    2 -> IntentHelper.showBookListSortActivity(
                                        applicationContext,
                                        pData.id
                                    )
                                    3 -> {
                                        val dialogContent = DialogContent().apply {
                                            title = "是否确认删除该书单？"
                                            // The ok slot holds the dismiss label and the cancel
                                            // slot holds the delete label, so deletion runs from
                                            // onClickCancel and onClickOk does nothing.
                                            ok = "取消"
                                            cancel = "确认删除"
                                        }
                                        CommonDialogFragment.newInstance(dialogContent)
                                            .setOnEnterListener(object :
                                                CommonDialogFragment.OnEnterListener {
                                                override fun onClickOk() {

                                                }

                                                override fun onClickCancel() {
                                                    deleteBookList(pData.id)
                                                }
                                            })
                                            .show(supportFragmentManager, "CommonDialogFragment")
                                    }
                                }
                            }
                        }).showPopupWindow()
                    }
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
        } else {
            tv_edit_des.visibility = View.GONE
            actionbar.showEndText(true)
            actionbar.setEndTextImage(R.drawable.ic_share_selector)
            tv_actionbar_right.setOnClickListener { share() }
        }


        // The add-book button in the empty view shows only for the logged-in author of this list.
        emptyView.ll_add_book.visibility =
            if (BaseApplication.getInstance().isLogin && pData.authorId == BaseApplication.getInstance().getUser_2().id) View.VISIBLE else View.GONE

        sd_avatar.setImageURI(pData.authorImg)
        tv_book_title.text = pData.title
        tv_book_author.text = pData.author
        // The text is still set with its brackets when hidden, so an empty introduction shows
        // nothing at all.
        tv_book_des.visibility = if (pData.introduction.isNotEmpty()) View.VISIBLE else View.GONE
        tv_book_des.text = "「${pData.introduction}」"
        val tags: MutableList<String> = mutableListOf()
        // At most the first two comma-separated tags are shown, the first bare and the second
        // after " / ". For example, "A,B,C" gives "A / B". An empty string splits to one empty
        // tag, which leaves sb empty and hides the view.
        pData.hostWriterTitle.split(",").map { tags.add(it) }
        val sb = StringBuilder()
        tags.take(2).forEach {
            sb.append(if (it == tags[0]) it else " / $it")
        }
        tv_tags.text = sb
        tv_tags.visibility = if (sb.isNotEmpty()) View.VISIBLE else View.GONE
        sd_blur_bg.setImageURI(pData.bgUrl)

        // Posted so the height is read after layout; reading it directly here could give 0.
        ll_back_info_layout.post {
            height = ll_back_info_layout.height
            resizeView()
        }

        // Reads bookBean when clicked rather than pData when bound, so it follows the latest
        // loaded list.
        ll_circle_owner_info.setOnClickListener {
            IntentHelper.showUserHomeV2Activity(
                applicationContext,
                bookBean.authorId
            )
        }

    }

    /**
     * On any non-null response, the list is treated as deleted. Other screens are notified through
     * EventBus and this screen closes. On failure, only the server message is shown.
     */
    fun deleteBookList(id: Int) {
        showProgressDialog()
        val map: MutableMap<String, Any> = ArrayMap()
        map["bookListId"] = id
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.DELETE_BOOK_LIST, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    EventBus.getDefault().post(EventBusNotice.DeleteBookListSuccess(""))
                    AppUtil.showShort("删除成功")
                    finish()
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }

            }

        })
    }

    /**
     * Pushes the action bar below the status bar because the screen is immersive (isImmerse
     * returns true).
     */
    private fun setActionBar() {
        AppUtil.setViewMarginTop(
            actionbar,
            BarUtils.getStatusBarHeight()
        )
        (actionbar.findViewById<View>(R.id.rl_actionbar_title).layoutParams as RelativeLayout.LayoutParams)
            .apply {
                // Places the title to the right of the sub end slot so it does not overlap the
                // second action icon.
                addRule(RelativeLayout.RIGHT_OF, R.id.sub_end_layout)
                actionbar.findViewById<View>(R.id.rl_actionbar_title).layoutParams = this
            }
        actionbar.setTitleTextBold()
    }

    private fun share() {
        if (BaseApplication.getInstance().isLogin) {
            // Does nothing until both the list info and the QR code have loaded; neither case
            // shows a message.
            if (bookBean.id == 0) return
            if (qrCode.isEmpty()) return

            SharePopup(applicationContext, object : OnItemClickListener {
                override fun OnItemClick(position: Int) {
                    when (position) {
                        0 -> {
                            // Position 0 shares a mini-program card whose path carries the list id
                            // and the sharing user's id.
                            Share2WX.Builder()
                                .apply { mActivity = WeakReference(this@ChosenBookListV2Activity) }
                                .apply { thumb = bookBean.coverPicture }
                                .apply { title = "书单 - ${bookBean.title}" }
                                .apply { description = bookBean.coverPicture }
                                .apply { path = "/pages/recommend-book-list-detail/index?bookListId=${id}&shareId=${BaseApplication.getInstance().getUser_2().id}" }
                                .build()
                                .share()
                        }
                        1 -> {
                            showProgressDialog()

                            // The poster builder reads bitmaps back by index, so this order is
                            // required: 0 QR code, 1 user avatar, 2 cover, 3 author image, 4 cover
                            // with the extra flag.
                            val imageList = mutableListOf(
                                ImageBean(qrCode),
                                ImageBean(BaseApplication.getInstance().getUser_2().accountVo.avatar),
                                ImageBean(bookBean.coverPicture),
                                ImageBean(bookBean.authorImg),
                                ImageBean(bookBean.coverPicture, true)
                            )

                            // Downloads and builds the poster off the main thread, then switches
                            // to Main to show it.
                            shareJob = CoroutineScope(Dispatchers.IO).launch {
                                downloadMultiImages(imageList)

                                val showView = BookListShareView.Builder()
                                    .apply { userName = BaseApplication.getInstance().getUser_2().accountVo.nickname }
                                    .apply { userAvatarBitmap = imageList[1].bitmap }
                                    .apply { qrCodeBitmap = imageList[0].bitmap }
                                    .apply { bookListBitmap = imageList[2].bitmap }
                                    .apply { avatarBitmap = imageList[3].bitmap }
                                    .apply { blurMaskBitmap = imageList[4].bitmap }
                                    .apply { count = bookBean.bookCount.toString() }
                                    .apply { scanNum = bookBean.scanNum.toString() }
                                    .apply { shareName = bookBean.author }
                                    .apply { title = "书单 - ${bookBean.title}" }
                                    .apply {
                                        // Same two-tag rule as the header, but joined with " · ".
                                        val tags: MutableList<String> = mutableListOf()
                                        bookBean.hostWriterTitle.split(",").map { tags.add(it) }
                                        val sb = StringBuilder()
                                        tags.take(2).forEach {
                                            sb.append(if (it == tags[0]) it else " · $it")
                                        }
                                        shareTags = sb.toString()
                                    }.build()

                                withContext(Dispatchers.Main) {
                                    // The dialog is dismissed before the finishing check, so it
                                    // closes even when the popup is not shown.
                                    dismissProgressDialog()
                                    if (isFinishing) return@withContext
                                    ShareImageShowPopup(this@ChosenBookListV2Activity, showView).showPopupWindow()

                                }

                            }

                        }
                    }
                }
            }).showPopupWindow()

        } else {
            IntentHelper.showLoginActivity(applicationContext)
        }
    }

    /**
     * The header view takes the measured info height. The blur background, the fade overlay and
     * the black mask also cover 88dp plus the status bar, so they extend under the action bar
     * area.
     */
    private fun resizeView() {
        AppUtil.resizeView(view_header, screenWidth, height)
        AppUtil.resizeView(
            sd_blur_bg,
            screenWidth,
            height + ConvertUtils.dp2px(88f) + BarUtils.getStatusBarHeight()
        )
        AppUtil.resizeView(
            alpha_view,
            screenWidth,
            height + ConvertUtils.dp2px(88f) + BarUtils.getStatusBarHeight()
        )
        AppUtil.resizeView(
            bg_black_mask,
            screenWidth,
            height + ConvertUtils.dp2px(88f) + BarUtils.getStatusBarHeight()
        )

        AppUtil.setViewMarginTop(
            actionbar,
            BarUtils.getStatusBarHeight()
        )

        // The info block starts below the status bar plus a 44dp action bar.
        AppUtil.setViewMarginTop(
            ll_back_info_layout,
            BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(44f)
        )
    }

    private fun initRefreshLayout() {
        refreshLayout.run {
            // Pull-to-refresh stays off, and load-more is enabled only after getBooks reports more
            // pages.
            setEnableRefresh(false)
            setEnableLoadmore(false)
            setEnableOverScrollDrag(false)
            setRefreshFooter(
                ClassicsFooter(
                    applicationContext
                )
            )
            // With auto load-more on, reaching the end of the list triggers onLoadmore without a
            // drag.
            setEnableAutoLoadmore(true)
            setOnLoadmoreListener(this@ChosenBookListV2Activity)
        }
        recyclerview.run {
            layoutManager = LinearLayoutManager(applicationContext)
            // Spacing is 16dp plus 4dp, converted to pixels.
            addItemDecoration(LinearTopItemDecoration(ConvertUtils.dp2px(16f + 4f)))
            adapter = this@ChosenBookListV2Activity.adapter
        }
        // Uses bookBean.id at click time, which is only set once the list info has loaded.
        emptyView.ll_add_book.setOnClickListener { IntentHelper.showBookListSearchActivity(applicationContext, bookBean.id) }
    }

    private fun addAppBarLayoutListener() {
        appbar_layout.addOnOffsetChangedListener(object :
            AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                // The list title shows in the action bar only while the header is collapsed. The
                // checks avoid resetting text that is already correct.
                if (state == AppBarStateChangeListener.State.COLLAPSED) {
                    if (actionbar.titleText == "") {
                        actionbar.setTitleText(bookBean.title)
                    }
                } else {
                    if (actionbar.titleText != "") {
                        actionbar.setTitleText("")
                    }
                }
            }

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                super.onOffsetChanged(appBarLayout, verticalOffset)
                // verticalOffset runs from 0 down to negative values as the header collapses. With
                // height 400 and offset -380, alpha = 1 - 20/400 = 0.95, so the overlay is nearly
                // opaque and the bar switches to its selected look above 0.9.
                val alpha = 1 - ((height + verticalOffset).toFloat() / height.toFloat())
                alpha_view.alpha = alpha
                if (alpha > 0.9f) {
                    if (!actionbar.isSelected) {
                        actionbar.isSelected = true
                    }
                } else {
                    if (actionbar.isSelected) {
                        actionbar.isSelected = false
                    }
                }

            }
        })
    }

    /**
     * Only logged-in users get a code, because the scene string embeds the user id after the list
     * id.
     */
    private fun getQrCode() {
        if (BaseApplication.getInstance().isLogin) {
            val map: MutableMap<String, Any> = ArrayMap()
            map["path"] = "pages/recommend-book-list-detail/index"
            map["scene"] = "a;$id;${BaseApplication.getInstance().getUser_2().id}"
            map["type"] = 18
            RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean> {
                override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        // Only a non-null response fills qrCode; otherwise it stays empty and
                        // onResume asks again.
                        qrCode = pData.cdnUrl
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
        }

    }

    private fun getGoodsListInfo() {
        // The id is passed as a path argument rather than a map parameter.
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(id.toString()), Urls.GET_BOOK_LIST_INFO, object : RequestHelper.OnDataBack<BookBean> {
            override fun onData(pData: BookBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    adapter.bookListId = pData.id
                    adapter.selfBookList = pData.selfBookList
                    adapter.officialBookList = pData.officialBookList
                    // The like button shows only on other users' lists, and the take-off control
                    // only for the logged-in author.
                    adapter.showLikeBtn = !pData.selfBookList
                    adapter.showTakeOffView = BaseApplication.getInstance().isLogin && pData.authorId == BaseApplication.getInstance().getUser_2().id
                    bookBean = pData
                    setView(pData)
                    // Fetches the page currently in pageNum; edit notices reset it to 1 before
                    // calling this.
                    getBooks()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    private fun getBooks() {
        val map: MutableMap<String, Any> = ArrayMap()
        map["bookListId"] = id
        map["pageNum"] = pageNum
        // Pages hold 30 books.
        map["size"] = 30
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_BOOKS, object : RequestHelper.OnDataBack<MutableList<AssignedBookBean>> {
            override fun onData(pData: MutableList<AssignedBookBean>?, hasMore: Boolean?, dataCount: String?) {
                // Ends the load-more animation before the result is inspected, so it stops even on
                // a null result.
                refreshLayout.finishLoadmore(0)

                pData?.let {
                    tv_book_count.text = "共${dataCount}本"

                    // Page 1 replaces the adapter data, while later pages append. The empty view
                    // is attached only for an empty first page.
                    if (pageNum == 1) {
                        if (pData.isEmpty()) {
                            adapter.setEmptyView(emptyView)
                        }

                        adapter.setNewData(pData)
                    } else {
                        adapter.addData(it)
                    }

                    // A null hasMore counts as no more pages. Load-more is then disabled, and the
                    // no-data footer is added once, guarded by the footer count.
                    refreshLayout.setEnableLoadmore(hasMore ?: false)
                    if (hasMore == true) adapter.removeAllFooterView()
                    else {
                        if (adapter.footerLayoutCount == 0) {
                            adapter.addFooterView(footerView)
                        }
                    }
                } ?: run {
                    // A null body on a later page changes nothing. On page 1, it clears the list
                    // and shows the empty view.
                    if (pageNum == 1) {
                        adapter.setEmptyView(emptyView)
                        adapter.setNewData(mutableListOf())
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                refreshLayout.finishLoadmore(0)
                // Steps back the page advanced by onLoadmore, so the next load retries the same
                // page. Page 1 is never decremented.
                if (pageNum > 1) pageNum--
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // Advances first so getBooks requests the next page, and onFail undoes this on error.
        pageNum++
        getBooks()
    }

    override fun onDestroy() {
        // Stops a running poster job so it does not show a popup after the screen is gone.
        shareJob?.cancel()
        super.onDestroy()
    }

    override fun isImmerse() = true

    override fun registerEventbus() = true

    override fun getLayoutId() = R.layout.activity_chosen_book_list_v2

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncBookLikes(params: EventBusNotice.SyncBookLikes) {
        adapter.run {
            // Only the last matching position is refreshed
            var changedIndex = 0
            data.forEachIndexed { index, book ->
                if (book.id == params.getBookId()) {
                    book.hasLiked = params.getHasLiked()
                    changedIndex = index
                }
            }
            // If no book matches, changedIndex stays 0 and the first data row is notified.
            notifyItemChanged(changedIndex + headerLayoutCount)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshBookListSuccess(params: EventBusNotice.RefreshBookListSuccess) {
        // Reloads only the books, from the first page.
        pageNum = 1
        getBooks()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditBookListSuccess(params: EventBusNotice.EditBookListSuccess) {
        pageNum = 1
        // Reloads the list info, which rebuilds the header and then reloads page 1 of the books.
        getGoodsListInfo()
    }

}
