/*
 * Entry screen for device activation. It hides the standard action bar and pushes both the center
 * image and the layout's own ActionBar below the status bar. Tapping the activation text opens
 * DeviceStartActivity. Because it registers for EventBus, it finishes itself when a
 * BindDeviceSuccess notice arrives, leaving the back stack once binding succeeds elsewhere.
 */
package com.ixtanex.kangarooread.device.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.ActionBar
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceChooseActivity : CommonActivity() {
    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT;
    }

    override fun getActionBarTitle(): String {
        return "";
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_choose;
    }

    override fun isImmerse(): Boolean {
        return true;
    }

    override fun registerEventbus(): Boolean {
        return true;
    }

    override fun showActionBar(): Boolean {
        return false;
    }

    override fun showBackBtn(): Boolean {
        return false;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()
    }

    private fun init() {
        val dp25 = ConvertUtils.dp2px(25f)
        // The top margin is 25dp plus the status bar height. For example, at 2x density, 50px plus
        // a 48px status bar gives 98px.
        AppUtil.setViewMarginTop(
            findViewById<SimpleDraweeView>(R.id.iv_center),
            dp25 + BarUtils.getStatusBarHeight()
        )

        BarUtils.addMarginTopEqualStatusBarHeight(
            findViewById<ActionBar>(R.id.actionbar)
        )

        findViewById<TextView>(R.id.tvActivation)
            .setOnClickListener {
                startActivity(Intent(this, DeviceStartActivity::class.java))
            }
    }

    /**
     * Delivery happens on the main thread, so finish runs on the UI thread. It only fires because
     * registerEventbus returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindDeviceSuccess(params: EventBusNotice.BindDeviceSuccess) {
        finish()
    }
}
