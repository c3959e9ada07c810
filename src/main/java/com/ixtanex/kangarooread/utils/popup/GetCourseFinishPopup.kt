/*
 * Shows a poster image drawn from a ShareView in a popup and lets the user save it. The bitmap is
 * built lazily on first use and placed in the image view when the popup is shown. The save button
 * hands it to DownloadBitmap2LocalUtils, and a successful save closes the popup, as does a tap on
 * the root area. On dismiss, both the ShareView and the bitmap are recycled.
 */
package com.ixtanex.kangarooread.utils.popup

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.components.share.ShareView
import com.ixtanex.kangarooread.utils.DownloadBitmap2LocalUtils
import razerdp.basepopup.BasePopupWindow

/**
 * 海报分享
 */
class GetCourseFinishPopup(context: Activity, val shareView: ShareView) : BasePopupWindow(context),DownloadBitmap2LocalUtils.OnDownloadBitmapListener {
    /**
     * Created once on first access, so the same bitmap instance is displayed, saved and finally
     * recycled.
     */
    private val shareBitmap by lazy {
        shareView.createImage()
    }
    private val downloadBitmapUtils by lazy {
        DownloadBitmap2LocalUtils(context,this)
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_get_course_finish)

    override fun onDismiss() {
        super.onDismiss()
        shareView.recycle()
        // If the popup was never shown, reading the lazy property here first creates the bitmap
        // and then recycles it.
        shareBitmap.recycle()
    }

    override fun showPopupWindow() {
        super.showPopupWindow()

        findViewById<ImageView>(R.id.iv_img).setImageBitmap(shareBitmap)
    }

    init {
        findViewById<View>(R.id.iv_img).setOnClickListener {
            // consume clicks on the image so the root listener does not dismiss
        }
        findViewById<View>(R.id.rl_root).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tv_save_iv).setOnClickListener {
            downloadBitmapUtils.downloadBitmap(shareBitmap)
        }
    }

    override fun onDownloadBitmapSuccess() {
        dismiss()
    }
}
