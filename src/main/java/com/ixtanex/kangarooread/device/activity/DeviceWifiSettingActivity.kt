/*
 * Configures a Wi-Fi network on a nearby device and then binds that device to the user's account.
 * The activity pre-fills the network name from a list cached in BaseApplication and polls the
 * device manager for networks every five seconds. A dropdown popup shares the same wifiList
 * object, so the poll results show up in it. Pressing Next stops the polling and hands the name
 * and password to configNetwork, with the activity as listener. On success, bindDevice sends the
 * serial number, openId and version to the server; on failure a dialog is shown, or the openId
 * request is retried up to a fixed count.
 */
package com.ixtanex.kangarooread.device.activity

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.device.util.VTXTDeviceManagerUtils
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.WifiListPopup
import com.dravaren.vtxtdevicesdk.Bean.DeviceInfo
import com.dravaren.vtxtdevicesdk.Bean.WifiBean
import com.dravaren.vtxtdevicesdk.Bean.WifiItem

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_device_wifi_setting.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class DeviceWifiSettingActivity: CommonActivity(), TextWatcher, VTXTDeviceManagerUtils.OnWifiConfigListener {
    /**
     * Lazy, so the manager is created on first use, which is normally the first poll tick that
     * startSearchWifiList schedules from init.
     */
    private val deviceManager by lazy{
        VTXTDeviceManagerUtils(this)
    }
    /**
     * Request code for the system Bluetooth-enable screen; onActivityResult reacts only to results
     * carrying this code.
     */
    private val REQUEST_ENABLE_BT = 10010
    /**
     * Retry budget for getOpenId, which decrements it before testing, so a value of 10 allows nine
     * delayed re-requests before giving up.
     */
    private var repeatCount = 10
    /**
     * After init this can be the very list held by BaseApplication, and every update uses
     * clear/addAll on it. That way the popup, which keeps the reference it was built with, sees
     * new entries without being rebuilt.
     */
    private var wifiList: MutableList<WifiItem> = ArrayList()
    private var wifiListPopup: WifiListPopup?=null
    private var timer: Timer?=null
    /**
     * Kept so onDestroy can cancel the retry coroutine, which is launched in GlobalScope and is
     * therefore not tied to this activity's lifecycle.
     */
    private var openIdJob: Job?=null

    override fun registerEventbus(): Boolean  = false

    override fun showActionBar(): Boolean = true

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String = ""

    override fun getActionBarBackgroundColor(): Int = 0

    override fun showBackBtn(): Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.activity_device_wifi_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }


    private fun init() {
        // A network list cached by an earlier screen lets the name field be pre-filled with the
        // first entry and the popup opened at once, before any poll has finished.
        if (BaseApplication.getInstance().wifiList.isNotEmpty()) {
            wifiList = BaseApplication.getInstance().wifiList
            tvWifiName.text = Editable.Factory.getInstance().newEditable(wifiList[0].name)
            showWifiListPopup()
        }

        // Both fields share one watcher, so a change to either one recomputes the titles and the
        // Next button from the current contents of both fields.
        tvWifiName.addTextChangedListener(this)
        etWifiPass.addTextChangedListener(this)

        tvNext.setOnClickListener {
            configWifi()
        }

        iv_show_more_wifi.setOnClickListener {
            showWifiListPopup()
        }
        startSearchWifiList()
    }

    private fun showWifiListPopup() {
        // The popup is built only once and is given the wifiList reference; later calls just show
        // it again.
        if (wifiListPopup == null) wifiListPopup = WifiListPopup(this, wifiList, object : WifiListPopup.OnItemClickListener{
            override fun OnItemClick(item: WifiItem) {
                tvWifiName.text = Editable.Factory.getInstance().newEditable(item.name)
            }

        })
        wifiListPopup!!.showPopupWindow()
    }

    /**
     * 编辑框监听
     */

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Next is enabled by a non-blank name alone, so an empty password is allowed through.
     * INVISIBLE rather than GONE keeps the field titles' layout space reserved.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val hasName = tvWifiName.text.toString().trim().isNotEmpty()
        val hasPass = etWifiPass.text.toString().trim().isNotEmpty()
        tvWifiNameTitle.visibility = if (hasName) View.VISIBLE else View.INVISIBLE
        tvWifiPassTitle.visibility = if (hasPass) View.VISIBLE else View.INVISIBLE
        tvNext.isEnabled = hasName
    }

    /**
     * 发起 设备搜索请求
     */
    fun searchDevice(){
        deviceManager.searchDevice(object : VTXTDeviceManagerUtils.OnWifiSearchListener{
            override fun onWifiSearchSuccess(wifiBean: WifiBean?) {
                wifiBean?.let {
                    // Copying before clear() keeps the entries even if ssid_list and wifiList were
                    // the same list object, because clearing would otherwise empty both.
                    val newList = ArrayList(it.ssid_list)
                    wifiList.clear()
                    wifiList.addAll(newList)
                    // The first network is filled in only when the name field is still empty, so a
                    // name the user already chose or typed is not overwritten.
                    if(wifiList.isNotEmpty()&&tvWifiName.text.toString().isEmpty()){
                        //默认显示列表中的第一个Wi-Fi
                        tvWifiName.text = Editable.Factory.getInstance().newEditable(wifiList[0].name)
                    }
                }
            }

            override fun onWifiSearchFail(errCode: Int) {
                // These defaults stay in place for codes 104 and 105, which set only a title.
                var title=""
                var content="请重新搜索"
                when(errCode){
                    102->{
                        title="蓝牙未开启"
                        content="请先开启手机蓝牙才能连接设备哦！"
                    }
                    103->{
                        title="蓝牙权限未开启"
                        content="请开启蓝牙权限"
                    }
                    104->{
                        title="没有搜索到设备"
                    }
                    105->{
                        title="没有搜索到Wi-Fi"
                    }
                    else->{
                        title="配网失败"
                        content="请重新配网"
                    }
                }
                CommonDialogFragment.newInstance(DialogContent().apply {
                    this.title = title
                    this.content = content
                    showCancelBtn = false
                    ok = "确认"
                }).setOnEnterListener(object : CommonDialogFragment.OnEnterListener{
                    override fun onClickOk() {
                        // For code 102 the dialog's button asks the system to enable Bluetooth;
                        // for every other code it simply searches again.
                        if(errCode==102){
                            startBluetooth()
                        }else{
                            searchDevice()
                        }
                    }
                    override fun onClickCancel() {
                    }
                }).setCanceledOnTouchOutside(false)
                        .show(supportFragmentManager,"CommonDialogFragment")
            }
        })
    }

    /**
     * 开启蓝牙
     */
    fun startBluetooth(){
        // The system prompt returns through onActivityResult with REQUEST_ENABLE_BT.
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(intent, REQUEST_ENABLE_BT)
    }

    /**
     * 获取 wifi list
     */
    private fun getWifiList(){
        // Called from the Timer's thread, not the main thread, on every poll tick.
        deviceManager.refreshWIFIList(object : VTXTDeviceManagerUtils.OnGetWifiListListener{
            override fun onGetWifiListSuccess(wifiBean: WifiBean?) {
                wifiBean?.let {
                    val newList = ArrayList(it.ssid_list)
                    wifiList.clear()
                    wifiList.addAll(newList)
                    // An open popup is refreshed in place; a closed one shows the updated list the
                    // next time showWifiListPopup is called.
                    if(wifiListPopup?.isShowing == true){
                        wifiListPopup!!.refreshList()
                    }
                }
            }

            override fun onGetWifiListFail(errCode: Int) {
            }
        })
    }

    /**
     * 开始 轮询 wifi list
     */
    private fun startSearchWifiList(){
        // The null check stops a second timer from starting. With a delay of 0 and a period of
        // 5000 ms, getWifiList runs at 0 s, 5 s, 10 s and so on until stopSearchWifiList is
        // called.
        if(timer==null){
            timer = Timer()
            timer!!.schedule(object : TimerTask(){
                override fun run() {
                    getWifiList()
                }
            },0,5000)
        }
    }

    /**
     * 停止 搜索wifi list
     */
    private fun stopSearchWifiList(){
        // A cancelled Timer cannot be scheduled again, so the field is cleared to let
        // startSearchWifiList create a fresh one.
        timer?.cancel()
        timer = null
    }

    /**
     * 配网
     */
    private fun configWifi(){
        // Polling stops first so list refreshes do not run while the device is being configured.
        stopSearchWifiList()
        deviceManager.configNetwork(tvWifiName.text.toString(), etWifiPass.text.toString(), this)
    }

    /**
     *  配网 成功
     *  获取到 设备id 和 openId
     */
    @Override
    override fun onWifiConfigSuccess(deviceInfo: DeviceInfo?, tvOpenId: String) {
        // Binding needs both the device info and a non-empty openId; if either is missing, only a
        // toast is shown.
        if(deviceInfo==null||tvOpenId.isEmpty()){
            AppUtil.showShort("配网失败")
            return
        }
        val deviceId = deviceInfo!!.serialNumber
        val version = deviceInfo!!.version
        bindDevice(deviceId, tvOpenId, version)
    }


    /**
     * 设备配网成功，但是 没有获取到openId ，发起请求
     */
    private suspend  fun getOpenId(){
        // Pre-decrement: the first call logs 9 and the tenth call reaches 0.
        Logs.loge("debug","getVTOpenId repeatCount:${--repeatCount}")
        // When the budget is used up, the counter is reset to 10 so a later configuration attempt
        // starts with the full retry count again.
        if(repeatCount==0){
            withContext(Dispatchers.Main){
                dismissProgressDialog()
                Logs.loge("debug","getVTOpenId 网络连接错误")
                AppUtil.showShort("网络连接错误，请检查网络")
                repeatCount=10
                CommonDialogFragment.newInstance(DialogContent().apply {
                    title ="Wi-Fi 无法连接到网络"
                    content ="请检查该Wi-Fi网络连接后，将设备重新设置到联网状态再试"
                    showCancelBtn =false
                    ok ="返回重试"
                }).setOnEnterListener(object : CommonDialogFragment.OnEnterListener{
                    override fun onClickOk() {
                        finish()
                    }

                    override fun onClickCancel() {
                    }
                }).setCanceledOnTouchOutside(false)
                        .show(supportFragmentManager,"CommonDialogFragment")
            }
        } else {
            Logs.loge("debug","getVTOpenId repeat")
            // The wait suspends the coroutine instead of blocking the main thread, and the code
            // after it resumes on Main, where the job was launched.
            withContext(Dispatchers.IO){
                delay(1000)  //在IO线程延时后再重新获取
            }
            // The activity is passed as listener, so the result comes back through
            // onWifiConfigSuccess or onWifiConfigFail, and another 306 starts the next round.
            deviceManager.getVTOpenId(this@DeviceWifiSettingActivity)
        }
    }

    /**
     * 配网错误
     */
    override fun onWifiConfigFail(errCode: Int) {
        // Code 306 is the case described on getOpenId and starts a retry round instead of showing
        // a dialog.
        if(errCode==306){
            // No retry is launched once the activity is destroyed, since the coroutine would later
            // touch views and the fragment manager.
            if(isDestroyed) return
            openIdJob = GlobalScope.launch(Dispatchers.Main) {
                getOpenId()
            }
        } else {
            var title = "无法连接到Wi-Fi"
            var content = ""

            // A network name containing special characters overrides the error code, so that
            // message is shown whatever errCode was reported.
            val containSpecialText=AppUtil.containSpecialText(tvWifiName.text.toString())
            if(containSpecialText){
                title = "Wi-Fi 名称不能包含标点符号"
                content=
                    "1. 设备无法名称中含有逗号、句号、空格等标点符号的Wi-Fi\n2. 请修改去除Wi-Fi名称的标点符号再试"
            }else{
                when(errCode){
                    202->{
                        title ="设备异常断开连接"
                        content="请退出重连"
                    }
                    203->{
                        title ="设备请求连接超时"
                        content="请重新连接"
                    }
                    302->{
                        content="请确认 Wi-Fi 名是否正确哦！"
                    }
                    303->{
                        title ="Wi-Fi密码错误"
                        content=
                            "1. 设备不支持密码含中文字符的Wi-Fi\n2. 请确认Wi-Fi密码是否正确\n3. 可尝试更换Wi-Fi密码后再试"
                    }
                    304->{
                        content ="用户信息错误"
                    }
                    305->{
                        content ="用户信息错误"
                    }
                    else ->{
                        title="配网失败"
                        content="请重新配网,错误码：$errCode"
                    }
                }
            }
            // Both buttons of this dialog do nothing, so the user stays on this screen with the
            // fields intact and can press Next again.
            CommonDialogFragment.newInstance(DialogContent().apply {
                this.title = title
                this.content = content
                showCancelBtn = false
                ok ="确认"
            }).setOnEnterListener(object : CommonDialogFragment.OnEnterListener{
                override fun onClickOk() {
                }
                override fun onClickCancel() {
                }
            })
                    .setCanceledOnTouchOutside(false)
                    .show(supportFragmentManager,"CommonDialogFragment")
        }
    }


    private fun bindDevice(deviceId: String,tvOpenId: String,version: String){
        showProgressDialog()
        val param: MutableMap<String, Any> = ArrayMap()
        param["deviceId"] = deviceId
        param["tvOpenId"] = tvOpenId
        param["version"] = version
        // The response's pData flag decides the outcome. A true value leads to the manager screen;
        // false or null only dismisses the progress dialog, with no message.
        RequestHelper.doBaseRequest(this, 1, param,null,
                Urls.BIND_DEVICE, object :RequestHelper.OnDataBack<Boolean>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if(pData!=null&&pData){
                    // The device manager screen is opened only if it is not already in the back
                    // stack, which avoids stacking a duplicate.
                    if(!ActivityUtils.isActivityExistsInStack(DeviceManagerActivity::class.java)){
                        IntentHelper.showDeviceManagerActivity(applicationContext)
                    }
                    // The event is posted before finish() so that the manager screen can refresh
                    // its device list.
                    EventBus.getDefault().post(EventBusNotice.BindDeviceSuccess(""))
                    finish()
                }
            }
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // A failure without a status object closes the progress dialog silently.
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the retry job and the timer stops callbacks from reaching this destroyed
        // activity.
        openIdJob?.cancel()
        openIdJob = null
        stopSearchWifiList()
        deviceManager.resetSearchStatus()
        // A new empty list is assigned instead of calling clear(), so the cached list is dropped
        // without touching the list object that this activity and its popup still reference.
        BaseApplication.getInstance().wifiList = ArrayList()
    }


    /**
     * 系统打开界面返回
     */
    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The branch is chosen by resultCode first and then filtered by requestCode, so results
        // for other request codes are ignored in both branches.
        when(resultCode){
            RESULT_OK ->{
                if(requestCode == REQUEST_ENABLE_BT){
                    Logs.e("debug","onActivityResult RESULT_OK")
                    searchDevice()
                }
            }
            RESULT_CANCELED ->{
                if(requestCode == REQUEST_ENABLE_BT){
                    Logs.e("debug","onActivityResult RESULT_CANCELED")
                    // On this dialog, the OK button labelled for opening Bluetooth calls
                    // searchDevice, and the cancel button labelled retry calls startBluetooth.
                    CommonDialogFragment.newInstance(DialogContent().apply {
                        title = "蓝牙未开启"
                        content = "请先开启手机蓝牙才能连接设备哦！"
                        showCancelBtn = true
                        ok = "打开蓝牙"
                        cancel = "重试"
                    }).setOnEnterListener(object : CommonDialogFragment.OnEnterListener{
                        override fun onClickOk() {
                            searchDevice()
                        }
                        override fun onClickCancel() {
                            startBluetooth()
                        }
                    }).setCanceledOnTouchOutside(false)
                            .show(supportFragmentManager,"CommonDialogFragment")
                }
            }
        }

    }

}
