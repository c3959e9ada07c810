/*
 * Handles taps in the book detail activity's share menu. Position 0 builds a Share2WX share from
 * the cover, the user's nickname and a path that carries the user id and the book id. Position 1
 * downloads the cover, QR code and avatar on an IO coroutine, builds a BookDetailShareView from
 * them, and then shows it in a popup on the main thread. Any other position is ignored.
 */
package com.ixtanex.kangarooread.read_book.activity

import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.components.share.BookDetailShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookDetailV3ActivityShareItemClickListener(private val activity: BookDetailV3Activity) :
    OnItemClickListener {
    override fun OnItemClick(position: Int) {
        when (position) {
            0 -> {
                // The bookBean must already be loaded, because a null value throws at the !!
                // assertions in this branch and the next.
                Share2WX.Builder()
                    .apply { mActivity = WeakReference(activity) }
                    .apply { thumb = activity.bookBean!!.coverPicture }
                    .apply { title = "${BaseApplication.getInstance().user.accountVo.nickname}刚刚阅读了一本好书推荐给你" }
                    .apply { description = "" }
                    .apply { path = "/subPkg/main/pages/book-detail/index?shareId=${BaseApplication.getInstance().user.id}&id=${activity.bookId}&source=share" }
                    .build()
                    .share()
            }

            1 -> {
                // This progress dialog is dismissed only in the main-thread block below, after the
                // share view has been built.
                activity.showProgressDialog()
                // The order matters: the builder reads index 0 as the cover, 1 as the QR code and
                // 2 as the avatar after downloadMultiImages runs.
                val list = mutableListOf(
                    ImageBean(activity.bookBean!!.coverPicture),
                    ImageBean(activity.qrCode),
                    ImageBean(BaseApplication.getInstance().user.accountVo.avatar)
                )
                // Only a weak reference crosses into the coroutine, so a pending download does not
                // keep a closed activity alive.
                val activityRef = WeakReference(activity)
                CoroutineScope(Dispatchers.IO).launch {
                    downloadMultiImages(list)
                    // If the activity was collected during the download, the work stops without
                    // building the view.
                    val activity = activityRef.get() ?: return@launch
                    // The tags are the first four joined with slashes, so [a, b, c, d, e] gives
                    // "a/b/c/d". An empty tag array or reason array gives an empty string.
                    val view = BookDetailShareView.Builder()
                        .apply { userName = BaseApplication.getInstance().user.accountVo.nickname }
                        .apply { bookBitmap = list[0].bitmap }
                        .apply { qrCodeBitmap = list[1].bitmap }
                        .apply { userAvatarBitmap = list[2].bitmap }
                        .apply { bookName = activity.bookBean!!.saleTitle }
                        .apply { bookDes = (
                            if (activity.bookBean!!.recommendReasonArr.isNotEmpty()) activity.bookBean!!.recommendReasonArr[0] else ""
                        ) }
                        .apply { bookTags = (
                            if (activity.bookBean!!.tagArr.isNotEmpty()
                            ) activity.bookBean!!.tagArr.take(4).reduce { acc, s -> "$acc/$s" } else ""
                        ) }
                        .apply { readCount = activity.bookBean!!.readCount }
                        .build()
                    withContext(Dispatchers.Main) {
                        // A finishing or destroyed activity cannot host the popup, so the block
                        // returns before dismissing or showing anything.
                        if (activity.isFinishing || activity.isDestroyed) return@withContext
                        activity.dismissProgressDialog()
                        ShareImageShowPopup(activity, view).showPopupWindow()
                    }
                }
            }

            else -> {

            }
        }
    }
}
