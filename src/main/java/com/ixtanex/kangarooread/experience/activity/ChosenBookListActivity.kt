/*
 * Shows a curated book list, with a header holding the title, sharer, introduction and a cover
 * over a blurred copy, and the books below it in a RecyclerView inside a NestedScrollView.
 * onCreate wires up the list and then starts two independent requests: getGoodsListInfo for the
 * header and getBooks for page 1. Later pages load when the scroll view reaches its bottom.
 * onScrollChange and getBooks share hasMore and isWorking, which stop paging past the end and
 * block overlapping requests. Sharing reads bookBean, which stays null until the header request
 * succeeds.
 */
package com.ixtanex.kangarooread.experience.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.experience.adapter.TopicBookAdapter
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.experience.entity.BookBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.ixtanex.kangarooread.utils.fresco.showResizeBlurImg
import java.lang.ref.WeakReference

class ChosenBookListActivity : CommonActivity(), NestedScrollView.OnScrollChangeListener {

    /**
     * Set only by a successful header request, and the share click does nothing while it is null.
     */
    private var bookBean: BookBean? = null
    /**
     * Defaults to 0 without the extra, and serves as the list id for both requests and in the
     * share path.
     */
    private val id: Int by lazy { intent.getIntExtra("id", 0) }

    private val adapter: TopicBookAdapter by lazy {
        TopicBookAdapter(this, ArrayList(), true)
    }

    /**
     * Replaced by each successful page response; a null flag from the server sets it false, which
     * ends paging.
     */
    private var hasMore = true
    /**
     * True from the start of getBooks until either callback runs, so hitting the bottom again in
     * the meantime sends no second request.
     */
    private var isWorking = false

    /**
     * The page that the next or current getBooks call asks for; it starts at 1 and grows by one
     * per bottom hit.
     */
    private var pageNum = 1

    private val footerView by lazy {
        layoutInflater.inflate(
            R.layout.no_data_view,
            findViewById<RecyclerView>(R.id.rv_book_list).parent as ViewGroup,
            false
        )
    }


    override fun getActionBarBackgroundColor() = Color.TRANSPARENT

    override fun getActionBarTitle(): String {
        return "精选书单"
    }

    override fun getLayoutId() = R.layout.activity_chosen_book_list

    override fun isImmerse() = true

    override fun registerEventbus() = false

    override fun showBackBtn() = true

    override fun showActionBar() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setActionbarShare()


        // The check keeps the spacing decoration from being added to this RecyclerView more than
        // once.
        if (findViewById<RecyclerView>(R.id.rv_book_list).itemDecorationCount == 0)
            findViewById<RecyclerView>(R.id.rv_book_list).addItemDecoration(
                LinearTopItemDecoration(
                    ConvertUtils.dp2px(20f)
                )
            )
        findViewById<RecyclerView>(R.id.rv_book_list).layoutManager =
            LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv_book_list).adapter = adapter

        // Opens the tapped book's detail page; the cast expects every adapter item to be an
        // AssignedBookBean.
        adapter.setOnItemClickListener { adapter, _, position ->
            IntentHelper.showBookDetailActivity(
                applicationContext,
                (adapter.data[position] as AssignedBookBean).id
            )
        }

        // Adds the no-data footer before any data; the count check in setFooterView stops later
        // calls from adding it a second time.
        setFooterView()

        // Scroll events on the outer scroll view, not the RecyclerView, drive paging here.
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(this)


        // The two requests do not wait for each other, so the header and the list may fill in
        // either order.
        getGoodsListInfo()
        getBooks()

    }

    private fun setActionbarShare() {

        setRightImage(R.mipmap.ic_get_detail_share)
        findViewById<TextView>(R.id.tv_actionbar_right).run {

            setOnClickListener {

                // Users who are not logged in go to the login screen, because the share path
                // includes the logged-in user's id as shareId.
                if (BaseApplication.getInstance().isLogin) {

                    bookBean?.let {
                        Share2WX.Builder().run {
                            mActivity = WeakReference(this@ChosenBookListActivity)
                            thumb = ""
                            title = "好奇说绘本精选书单 - ${it.title}"
                            description = it.coverPicture
                            path = "/pages/recommend-book-list-detail/index?bookListId=$id&shareId=${
                                BaseApplication.getInstance().user_2.id
                            }"
                            build()
                        }.share()
                    }

                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }

            }
        }

    }


    override fun onScrollChange(
        v: NestedScrollView?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {

        if (v != null) {
            // Matches only at the exact bottom, where the largest scrollY is the content's
            // measured height minus the viewport height; for example 3000 − 1800 = 1200.
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                if (hasMore && !isWorking) {
                    // The page counter moves before the request; a failed request moves it back,
                    // so the next bottom hit asks for the same page again.
                    pageNum++
                    getBooks()
                }
            }
        }
    }


    private fun setHeaderView(pData: BookBean) {
        findViewById<TextView>(R.id.tv_book_title).text = pData.title
        // The author field is shown after a fixed sharer label.
        findViewById<TextView>(R.id.tv_book_author).text = "分享人：${pData.author}"
        findViewById<TextView>(R.id.tv_book_des).text = pData.introduction

        findViewById<SimpleDraweeView>(R.id.sd_book_img).setImageURI(pData.coverPicture)

        // The blurred background is sized to the screen width and 250dp tall.
        showResizeBlurImg(
            Uri.parse(pData.coverPicture), findViewById(R.id.sd_blur_bg),
            BaseActivity.screenWidth, ConvertUtils.dp2px(250f)
        )

    }

    private fun setFooterView() {
        if (adapter.footerLayoutCount == 0)
            adapter.addFooterView(footerView)
    }

    /**
     * get Book_list data
     */
    private fun getGoodsListInfo() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            arrayOf(id.toString()),
            Urls.GET_BOOK_LIST_INFO,
            object : RequestHelper.OnDataBack<BookBean> {
                override fun onData(pData: BookBean?, hasMore: Boolean?, dataCount: String?) {

                    if (pData != null) {
                        // Stored first so that the share button can use it once the header is
                        // filled.
                        bookBean = pData
                        setHeaderView(pData)
                    }

                }

                override fun onFail(resultStatus: ResultStatusBean?) {

                    if (resultStatus != null)
                        AppUtil.showShort(resultStatus.message)

                }
            })
    }


    /**
     * get books
     */
    private fun getBooks() {
        isWorking = true

        RequestHelper.doBaseRequest(
            this,
            0,
            ArrayMap<String, Any>().apply {
                put("bookListId", id)
                put("pageNum", pageNum)
                // The page size is fixed at 30 for every request.
                put("size", 30)
            },
            null,
            Urls.GET_BOOKS,
            object :
                RequestHelper.OnDataBack<List<AssignedBookBean>> {
                override fun onData(
                    pData: List<AssignedBookBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {

                    if (pData != null) {
                        this@ChosenBookListActivity.hasMore = hasMore ?: false

                        // Page 1 replaces the adapter data and later pages append, so after pages
                        // 1 and 2 the list shows up to 60 books in server order.
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                        } else {
                            adapter.addData(pData)
                        }

                        // When the server reports no more pages, setFooterView is called; its
                        // count check adds nothing if the footer is already there.
                        if (!this@ChosenBookListActivity.hasMore)
                            setFooterView()
                    }

                    // Cleared even when pData is null, so the next bottom hit can still page.
                    isWorking = false
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null)
                        AppUtil.showShort(resultStatus.message)

                    if (pageNum > 1)
                        pageNum--

                    isWorking = false
                }
            })


    }


}
