/*
 * Builds a detail share image from share_get_detail showing a name, a QR code and a top bitmap.
 * Values come from a Builder through the companion build, and recycle frees the top bitmap after
 * the parent's cleanup.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixtanex.kangarooread.R

class GetDetailShareView (builder: Builder) : ShareView(750, 1509) {

    internal var topBitmap: Bitmap? = null

    init {
        userName = builder.userName
        topBitmap = builder.topBitmap
        // qrCodeBitmap is an inherited field, not one declared here, so this class's recycle frees
        // only topBitmap.
        qrCodeBitmap = builder.qrCodeBitmap

        val view = View.inflate(context ,R.layout.share_get_detail, this)
        view.findViewById<TextView>(R.id.tv_name).text = userName
        view.findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(qrCodeBitmap)
        view.findViewById<ImageView>(R.id.iv_top).setImageBitmap(topBitmap)

    }

    override fun recycle() {
        super.recycle()
        topBitmap?.recycle()
    }

    class Builder {
        internal var topBitmap: Bitmap? = null
        internal var qrCodeBitmap: Bitmap? = null
        internal var userName: String? = null

        fun build() = GetDetailShareView(this)
    }

    companion object {
       fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }
}
