/*
 * Shows one user's book lists as a paged RecyclerView and lets that user create, edit and delete
 * them when the logged-in account matches the target user id. Arguments read in onCreateView set
 * the user id, and initView then wires the header, click handlers and empty views before the first
 * getData call. getData requests a page from the base list fragment, and its JSON hook adds the
 * count header once the first page holds items. Create, delete and the two EventBus notices each
 * reset pageNum to 1 and reload, apart from delete, which removes the row locally and lowers the
 * shared list count.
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
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.circle.entity.BookListIdBean
import com.ixtanex.kangarooread.experience.entity.BookBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.MyBookListEditPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import layout.CreateBookListPopup
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 简介   : 用户书单列表
 */
class UserBookListFragment : BaseAutoSetDataListFragment() {
    /**
     * Id of the user whose lists are shown; it stays 0 when no arguments are supplied, and it is
     * compared against the logged-in user's id to decide owner-only controls.
     */
    var userId = 0

    /**
     * Taken from the "FLAG" argument; when arguments are absent it keeps false.
     */
    private var showBookList = false

    /**
     * Lazily built so the same adapter instance is handed to the base class through setAdapter and
     * reused by the click, delete and header logic.
     */
    private val adapter: CommonAdapter<BookBean> by lazy {
        object : CommonAdapter<BookBean>(
            R.layout.item_my_book_list,
            ArrayList()
        ) {
            /**
             * Binds cover, title and a "views · book count" line; the scan count passes through
             * AppUtil.formatNum before display.
             */
            override fun convert(helper: BaseViewHolder, item: BookBean?) {
                // A null item leaves the recycled row untouched.
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.iv_book_list_cover)
                        .setImageURI(it.coverPicture)
                    helper.setText(R.id.tv_book_list_name, it.title)
                        .setText(
                            R.id.tv_author_share,
                            "${AppUtil.formatNum(it.scanNum.toString(), false)} 看过 · ${it.bookCount}本书"
                        )
                        .setGone(
                            R.id.btn_more,
                            BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.id == userId
                        )
                        .addOnClickListener(R.id.btn_more)
                }
            }
        }
    }
    /**
     * Empty view for visitors; its text is overwritten in initView. Inflating against the
     * RecyclerView's parent supplies layout params without attaching, and view!! means it must
     * first be used after the fragment view exists.
     */
    private val noneAuthorityEmptyView: View by lazy {
        LayoutInflater.from(activity)
            .inflate(
                R.layout.empty_search_book,
                (view!!.findViewById(R.id.recyclerView) as RecyclerView).parent as ViewGroup,
                false
            )
    }

    /**
     * Empty view for the owner, which may carry the create buttons hooked up in initHeaderView.
     */
    private val authorityEmptyView: View by lazy {
        LayoutInflater.from(activity)
            .inflate(
                R.layout.empty_my_book_list,
                (view!!.findViewById(R.id.recyclerView) as RecyclerView).parent as ViewGroup,
                false
            )
    }

    /**
     * Header holding the create button and the list count; it is added to the adapter only after a
     * non-empty first page loads.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(activity)
            .inflate(
                R.layout.header_my_book_list,
                (view!!.findViewById(R.id.recyclerView) as RecyclerView).parent as ViewGroup,
                false
            )
    }


    /**
     * Inflated fresh on each call, unlike the lazy views above.
     */
    override fun setFooterView(): View {
        return LayoutInflater.from(activity)
            .inflate(
                R.layout.no_data_view,
                (view!!.findViewById(R.id.recyclerView) as RecyclerView).parent as ViewGroup,
                false
            )
    }

    /**
     * Picks the owner or visitor empty view with the same login and id check used for the more
     * button and the create button.
     */
    override fun setEmptyView(): View? {
        if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.id == userId) {
            return authorityEmptyView
        }
        return noneAuthorityEmptyView
    }

    /**
     * Arguments are read before calling super so userId is already set when the base class builds
     * the list and calls back into this fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null) {
            showBookList = arguments!!.getBoolean("FLAG")
            userId = arguments!!.getInt("id")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun registerEventbus(): Boolean {
        return true
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemWithBorderV2Decoration(
            ConvertUtils.dp2px(25f),
            0,
            0
        )
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    /**
     * Left empty, and pull-to-refresh is turned off in initView; reloads come only from create and
     * the EventBus handlers.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    /**
     * Advances the page and requests it; getList is told it is not the first page because pageNum
     * is then above 1.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum++
        getData()
    }

    override fun initData() {

    }

    /**
     * Scrolling refresh, load-more and overscroll are all disabled, so usually only page 1 is
     * requested here.
     */
    override fun initView() {
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        initHeaderView()
        noneAuthorityEmptyView.findViewById<TextView>(R.id.empty_textView).text = "暂无书单～"
        // Tapping a row opens that list by its id, read from the adapter's data at the tapped
        // index.
        adapter.setOnItemClickListener { adapter, view, i ->
            IntentHelper.showChosenBookListActivity(context, (adapter.data[i] as BookBean).id)
        }
        adapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.btn_more -> {
                    val bean = adapter.data[i] as BookBean
                    // Officially collected lists show a toast and never open the edit popup.
                    if (bean.officialBookList) {
                        AppUtil.showShort("此书单被官方收录，暂不可编辑")
                        return@setOnItemChildClickListener
                    }
                    MyBookListEditPopup(context!!, bean.title,
                        object : OnItemClickListener {
                            override fun OnItemClick(p: Int) {
                                // Popup index 0 opens the editor; any other index goes to the
                                // delete confirmation.
                                if (p == 0) {
                                    IntentHelper.showBookListEditActivity(context, bean.id)
                                } else {
                                    // the "cancel" button is the one that confirms deletion
                                    CommonDialogFragment.newInstance(DialogContent().also {
                                        it.title = "是否确认删除该书单？"
                                        it.ok = "取消"
                                        it.cancel = "确认删除"
                                    }).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                        override fun onClickCancel() {
                                            // The position captured when the more button was
                                            // tapped is passed on, so the local row removal relies
                                            // on the list not changing while the dialog is open.
                                            deleteBookList(bean.id, i)
                                        }

                                        // Dismissing through this button does nothing.
                                        override fun onClickOk() {

                                        }
                                    }).show(
                                        childFragmentManager,
                                        "CommonDialogFragment"
                                    )
                                }
                            }
                        })
                        .showPopupWindow()
                }
            }
        }
        // First load; pageNum comes from the base class.
        getData()
    }

    /**
     * Each create button opens the same popup; emptyView is the base class's current empty view,
     * and the safe calls skip buttons that the chosen layout does not contain.
     */
    fun initHeaderView() {
        headerView.findViewById<View>(R.id.btn_add_book_list).visibility =
            if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.id == userId) View.VISIBLE else View.GONE
        headerView.findViewById<View>(R.id.btn_add_book_list).setOnClickListener {
            showCreateBookListPopup()
        }
        this.emptyView?.let {
            it.findViewById<View>(R.id.btn_add_book_list)?.setOnClickListener {
                showCreateBookListPopup()
            }
        }
        this.emptyView?.let {
            it.findViewById<View>(R.id.btn_create_book_list)?.setOnClickListener {
                showCreateBookListPopup()
            }
        }
    }

    /**
     * The popup hands back the entered name, which goes straight to createBookList.
     */
    private fun showCreateBookListPopup() {
        CreateBookListPopup(context!!,
            object : CreateBookListPopup.OnItemClickListener {
                override fun OnItemClick(str: String) {
                    createBookList(str)
                }
            })
            .showPopupWindow()
    }

    /**
     * Returns early when detached, since the request needs a non-null activity.
     */
    private fun createBookList(name: String) {
        if (activity == null) {
            return
        }
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["title"] = name
        RequestHelper.doBaseRequest(
            activity!!,
            1,
            params,
            null,
            Urls.CREATE_BOOK_LIST,
            object : RequestHelper.OnDataBack<BookListIdBean> {
                override fun onData(pData: BookListIdBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // On success the new list is opened by its returned id, and this screen
                    // reloads from page 1 so the new entry and count appear; a null payload only
                    // closes the progress dialog.
                    pData?.let {
                        IntentHelper.showChosenBookListActivity(context, it.bookListId)
                        pageNum = 1
                        getData()
                    }
                }

                // A null status closes the dialog without a toast.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * Removes the row locally instead of reloading, so the count and header must be adjusted by
     * hand below.
     */
    fun deleteBookList(bookListId: Int, position: Int) {
        if (activity == null) {
            return
        }
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["bookListId"] = bookListId
        RequestHelper.doBaseRequest(
            activity!!,
            0,
            params,
            null,
            Urls.DELETE_BOOK_LIST,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        adapter.remove(position)
                        // After the last row is removed the empty view is set again and the data
                        // reset, so the list shows the empty state instead of a bare header.
                        if (adapter.data.isEmpty()) {
                            adapter.setEmptyView(emptyView)
                            adapter.setNewData(ArrayList())
                        }
                        // The shared count is kept as a string; for example "5" becomes "4", and
                        // the header then shows the new value.
                        setListCount((getListCount().toInt() - 1).toString())
                        headerView.findViewById<TextView>(R.id.tv_book_list_count).text =
                            "创建的书单（${getListCount()}）"
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * Each request asks for 20 lists for userId at the current page; the first argument to getList
     * tells the base class whether this is page 1.
     */
    fun getData() {
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["pageSize"] = 20
        params["userId"] = userId
        getList(
            pageNum == 1,
            1,
            params,
            null,
            Urls.GET_My_BOOK_LIST,
            object : OnHandleJson<List<BookBean>, BookBean> {
                // Runs on the raw page before the base class uses it; the data is returned
                // unchanged.
                override fun onHandle(pData: List<BookBean>?): List<BookBean>? {
                    pData?.let {
                        if (pageNum == 1 && it.isNotEmpty()) {
                            // Checking headerLayoutCount stops a second copy of the header being
                            // added when page 1 is reloaded after create, edit or delete.
                            if (adapter.headerLayoutCount == 0) {
                                adapter.addHeaderView(headerView)
                            }
                            // The count comes from getListCount, which the base class holds; this
                            // code reads it right after the page arrives.
                            headerView.findViewById<TextView>(R.id.tv_book_list_count).text =
                                "创建的书单（${getListCount()}）"
                        }
                    }
                    return pData
                }
            })
    }

    /**
     * Delivered on the main thread; an edit anywhere reloads from page 1 so titles and counts
     * match the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditBookListSuccess(params: EventBusNotice.EditBookListSuccess) {
        pageNum = 1
        getData()
    }

    /**
     * Deletions made on other screens also trigger a full reload from page 1, unlike the local
     * removal in deleteBookList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteBookListSuccess(params: EventBusNotice.DeleteBookListSuccess) {
        pageNum = 1
        getData()
    }
}
