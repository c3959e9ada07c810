/*
 * Shows customized book lists for one age. onCreate attaches five lists and a bottom icon grid to
 * lazily built adapters, then bookListCustomized fetches a BookCustomizedBean for the "AGE" extra.
 * On success the response replaces bookCustomized and is passed to the header, the two
 * assigned-list titles and each adapter. On failure only a toast is shown. Tapping a row in any of
 * the five lists sends logged-out users to login and everyone else to a book-topic screen, using
 * an id taken from the tapped row or from bookCustomized.
 */
package com.ixtanex.kangarooread.experience.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.experience.entity.AuthorBean
import com.ixtanex.kangarooread.experience.entity.AwardBean
import com.ixtanex.kangarooread.experience.entity.BookCustomizedBean
import com.ixtanex.kangarooread.experience.entity.ThemeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration

/**
 * 专家定制书单 入口
 */
class TailorActivity : CommonActivity() {
    /**
     * Read from the "AGE" string extra on first access. It is sent as the request parameter, and
     * theme clicks force it non-null and parse it with toInt, so the extra is expected to hold a
     * decimal integer string such as "5".
     */
    private val babyAge: String? by lazy {
        intent.getStringExtra("AGE")
    }
    /**
     * Starts as an empty default bean and is replaced as a whole in onData. setHeaderView,
     * setAssignedBookList and the click handlers for lists 2 and 3 read whatever it holds at that
     * moment.
     */
    private var bookCustomized = BookCustomizedBean()

