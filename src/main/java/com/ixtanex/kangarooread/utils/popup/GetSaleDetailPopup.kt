/*
 * Slides up a sheet describing sales reward rules and overlays a watermark built from the
 * logged-in user's nickname and id. The text fields are filled once in init. The watermark bitmap
 * is sized to ll_content, so it is drawn from posted tasks after layout, rebuilt when the content
 * is attached again, and recycled when the content leaves the window.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.utils.AppUtil
import razerdp.basepopup.BasePopupWindow

class GetSaleDetailPopup(private val context: Context,
                         private val cerealPercent: String, private val awardRoleDesc: String, private val awardTimeDesc: String,
                         private val performanceDesc: String, private val canUseCereal: Boolean, private val hasDiscountAward: Boolean)
    : BasePopupWindow(context) {

    private var bitmap: Bitmap? = null

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_get_sale_detail)

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1F, 0F, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0F, 1F, 200)
    }

    init {
        findViewById<TextView>(R.id.tv_cereal_percent).text = "可使用谷粒抵扣$cerealPercent"
        findViewById<TextView>(R.id.tv_role_des).text = awardRoleDesc
        findViewById<TextView>(R.id.tv_time_des).text = awardTimeDesc
        findViewById<TextView>(R.id.tv_performance_des).text = performanceDesc
        // The note's wording depends only on hasDiscountAward, while its visibility also depends
        // on canUseCereal, so the cereal wording appears only when cereal can be used and there is
        // no discount award.
        findViewById<TextView>(R.id.tv_note).text = if (hasDiscountAward) "注：若购买者参与了满减抵扣，则按比例扣减奖励" else "注：若购买者使用谷粒抵扣，则按比例扣减奖励"
        findViewById<View>(R.id.tv_note).visibility = if (canUseCereal || hasDiscountAward) View.VISIBLE else View.GONE

        // Posting defers the call until the view is attached and laid out, so the watermark gets
        // the content's real width and height instead of zero.
        findViewById<View>(R.id.ll_content).post { showWatermark() }
        findViewById<View>(R.id.ll_content).addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // After a detach the bitmap is null, so a later show posts a fresh watermark.
                if (bitmap == null) v.post { showWatermark() }
            }

            override fun onViewDetachedFromWindow(v: View) {
                findViewById<ImageView>(R.id.iv_watermark).setImageDrawable(null)
                // The ImageView is cleared first so it never draws a recycled bitmap, and the
                // isRecycled check keeps the bitmap from being recycled twice.
                bitmap?.let { if (!it.isRecycled) it.recycle() }
                bitmap = null
            }
        })

        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.out).setOnClickListener { dismiss() }
    }

    private fun showWatermark() {
        // On the first show, both the init post and the attach post can reach this method; the
        // guard lets only the first of them create a bitmap.
        if (bitmap != null) return
        // For example, nickname abc and id 42 give the text abc_42, rendered into a bitmap with
        // the width and height of ll_content.
        bitmap = AppUtil.stringtoBitmap(BaseApplication
                .getInstance().user.accountVo.nickname+"_"+ BaseApplication.getInstance().user.id,
                findViewById<View>(R.id.ll_content).width, findViewById<View>(R.id.ll_content).height)
        // If stringtoBitmap returns null, the image view is left unchanged.
        bitmap?.let { findViewById<ImageView>(R.id.iv_watermark).setImageBitmap(bitmap) }
    }

    /**
     * The bitmap is recycled once the content leaves the window, after the dismiss animation
     * has finished, and is created again when the popup is shown.
     */
    override fun dismiss() {
        super.dismiss()
    }
}
