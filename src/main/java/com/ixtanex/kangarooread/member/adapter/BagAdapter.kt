/*
 * Binds each book bag entry to a list row and routes taps by the bag's status. convert fills in
 * the status label, bag number, book count, tip and a horizontal preview of at most four books.
 * The click listener set in init reads the same data list by position. A status-0 bag either shows
 * a paused-subscription dialog, when hasPaused is set, or goes through a server check before the
 * confirm screen opens. Any other status opens the detail screen.
 */
package com.ixtanex.kangarooread.member.adapter

import android.app.Activity
import android.graphics.Color
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.BookBagBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent

/**
 * 书袋列表的Adapter
 */
class BagAdapter(val showArrow: Boolean, list: List<BookBagBean>) :
    CommonAdapter<BookBagBean>(
        R.layout.item_bag,
        list
    ) {

    /**
     * When true, tapping a status-0 bag only shows the paused dialog and skips the server check.
     */
    var hasPaused = false

    init {
        // Taps act only when showArrow is true, the same flag passed to setGone for the arrow
        // icon.
        onItemClickListener = OnItemClickListener { adapter, view, position ->
            if (showArrow) {
                // Only status 0 enters the confirm flow; negative and positive statuses both open
                // the detail screen.
                if (data[position].status == 0) {
                    if (hasPaused) {
                        showResumeDialog()
                    } else checkConfirmBag(position)
                } else {
                    IntentHelper.showBagDetailActivity(mContext, data[position].id, data[position].sequence)
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: BookBagBean?) {
        item?.run {
            // A negative status picks the danger icon and the red tip colour. For example, -1
            // gives trumpet_danger_icon with #ff5354, while 0 or above gives trumpet_icon with
            // #7E3300.
            helper.setText(R.id.tv_status_text, statusStr)
                .setText(R.id.tv_bag_num, "$sequence")
                .setText(R.id.tv_book_list_num, "共" + bookVos.size + "件")
                .setText(R.id.tv_tip, tip)
                .setBackgroundRes(R.id.tv_status_text, getLabelBackground())
                .setImageResource(R.id.icon, if (status < 0) R.mipmap.trumpet_danger_icon else R.mipmap.trumpet_icon)
                .setTextColor(R.id.tv_tip, Color.parseColor(if (status < 0) "#ff5354" else "#7E3300"))
                .setGone(R.id.icon_arrow, showArrow)
            // Each bind creates its own manager because a LayoutManager can be attached to only
            // one RecyclerView.
            val box = LinearLayoutManager(mContext)
            box.orientation = LinearLayoutManager.HORIZONTAL
            helper.getView<RecyclerView>(R.id.rv_book_lists).layoutManager = box
            // The count text uses the full bookVos size while the preview is cut to four, so six
            // books read "共6件" but show four covers.
            helper.getView<RecyclerView>(R.id.rv_book_lists).adapter = BookListAdapter(bookVos.take(4))
            // Freezing stops layout and scrolling in the nested list, leaving it as a static
            // preview.
            helper.getView<RecyclerView>(R.id.rv_book_lists).isLayoutFrozen = true
        }
    }

    private fun showResumeDialog() {
        // Showing the dialog needs a FragmentActivity's supportFragmentManager; with any other
        // context nothing is shown.
        if (mContext is FragmentActivity) {
            val data = DialogContent()
            data.title = "订阅服务已暂停"
            data.content = "你已申请了暂停订阅服务，无法确认书袋。请先至「我的订阅」中取消暂停恢复订阅。"
            data.showCancelBtn = false
            data.ok = "知道了"
            val commonDialogFragment = CommonDialogFragment.newInstance(data)
                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                    // Both callbacks are empty, so neither button triggers further work here.
                    override fun onClickCancel() {
                    }

                    override fun onClickOk() {
                    }
                })
            commonDialogFragment.show((mContext as FragmentActivity).supportFragmentManager, "CommonDialogFragment")
        }
    }

    private fun checkConfirmBag(position: Int) {
        if (mContext is Activity) {
            // Sends the bag id as the only argument to CHECK_CONFIRM. The Boolean result is
            // ignored, and the confirm screen opens on any success callback.
            RequestHelper.doBaseRequest(mContext as Activity, 0, null, arrayOf("${data[position].id}"),
                Urls.CHECK_CONFIRM, object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        IntentHelper.showConfirmBagActivity(
                            mContext,
                            data[position].id,
                            data[position].sequence,
                            data[position].userServiceCardId)
                    }

                    // On failure the server message goes to AppUtil.showShort; a null status shows
                    // nothing.
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.run {
                            AppUtil.showShort(message)
                        }
                    }
                })
        }
    }
}
