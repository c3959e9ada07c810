package com.ixtanex.kangarooread.components.share

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixtanex.kangarooread.R

/**
 * 领读者等级证书分享
 */
class CertificationLevelShareView(builder: Builder) : ShareView(750, 1060) {

    internal var time: String? = null
    internal var level: String? = null

    init {
        this.userName = builder.userName
        this.time = builder.time
        this.level = builder.level
        val shareView = View.inflate(context, R.layout.share_certification_level, this)
        if (builder.backgroundRes != 0) {
            shareView.findViewById<ImageView>(R.id.iv_bg).setImageResource(builder.backgroundRes)
        }
        shareView.findViewById<TextView>(R.id.tv_user_name).text = userName
        shareView.findViewById<TextView>(R.id.tv_time).text = time
        shareView.findViewById<TextView>(R.id.tv_level).text = level
    }

    class Builder {
        internal var userName: String? = null
        internal var time: String? = null
        internal var level: String? = null
        internal var backgroundRes: Int = 0

        fun setUserName(userName: String?) = apply { this.userName = userName }

        fun setTime(time: String?) = apply { this.time = time }

        fun setLevel(level: String?) = apply { this.level = level }

        fun setBackgroundRes(backgroundRes: Int) = apply { this.backgroundRes = backgroundRes }

        fun build(): CertificationLevelShareView {
            return CertificationLevelShareView(this)
        }
    }
}
