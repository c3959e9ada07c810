/*
 * Builds a 750 by 750 post-reading share view from a Builder filled either through the companion's
 * lambda or through the chained setters. The constructor copies every builder value into fields,
 * some of them inherited from ShareView. It then inflates the layout, fills the name, QR code,
 * avatar, title, content and tags, and appends one scaled image row per non-null bitmap in the
 * image list. recycle later frees those same list bitmaps, so the list and its bitmaps belong to
 * the view once it is built.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.utils.AppUtil
import kotlinx.android.synthetic.main.item_share_image.view.*
import kotlinx.android.synthetic.main.share_post_finish.view.*

//读后分享
class PostFinishShareView : ShareView {

    internal var imageBitmaps: List<ImageBean>? = null
    internal var title : String? = null
    internal var content : String? = null
    internal var tags : String? = null

    companion object {

        fun build(block: Builder.() -> Unit): PostFinishShareView {
            return Builder().apply(block).build()
        }
    }

    class Builder{
        internal var userName: String? = null
        internal var qrCodeBitmap: Bitmap? = null
        internal var userAvatarBitmap : Bitmap? = null
        internal var imageBitmaps: MutableList<ImageBean>? = null
        internal var title : String? = null
        internal var content : String? = null
        internal var tags : String? = null
        // fluent setters for the callers that chain them
        fun setUserName(v: String?) = apply { userName = v }
        fun setQrCodeBitmap(v: Bitmap?) = apply { qrCodeBitmap = v }
        fun setUserAvatarBitmap(v: Bitmap?) = apply { userAvatarBitmap = v }
        fun setImageBitmaps(v: MutableList<ImageBean>?) = apply { imageBitmaps = v }
        fun setTitle(v: String?) = apply { title = v }
        fun setContent(v: String?) = apply { content = v }
        fun setTags(v: String?) = apply { tags = v }
        fun build(): PostFinishShareView {
            return PostFinishShareView(this)
        }
    }

    constructor(builder: Builder) : super(750, 750) { // 创建view的基础尺寸

        userName = builder.userName
        qrCodeBitmap =  builder.qrCodeBitmap
        userAvatarBitmap =  builder.userAvatarBitmap
        // The builder's list is stored by reference, not copied, and a missing list becomes an
        // empty ArrayList. That default is what makes the !! below safe.
        imageBitmaps =  builder.imageBitmaps?:ArrayList()
        title =  builder.title
        content =  builder.content
        tags =  builder.tags
        val preview = inflate(context, R.layout.share_post_finish, this)
        setRoot(R.layout.share_post_finish)
        preview.tv_name.text = userName
        preview.iv_qrcode.setImageBitmap(qrCodeBitmap)
        preview.civ_avatar.setImageBitmap(userAvatarBitmap)
        preview.tv_title.text = title
        preview.tv_content.text = content
        // The check is true both for null tags (null != false) and for "", so the tags row is
        // hidden unless some text exists.
        preview.tv_tags.visibility = if(tags?.isEmpty() != false) View.GONE else View.VISIBLE
        preview.tv_tags.text = if(tags?.isEmpty() != false) "" else tags
        // The spacer is 29 tall with no images and 10 when images follow, with its width fixed at
        // 750.
        AppUtil.resizeView( preview.margin,750 ,if(imageBitmaps!!.isEmpty()) 29 else 10)

        imageBitmaps?.forEach {
            // Entries without a bitmap produce no row at all instead of an empty image.
            if(it.bitmap!=null){
                val targetWidth = 670 // 要调整的宽度
                // Keeps the aspect ratio at a 670 width using integer math. For example, a 1000 by
                // 500 bitmap gives 500 * 670 / 1000 = 335. Multiplying before dividing avoids
                // losing precision, and a zero-width bitmap would throw here.
                val targetHeight = it.bitmap!!.height * targetWidth / it.bitmap!!.width // 目标高度
                // Inflating with attachToRoot false uses ll_images for layout params but leaves
                // the row detached until addView after it has been sized and filled.
                val view = LayoutInflater.from(context).inflate(R.layout.item_share_image, preview.ll_images, false)
                AppUtil.resizeView(view.iv_image, targetWidth, targetHeight)
                view.iv_image.setImageBitmap(it.bitmap)
                preview.ll_images.addView(view)
            }
        }

    }

    // Runs the base cleanup first and then recycles every list bitmap. After this the views in
    // ll_images must not be drawn, and callers must not reuse those bitmaps.
    override fun recycle() {
        super.recycle()
        imageBitmaps?.forEach {
            if(it.bitmap!=null){
                it.bitmap!!.recycle()
            }
        }
    }


}
