/*
 * Shows a two-step device-connection screen. Step one starts visible with a spinner and the
 * message 正在检查手机蓝牙设置…, and step two's label starts disabled with its spinner hidden. The overrides
 * set up the shared CommonActivity base: immersive layout, a back button, an action bar with an
 * empty title and background value 0, and no EventBus registration.
 */
package com.ixtanex.kangarooread.device.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity

class DeviceConnectActivity : CommonActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_device_connect
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.tvNext).setOnClickListener {

        }
        //第一步
        findViewById<ProgressBar>(R.id.progress1).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvStep1).text = "正在检查手机蓝牙设置…"
        findViewById<TextView>(R.id.tvStep1).visibility = View.VISIBLE
        // The open-Bluetooth prompt is INVISIBLE rather than GONE, so it keeps its layout space
        // and the step rows do not shift if it is made visible.
        findViewById<TextView>(R.id.tvOpenBluetooth).visibility = View.INVISIBLE
        //第二步
        findViewById<ProgressBar>(R.id.progress2).visibility =  View.INVISIBLE
        findViewById<TextView>(R.id.tvStep2).text = "连接设备蓝牙"
        // Disabled marks step two as not yet reached, and nothing in this class enables it.
        findViewById<TextView>(R.id.tvStep2).isEnabled = false
        findViewById<TextView>(R.id.tvStep2).visibility = View.VISIBLE
    }
}
