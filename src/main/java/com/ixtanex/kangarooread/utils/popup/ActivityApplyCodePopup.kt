package com.ixtanex.kangarooread.utils.popup

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.order.entity.OrderDetailBean
import razerdp.basepopup.BasePopupWindow

/**
 * The contact QR code of an activity the user signed up for, with the activity's title.
 */
class ActivityApplyCodePopup(activity: Activity, bean: OrderDetailBean) : BasePopupWindow(activity) {

    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(true)
        findViewById<TextView>(R.id.tv_title).text = bean.title
        findViewById<SimpleDraweeView>(R.id.sd_qrcode).setImageURI(bean.qrCode)
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_activity_apply_code)
}
