/*
 * Builds the plain share poster of a get-detail screen from the user's nickname, the top picture
 * and the QR code. The images are downloaded on the calling thread. The progress-dialog dismissal
 * and the popup are posted to the main thread.
 */
package com.ixtanex.kangarooread.get_campain.activity

import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.components.share.GetDetailShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Expects images[0] as the top picture and images[1] as the QR code; a list shorter than two
 * throws before the popup shows.
 */
internal fun showShareImagePoster(activity: GetDetailActivity, images: List<ImageBean>) {
  // Download runs first so the bitmaps below are filled when the builder reads them.
  downloadMultiImages(images)

  val shareView = GetDetailShareView.Builder()
      .apply {
        // The nickname is read from user_2 of the application, the same account the default poster
        // reads.
        userName = BaseApplication.getInstance().user_2.accountVo.nickname
        qrCodeBitmap = images[1].bitmap
        topBitmap = images[0].bitmap
      }
      .build()

  // The view is built on the calling thread, but dismissing the progress dialog and showing the
  // popup must happen on the main thread.
  GlobalScope.launch(Dispatchers.Main) {
    // No popup is shown for an activity that is closing or already destroyed.
    if (activity.isFinishing || activity.isDestroyed) return@launch
    activity.dismissProgressDialog()
    ShareImageShowPopup(activity, shareView).showPopupWindow()
  }

}
