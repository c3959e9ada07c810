/*
 * Renders a list of assigned books as rows and handles the remove, edit-menu and "want to borrow"
 * buttons in each row. convert binds the full row and convertPayloads refreshes only the like
 * button. The child-click listener set up in init sends each button to one of the request methods.
 * Each request method changes local state only in its success callback, then refreshes the row,
 * removes it, or posts an EventBus event. The public flags are read when a row is bound or
 * clicked, so they should be set before the list is shown.
 */
package com.ixtanex.kangarooread.experience.adapter

import android.app.Activity
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.TrackConfirmSucBookBean
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.TrackingData
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.BookListBookEditPopup
import com.chad.library.adapter.base.BaseViewHolder
import org.greenrobot.eventbus.EventBus

/**
 * The activity must be a BaseActivity, because the dialog and progress methods cast it; any other
 * Activity throws ClassCastException on the first such call.
 */
class TopicBookV2Adapter(val activity: Activity, val list: List<AssignedBookBean>) :
    CommonAdapter<AssignedBookBean>(R.layout.item_book_topic_v2, list) {

    /**
     * When true, the "want to borrow" button is shown; the secondary constructor sets it after the
     * primary one runs.
     */
    var showLikeBtn = false
    /**
     * Sent with delete and set-top requests to say which book list the row belongs to.
     */
    var bookListId = 0
    /**
     * Besides 0 and 1, the like handler also checks for 3, and only then records tracking events.
     */
    var source = 0 //0无 1我的收藏
    /**
     * Only the list owner sees the three-dot edit button.
     */
    var selfBookList = false
    /**
     * Read on every dots click, so changing it later takes effect without rebinding.
     */
    var officialBookList = false  //是否是官方的书单
    /**
     * Together with status -10, picks the take-off layout instead of the normal one.
     */
    var showTakeOffView = false

    constructor(activity: Activity, list: List<AssignedBookBean>, showLikeBtn: Boolean) : this(
        activity,
        list
    ) {
        this.showLikeBtn = showLikeBtn
    }

    /**
     * Null items are skipped, leaving whatever the recycled holder last showed.
     */
    override fun convert(helper: BaseViewHolder, item: AssignedBookBean?) {
        if (item == null) return
        // BRVAH's setGone shows the view when the flag is true, so the normal and take-off layouts
        // are always opposite; for example, showTakeOffView true with status -10 shows only
        // ll_take_off.
        helper.setGone(R.id.ll_normal, !(showTakeOffView && item.status == -10))
            .setGone(R.id.ll_take_off, showTakeOffView && item.status == -10)
            .setText(R.id.btn_remove, if (source == 1) "移出收藏" else "移出书单")
            .getView<SimpleDraweeView>(R.id.book_take_off).setImageURI(item.coverPicture)
        helper.setText(R.id.tv_book_name_take_off, item.saleTitle)
            .addOnClickListener(R.id.btn_remove)
        // A new horizontal manager and tag adapter are built on every bind, so a recycled holder
        // never keeps the previous book's tags.
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        helper.getView<RecyclerView>(R.id.book_tag_list).layoutManager = layoutManager
        helper.getView<RecyclerView>(R.id.book_tag_list).isNestedScrollingEnabled = false
        helper.getView<RecyclerView>(R.id.book_tag_list).adapter =
            object : CommonAdapter<String>(R.layout.item_tutor_tag, item.tagNameList.take(3)) {
                override fun convert(helper: BaseViewHolder, it: String?) {
                    it?.let { _it ->
                        helper.setText(R.id.label_name, _it)
                    }
                }
            }
        helper.getView<SimpleDraweeView>(R.id.book_cover2).setImageURI(item.coverPicture)
        // Selected state marks a liked book; the label stays the same in both states.
        helper.getView<View>(R.id.tv_like).isSelected = item.hasLiked
        helper.setText(R.id.book_name, item.saleTitle)
            .setText(
                R.id.recommend_reason,
                if (item.recommendReasonArr.isNotEmpty()) item.recommendReasonArr[0] else ""
            )
            .setGone(R.id.tv_like, showLikeBtn)
            .setText(R.id.tv_like, "想借")
            .setGone(R.id.imageView15, false)
            .setGone(R.id.iv_dots, selfBookList)
            .addOnClickListener(R.id.tv_like)
            .addOnClickListener(R.id.iv_dots)
    }


    /**
     * Reached through notifyItemChanged with the "like" payload from the like requests, so only
     * the like button is refreshed; an empty payload list falls back to the full convert in the
     * base adapter.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: AssignedBookBean?, payloads: List<Any>) {
        if (payloads.isNotEmpty() && item != null) {
            helper.getView<View>(R.id.tv_like).isSelected = item.hasLiked
            helper.setText(R.id.tv_like, "想借")
        }
    }


    init {
        // The id passed to addOnClickListener in convert decides which branch runs; position is an
        // index into data, not counting headers.
        setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btn_remove -> {
                    val item = adapter.data[position] as AssignedBookBean
                    // In the favorites source the button cancels the collect; in all other sources
                    // it deletes the book from the current list.
                    if (source == 1)
                        cancelCollectBook(item.id, position)
                    else
                        deleteBook(item.id, position)
                }
                R.id.iv_dots -> {
                    // Official lists block editing before any popup is built.
                    if (officialBookList) {
                        AppUtil.showShort("此书单被官方收录，暂不可编辑")
                        return@setOnItemChildClickListener
                    }
                    val item = adapter.data[position] as AssignedBookBean
                    BookListBookEditPopup(activity, item.saleTitle, object : com.ixtanex.kangarooread.utils.OnItemClickListener {
                        override fun OnItemClick(title: Int) {
                            // Popup index 0 moves the book to the top of the list and index 1
                            // deletes it; any other index does nothing.
                            when (title) {
                                0 -> topBook(item.id, bookListId)
                                1 -> deleteBook(item.id, position)
                            }
                        }
                    }).showPopupWindow()
                }
                R.id.tv_like -> {
                    val assignedBookBean = adapter.data[position] as AssignedBookBean
                    // An already liked book asks for confirmation before unliking, while an
                    // unliked book is liked at once.
                    if (assignedBookBean.hasLiked) {
                        val dialogContent = DialogContent().apply {
                            this.title = "当前绘本已加入心愿单，是否取消“想借”？"
                            this.ok = "不取消"
                            this.cancel = "取消想借"
                        }

                        val dialog: CommonDialogFragment = CommonDialogFragment.newInstance(dialogContent)
                        dialog.setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            // The "ok" button is labelled as keeping the like, so it does nothing.
                            override fun onClickOk() {}
                            override fun onClickCancel() {
                                // The "cancel" button carries the remove-like action, so removal
                                // happens here.
                                removePreferBookShelf(position)
                                if (source == 3)
                                    TrackingData.getInstance().dataTrackingStorage(
                                        mContext.applicationContext,
                                        TrackingData.getInstance().confirmSucCancelLike,
                                        "",
                                        JSON.toJSONString(TrackConfirmSucBookBean(assignedBookBean.id)))
                            }
                        })
                        dialog.show((activity as BaseActivity).supportFragmentManager, "CommonDialogFragment")
                    } else {
                        addPreferBookShelf(position)
                        if (source == 3)
                            TrackingData.getInstance().dataTrackingStorage(
                                mContext.applicationContext,
                                TrackingData.getInstance().confirmSucLike,
                                "",
                                JSON.toJSONString(TrackConfirmSucBookBean(assignedBookBean.id)))
                    }
                }
            }
        }
    }

    /**
     * Sends the book id and, on success only, marks it liked. It then refreshes just that row,
     * shifted past headers (data index 2 with one header updates adapter position 3), and posts a
     * SyncBookLikes event with the new state.
     */
    private fun addPreferBookShelf(index: Int) {
        val assignedBookBean = data[index] as AssignedBookBean
        val map = ArrayMap<String, Any>()
        map["bookId"] = assignedBookBean.id
        RequestHelper.doBaseRequest(activity, 0, map, null, Urls.ADD_PREFER_BOKSHELF, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                assignedBookBean.hasLiked = true
                notifyItemChanged(index + headerLayoutCount, "like")
                EventBus.getDefault().post(EventBusNotice.SyncBookLikes("", assignedBookBean.id, true))
            }

            // On failure the local liked flag is left as it was, and the server message is shown
            // if one came back.
            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * Mirror of addPreferBookShelf: on success it clears hasLiked, refreshes the row's like button
     * and posts SyncBookLikes with false.
     */
    fun removePreferBookShelf(index: Int) {
        val assignedBookBean = data[index] as AssignedBookBean
        val map = ArrayMap<String, Any>()
        map["bookId"] = assignedBookBean.id
        RequestHelper.doBaseRequest(activity, 0, map, null, Urls.REMOVE_PREFER_BOKSHELF, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                assignedBookBean.hasLiked = false
                notifyItemChanged(index + headerLayoutCount, "like")
                EventBus.getDefault().post(EventBusNotice.SyncBookLikes("", assignedBookBean.id, false))
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * Shows a progress dialog that both callbacks dismiss, so the dialog closes on success and
     * failure alike.
     */
    fun deleteBook(bookId: Int, position: Int) {
        (activity as BaseActivity).showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["bookId"] = bookId
        map["bookListId"] = bookListId
        RequestHelper.doBaseRequest(activity, 1, map, null, Urls.BOOK_LIST_DELETE_BOOK, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                (activity as BaseActivity).dismissProgressDialog()
                // The row is removed only when the server returned a value; a null success payload
                // leaves the list untouched.
                if (pData != null) {
                    remove(position)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                (activity as BaseActivity).dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * The parameter shadows the bookListId property; the popup passes the property's value.
     */
    fun topBook(bookId: Int, bookListId: Int) {
        (activity as BaseActivity).showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["bookId"] = bookId
        map["bookListId"] = bookListId
        RequestHelper.doBaseRequest(activity, 1, map, null, Urls.BOOK_LIST_BOOK_SET_TOP, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                (activity as BaseActivity).dismissProgressDialog()
                if (pData != null) {
                    // The list is not reordered here; the RefreshBookListSuccess event is posted
                    // so a reload can show the new order.
                    EventBus.getDefault().post(EventBusNotice.RefreshBookListSuccess(""))
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                (activity as BaseActivity).dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun cancelCollectBook(bookId: Int, position: Int) {
        val map = ArrayMap<String, Any>()
        // The collect cancel uses "id" with type 1 instead of the bookId and bookListId keys used
        // by the book-list requests.
        map["id"] = bookId
        map["type"] = 1
        (activity as BaseActivity).showProgressDialog()
        RequestHelper.doBaseRequest(activity, 1, map, null, Urls.CANCEL_COLLECT_BOOK, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                (activity as BaseActivity).dismissProgressDialog()
                // Removes from data directly, so the notify call adds headerLayoutCount itself to
                // reach the matching adapter position.
                data.removeAt(position)
                notifyItemRemoved(position + headerLayoutCount)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                (activity as BaseActivity).dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }
}
