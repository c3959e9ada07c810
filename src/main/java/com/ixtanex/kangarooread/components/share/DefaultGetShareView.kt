/*
 * Builds a share card with a header image, title, tags, optional content, a learner count and a
 * horizontal row of avatars. The Builder gathers the data, and the constructor copies it into
 * fields, inflates share_default_get, registers that layout with setRoot and binds each view. The
 * avatar row is a RecyclerView whose adapter draws one avatar per ImageBean in the list.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.makeramen.roundedimageview.RoundedImageView
import de.hdodenhof.circleimageview.CircleImageView

/**
 *
 *DefaultGetShareView.build {
 *    avatarBitmaps = shareMap.avatarList
 *    content = shareMap.content
 *    count = shareMap.count
 *    headerBitmap = shareMap.headerBitmap
 *    qrCodeBitmap = shareMap.qrCodeBitmap
 *    tags = shareMap.tags
 *    title = shareMap.title
 *    userAvatarBitmap = shareMap.userAvatarBitmap
 *    userName = shareMap.userName
 *}
 */
class DefaultGetShareView(builder: Builder) : ShareView(750, 750) {

    companion object {
        /**
         * Applies the block to a new Builder and builds it, so unset properties keep their null
         * defaults.
         */
        inline fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }

    internal var avatarBitmaps: List<ImageBean>? = null
    internal var headerBitmap: Bitmap? = null
    internal var title: String? = null
    internal var content: String? = null
    internal var tags: String? = null
    internal var count: String? = null
    init {
        this.userName = builder.userName
        this.qrCodeBitmap = builder.qrCodeBitmap
        this.userAvatarBitmap = builder.userAvatarBitmap
        // A null avatar list becomes an empty list, so the avatar row still gets an adapter, just
        // one with no items.
        this.avatarBitmaps = builder.avatarBitmaps ?: arrayListOf()
        this.headerBitmap = builder.headerBitmap
        this.title = builder.title
        this.content = builder.content
        this.tags = builder.tags
        this.count = builder.count
        val view = inflate(context, R.layout.share_default_get, this)
        setRoot(R.layout.share_default_get)
        view.findViewById<TextView>(R.id.tv_share_user)
                .text = userName
        view.findViewById<ImageView>(R.id.iv_qrcode)
                .setImageBitmap(qrCodeBitmap)
        view.findViewById<CircleImageView>(R.id.civ_avatar)
                .setImageBitmap(userAvatarBitmap)

        view.findViewById<RoundedImageView>(R.id.iv_header_title)
                .setImageBitmap(headerBitmap)
        view.findViewById<TextView>(R.id.tv_share_title)
                .text = title
        view.findViewById<TextView>(R.id.tv_tags)
                .text = tags
        // Null or empty content sets the text view to GONE so it takes no layout space; otherwise
        // the view is made visible and filled.
        if (content.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tv_share_content).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tv_share_content).visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.tv_share_content)
                    .text = content
        }
        // count is inserted as text, so "30" gives 30位妈妈在学习, and a null count shows as the word
        // null.
        view.findViewById<TextView>(R.id.tv_share_like_count)
                .text = "${count}位妈妈在学习"
        if (avatarBitmaps != null) {
            // A horizontal LinearLayoutManager lays the avatars out in a single row.
            view.findViewById<RecyclerView>(R.id.rv_avatars)
                    .layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            view.findViewById<RecyclerView>(R.id.rv_avatars)
                    .adapter = object :CommonAdapter<ImageBean>(R.layout.item_share_avatar, avatarBitmaps){
                // Called for each bound row; a null item is skipped, so that row's image is not
                // updated.
                override fun convert(helper: BaseViewHolder, item :ImageBean?) {
                    if (item!=null){
                        helper.getView<CircleImageView>(R.id.item_avatar)
                                .setImageBitmap(item.bitmap)
                    }
                }
            }
        }
    }

    class Builder {
        internal var qrCodeBitmap: Bitmap? = null
        internal var userAvatarBitmap: Bitmap? = null
        internal var avatarBitmaps: List<ImageBean>? = null
        internal var headerBitmap: Bitmap? = null
        internal var title: String? = null
        internal var content: String? = null
        internal var tags: String? = null
        internal var count: String? = null
        internal var userName: String? = null
        /**
         * Passes itself to the constructor, which copies each field once; fields never set stay
         * null.
         */
        fun build(): DefaultGetShareView {
            return DefaultGetShareView(this)
        }
    }

}
