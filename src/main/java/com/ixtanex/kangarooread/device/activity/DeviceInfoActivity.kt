/*
 * Displays one bound device taken from the intent and lets the user rename or unbind it through
 * server requests. init fills the image, nickname and version/ID text from the bean and wires two
 * buttons. The rename button opens an edit dialog whose callback calls changeNickName, and the
 * unbind button opens a confirmation dialog whose OK button calls cancelBind. Both requests show a
 * progress dialog that their success and failure callbacks dismiss. Because registerEventbus
 * returns true, a BindDeviceSuccess event closes this screen.
 */
package com.ixtanex.kangarooread.device.activity

import android.os.Bundle
import android.util.ArrayMap
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ActivityUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.MainV3Activity
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.device.entity.DeviceInfoBean
import com.ixtanex.kangarooread.device.fragment.EditDialogFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceInfoActivity : CommonActivity() {

    /**
     * Read lazily on first access, which happens in init after onCreate, so the intent is
     * available. The extra under key data is cast to DeviceInfoBean, and the same object is later
     * changed in place by a rename.
     */
    private val deviceInfoBean: DeviceInfoBean? by lazy {
        intent.getSerializableExtra("data") as DeviceInfoBean
    }

    override fun getLayoutId(): Int = R.layout.activity_device_info

    override fun showBackBtn(): Boolean = true

    override fun isImmerse(): Boolean = true

    override fun getActionBarTitle(): String = "我的设备"

    override fun getActionBarBackgroundColor(): Int = 0

    override fun showActionBar(): Boolean = true

    override fun registerEventbus(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        findViewById<SimpleDraweeView>(R.id.ivImg).setImageURI(deviceInfoBean?.deviceImg)
        findViewById<TextView>(R.id.tv_device_name).text = deviceInfoBean?.deviceNickname
        // A missing version or ID falls back to empty text, so a bean with neither shows 版本号： and,
        // on the next line, 设备ID： with nothing after either.
        findViewById<TextView>(R.id.tv_version).text = "版本号：" + (deviceInfoBean?.version
                ?: "") + "\n设备ID：" + (deviceInfoBean?.deviceId ?: "")

        findViewById<CustomButton>(R.id.btn_modify_name).setOnClickListener {
            val con = DialogContent().apply {
                title = "修改设备名称"
                // Prefilled from the label rather than the bean, so after a successful rename the
                // dialog opens with the new name.
                content = findViewById<TextView>(R.id.tv_device_name).text.toString()
            }
            EditDialogFragment.newInstance(con).setOnDialogCallback { changeNickName(it) }.show(supportFragmentManager, UUID.randomUUID().toString())
        }

        findViewById<CustomButton>(R.id.btn_cancel_bind).setOnClickListener {
            showCancelBindDialog()
        }
    }

    private fun showCancelBindDialog() {
        val oo = DialogContent()
        oo.title = "解除绑定"
        oo.content = "解除后将断开与该设备连接，确认解除？"
        oo.showCancelBtn = true
        oo.cancel = "取消"
        oo.ok = "解除绑定"
        CommonDialogFragment.newInstance(oo).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickCancel() {

            }

            override fun onClickOk() {
                cancelBind()
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun cancelBind() {
        showProgressDialog()
        // Sends the bind record ID as the only element of the array argument to
        // CANCEL_BIND_DEVICE, with no parameter map. A null bean or ID sends 0.
        RequestHelper.doBaseRequest(this,
                1,
                null,
                arrayOf(deviceInfoBean?.bindRecordId ?: 0),
                Urls.CANCEL_BIND_DEVICE,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        EventBus.getDefault().post(EventBusNotice.CancelDeviceSuccess(""))
                        AppUtil.showShort("解除成功")
                        // The returned Boolean is not checked, so any success callback counts as
                        // unbound. finishToActivity closes the activities above MainV3Activity and
                        // keeps MainV3Activity itself.
                        ActivityUtils.finishToActivity(MainV3Activity::class.java, false, false)
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        // A null status shows no message, but the progress dialog is still
                        // dismissed.
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }
        )
    }

    private fun changeNickName(name: String) {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["bindRecordId"] = deviceInfoBean?.bindRecordId ?: 0
        map["deviceNickname"] = name
        RequestHelper.doBaseRequest(this,
                1,
                map,
                null,
                Urls.DEVICE_EDIT,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // The bean and label change only after the server accepts the name, so a
                        // failed request leaves both unchanged.
                        deviceInfoBean?.deviceNickname = name
                        findViewById<TextView>(R.id.tv_device_name).text = name
                        Toast.makeText(this@DeviceInfoActivity, "修改成功！", Toast.LENGTH_SHORT).show()
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                }
        )
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread. Any BindDeviceSuccess posted
     * while this activity is registered closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindDeviceSuccess(params: EventBusNotice.BindDeviceSuccess) {
        finish()
    }
}
