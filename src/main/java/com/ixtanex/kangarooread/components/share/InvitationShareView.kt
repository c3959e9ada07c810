/*
 * Builds an invitation share image. The Builder supplies a name, an avatar, a QR code and an
 * invitation bitmap. The constructor copies them and calls setInfo with share_invitation and the
 * shared values. It then inflates the inherited res layout and sets the invitation bitmap on
 * iv_img.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.ixtanex.kangarooread.R

class InvitationShareView (builder: Builder) : ShareView(1318, 2314) {

    internal var invitationBitmap: Bitmap? = null

    init {

        userName = builder.userName
        userAvatarBitmap = builder.userAvatarBitmap
        qrCodeBitmap = builder.qrCodeBitmap
        invitationBitmap = builder.invitationBitmap

        setInfo(R.layout.share_invitation, userAvatarBitmap, qrCodeBitmap, userName)

        val view = View.inflate(context, res, this)
        view.findViewById<ImageView>(R.id.iv_img).setImageBitmap(invitationBitmap)
    }

    override fun recycle() {
        super.recycle()
        // Only the invitation bitmap is recycled in this class, after the parent's recycle has
        // run.
        invitationBitmap?.recycle()
    }

    class Builder {
        internal var userName: String? = null
        internal var userAvatarBitmap: Bitmap? = null
        internal var qrCodeBitmap: Bitmap? = null
        internal var invitationBitmap: Bitmap? = null

        fun build() = InvitationShareView(this)
    }

    companion object {
        fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }
}
