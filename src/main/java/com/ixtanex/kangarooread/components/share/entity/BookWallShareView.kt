/*
 * Builds a book-wall share image. The builder gathers names, a count, avatar and QR bitmaps and a
 * list of ImageBean covers; init copies them into the view and fills a three-column grid of covers
 * plus the title and count texts. The adapter binds only each ImageBean's bitmap, never its url,
 * so covers show only if their bitmaps are set before build. recycle releases those bitmaps along
 * with whatever the base class frees.
 */
package com.ixtanex.kangarooread.components.share.entity

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.share.ShareView
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration

class BookWallShareView(builder: Builder) : ShareView(750,1334) {
    internal var bookBitmaps: List<ImageBean>? = null
    internal var babyName: String? = null
    internal var count: String? = null

    class Builder internal constructor() {
        internal var babyName: String? = null
        internal var userName: String? = null
        internal var userAvatarBitmap: Bitmap? = null
        internal var qrCodeBitmap: Bitmap? = null
        internal var bookBitmaps: List<ImageBean>? = null
        internal var count: String? = null
        fun build(): BookWallShareView {
            return BookWallShareView(this)
        }
    }

    /**
     * After this runs the cover bitmaps are unusable, so the view must not be drawn again; null
     * bitmaps are skipped.
     */
    override fun recycle() {
        super.recycle()
        bookBitmaps?.run {
            forEach {
                if (it.bitmap != null) {
                    it.bitmap!!.recycle()
                }
            }
        }
    }

    init {
        babyName = builder.babyName
        userName = builder.userName
        userAvatarBitmap = builder.userAvatarBitmap
        qrCodeBitmap = builder.qrCodeBitmap
        bookBitmaps = builder.bookBitmaps
        count = builder.count
        // setInfo runs before inflation, and the layout inflated next is read from res rather than
        // naming share_book_wall directly.
        setInfo(R.layout.share_book_wall, userAvatarBitmap, qrCodeBitmap, userName, "邀请你来一起记录伴读时光")
        val view = View.inflate(context, res, this)
        view.findViewById<RecyclerView>(R.id.rv_book).layoutManager = GridLayoutManager(context, 3)
        view.findViewById<RecyclerView>(R.id.rv_book).addItemDecoration(GridItemDecoration(20, 3, false))
        // With 7 covers the grid shows rows of 3, 3 and 1; null items bind nothing.
        view.findViewById<RecyclerView>(R.id.rv_book).adapter = object : CommonAdapter<ImageBean>(R.layout.item_share_book_wall, bookBitmaps) {
            override fun convert(helper: BaseViewHolder, item: ImageBean?) {
                item?.run {
                    helper.setImageBitmap(R.id.image, bitmap)
                }
            }
        }
        view.findViewById<TextView>(R.id.tv_book_wall_title).text = babyName
        view.findViewById<TextView>(R.id.tv_read_book_count).text = count
    }

    companion object {
        fun build(block: Builder.() -> Unit): BookWallShareView {
            return Builder().apply(block).build()
        }
    }
}
