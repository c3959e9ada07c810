/*
 * Handles the server reply to a request that removes a book from the liked shelf. On success it
 * dismisses the progress dialog, clears the bean's liked flag and posts a sync event marking it
 * unliked. On failure it dismisses the dialog and shows the server's message.
 */
package com.ixtanex.kangarooread.tab_find.adapter

import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.tab_find.entity.RecommendBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import org.greenrobot.eventbus.EventBus

class RemovePreferBookShelfCallback(
    private val adapter: BabyLikeAdapter,
    private val bean: RecommendBookBean
) : RequestHelper.OnDataBack<Boolean?> {

    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
        if (adapter.mContext is BaseActivity) {
            (adapter.mContext as BaseActivity).dismissProgressDialog()
        }
        bean.hasLiked = false
        // Subscribers receive the book id with false so they can clear their like state; the first
        // argument is empty.
        EventBus.getDefault().post(EventBusNotice.SyncBookLikes("", bean.bookId, false))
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
