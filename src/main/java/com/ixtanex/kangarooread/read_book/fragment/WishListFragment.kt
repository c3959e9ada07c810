/*
 * Shows a user's reserved books as a list whose header holds a second, nested list of appointment
 * entries, both filled from one paged request. Each response is split by refreshList:
 * appointmentList feeds the header adapter, waitList becomes the main list's rows, and the same
 * response decides the header's empty text and the footer text. Item buttons open a popup or call
 * removal, queue or cancel endpoints. After each success the list is reloaded from page 1 by
 * resetting pageNum before calling refreshList, which keeps the header and rows in step with the
 * server.
 */
package com.ixtanex.kangarooread.read_book.fragment

import android.graphics.Color
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.adapter.AppointmentWishAdapter
import com.ixtanex.kangarooread.read_book.adapter.WishListAdapter
import com.ixtanex.kangarooread.read_book.entity.AppointmentBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.read_book.entity.WishStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderDecoration
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.AppointmentPopup
import com.ixtanex.kangarooread.utils.popup.HowToAppointmentPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Paged list screen built on BaseAutoSetDataListFragment, which owns pageNum, size, footerView and
 * getList, and calls the set* hooks below to build its RecyclerView.
 */
class WishListFragment : BaseAutoSetDataListFragment() {

    companion object {
        fun newInstance(): WishListFragment {
            return WishListFragment()
        }
    }

    private var wishStatusBean = WishStatusBean()

    /**
     * Main-list adapter for the waitList rows; the same instance is returned from setAdapter and
     * given the click listeners in setOnClick, and the header view is attached to it.
     */
    private val adapter: WishListAdapter by lazy {
        WishListAdapter()
    }

    /**
     * Adapter for the nested appointment list inside the header; its data is replaced on every
     * response through setNewData.
     */
    private val appointmentAdapter: AppointmentWishAdapter by lazy {
        AppointmentWishAdapter()
    }

    /**
     * Inflated on first use with the RecyclerView's parent as the source of layout params but not
     * attached to it; it needs the fragment's view to exist, because the !! throws if the
     * RecyclerView cannot be found.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_wish_list, view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup, false)
    }

    /**
     * No separate empty view is used; the empty state is the tv_empty view in the header, toggled
     * by showEmptyView.
     */
    override fun setEmptyView(): View? {
        return null
    }

    /**
     * Footer whose tv_no_data text is later set per response by setFooterViewText.
     */
    override fun setFooterView(): View? {
        return LayoutInflater.from(activity).inflate(R.layout.no_data_view, view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup, false)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        return LinearItemWithBorderV2Decoration(ConvertUtils.dp2px(15f), 0, 0)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * Pull-to-refresh always restarts from the first page rather than reloading the current one.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        refreshList()
    }

    /**
     * Advances to the next page; with load-more disabled in initView this path is reached only if
     * the base class still calls it.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout) {
        addList()
    }

    override fun initData() {
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * A page size of 100 with load-more turned off means one request is expected to carry the
     * whole wait list; setOnClick runs before the first load so the header and its buttons exist
     * when data arrives.
     */
    override fun initView() {
        size = 100
        setBackgroundColor(Color.parseColor("#F9F9F9"))
        setEnableLoadmore(false)
        setCoverLayout(R.layout.cover_wish_list)
        setOnClick()
        pageNum = 1
        refreshList()
    }

