/*
 * Builds a level certificate view for sharing. The Builder collects the user name, time, level
 * text and an optional background resource. build passes the Builder to the constructor, which
 * inflates the certificate layout into this view and fills its three text fields from those
 * values.
 */
package com.ixtanex.kangarooread.components.share

import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R

/**
 * 等级证书分享
 */
class CertificationLevelShareView(builder: Builder) : ShareView(750, 1060) {

    internal var time: String? = null
    internal var level: String? = null

    init {
        this.userName = builder.nameText
        this.time = builder.timeText
        this.level = builder.levelText
        // Inflating with this as the parent makes the layout a child of this view.
        val shareView = View.inflate(context, R.layout.share_certification_level, this)
        // the certificate art differs by level group
        if (builder.backgroundRes != 0) shareView.findViewById<View>(R.id.root).setBackgroundResource(builder.backgroundRes)
        shareView.findViewById<TextView>(R.id.tv_user_name).text = userName
        shareView.findViewById<TextView>(R.id.tv_time).text = time
        shareView.findViewById<TextView>(R.id.tv_level).text = level
    }

    class Builder {
        internal var nameText: String? = null
        internal var timeText: String? = null
        internal var levelText: String? = null
        /**
         * 0 means none was set; the constructor then keeps the layout's own background.
         */
        internal var backgroundRes: Int = 0

        /**
         * Each setter returns the Builder, so calls chain into build.
         */
        fun setUserName(userName: String?) = apply { nameText = userName }
        fun setTime(time: String?) = apply { timeText = time }
        fun setLevel(level: String?) = apply { levelText = level }
        fun setBackgroundRes(res: Int) = apply { backgroundRes = res }

        fun build(): CertificationLevelShareView {
            return CertificationLevelShareView(this)
        }
    }
}
