/*
 * Renders an activity share card at a fixed 750 by 1334 size. The init block copies the Builder's
 * values into the view and binds them into the inflated share_activity layout. Callers configure
 * it with the build { } DSL and later call recycle to release the cover bitmap.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.ixtanex.kangarooread.R
import com.makeramen.roundedimageview.RoundedImageView

class ActivityShareView(builder: Builder) : ShareView(750, 1334) {


    companion object {
        /**
         * Runs the block against a fresh Builder, then constructs the view from it; any field the
         * block leaves unset stays null.
         */
        fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }

    internal var imageBitmap: Bitmap? = null
    internal var time: String? = null
    internal var address: String? = null
    internal var title: String? = null

    init {
        // userName and qrCodeBitmap are not declared in this class; they are assigned here
        // alongside its own fields before any binding reads them.
        userName = builder.userName
        qrCodeBitmap = builder.qrCodeBitmap
        imageBitmap = builder.imageBitmap
        time = builder.time
        address = builder.address
        title = builder.title
        val view = View.inflate(context, R.layout.share_activity, this)
        view.findViewById<RoundedImageView>(R.id.iv_activity_cover).setImageBitmap(imageBitmap)
        view.findViewById<AppCompatImageView>(R.id.iv_qrcode).setImageBitmap(qrCodeBitmap)
        view.findViewById<TextView>(R.id.tv_sharer).text = userName
        view.findViewById<TextView>(R.id.tv_activity_title).text=title
        view.findViewById<TextView>(R.id.tv_activity_time).text = time
        view.findViewById<TextView>(R.id.tv_activity_location).text = address
        // A null or empty address hides the whole location row, not only its text.
        view.findViewById<View>(R.id.ll_activity_location).visibility =
            if (address.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The superclass cleanup runs first, then the cover is recycled, so the cover bitmap must not
     * be drawn after this call.
     */
    override fun recycle() {
        super.recycle()
        imageBitmap?.recycle()
    }

    /**
     * The fields are internal, so the build block can set them only from code in the same module.
     */
    class Builder {
        internal var userName: String? = null
        internal var imageBitmap: Bitmap? = null
        internal var qrCodeBitmap: Bitmap? = null
        internal var time: String? = null
        internal var address: String? = null
        internal var title: String? = null


        fun build(): ActivityShareView {
            return ActivityShareView(this)
        }
    }
}