    private fun setOnClick() {
        // The !! fails if the fragment's view has not been created yet, so this must run after the
        // view exists.
        view?.findViewById<AppCompatImageView>(R.id.iv_subscribe)!!.setOnClickListener(this)

        // Touching headerView here inflates it, so the header is created before the first response
        // reaches setHeaderView.
        headerView.findViewById<View>(R.id.btn_my_card).setOnClickListener(this)
        headerView.findViewById<View>(R.id.iv_how_to_appointment).setOnClickListener(this)

        appointmentAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as ReadBookBean
            IntentHelper.showBookDetailActivity(context, bean.id)
        }
        appointmentAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.btn_more) {
                // The popup is built with activity!!, so a detached fragment returns early instead
                // of crashing.
                if (activity == null) {
                    return@setOnItemChildClickListener
                }
                val bean = adapter.data[position] as ReadBookBean
                showAppointmentPopup(bean.appointmentStatus, bean.id)
            } else if (view.id == R.id.btn_remove) {
                val bean = adapter.data[position] as ReadBookBean
                removePreferBookShelf(bean.id)
            }
        }

        // Same button handling as the nested adapter, but without the activity check before
        // opening the popup.
        adapter.setOnItemChildClickListener { adapter, view, position ->

            if (view.id == R.id.btn_more) {
                val bean = adapter.data[position] as ReadBookBean
                showAppointmentPopup(bean.appointmentStatus, bean.id)
            } else if (view.id == R.id.btn_remove) {
                val bean = adapter.data[position] as ReadBookBean
                removePreferBookShelf(bean.id)
            }
        }

        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as ReadBookBean
            IntentHelper.showBookDetailActivity(context, bean.id)
        }
    }

    /**
     * The popup reports which option was chosen as a position: 0 and 2 ask for confirmation first,
     * while 1 calls its endpoint at once.
     */
    private fun showAppointmentPopup(appointmentStatus: Int, bookId: Int) {
        AppointmentPopup(activity!!, appointmentStatus, object : OnItemClickListener {
            override fun OnItemClick(position: Int) {
                when (position) {

                    //取消
                    0 -> {
                        val content = DialogContent()
                        content.title = "取消后下次需要重新预约，确认取消？"
                        content.showCancelBtn = true
                        content.cancel = "取消"
                        content.ok = "确认取消"
                        showDialog(content, object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                cancelAppointmentV2(bookId)
                            }

                            override fun onClickCancel() {

                            }
                        })
                    }

                    // Re-queues the book through appointmentV2 with no confirmation step.
                    1 -> {
                        appointmentV2(bookId)
                    }

                    //移除心愿预约
                    2 -> {
                        val content = DialogContent()
                        content.title = "移出后将取消绘本预约，确认移出？"
                        content.showCancelBtn = true
                        content.cancel = "取消"
                        content.ok = "确认移出"
                        showDialog(content, object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                removePreferBookShelf(bookId)
                            }

                            override fun onClickCancel() {

                            }
                        })
                    }

                }
            }
        }).showPopupWindow()
    }

    private fun showRemoveDialog(bookId: Int) {
        val content = DialogContent()
        content.title = "移出心愿单后，\n这本书会将分配给其他\n用户，是否确认？"
        content.showCancelBtn = true
        content.ok = "确认"
        content.cancel = "取消"
        content.gravity = Gravity.CENTER
        showDialog(content, object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                removePreferBookShelf(bookId)
            }

            override fun onClickCancel() {

            }
        })
    }

    /**
     * Shows the header's appointment section only when appointmentList has entries, then refreshes
     * the nested list. The header is added once, guarded by headerLayoutCount, so repeated
     * refreshes do not stack copies.
     */
    private fun setHeaderView(pData: MutableList<ReadBookBean>) {
        headerView.findViewById<View>(R.id.ll_status_3).visibility = if (pData.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val view = headerView.findViewById<RecyclerView>(R.id.rv_status_3)
        createAppointmentList(view, pData)
        if (adapter.headerLayoutCount == 0) {
            adapter.addHeaderView(headerView)
        }
    }

    /**
     * Toggles the header's empty message; refreshList shows it only when both the appointment list
     * and the wait list are empty.
     */
    private fun showEmptyView(show: Boolean) {
        headerView.findViewById<View>(R.id.tv_empty).visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * The safe calls leave the text unchanged when the footer or its TextView is absent.
     */
    private fun setFooterViewText(text: String) {
        footerView?.findViewById<TextView>(R.id.tv_no_data)?.text = text
    }

    /**
     * Setup is idempotent: the layout manager, the decoration and the adapter are each set only
     * when missing, so a refresh does not add a second decoration. Only the data is replaced each
     * time.
     */
    private fun createAppointmentList(mAppointmentList: RecyclerView, appointmentList: MutableList<ReadBookBean>) {
        if (mAppointmentList.layoutManager == null) {
            mAppointmentList.layoutManager = LinearLayoutManager(context)
        }
        if (mAppointmentList.itemDecorationCount == 0) {
            mAppointmentList.addItemDecoration(LinearItemWithBorderDecoration(ConvertUtils.dp2px(22f), ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f)))
        }
        if (mAppointmentList.adapter == null) {
            mAppointmentList.adapter = appointmentAdapter
        }
        appointmentAdapter.setNewData(appointmentList)
    }

    /**
     * Every confirmation here goes through CommonDialogFragment on the child fragment manager, so
     * the dialog lives with this fragment.
     */
    private fun showDialog(content: DialogContent, listener: CommonDialogFragment.OnEnterListener) {
        CommonDialogFragment.newInstance(content)
                .setOnEnterListener(listener)
                .show(childFragmentManager, "CommonDialogFragment")
    }

    /**
     * On success it posts SyncBookLikes with the book id and false so other subscribers can mark
     * the book as no longer liked, then reloads from page 1 and shows a toast. On failure a
     * message is shown only when a status object is returned.
     */
    private fun removePreferBookShelf(bookId: Int) {
        activity ?: return
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["bookId"] = bookId

        RequestHelper.doBaseRequest(activity!!, 0, map, null, Urls.REMOVE_PREFER_BOKSHELF, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                EventBus.getDefault().post(EventBusNotice.SyncBookLikes("", bookId, false))
                pageNum = 1
                refreshList()
                AppUtil.showShort("已取消心愿预约")
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    Toast.makeText(context, resultStatus.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Sends pageNum and size, and tells getList whether this is the first page. The handler
     * updates the header, the empty text and the footer from the same response before returning
     * the rows. A null response leaves the header as it was and yields an empty row list.
     */
    fun refreshList() {
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size

        getList(pageNum == 1, 0, map, null, Urls.BOOK_APPOINTMENT_LIST, object : BaseAutoSetDataListFragment.OnHandleJson<AppointmentBean, ReadBookBean> {
            override fun onHandle(pData: AppointmentBean?): MutableList<ReadBookBean> {
                if (pData != null) {
                    setHeaderView(pData.appointmentList)
                    showEmptyView(pData.appointmentList.isEmpty() && (pData.waitList.isNullOrEmpty()))
                    // Footer text is blank when there are no wait-list rows and shows the
                    // end-of-list text otherwise.
                    setFooterViewText(if (pData.waitList.isNullOrEmpty()) {
                        ""
                    } else {
                        "没有更多了哦～"
                    })
                }
                return pData?.waitList ?: ArrayList()
            }
        })
    }

    /**
     * Increments pageNum before fetching, so with pageNum 1 the request asks for page 2 and
     * getList is told it is not the first page.
     */
    private fun addList() {
        pageNum++
        refreshList()
    }

    /**
     * The list is reloaded only when the success callback carries a non-null value, so a null
     * payload leaves the screen unchanged.
     */
    private fun appointmentV2(bookId: Int) {
        activity ?: return
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["bookId"] = bookId
        RequestHelper.doBaseRequest(activity!!, 0, map, null, Urls.CHANGE_QUEUE_TO_WAIT, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    pageNum = 1
                    refreshList()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    // Result code 31805 shows the server message in a single-button dialog that
                    // needs acknowledging; any other failure shows it as a short toast.
                    if (resultStatus.code == 31805) {
                        val content = DialogContent()
                        content.title = resultStatus.message
                        content.showCancelBtn = false
                        content.ok = "确认"
                        showDialog(content, object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                            }

                            override fun onClickCancel() {

                            }
                        })
                    } else {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        })
    }

    /**
     * Unlike appointmentV2, a success reloads from page 1 whatever the payload, including null.
     */
    private fun cancelAppointmentV2(bookId: Int) {
        activity ?: return
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["bookId"] = bookId
        RequestHelper.doBaseRequest(activity!!, 0, map, null, Urls.CANCEL_WAIT, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pageNum = 1
                refreshList()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * The base handler runs first, and only then the ids this fragment adds. The how-to popup is
     * skipped when the fragment has no activity, because it needs a non-null one.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.btn_my_card, R.id.iv_my_card -> {
                IntentHelper.showMySubscribedCardActivity(context)
            }
            R.id.iv_how_to_appointment -> {
                activity ?: return
                HowToAppointmentPopup(activity!!).showPopupWindow()
            }
        }
    }

    /**
     * Runs on the main thread because it starts UI navigation; when a RefreshSettingActivity
     * notice is posted, it calls IntentHelper.showFollowPublic with the host activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSettingActivity(params: EventBusNotice.RefreshSettingActivity) {
        IntentHelper.showFollowPublic(activity)
    }
}
