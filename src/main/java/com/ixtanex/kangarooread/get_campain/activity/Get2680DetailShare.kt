/*
 * Builds a share poster from downloaded images and the user's nickname, then shows it in a popup
 * over the detail activity. The view is built in the caller's coroutine context, and only the
 * progress dialog and popup are touched on the main thread.
 */
package com.ixtanex.kangarooread.get_campain.activity

import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.components.share.GetDetailShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun shareImages(activity: Get2680DetailActivity, images: List<ImageBean>) {

    downloadMultiImages(images)

    val builder = GetDetailShareView.Builder()
    builder.userName = BaseApplication.getInstance().user_2.accountVo.nickname
    // Expects at least two images, with index 1 as the QR code and index 0 as the top picture; a
    // bitmap still null after download throws here.
    builder.qrCodeBitmap = images[1].bitmap!!
    builder.topBitmap = images[0].bitmap!!
    val view = builder.build()
    withContext(Dispatchers.Main) {
        //  分享图片
        if (activity.isFinishing || activity.isDestroyed) return@withContext
        activity.dismissProgressDialog()

        ShareImageShowPopup(activity, view).showPopupWindow()
    }
}
