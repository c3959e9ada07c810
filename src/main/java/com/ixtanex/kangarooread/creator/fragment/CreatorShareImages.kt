/*
 * Builds a shareable image for the creator post shown by the detail fragment and shows it in a
 * popup. The suspend function first runs the image download. It then fills a CreatorShareView
 * builder from the image bitmaps, the signed-in user's nickname and the post's detail data.
 * Finally it switches to the main thread to close the progress dialog and show the popup.
 */
package com.ixtanex.kangarooread.creator.fragment

import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.components.share.CreatorShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CreatorDetailFragment.shareImages(images: MutableList<ImageBean>) {
    downloadMultiImages(images)
    with(CreatorShareView.Builder()) {
        // The list must hold at least three entries, in the order QR code, post image, author
        // avatar.
        setQrCodeBitmap(images[0].bitmap)
        setPostBitmap(images[1].bitmap)
        setAuthorAvatarBitmap(images[2].bitmap)
        setUserName(BaseApplication.getInstance().user_2.accountVo.nickname)
        setTitle(createWriteDetailBean.createWritePostVo.title)
        setAuthorName(createWriteDetailBean.createWriteVo.userShowName)
        setAuthorTag(createWriteDetailBean.createWriteVo.titleList[0] as String)
        setLikeCount("${AppUtil.formatNum(createWriteDetailBean.createWritePostVo.pv.toString(), false)}人已看过")
        build()
    }.also {
        withContext(Dispatchers.Main) {
            // Nothing is shown once the fragment has left its activity while the images loaded.
            val host = activity ?: return@withContext
            dismissProgressDialog()
            ShareImageShowPopup(host, it, true).showPopupWindow()
        }
    }
}
