/*
 * Builds the circle detail share card: construction copies the Builder's strings and bitmaps,
 * inflates share_circle_detail and fills it. type picks the look: 0 shows the mask overlay, 1
 * switches to the topic style, and any other value keeps the layout defaults with the mask hidden.
 * Member avatars feed a horizontal RecyclerView, and recycle frees them and the blur source after
 * ShareView.recycle.
 */
package com.ixtanex.kangarooread.components.share

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 圈子详情页分享
 */
@SuppressLint("ViewConstructor")
class CircleDetailShareView(builder: Builder) : ShareView(750, 750) {

    /**
     * Only 0 and 1 are tested below, and the default 0 gives the masked style.
     */
    internal var type: Int = 0

    /**
     * Each entry supplies one member avatar for the horizontal list.
     */
    internal var avatarBitmaps: MutableList<ImageBean>? = null

    internal var title: String? = null
    internal var content: String? = null
    /**
     * Kept as text: it is compared with "0" and placed before 人已加入, e.g. "12" shows 12人已加入.
     */
    internal var count: String? = null
    internal var blurMaskBitmap: Bitmap? = null

    init {
        this.type = builder.type
        this.userName = builder.userName
        this.qrCodeBitmap = builder.qrCodeBitmap
        this.userAvatarBitmap = builder.userAvatarBitmap
        // A null list becomes empty, so the adapter below is always set and recycle always has a
        // list to walk.
        this.avatarBitmaps = builder.avatarBitmaps ?: mutableListOf()
        this.title = builder.title
        this.content = builder.content
        this.count = builder.count
        this.blurMaskBitmap = builder.blurMaskBitmap

        val shareView = inflate(context, R.layout.share_circle_detail, this)

        shareView.findViewById<View>(R.id.mask).visibility =
            if (type == 0) VISIBLE else GONE

        if (type == 1) { // 话题圈样式
            shareView.findViewById<View>(R.id.ll_content).setBackgroundResource(R.drawable.bg_db8545_15dp)
            shareView.findViewById<View>(R.id.fl_topic_bg).visibility = VISIBLE
            shareView.findViewById<View>(R.id.iv_mask).visibility = GONE
            shareView.findViewById<TextView>(R.id.tv_user_content).setTextColor(Color.parseColor("#7C3A11"))
            shareView.findViewById<TextView>(R.id.tv_text).setTextColor(Color.parseColor("#7C3A11"))
            // The match is on text, so "00" would still show the avatar row.
            if (count == "0") { // 话题专用，成员为零时隐藏头像列表
                shareView.findViewById<View>(R.id.ll_avatars).visibility = GONE
            }
        }

        shareView.findViewById<TextView>(R.id.tv_user_content).text = userName

        shareView.findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(qrCodeBitmap)
        // fastBlur is given scale 0.1 and radius 5, and it runs for every type, including type 1
        // where iv_mask is hidden.
        shareView.findViewById<ImageView>(R.id.iv_mask).setImageBitmap(ImageUtils.fastBlur(blurMaskBitmap, 0.1f, 5f))
        shareView.findViewById<CircleImageView>(R.id.civ_avatar).setImageBitmap(userAvatarBitmap)
        shareView.findViewById<TextView>(R.id.tv_user_count).text = "${count}人已加入"
        shareView.findViewById<TextView>(R.id.tv_title).text = title
        shareView.findViewById<TextView>(R.id.tv_content).text = content
        // Fake bold thickens the strokes on the paint, so the title draws bold whatever typeface
        // the layout gives it.
        shareView.findViewById<TextView>(R.id.tv_title).paint.isFakeBoldText = true
        avatarBitmaps?.let {
            shareView.findViewById<RecyclerView>(R.id.rv_avatar).layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL,
                false)
            shareView.findViewById<RecyclerView>(R.id.rv_avatar).adapter = object : CommonAdapter<ImageBean>(
                R.layout.item_share_avatar,
                it) {
                // Null items are skipped, so that holder keeps whatever image it already had.
                override fun convert(helper: BaseViewHolder, item: ImageBean?) {
                    item?.let {
                        helper.getView<CircleImageView>(R.id.iv_image).setImageBitmap(item.bitmap)
                    }
                }
            }
        }
    }

    /**
     * Drawing a recycled bitmap fails, so call this only after the card is no longer drawn.
     */
    override fun recycle() {
        super.recycle()
        avatarBitmaps?.forEach { bean ->
            bean.bitmap?.recycle()
        }
        blurMaskBitmap?.recycle()
    }

    class Builder {
        internal var type: Int = 0
        internal var userName: String? = null
        internal var avatarBitmaps: MutableList<ImageBean>? = null
        internal var qrCodeBitmap: Bitmap? = null
        internal var userAvatarBitmap: Bitmap? = null
        internal var title: String? = null
        internal var content: String? = null
        internal var count: String? = null
        internal var blurMaskBitmap: Bitmap? = null

        // fluent setters for the callers that chain them
        fun setType(v: Int) = apply { type = v }
        fun setUserName(v: String?) = apply { userName = v }
        fun setAvatarBitmaps(v: MutableList<ImageBean>?) = apply { avatarBitmaps = v }
        fun setQrCodeBitmap(v: Bitmap?) = apply { qrCodeBitmap = v }
        fun setUserAvatarBitmap(v: Bitmap?) = apply { userAvatarBitmap = v }
        fun setTitle(v: String?) = apply { title = v }
        fun setContent(v: String?) = apply { content = v }
        fun setCount(v: String?) = apply { count = v }
        fun setBlurMaskBitmap(v: Bitmap?) = apply { blurMaskBitmap = v }
        fun build(): CircleDetailShareView {
            return CircleDetailShareView(this)
        }
    }

    companion object {

        /**
         * Lets callers set Builder fields directly inside a block instead of chaining the setters.
         */
        fun build(block: Builder.() -> Unit): CircleDetailShareView {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
    }
}
