package com.ixtanex.kangarooread.utils.popup

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.order.entity.OrderDetailBean
import com.ixtanex.kangarooread.utils.IntentHelper
import razerdp.basepopup.BasePopupWindow

/**
 * 活动报名成功后的联系方式二维码，点击二维码可放大（长按识别）
 */
class ActivityApplyCodePopup(context: Activity, bean: OrderDetailBean) : BasePopupWindow(context) {

    init {
        findViewById<TextView>(R.id.tv_title).text = bean.title
        findViewById<SimpleDraweeView>(R.id.sd_qrcode).setImageURI(bean.qrCode)
        findViewById<View>(R.id.sd_qrcode).setOnClickListener {
            IntentHelper.showImagePreviewActivity(context.applicationContext, mutableListOf(bean.qrCode), 0)
        }
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_activity_apply_code)

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1F, 0F, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0F, 1F, 200)
    }
}
