/*
 * Builds a notice share view whose layout and size depend on whether the notice has an image. The
 * constructor copies the builder values into its own and inherited fields and hands the chosen
 * layout, user avatar, QR code and user name to setInfo. With an image it also passes a 750 by
 * 1334 size. It then inflates the inherited res and binds the notice texts, top avatar and image.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap

import com.ixtanex.kangarooread.R
import kotlinx.android.synthetic.main.share_read_notice_with_image.view.*

//通知
class ReadNoticeShareView : ShareView {

    internal var name: String? = null
    internal var avatarBitmap: Bitmap? = null
    internal var favoriteCout: String? = null
    internal var noticeTitle: String? = null
    internal var noticeContent: String? = null
    internal var noticeImage: Bitmap? = null

    companion object {

        fun build(block: Builder.() -> Unit): ReadNoticeShareView {
            return Builder().apply(block).build()
        }
    }

    class Builder{
        internal var name: String? = null
        internal var userName: String? = null
        internal var avatarBitmap: Bitmap? = null
        internal var userAvatarBitmap: Bitmap? = null
        internal var qrCodeBitmap: Bitmap? = null
        internal var favoriteCout: String? = null
        internal var noticeTitle: String? = null
        internal var noticeContent: String? = null
        internal var noticeImage: Bitmap? = null
        fun build(): ReadNoticeShareView {
            return ReadNoticeShareView(this)
        }
    }

    constructor(builder: Builder) : super(750, 1012) { // 创建view的基础尺寸
        name = builder.name
        userName = builder.userName
        avatarBitmap = builder.avatarBitmap
        userAvatarBitmap = builder.userAvatarBitmap
        qrCodeBitmap = builder.qrCodeBitmap

        favoriteCout = builder.favoriteCout
        noticeTitle = builder.noticeTitle
        noticeContent = builder.noticeContent
        // noticeImage is only copied in this branch, so it stays null for the plain layout, and
        // the check further down depends on that.
        if(builder.noticeImage != null){//存在图片
            noticeImage = builder.noticeImage
            setInfo(R.layout.share_read_notice_with_image, userAvatarBitmap, qrCodeBitmap, userName, 750, 1334) // 创建view的基础尺寸

        }else setInfo(R.layout.share_read_notice, userAvatarBitmap, qrCodeBitmap, userName) // 创建view的基础尺寸

        // Bindings come from the with-image layout's synthetic import and are looked up by id, so
        // the plain layout must share ids such as tv_notice_title.
        val preview = inflate(context, res, this)


        preview.iv_top_avatar.setImageBitmap(avatarBitmap)
        preview.tv_top_name.text = name
        preview.tv_favorite_count.text = favoriteCout
        preview.tv_notice_title.text = noticeTitle
        preview.tv_notice_content.text = noticeContent
        // iv_first_img is only touched when an image exists, because the plain layout branch is
        // used exactly when there is none.
        if(noticeImage != null){
            preview.iv_first_img.setImageBitmap(noticeImage)
        }
    }
    // After the base cleanup, this recycles only the notice image and top avatar. Neither bitmap
    // may be drawn or reused after this call.
    override fun recycle() {
        super.recycle()
        noticeImage?.recycle()
        avatarBitmap?.recycle()

    }

}
