/*
 * Renders protocol text into a ShareView. The builder supplies a user name and a list of text
 * pieces, and init joins the pieces into one styled string in tv_protocol, underlining the user
 * name wherever a piece carries the $b$ marker.
 */
package com.ixtanex.kangarooread.components.share

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.ixtanex.kangarooread.R

class UpgradeProtocolView(builder: Builder) : ShareView(750,1509) {
    internal var strList: List<String>? = null

    class Builder internal constructor() {
        internal var userName: String? = null
        internal var strList: List<String>? = null
        fun build(): UpgradeProtocolView {
            return UpgradeProtocolView(this)
        }
    }

    init {
        userName = builder.userName
        strList = builder.strList
        val view = View.inflate(context, R.layout.view_upgrade_protocol, this)
        setRoot(R.layout.view_upgrade_protocol)
        val spanUtils = SpanUtils.with(view.findViewById<View>(R.id.tv_protocol) as TextView)
        // "$b$" marks where the user name is inserted, underlined
        strList!!.map {
            if (it.contains("\$b\$")) {
                val beginIndex = it.indexOf("\$b\$")
                spanUtils.append(it.substring(0, beginIndex))
                        .append(userName)
                        .setUnderline()
                        .append(it.substring(beginIndex + "\$b\$".length))
            } else {
                spanUtils.append(it)
            }
        }
        spanUtils.create()
    }

    companion object {
        fun build(block: Builder.() -> Unit): UpgradeProtocolView {
            return Builder().apply(block).build()
        }
    }
}
