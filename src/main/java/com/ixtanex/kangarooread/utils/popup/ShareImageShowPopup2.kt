/*
 * Offers the same preview, save and WeChat-friend share flow as the ShareView-based popup, but for
 * a ready-made bitmap passed in by the caller, with no Moments button and no tracking. The bitmap
 * is shown as soon as the popup is constructed and recycled when the popup is dismissed, so the
 * caller must not reuse it afterwards.
 */
package com.ixtanex.kangarooread.utils.popup

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.DownloadBitmap2LocalUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import razerdp.basepopup.BasePopupWindow

class ShareImageShowPopup2(context: Activity, val bitmap: Bitmap) : BasePopupWindow(context), DownloadBitmap2LocalUtils.OnDownloadBitmapListener {
    private val downloadBitmapUtils: DownloadBitmap2LocalUtils by lazy {
        DownloadBitmap2LocalUtils(context, this)
    }

    init {
        (findViewById<ImageView>(R.id.iv_img)).setImageBitmap(bitmap)
        findViewById<View>(R.id.rl_root).setOnClickListener { this@ShareImageShowPopup2.dismiss() }
        findViewById<View>(R.id.rl_download_img).setOnClickListener {
            // A successful save calls onDownloadBitmapSuccess below.
            downloadBitmapUtils.downloadBitmap(bitmap)
        }

        findViewById<View>(R.id.rl_share_wechat).setOnClickListener {
            //分享朋友
            val image = UMImage(context, bitmap)
            image.compressStyle = UMImage.CompressStyle.SCALE
            // The image is its own thumbnail; result, cancel and error all dismiss the popup.
            image.setThumb(image)
            ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(image)
                    .setCallback(object : UMShareListener {
                        override fun onStart(p0: SHARE_MEDIA?) {
                        }

                        override fun onResult(p0: SHARE_MEDIA?) {
                            dismiss()
                        }

                        override fun onCancel(p0: SHARE_MEDIA?) {
                            dismiss()
                        }

                        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                            dismiss()
                        }

                    })
                    .share()
        }
    }

    override fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.popup_share_image)
        return contentView
    }

    override fun onDismiss() {
        super.onDismiss()
        // The guard keeps a second dismissal from recycling a bitmap that is already recycled.
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    override fun onDownloadBitmapSuccess() {
        // Dismisses only while the hosting activity is not destroyed; otherwise the popup is left
        // as it is.
        if (context != null && !context.isDestroyed) {
            dismiss()
        }
    }

}
