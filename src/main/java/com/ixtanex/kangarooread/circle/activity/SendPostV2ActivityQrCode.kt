/*
 * Turns a finished post into a shareable image and shows it in a popup. The images are downloaded
 * first. The builder is then filled with the typed title and content, the user's nickname, the
 * bitmaps and role tags. Finally the main thread hides the progress dialog and shows the popup,
 * and dismissing the popup finishes the activity.
 */
package com.ixtanex.kangarooread.circle.activity

import androidx.appcompat.widget.AppCompatEditText
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.components.share.PostFinishShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 分享图片
 */
internal suspend fun SendPostV2Activity.shareQrCode(images: List<ImageBean>) {
    downloadMultiImages(images)
    val shareView = PostFinishShareView.Builder().apply {
        with(findViewById<AppCompatEditText>(R.id.et_title).text.toString()) {
            title = this
        }
        with(findViewById<AppCompatEditText>(R.id.et_content).text.toString()) {
            content = this
        }
        with(BaseApplication.getInstance().user_2.accountVo.nickname) {
            userName = this
        }
        // The first image must be the avatar and the second the QR code, so the list needs at
        // least two images. Of any further images, only the last one is passed on.
        userAvatarBitmap = images[0].bitmap
        qrCodeBitmap = images[1].bitmap
        if (images.size > 2)
            imageBitmaps = images.takeLast(1).toMutableList()
    }.apply {
        val list = ArrayList<String>()
        if (BaseApplication.getInstance().user_2.managerDes.isNotEmpty()) {
            list.add(BaseApplication.getInstance().user_2.managerDes)
        }
        if (BaseApplication.getInstance().user_2.writerDes.isNotEmpty()) {
            list.add(BaseApplication.getInstance().user_2.writerDes)
        }
        var tags = ""
        list.forEach {
            // Tags are joined with a middle dot, so two descriptions A and B give "A · B". A lone
            // description gets no separator.
            tags += if (it == list[0]) {
                it
            } else {
                " · $it"
            }
        }
        this.tags = tags
    }.build()
    GlobalScope.launch(Dispatchers.Main) {
        // The activity may have closed while the images were downloading, so the popup is shown
        // only if it is still alive.
        if (isFinishing || isDestroyed) return@launch
        this@shareQrCode.dismissProgressDialog()
        ShareImageShowPopup(this@shareQrCode, shareView, true)
            .setOnDismissListener(QrCodeDismissListener(this@shareQrCode))
            .showPopupWindow()
    }
}
