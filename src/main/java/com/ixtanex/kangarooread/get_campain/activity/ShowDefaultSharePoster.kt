/*
 * Builds the default share poster for a get-detail screen from the given images and the activity's
 * loaded detail. The main thread then dismisses the progress dialog and opens a
 * ShareImageShowPopup with its third argument set to true. The download and the building of the
 * view run on whatever thread calls this function. Only the final UI step is posted through
 * GlobalScope on Dispatchers.Main.
 */
package com.ixtanex.kangarooread.get_campain.activity

import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.components.share.DefaultGetShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Image order is avatar, QR code, header, then the participant avatars; fewer than three images
 * throws on index.
 */
internal fun showDefaultSharePoster(activity: GetDetailActivity, images: List<ImageBean>) {
  // Fills the bitmaps before the builder reads them by index.
  downloadMultiImages(images)

  val shareView = DefaultGetShareView.Builder()
      .apply {
        // getDetailBean must already be loaded, or each !! throws.
        title = activity.getDetailBean!!.title
        content = activity.getDetailBean!!.description
        userName = BaseApplication.getInstance().user_2.accountVo.nickname
        count = activity.getDetailBean!!.joinCount.toString()
        userAvatarBitmap = images[0].bitmap
        qrCodeBitmap = images[1].bitmap
        headerBitmap = images[2].bitmap
        if (images.size > 3) {
          // Takes as many trailing images as there are avatars, capped at six; for example, eight
          // avatars take the last six images.
          avatarBitmaps = images.takeLast(activity.avatarList.take(6).size).toMutableList()
        }
        // Joins author and author title with a middle dot: author A with title B gives "A · B".
        tags = "${activity.getDetailBean!!.author} · ${activity.getDetailBean!!.authorTitle}"
      }
      .build()

  GlobalScope.launch(Dispatchers.Main) {
    // Skips both the dismissal and the popup when the activity is already closing or destroyed.
    if (activity.isFinishing || activity.isDestroyed) return@launch
    activity.dismissProgressDialog()
    ShareImageShowPopup(activity, shareView, true).showPopupWindow()
  }

}
