/*
 * Full-screen viewer for an in-memory Bitmap, zoomable through SubsamplingScaleImageView, with
 * close and save buttons. Saving goes through DownloadBitmap2LocalUtils, which calls back
 * onDownloadBitmapSuccess. That callback dismisses, and the dismiss listener then recycles the
 * bitmap, so the bitmap cannot be drawn again after the popup closes.
 */
package com.ixtanex.kangarooread.utils.popup

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.DownloadBitmap2LocalUtils
import razerdp.basepopup.BasePopupWindow

class BitmapImagePopup(context: Activity, val bitmap: Bitmap) :
    BasePopupWindow(context), DownloadBitmap2LocalUtils.OnDownloadBitmapListener {

    /**
     * Built lazily on the first save tap, with this popup registered as its callback.
     */
    private val downloadBitmapUtils: DownloadBitmap2LocalUtils by lazy {
        DownloadBitmap2LocalUtils(context, this)
    }

    init {
        findViewById<SubsamplingScaleImageView>(R.id.image).setImage(ImageSource.bitmap(bitmap))
        // Pushes the header down by the status bar height so the close button is not drawn
        // underneath the status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<View>(R.id.header))
        findViewById<View>(R.id.header).findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        // Free the bitmap memory once the popup is gone
        onDismissListener = object : OnDismissListener() {
            override fun onDismiss() {
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        }
        findViewById<View>(R.id.download_btn).setOnClickListener {
            downloadBitmapUtils.downloadBitmap(bitmap)
        }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.fragment_bitmap_image)

    override fun onDownloadBitmapSuccess() {
        dismiss()
    }
}
