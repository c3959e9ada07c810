/*
 * Builds the role 2 certification share card: a Builder collects a user name and a time string,
 * and construction inflates share_certification_role_2 into this view and writes both strings into
 * its text fields.
 */
package com.ixtanex.kangarooread.components.share

import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R

/**
 * 身份证书2分享
 */
class CertificationRole2ShareView(builder: Builder) : ShareView(750, 1060) {

    internal var time: String? = null

    init {
        this.userName = builder.userName
        this.time = builder.time
        // With this as the root, inflate attaches the layout here and returns this view, so the
        // lookups below search this view itself.
        val shareView = View.inflate(context, R.layout.share_certification_role_2, this)
        shareView.findViewById<TextView>(R.id.tv_user_name).text = userName
        shareView.findViewById<TextView>(R.id.tv_time).text = time
    }

    class Builder {
        internal var userName: String? = null
        internal var time: String? = null

        fun build(): CertificationRole2ShareView {
            return CertificationRole2ShareView(this)
        }
    }

    companion object {

        fun build(block: Builder.() -> Unit): CertificationRole2ShareView {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
    }
}
