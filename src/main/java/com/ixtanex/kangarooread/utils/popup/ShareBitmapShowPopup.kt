/*
 * Captures a given view as a bitmap, shows it in a popup and lets the user save it through
 * DownloadBitmap2LocalUtils or share it to WeChat through the Umeng share SDK. The view's
 * ll_qrcode section is made visible when the popup is built and hidden again on dismiss, so the
 * capture includes it. The bitmap is created lazily on first use, normally by the posted preview
 * step, and is recycled when the popup closes. Tapping the background, a successful save, or any
 * share result, cancel or error closes the popup.
 */
package com.ixtanex.kangarooread.utils.popup

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.DownloadBitmap2LocalUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import razerdp.basepopup.BasePopupWindow

class ShareBitmapShowPopup(
    context: Activity,
    val view: View,
    val shareThumb: String
) : BasePopupWindow(context), DownloadBitmap2LocalUtils.OnDownloadBitmapListener {
    /**
     * Lazy, so the view is drawn only on first access, and every later access returns that same
     * bitmap.
     */
    private val shareBitmap: Bitmap? by lazy { getBitmap() }
    private val downloadBitmapUtils: DownloadBitmap2LocalUtils by lazy {
        DownloadBitmap2LocalUtils(
            context,
            this
        )
    }

    init {
        view.findViewById<View>(R.id.ll_qrcode).visibility = View.VISIBLE
        findViewById<View>(R.id.rl_root).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.rl_download_img).setOnClickListener {
            shareBitmap?.run {
                downloadBitmapUtils.downloadBitmap(this)
            }
        }
        findViewById<View>(R.id.rl_share_wechat).setOnClickListener {
            // If shareThumb is null or empty, the shared image doubles as its own thumbnail;
            // otherwise a separate UMImage is built from that string.
            val image = UMImage(context, shareBitmap)
            image.compressStyle = UMImage.CompressStyle.QUALITY
            if (shareThumb.isNullOrEmpty()) {
                image.setThumb(image)
            } else {
                image.setThumb(
                    UMImage(
                        context,
                        shareThumb
                    )
                )
            }
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .setCallback(object : UMShareListener {
                    override fun onResult(platform: SHARE_MEDIA?) {
                        dismiss()
                    }

                    override fun onCancel(platform: SHARE_MEDIA?) {
                        dismiss()
                    }

                    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                        dismiss()
                    }

                    override fun onStart(platform: SHARE_MEDIA?) {
                    }

                })
                .share()
        }

        // Posting to the view's queue delays the first capture until after work already queued
        // there, such as a pending layout pass, so width and height are measured values;
        // Bitmap.createBitmap throws for a zero width or height.
        view.post {
            shareBitmap?.run {
                findViewById<ImageView>(R.id.iv_img).setImageBitmap(this)
            }
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_share_image)
    }

    override fun onDismiss() {
        super.onDismiss()
        view.findViewById<View>(R.id.ll_qrcode).visibility = View.GONE
        shareBitmap?.recycle()
    }


    /**
     * 把view画成位图
     */
    private fun getBitmap(): Bitmap? {
        var height = 0
        var b: Bitmap? = null
        // For a NestedScrollView the heights of all children are summed, so the full scrollable
        // content is captured rather than only the visible viewport; children of 800 and 1200 px
        // give a 2000 px tall bitmap.
        if (view is NestedScrollView) {
            val numChildren: Int = (view as NestedScrollView).childCount
            if (numChildren > 0) {
                for (i in 0 until numChildren) {
                    val c = (view as NestedScrollView).getChildAt(i)
                    height += c.height
                }
            }
            b = Bitmap.createBitmap(view.width, height, Bitmap.Config.ARGB_8888)
        } else {
            b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        }
        val c = Canvas(b ?: return null)
        view.draw(c)
        return b
    }

    // 图片保存成功后关闭弹窗
    override fun onDownloadBitmapSuccess() {
        dismiss()
    }
}
