/*
 * Builds a product share image. The Builder gathers bitmaps, price, points, original price, title,
 * tag and nickname, and the constructor copies them and fills share_goods_detail, choosing price
 * text and visibility from price and points. Callers must set price, points and originPrice,
 * because the !! reads throw when any of them is null. recycle frees the top bitmap after the
 * parent's cleanup.
 */
package com.ixtanex.kangarooread.components.share

import android.graphics.Bitmap
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixtanex.kangarooread.R
import de.hdodenhof.circleimageview.CircleImageView

class GoodsDetailShareView(builder: Builder) : ShareView(967, 1702) {

    var topBitmap: Bitmap? = null
    var price: Double? = null
    var points: Int? = null
    var originPrice: Double? = null
    var title: String? = null
    var tag: String? = null

    init {
        userName = builder.userName
        topBitmap = builder.topBitmap
        qrCodeBitmap = builder.qrCodeBitmap
        userAvatarBitmap = builder.userAvatarBitmap
        price = builder.price
        points = builder.points
        originPrice = builder.originPrice
        title = builder.title
        tag = builder.tag

        val view = View.inflate(context, R.layout.share_goods_detail, this)
        view.findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(qrCodeBitmap)
        view.findViewById<ImageView>(R.id.iv_top_image).setImageBitmap(topBitmap)
        view.findViewById<CircleImageView>(R.id.iv_user_avatar).setImageBitmap(userAvatarBitmap)
        // Shown for a free item or when there is a cash price; hidden for points-only prices
        view.findViewById<TextView>(R.id.tv_left).visibility =
                if ((price!! == 0.0 && points!! == 0) || price!! > 0) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_right).apply {
            // tv_right shows the struck-through original price only when originPrice is above
            // zero.
            visibility = if (originPrice!! > 0) View.VISIBLE else View.GONE
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            text = "¥$originPrice"
        }
        // tv_origin_price receives the current price, not originPrice. With price 9.9 and points
        // 100 it shows "9.9 + 100积分". With price 0.0 and points 50 it shows "50积分" and tv_left is
        // hidden. With both at zero it shows "0".
        view.findViewById<TextView>(R.id.tv_origin_price).text = when {
            (price!! == 0.0 && points!! == 0) -> "0"
            price!! > 0 && points!! > 0 -> "$price + ${points}积分"
            price!! > 0 -> "$price"
            else -> "${points}积分"
        }
        view.findViewById<TextView>(R.id.tv_goods_name).text = title
        view.findViewById<TextView>(R.id.tv_goods_tag).apply {
            // this@GoodsDetailShareView picks the view's own tag field, because a plain tag inside
            // apply would resolve to the TextView's own tag property.
            text = this@GoodsDetailShareView.tag
            visibility = if (this@GoodsDetailShareView.tag.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_nickname).text = userName
    }

    override fun recycle() {
        super.recycle()
        topBitmap?.recycle()
    }

    class Builder {
        var topBitmap: Bitmap? = null
        var qrCodeBitmap: Bitmap? = null
        var userName: String? = null
        var userAvatarBitmap: Bitmap? = null
        var price: Double? = null
        var originPrice: Double? = null
        var points: Int? = null
        var title: String? = null
        var tag: String? = null

        fun build() = GoodsDetailShareView(this)
    }

    companion object {
        fun build(block: Builder.() -> Unit) = Builder().apply(block).build()
    }
}
