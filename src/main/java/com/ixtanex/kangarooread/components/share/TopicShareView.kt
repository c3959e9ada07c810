/*
 * Renders a topic share image as an Android view. The constructor copies a Builder's topic fields
 * and picks one of two layouts, depending on whether a reply is supplied. It then inflates that
 * layout into itself and fills its text and image views once. When a MyReplyBean is present,
 * setInfo also receives 750 and 1334 on top of the 750x1125 passed to ShareView. recycle extends
 * the inherited cleanup to the reply avatar bitmap.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.home.entity.MyReplyBean
import de.hdodenhof.circleimageview.CircleImageView

class TopicShareView(builder: Builder)
    : ShareView(750, 1125) {

    internal var topicTitle: String? = null
    internal var topicFavoriteCount: Int? = null
    internal var topicContent: String? = null
    internal var topicPositiveTitle: String? = null
    internal var topicNegativeTitle: String? = null

    internal var myReplyBean: MyReplyBean? = null
    internal var replyAvatarBitmap: Bitmap? = null


    init {
        userName = builder.name
        userAvatarBitmap = builder.avatarBitmap
        qrCodeBitmap = builder.qrCodeBitmap
        topicTitle = builder.topicTitle
        topicFavoriteCount = builder.topicFavoriteCount
        topicContent = builder.topicContent
        topicPositiveTitle = builder.topicPositiveTitle
        topicNegativeTitle = builder.topicNegativeTitle

        // The reply fields are copied only in the with-reply branch, so without a reply they stay
        // null and recycle later skips the reply avatar.
        if (builder.myReplyBean == null) {
            setInfo(R.layout.share_topic_without_reply, userAvatarBitmap, qrCodeBitmap, userName)
        } else {
            myReplyBean = builder.myReplyBean
            replyAvatarBitmap = builder.replyAvatarBitmap

            setInfo(R.layout.share_topic_with_reply, userAvatarBitmap, qrCodeBitmap, userName, 750, 1334)
        }
        // setInfo runs first, and this call then inflates the layout held in the inherited res
        // into this view, so every lookup below searches that layout.
        View.inflate(context, res, this)
        findViewById<TextView>(R.id.tv_topic_title).text = topicTitle
        // With a null count the string template inserts the literal text null.
        findViewById<TextView>(R.id.tv_attend_count).text = "已有${topicFavoriteCount}人参与"
        findViewById<TextView>(R.id.tv_content).text = topicContent
        findViewById<TextView>(R.id.tv_positive_name).text = topicPositiveTitle
        findViewById<TextView>(R.id.tv_nagative_name).text = topicNegativeTitle

        // This repeats the layout choice above, so the reply-only views are looked up only when
        // the with-reply layout was inflated and myReplyBean holds the builder's non-null value.
        if (builder.myReplyBean != null) {
            findViewById<TextView>(R.id.tv_top_name).text = myReplyBean!!.accountNickname
            findViewById<CircleImageView>(R.id.iv_top_avatar).setImageBitmap(replyAvatarBitmap)
            findViewById<TextView>(R.id.tv_my_v).text = myReplyBean!!.topicOptionContent
            // A sequence of 2 selects the view; any other value, e.g. 1, leaves it unselected.
            findViewById<TextView>(R.id.tv_my_v).isSelected = myReplyBean!!.topicOptionSequence == 2
            findViewById<TextView>(R.id.tv_my_opinion).text = myReplyBean!!.content
        }

    }

    /**
     * Runs the inherited cleanup, then recycles the reply avatar if one was set; the bitmap cannot
     * be drawn afterwards.
     */
    override fun recycle() {
        super.recycle()
        replyAvatarBitmap?.recycle()
    }

    companion object {
        fun build(block: Builder.() -> Unit) =
                Builder().apply(block).build()
    }

    /**
     * Supports both a DSL block through the companion build and chained setters, each of which
     * returns the same builder. The view reads the builder only once in init, so later changes to
     * it never reach a built view.
     */
    class Builder {
        internal var name: String? = null
        internal var avatarBitmap: Bitmap? = null
        internal var qrCodeBitmap: Bitmap? = null
        internal var topicTitle: String? = null
        internal var topicFavoriteCount: Int? = null
        internal var topicContent: String? = null

        internal var topicPositiveTitle: String? = null
        internal var topicNegativeTitle: String? = null

        internal var myReplyBean: MyReplyBean? = null
        internal var replyAvatarBitmap: Bitmap? = null

        // fluent setters for the callers that chain them
        fun setName(v: String?) = apply { name = v }
        fun setAvatarBitmap(v: Bitmap?) = apply { avatarBitmap = v }
        fun setQrCodeBitmap(v: Bitmap?) = apply { qrCodeBitmap = v }
        fun setTopicTitle(v: String?) = apply { topicTitle = v }
        fun setTopicFavoriteCount(v: Int?) = apply { topicFavoriteCount = v }
        fun setTopicContent(v: String?) = apply { topicContent = v }
        fun setTopicPositiveTitle(v: String?) = apply { topicPositiveTitle = v }
        fun setTopicNegativeTitle(v: String?) = apply { topicNegativeTitle = v }
        fun setMyReplyBean(v: MyReplyBean?) = apply { myReplyBean = v }
        fun setReplyAvatarBitmap(v: Bitmap?) = apply { replyAvatarBitmap = v }
        fun build() = TopicShareView(this)
    }
}
