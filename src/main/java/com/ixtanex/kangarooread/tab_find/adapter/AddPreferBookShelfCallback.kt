/*
 * Handles the server reply to a request that marks a recommended book as liked. On success it
 * dismisses the progress dialog, flags the bean as liked and posts a sync event. On failure it
 * dismisses the dialog and shows the server's message.
 */
package com.ixtanex.kangarooread.tab_find.adapter

import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.tab_find.entity.RecommendBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import org.greenrobot.eventbus.EventBus

class AddPreferBookShelfCallback(
    private val adapter: BabyLikeAdapter,
    private val bean: RecommendBookBean
) : RequestHelper.OnDataBack<Boolean?> {

    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
        // The dialog is dismissed only when the adapter's context is a BaseActivity; any other
        // context has no dialog to close.
        if (adapter.mContext is BaseActivity) {
            (adapter.mContext as BaseActivity).dismissProgressDialog()
        }
        bean.hasLiked = true
        // The event lets other subscribers update their like state for this book id; the first
        // argument is left empty.
        EventBus.getDefault().post(EventBusNotice.SyncBookLikes("", bean.bookId, true))
    }

    override fun onFail(resultStatus: ResultStatusBean?) {
        if (adapter.mContext is BaseActivity) {
            (adapter.mContext as BaseActivity).dismissProgressDialog()
        }
        // A null status shows no toast.
        if (resultStatus != null) {
            AppUtil.showShort(resultStatus.message)
        }
    }
}
