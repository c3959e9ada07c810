/*
 * Builds a fixed-size invite share view. The companion build runs a configuration lambda on a
 * fresh Builder, and the constructor copies the name and QR bitmap out of it. It then inflates the
 * invite layout into itself and binds those two values to its text and image views.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap

import com.ixtanex.kangarooread.R
import kotlinx.android.synthetic.main.share_invite_leader.view.*

//邀请领导分享
class InviteLeaderShareView : ShareView {


    internal var userName: String? = null
    internal var qrCodeBitmap: Bitmap? = null
    internal var userAvatarBitmap : Bitmap? = null

    companion object {



        /**
         * Usage is build { userName = ...; qrCodeBitmap = ... }. Anything left unset stays null,
         * so the name shows as empty text and the QR image view shows nothing.
         */
        fun build(block: Builder.() -> Unit): InviteLeaderShareView {
            return Builder().apply(block).build()
        }
    }

    class Builder{
        internal var userName: String? = null
        internal var qrCodeBitmap: Bitmap? = null
        fun build(): InviteLeaderShareView {
            return InviteLeaderShareView(this)
        }

    }

    constructor(builder: Builder) : super(849, 1651) { // 创建view的基础尺寸

        userName = builder.userName
        qrCodeBitmap =  builder.qrCodeBitmap
        val preview = inflate(context, R.layout.share_invite_leader, this)
        preview.tv_name.text = userName
        preview.ic_qrcode.setImageBitmap(qrCodeBitmap)

    }




}
