/*
 * Renders a book list share card at a fixed 957 by 1808 size, filled from a Builder through the
 * build { } DSL. The init block copies the Builder's values, inflates share_book_list_v2 and
 * writes them into its views. Some text views are built with string templates, so unset values
 * show up as the word null in those views.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixtanex.kangarooread.R

import de.hdodenhof.circleimageview.CircleImageView

class BookListShareView(builder: Builder) : ShareView(957, 1808) {

    companion object {
        fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }

    internal var blurMaskBitmap: Bitmap? = null
    internal var avatarBitmap: Bitmap? = null
    internal var shareName: String? = null
    internal var shareTags: String? = null
    internal var bookListBitmap: Bitmap? = null
    internal var title: String? = null
    internal var count: String? = null
    /**
     * This field is public, unlike the internal fields around it.
     */
    var scanNum:String?=null

    init {
        userName = builder.userName
        qrCodeBitmap = builder.qrCodeBitmap
        userAvatarBitmap = builder.userAvatarBitmap
        blurMaskBitmap = builder.blurMaskBitmap
        avatarBitmap = builder.avatarBitmap
        shareName = builder.shareName
        shareTags = builder.shareTags
        bookListBitmap = builder.bookListBitmap
        title = builder.title
        count = builder.count
        scanNum=builder.scanNum
        val view = View.inflate(context, R.layout.share_book_list_v2, this)
        // A string template prints a null userName as the text null.
        view.findViewById<TextView>(R.id.tv_user_name).text = "$userName  分享给你"
        view.findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(qrCodeBitmap)
        view.findViewById<ImageView>(R.id.iv_cover).setImageBitmap(bookListBitmap)
        // For example, scanNum "12" and count "5" give "12 看过 · 5本书"; either value, if null,
        // prints as null.
        view.findViewById<TextView>(R.id.tv_book_list_info).text ="${scanNum} 看过 · ${count}本书"
        view.findViewById<TextView>(R.id.tv_book_list_name).text = title
        view.findViewById<CircleImageView>(R.id.civ_sharer_avatar).setImageBitmap(avatarBitmap)
        view.findViewById<TextView>(R.id.tv_sharer_name).text = shareName
        view.findViewById<TextView>(R.id.tv_share_tags).text = shareTags
        // A null or empty shareTags hides the tag view.
        view.findViewById<TextView>(R.id.tv_share_tags).visibility = if (shareTags.isNullOrEmpty()) View.GONE else View.VISIBLE

    }

    class Builder {
        internal var userName: String? = null
        internal var userAvatarBitmap: Bitmap? = null
        internal var qrCodeBitmap: Bitmap? = null
        internal var blurMaskBitmap: Bitmap? = null
        internal var avatarBitmap: Bitmap? = null
        internal var shareName: String? = null
        internal var shareTags: String? = null
        internal var bookListBitmap: Bitmap? = null
        internal var title: String? = null
        internal var count: String? = null
        /**
         * Public like the view's own scanNum, so code outside the module can set it too.
         */
        var scanNum: String? = null

        fun build(): BookListShareView {
            return BookListShareView(this)
        }
    }
}