    /**
     * Theme grid. Each cell shows only the theme image, and null items are skipped.
     */
    private val topicBookListAdapter: CommonAdapter<ThemeBean> by lazy {
        object : CommonAdapter<ThemeBean>(R.layout.item_topic_book_list, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: ThemeBean?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.sd_icon).setImageURI(item.img)
                }
            }
        }
    }

    /**
     * Lists 2 and 3 share a layout and binding code. They differ only in which entry of
     * appAssignedBookListVoList feeds them: index 0 here, index 1 below. The title is wrapped in
     * 《》 book-title brackets.
     */
    private val topicBookList2Adapter: CommonAdapter<AssignedBookBean> by lazy {
        object : CommonAdapter<AssignedBookBean>(R.layout.item_topic_book_list_2, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: AssignedBookBean?) {
                item?.let {
                    helper.getView<Book>(R.id.book).setBookImage(item.coverPicture)
                    helper.setText(R.id.tv_col_1, "《${item.saleTitle}》")
                }
            }
        }
    }

    private val topicBookList3Adapter: CommonAdapter<AssignedBookBean> by lazy {
        object : CommonAdapter<AssignedBookBean>(R.layout.item_topic_book_list_2, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: AssignedBookBean?) {
                item?.let {
                    helper.getView<Book>(R.id.book).setBookImage(item.coverPicture)
                    helper.setText(R.id.tv_col_1, "《${item.saleTitle}》")
                }
            }
        }
    }

    /**
     * Award works. Each row binds image, title and introduction, and a click opens the row's
     * bookListId.
     */
    private val topicBookList4Adapter: CommonAdapter<AwardBean> by lazy {
        object : CommonAdapter<AwardBean>(R.layout.item_topic_book_list_4, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: AwardBean?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.sd_icon).setImageURI(item.img)
                    helper.setText(R.id.tv_title, item.title)
                            .setText(R.id.tv_col_2, item.introduction)
                }
            }
        }
    }

    /**
     * Author grid. It is fed at most three authors, because onData applies take(3).
     */
    private val topicBookList5Adapter: CommonAdapter<AuthorBean> by lazy {
        object : CommonAdapter<AuthorBean>(R.layout.item_topic_book_list_5, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: AuthorBean?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.sd_icon).setImageURI(item.img)
                    helper.setText(R.id.tv_name, item.title)
                }
            }
        }
    }

    /**
     * Fixed content: five local mipmap images set when the adapter is built. The fetch never
     * replaces them. They are shown with setActualImageResource because they are resource ids, not
     * URIs.
     */
    private val bottomAdapter: CommonAdapter<Int> by lazy {
        object : CommonAdapter<Int>(R.layout.item_tailor_bottom, mutableListOf(
                R.mipmap.icon_cooperation_1,
                R.mipmap.icon_cooperation_2,
                R.mipmap.icon_cooperation_3,
                R.mipmap.icon_cooperation_4,
                R.mipmap.icon_cooperation_5
        )) {
            override fun convert(helper: BaseViewHolder, item: Int?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.sd_icon).setActualImageResource(it)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_tailor

    /**
     * Each list gets its layout manager, decoration and adapter before bookListCustomized runs, so
     * data that arrives later lands in adapters that are already attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * 主题书单
         */
        findViewById<RecyclerView>(R.id.rv_topic_book_list).layoutManager = GridLayoutManager(applicationContext, 3)
        // The count check adds the 11dp spacing (converted to pixels, 3 columns) only when the
        // view has no decoration yet, so spacing is never stacked twice.
        if (findViewById<RecyclerView>(R.id.rv_topic_book_list).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.rv_topic_book_list)
                    .addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(11f), 3, false))
        }
        findViewById<RecyclerView>(R.id.rv_topic_book_list).adapter = topicBookListAdapter
        // Reads the login state at click time. A logged-in tap passes the tapped theme's id and
        // the parsed age, e.g. "5" becomes 5.
        topicBookListAdapter.setOnItemClickListener { adapter, view, position ->
            if (!BaseApplication.getInstance().isLogin) {
                IntentHelper.showLoginActivity(applicationContext)
            } else {
                IntentHelper.showBookTopicActivity(applicationContext, (adapter.data[position] as ThemeBean).id,
                        babyAge!!.toInt())
            }
        }

        /**
         * 书单匹配
         */
        var manager = LinearLayoutManager(applicationContext)
        manager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_topic_book_list_2).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_topic_book_list_2).adapter = topicBookList2Adapter
        // The tapped position is ignored here. Every row opens the same topic: the id of the first
        // assigned list. List 3 works the same way with index 1.
        topicBookList2Adapter.setOnItemClickListener { adapter, view, position ->
            if (!BaseApplication.getInstance().isLogin) {
                IntentHelper.showLoginActivity(applicationContext)
            } else {
                IntentHelper.showBookTopicActivity(applicationContext, bookCustomized.appAssignedBookListVoList[0].id)
            }
        }

        // A new LinearLayoutManager is created for each list because RecyclerView does not allow
        // one LayoutManager to be attached to two views at once.
        manager = LinearLayoutManager(applicationContext)
        manager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_topic_book_list_3).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_topic_book_list_3).adapter = topicBookList3Adapter
        topicBookList3Adapter.setOnItemClickListener { adapter, view, position ->
            if (!BaseApplication.getInstance().isLogin) {
                IntentHelper.showLoginActivity(applicationContext)
            } else {
                IntentHelper.showBookTopicActivity(applicationContext, bookCustomized.appAssignedBookListVoList[1].id)
            }
        }

        /**
         * 获奖作品
         */
        manager = LinearLayoutManager(applicationContext)
        manager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_topic_book_list_4).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_topic_book_list_4).adapter = topicBookList4Adapter
        // Award clicks open bookListId, not the award's own id.
        topicBookList4Adapter.setOnItemClickListener { adapter, view, position ->
            if (!BaseApplication.getInstance().isLogin) {
                IntentHelper.showLoginActivity(applicationContext)
            } else {
                IntentHelper.showBookTopicActivity(applicationContext, (adapter.data[position] as AwardBean).bookListId)
            }
        }

        /**
         * 作者 top 3
         */
        findViewById<RecyclerView>(R.id.rv_topic_book_list_5).layoutManager = GridLayoutManager(applicationContext, 3)
        // Same one-time spacing guard as the theme grid, also 3 columns.
        if (findViewById<RecyclerView>(R.id.rv_topic_book_list_5).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.rv_topic_book_list_5)
                    .addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(11f), 3, false))
        }
        findViewById<RecyclerView>(R.id.rv_topic_book_list_5).adapter = topicBookList5Adapter
        topicBookList5Adapter.setOnItemClickListener { adapter, view, position ->
            if (!BaseApplication.getInstance().isLogin) {
                IntentHelper.showLoginActivity(applicationContext)
            } else {
                IntentHelper.showBookTopicActivity(applicationContext, (adapter.data[position] as AuthorBean).bookListId)
            }
        }

        // Five columns match the five fixed icons, so they form a single row. No click listener is
        // set on this grid.
        findViewById<RecyclerView>(R.id.rv_bottom).layoutManager = GridLayoutManager(applicationContext, 5)
        if (findViewById<RecyclerView>(R.id.rv_bottom).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.rv_bottom)
                    .addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(11f), 5, false))
        }
        findViewById<RecyclerView>(R.id.rv_bottom).adapter = bottomAdapter

        // The request runs last, once every adapter is attached and its listener is set.
        bookListCustomized()
    }

    /**
     * Copies image, title and content from the current bookCustomized. It is called only from
     * onData, after the field has been reassigned.
     */
    private fun setHeaderView() {
        findViewById<SimpleDraweeView>(R.id.sd_title_img).setImageURI(bookCustomized.img)
        findViewById<TextView>(R.id.tv_header_title).text = bookCustomized.title
        findViewById<TextView>(R.id.tv_header_content).text = bookCustomized.content
    }

    /**
     * 固定取前两个书单的标题
     */
    private fun setAssignedBookList() {
        // Indexes 0 and 1 assume the response carries at least two assigned lists. The same two
        // indexes feed lists 2 and 3 and their click targets.
        findViewById<TextView>(R.id.tv_first_assigned_book_title).text = bookCustomized.appAssignedBookListVoList[0].title
        findViewById<TextView>(R.id.tv_second_assigned_book_title).text = bookCustomized.appAssignedBookListVoList[1].title
    }

    private fun bookListCustomized() {
        // babyAge is sent as the only element of the parameter array to Urls.BOOK_LIST_CUSTOMIZED.
        // The result comes back through the OnDataBack callbacks below.
        RequestHelper.doBaseRequest(
                this,
                0,
                null,
                arrayOf(babyAge),
                Urls.BOOK_LIST_CUSTOMIZED,
                object : RequestHelper.OnDataBack<BookCustomizedBean> {
                    override fun onData(pData: BookCustomizedBean?, hasMore: Boolean?, dataCount: String?) {
                        // A null pData leaves the field and all views unchanged. The field is
                        // assigned first because setHeaderView and setAssignedBookList read
                        // bookCustomized, not pData.
                        pData?.let {
                            bookCustomized = pData
                            setHeaderView()
                            topicBookListAdapter.setNewData(bookCustomized.themeVoList)
                            setAssignedBookList()
                            topicBookList2Adapter.setNewData(bookCustomized.appAssignedBookListVoList[0].assignedBookList)
                            topicBookList3Adapter.setNewData(bookCustomized.appAssignedBookListVoList[1].assignedBookList)
                            topicBookList4Adapter.setNewData(bookCustomized.awardWinningWorks)
                            // take(3) keeps the first three authors. For example, five authors
                            // show three and two authors show both.
                            topicBookList5Adapter.setNewData(bookCustomized.authors.take(3))
                        }
                    }

                    // Failure only shows a toast with the status message, and only when a status
                    // is given. Data already on screen is kept.
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.let {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }
        )
    }

    /**
     * Base-class settings: an action bar with a back button is shown.
     */
    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    /**
     * The screen is immersive and does not register with EventBus.
     */
    override fun isImmerse(): Boolean {
        return true
    }

    /**
     * 0 is passed as the action bar background colour value.
     */
    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Fixed title, written in the same language as the class comment.
     */
    override fun getActionBarTitle(): String {
        return "专家定制书单"
    }
}
