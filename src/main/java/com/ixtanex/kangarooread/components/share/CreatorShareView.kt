/*
 * Builds a share card for a creator. A Builder, used through the DSL build or through chained
 * setters, collects bitmaps and texts, and the constructor copies them into fields, inflates
 * share_creator_v2, registers the same layout with setRoot and binds each view. It never calls
 * setInfo, so it binds the QR code, avatar and user name itself. recycle releases the author
 * avatar and poster bitmaps after the base cleanup.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.makeramen.roundedimageview.RoundedImageView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 选题达人的分享视图
 *CreatorShareView.build {
 *    qrCodeBitmap = QrUtil.createQRImage(this@CreatorFragment, url).also {
 *        mQrCodeBitmap = it
 *    }
 *    authorAvatarBitmap = authorIcon
 *    postBitmap = authorPost
 *    userName = content?.introduction?.userCard?.userName
 *    authorName = content?.authorName
 *    authorTag = content?.authorSignature
 *    title = content?.shareTitle
 *    likeCount = content?.likeCount
 *}
 */
class CreatorShareView(builder: Builder) : ShareView(750, 1342) {

    internal var authorAvatarBitmap: Bitmap? = null
    internal var postBitmap: Bitmap? = null
    internal var authorName: String? = null
    internal var title: String? = null
    internal var authorTag: String? = null
    /**
     * Kept as a String and shown unchanged, so any formatting of the count is up to the caller.
     */
    internal var likeCount: String? = null

    init {
        this.qrCodeBitmap = builder.qrCodeBitmap
        this.authorAvatarBitmap = builder.authorAvatarBitmap
        this.postBitmap = builder.postBitmap
        this.userName = builder.userName
        this.authorName = builder.authorName
        this.authorTag = builder.authorTag
        this.title = builder.title
        this.likeCount = builder.likeCount

        // The view is inflated before setRoot is called with the same layout id, and every lookup
        // below uses this inflated view.
        val view = inflate(context, R.layout.share_creator_v2, this)

        setRoot(R.layout.share_creator_v2)

        // The author's avatar, not userAvatarBitmap, fills civ_avatar; a null bitmap leaves the
        // view with no image.
        view.findViewById<CircleImageView>(R.id.civ_avatar)
                .setImageBitmap(authorAvatarBitmap)

        view.findViewById<TextView>(R.id.tv_share_user)
                .setText(userName)
        view.findViewById<RoundedImageView>(R.id.iv_header_title)
                .setImageBitmap(postBitmap)
        view.findViewById<ImageView>(R.id.iv_qrcode)
                .setImageBitmap(qrCodeBitmap)

        view.findViewById<TextView>(R.id.tv_share_title)
                .text = title
        view.findViewById<TextView>(R.id.tv_edu_creator_name)
                .text = authorName
        view.findViewById<TextView>(R.id.tv_author_tag)
                .text = authorTag
        view.findViewById<TextView>(R.id.tv_like_count)
                .text = likeCount
    }

    /**
     * Frees only the two bitmaps this class adds, after the base cleanup; those bitmaps can't be
     * drawn afterwards.
     */
    override fun recycle() {
        super.recycle()
        authorAvatarBitmap?.recycle()
        postBitmap?.recycle()
    }


    companion object {
        inline fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }

    class Builder {

        internal var qrCodeBitmap: Bitmap? = null
        internal var authorAvatarBitmap: Bitmap? = null
        internal var postBitmap: Bitmap? = null
        internal var userName: String? = null
        internal var authorName: String? = null
        internal var authorTag: String? = null
        internal var title: String? = null
        internal var likeCount: String? = null
        // fluent setters for the callers that chain them
        fun setQrCodeBitmap(v: Bitmap?) = apply { qrCodeBitmap = v }
        /**
         * Each setter stores one value and returns the same Builder. Java-style chains such as
         * setTitle(t).setLikeCount(n).build() therefore work alongside the DSL.
         */
        fun setAuthorAvatarBitmap(v: Bitmap?) = apply { authorAvatarBitmap = v }
        fun setPostBitmap(v: Bitmap?) = apply { postBitmap = v }
        fun setUserName(v: String?) = apply { userName = v }
        fun setAuthorName(v: String?) = apply { authorName = v }
        fun setAuthorTag(v: String?) = apply { authorTag = v }
        fun setTitle(v: String?) = apply { title = v }
        fun setLikeCount(v: String?) = apply { likeCount = v }
        /**
         * Hands the Builder itself to the constructor, which copies every field once, so changing
         * the Builder afterwards does not affect the built view.
         */
        fun build(): CreatorShareView {
            return CreatorShareView(this)
        }
    }

}
