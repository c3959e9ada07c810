/*
 * Renders a book detail share card at a fixed 750 by 1334 size from Builder values. The init block
 * copies them, passes the header values to setInfo, then inflates res and binds the cover, name,
 * tags and description. recycle frees the book cover bitmap after the superclass cleanup.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ixtanex.kangarooread.R

class BookDetailShareView(builder: Builder) : ShareView(750, 1334) {

    companion object {
        fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }

    internal var bookBitmap: Bitmap? = null
    internal var bookName: String? = null
    internal var bookTags: String? = null
    internal var bookDes: String? = null

    init {
        userName = builder.userName
        qrCodeBitmap = builder.qrCodeBitmap
        userAvatarBitmap = builder.userAvatarBitmap
        bookBitmap = builder.bookBitmap
        bookName = builder.bookName
        bookTags = builder.bookTags
        bookDes = builder.bookDes
        // A read count that the builder leaves null becomes 0 before it reaches setInfo.
        readCount = builder.readCount ?: 0
        setInfo(R.layout.share_view_layout, userAvatarBitmap, qrCodeBitmap, userName, readCount)
        // The layout inflated here comes from res, which is not assigned in this class.
        val view = View.inflate(context, res, this)
        view.findViewById<ImageView>(R.id.iv_book_img).setImageBitmap(bookBitmap)
        view.findViewById<TextView>(R.id.tv_book_name).text = bookName
        // Only an exact empty string hides the tag; a null tag leaves the view visible with no
        // text.
        view.findViewById<TextView>(R.id.tag_tv).visibility =
            if (bookTags == "") View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tag_tv).text = bookTags
        view.findViewById<TextView>(R.id.book_review_tv).text = bookDes
    }

    /**
     * After this call the book cover bitmap must not be drawn again.
     */
    override fun recycle() {
        super.recycle()
        bookBitmap?.recycle()

    }


    /**
     * Every field defaults to null, and readCount falls back to 0 when the view is built.
     */
    class Builder {
        internal var userName: String? = null
        internal var userAvatarBitmap: Bitmap? = null
        internal var qrCodeBitmap: Bitmap? = null
        internal var bookBitmap: Bitmap? = null
        internal var bookName: String? = null
        internal var bookTags: String? = null
        internal var bookDes: String? = null
        internal var readCount: Int? = null


        fun build(): BookDetailShareView {
            return BookDetailShareView(this)
        }
    }
}
