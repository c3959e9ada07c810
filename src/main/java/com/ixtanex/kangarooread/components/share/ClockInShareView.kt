/*
 * Builds the daily clock-in share card. A Builder collects an avatar, a QR code, a user name, a
 * baby name and preformatted day and hour totals. Construction hands the layout, avatar, QR code,
 * name and a fixed slogan to ShareView.setInfo, then inflates the layout named by res and fills in
 * today's date, the baby name and the totals.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.date.DateUtils

/**
 * 签到打卡分享
 */
class ClockInShareView(builder: Builder) : ShareView(750, 1334) {

    internal var babyName: String? = null
    internal var days: String? = null
    internal var hours: String? = null

    init {
        this.userName = builder.userName
        this.qrCodeBitmap = builder.qrCodeBitmap
        this.userAvatarBitmap = builder.userAvatarBitmap
        this.babyName = builder.babyName_
        this.days = builder.days
        this.hours = builder.hours

        // setInfo must run before the inflate below, which reads res, an inherited field not set
        // in this class.
        setInfo(R.layout.share_clock_in,
            userAvatarBitmap,
            qrCodeBitmap,
            userName,
            "一起亲子阅读，陪伴点亮成长")

        val shareView = inflate(context, res, this)
        // Both date fields read the clock when the card is built; no date comes from the builder.
        shareView.findViewById<TextView>(R.id.tv_day).text = DateUtils.getDate2String(System.currentTimeMillis(), "dd")
        shareView.findViewById<TextView>(R.id.tv_month).text =
            DateUtils.getDate2String(System.currentTimeMillis(), "MM月 宜读书")
        // The name sits inside a sentence, e.g. babyName_ "小明" gives 我和小明在.
        shareView.findViewById<TextView>(R.id.tv_my_baby_name).text = "我和${babyName}在"
        // days and hours are shown exactly as given, with no formatting here.
        shareView.findViewById<TextView>(R.id.tv_total_days).text = days
        shareView.findViewById<TextView>(R.id.tv_total_hours).text = hours
    }

    class Builder {
        internal var qrCodeBitmap: Bitmap? = null
        internal var userAvatarBitmap: Bitmap? = null
        internal var userName: String? = null
        internal var babyName_: String? = null
        internal var days: String? = null
        internal var hours: String? = null

        fun build(): ClockInShareView {
            return ClockInShareView(this)
        }
    }

    companion object {

        fun build(block: Builder.() -> Unit): ClockInShareView {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
    }
}
