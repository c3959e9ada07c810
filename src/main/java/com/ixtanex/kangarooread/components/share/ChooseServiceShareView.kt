/*
 * Builds the choose-service share card from two bitmaps, a background and a QR code, each shown in
 * an ImageView of share_choose_service. The background belongs to this view and is recycled
 * together with whatever ShareView.recycle frees.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.ixtanex.kangarooread.R

/**
 * 选择服务分享
 */
class ChooseServiceShareView(builder: Builder) : ShareView(870, 1626) {

    internal var backgroundBitmap: Bitmap? = null

    init {
        qrCodeBitmap = builder.qrCodeBitmap
        backgroundBitmap = builder.backgroundBitmap

        val shareView = View.inflate(context, R.layout.share_choose_service, this)
        shareView.findViewById<ImageView>(R.id.iv_background).setImageBitmap(backgroundBitmap)
        shareView.findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(qrCodeBitmap)
    }

    /**
     * A recycled bitmap can no longer be drawn, so call this only once the card will not be drawn
     * again, and callers must not reuse the bitmaps they passed in.
     */
    override fun recycle() {
        super.recycle()
        backgroundBitmap?.recycle()
    }

    class Builder {
        internal var qrCodeBitmap: Bitmap? = null
        internal var backgroundBitmap: Bitmap? = null

        fun build(): ChooseServiceShareView {
            return ChooseServiceShareView(this)
        }
    }

    companion object {

        fun build(block: Builder.() -> Unit): ChooseServiceShareView {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
    }
}
