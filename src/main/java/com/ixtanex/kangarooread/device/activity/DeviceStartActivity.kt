/*
 * Runs the first step of device network setup. The next button asks for location permission with
 * request code 10005; once it is granted, the device search runs through VTXTDeviceManagerUtils. A
 * successful search stores the returned SSID list and opens the Wi-Fi setting screen. A failed
 * search shows a dialog chosen by error code, and for 102 its OK button goes through
 * startBluetooth. On Android 12 and later, startBluetooth may first ask for Bluetooth permissions
 * under code 10006 before it fires the system enable-Bluetooth request. The onSucceed callback and
 * onActivityResult send the flow back into startBluetooth or searchDevice, and a BindDeviceSuccess
 * event closes the screen.
 */
package com.ixtanex.kangarooread.device.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.ActivityCompat

import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.device.util.VTXTDeviceManagerUtils
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showGifImage
import com.dravaren.vtxtdevicesdk.Bean.WifiBean
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

import kotlinx.android.synthetic.main.activity_device_start.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceStartActivity : CommonActivity(), PermissionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Request code for the system enable-Bluetooth intent; onActivityResult compares against it,
     * so it must differ from the permission codes 10005 and 10006.
     */
    private val REQUEST_ENABLE_BT: Int = 10010
    /**
     * Lazy, so the manager is built on first use, after the activity exists; every search and
     * retry shares this one instance.
     */
    private val deviceManager by lazy { VTXTDeviceManagerUtils(this) }

    private fun init() {
        showGifImage(ivImg, "res://com.ixtanex.kangarooread/${R.mipmap.gif_device_start}", ConvertUtils.dp2px(250F), ConvertUtils.dp2px(300F))
        // Flips the checkbox's current selection and sets tvNext's enabled state to match, so the
        // button is usable only if the box ends up selected.
        ivCheckBox.isSelected = !ivCheckBox.isSelected
        tvNext.isEnabled = ivCheckBox.isSelected
        // Request code 10005 marks the location request: onFailed shows the location dialog for
        // it, and onSucceed sends every code except 10006 to searchDevice.
        tvNext.setOnClickListener {
            AndPermission.with(applicationContext)
                    .requestCode(10005)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .callback(this@DeviceStartActivity)
                    .start()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_device_start
    }


    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }


    override fun showBackBtn(): Boolean {
        return true
    }


    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }


    override fun registerEventbus(): Boolean {
        return true
    }


    /**
     * Only entry point to the device search; it is reached after location permission is granted or
     * after Bluetooth is switched on.
     */
    private fun searchDevice() {
        deviceManager.searchDevice(object : VTXTDeviceManagerUtils.OnWifiSearchListener {

            override fun onWifiSearchSuccess(bean: WifiBean?) {
                // A null bean is ignored silently, so the user stays here with no dialog.
                if (bean != null) {
                    // Kept on the application object because the next screen is opened with only a
                    // context and no extras.
                    BaseApplication.instance.wifiList = bean.ssid_list
                    IntentHelper.showDeviceWifiSettingActivity(applicationContext)
                }

            }

            override fun onWifiSearchFail(error: Int) {
                // These defaults cover any code not matched below, with the code shown to the
                // user; for example, error 101 keeps the generic title and reads "errCode:101".
                var title = "配网失败"
                var content = "请重新配网,errCode:$error"
                var showCancelBtn = false

                when (error) {
                    102 -> {
                        content = "请先开启手机蓝牙才能连接设备哦！"

                        // Only the Bluetooth-off case offers a cancel button, because only its OK
                        // button does anything beyond closing.
                        showCancelBtn = true
                        title = "蓝牙未开启"
                    }
                    103 -> {
                        title = "蓝牙权限未开启"
                        content = "请开启蓝牙权限"
                    }
                    104 -> {
                        content = "请确认设备是否开启，且进入到联网状态"
                        title = "无法连接到设备"
                    }
                    105 -> {
                        content = "请重新搜索"
                        title = "未找到可用Wi-Fi"
                    }
                }

                CommonDialogFragment.newInstance(DialogContent().apply {
                        this.title = title
                        this.content = content
                        this.showCancelBtn = showCancelBtn
                        cancel = "取消"
                        ok = "确认"

                })
                        .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                // For every other code, OK only closes the dialog, and the user
                                // has to tap next again to retry.
                                if (error == 102) {
                                    startBluetooth()
                                }
                            }

                            override fun onClickCancel() {


                            }
                        }).setCanceledOnTouchOutside(false)
                        .show(supportFragmentManager, "CommonDialogFragment")

            }

        })
    }


    /**
     * The lint warning is suppressed because the permission check is done by hand on the line
     * below.
     */
    @SuppressLint("MissingPermission")
    fun startBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

        // Below Android 12 no runtime check is made. On 12 and later without BLUETOOTH_CONNECT, it
        // asks for CONNECT and SCAN and returns. When they are granted, onSucceed with 10006 calls
        // this method again, which then reaches the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            AndPermission.with(applicationContext)
                    .requestCode(10006)
                    .permission(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
                    .callback(this@DeviceStartActivity)
                    .start()
            return
        }
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Switches on the result first, then on the request code; results for any other request
        // code fall through and do nothing.
        when (resultCode) {
            Activity.RESULT_OK -> if (requestCode == REQUEST_ENABLE_BT) {
                // 监听打开蓝牙
                Logs.e("debug", "onActivityResult RESULT_OK")
                // Bluetooth is now on, so the search that failed with 102 is retried.
                searchDevice()
            }
            Activity.RESULT_CANCELED -> if (requestCode == REQUEST_ENABLE_BT) {
                // 取消打开蓝牙
                Logs.e("debug", "onActivityResult RESULT_CANCELED")
            }

            else -> {
            }
        }
    }

    /**
     * Delivered on the main thread; a successful bind anywhere ends this setup screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindDeviceSuccess(params: EventBusNotice.BindDeviceSuccess) {
        finish()
    }

    /**
     * Code 10006 comes from startBluetooth and resumes it; 10005, or any other code, starts the
     * search.
     */
    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
        if (requestCode == 10006) {
            startBluetooth()
        } else {
            searchDevice()
        }

    }

    /**
     * Each denied request gets its own dialog with only an OK button and no follow-up action;
     * unknown codes get a short toast instead.
     */
    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
        when (requestCode) {
            10005 -> {
                CommonDialogFragment.newInstance(DialogContent().apply {
                        title = "App定位权限未开启"
                        content = "去设置中开启好奇说绘本App定位权限再试吧!"
                        showCancelBtn = false
                        ok = "确认"

                })
                        .show(supportFragmentManager, "CommonDialogFragment")
            }
            10006 -> {
                CommonDialogFragment.newInstance(DialogContent().apply {
                        title = "蓝牙权限未开启"
                        content = "去设置中开启好奇说绘本App蓝牙权限再试吧!"
                        showCancelBtn = false
                        ok = "确认"

                })
                        .show(supportFragmentManager, "CommonDialogFragment")
            }
            else -> {
                AppUtil.showShort("权限授予失败")

            }

        }

    }
}
