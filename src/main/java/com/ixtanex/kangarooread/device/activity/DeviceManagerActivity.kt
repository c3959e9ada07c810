/*
 * Shows one DeviceManagerFragment per bound device in a ViewPager2 with a row of page dots, plus
 * buttons for adding a device, records, Wi-Fi setup and a usage guide. The device list is fetched
 * on create and on every resume, and a Timer fetches it again each minute between onResume and
 * onStop. Each fetch either rebuilds the fragment list or pushes the new data into the existing
 * fragments, matched by bindRecordId.
 */
package com.ixtanex.kangarooread.device.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.device.entity.DeviceInfoBean
import com.ixtanex.kangarooread.device.fragment.DeviceManagerFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import kotlinx.android.synthetic.main.activity_device_manager.*
import java.util.Timer
import java.util.TimerTask

class DeviceManagerActivity : CommonActivity() {

    /**
     * Backing list for the adapter, in the order of the devices at the last rebuild; every entry
     * is created as a DeviceManagerFragment, and updateFragments relies on that when it casts.
     */
    private val fragments = mutableListOf<Fragment>()

    /**
     * Non-null only while polling runs; start and stop both use it as the guard.
     */
    private var timer : Timer? = null

    private val adapter by lazy {
        object : FragmentStateAdapter(this){
            override fun getItemCount() = fragments.size

            override fun createFragment(position: Int) = fragments[position]

        }
    }

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun getActionBarTitle() = "设备管理"

    override fun getLayoutId() = R.layout.activity_device_manager

    override fun isImmerse() = true

    override fun registerEventbus() = false

    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init(){

        tv_add_device.setOnClickListener {
            startActivity(Intent(this, DeviceStartActivity::class.java))
        }

        llMyRecord.setOnClickListener {
            IntentHelper.showMyRecordsActivity(applicationContext)
        }

        llRecordRead.setOnClickListener {
            IntentHelper.showChooseBookActivity(applicationContext)
        }

        llWifiSetting.setOnClickListener {
            startActivity(Intent(this, DeviceStartActivity::class.java))
        }

        llUseIntro.setOnClickListener {
            getConfigDetailInfo()
        }
        initViewPager()
        getDeviceInfoList(false)
    }

    internal fun initViewPager(){
        view_pager.adapter = adapter
        // -1 is ViewPager2's default value, which leaves offscreen page retention to its
        // RecyclerView.
        view_pager.offscreenPageLimit = -1
        view_pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            // The dots are redrawn on each page change, so the highlighted dot follows the current
            // item.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Logs.loge("debug", "init view_pager")
                refreshDots(fragments.size)
            }
        })
    }

    /**
     * Last device details delivered through DeviceInfoCallback; LanguageCallback reads the current
     * language from it. It stays null until the first delivery.
     */
    internal var mDeviceInfoBean: DeviceInfoBean? = null
    internal fun refreshDots(size: Int){
        // Posted to the main looper, so it can be called from any thread and runs after work
        // already queued there.
        Handler(Looper.getMainLooper()).post {
            if (size == 1) {
                //如果只有一个 隐藏点
                ll_dots.visibility = View.GONE
            } else {
                ll_dots.visibility = View.VISIBLE
                ll_dots.removeAllViews()
                if (size > 0) {
                    // For size 3 with current item 1, three 7dp dots are added: the middle one
                    // uses oval_ffbd34 and the others use oval_d3d3d3, and each dot after the
                    // first is offset 8dp to the left.
                    for (i in 0 until size){
                        val view = View(applicationContext)
                        Logs.loge("debug", "view_pager.currentItem:" +view_pager.currentItem)
                        if (i == view_pager.currentItem) {
                            view.setBackgroundResource(R.drawable.oval_ffbd34)
                        } else {
                            view.setBackgroundResource(R.drawable.oval_d3d3d3)
                        }
                        var params = LinearLayout.LayoutParams(ConvertUtils.dp2px(7f), ConvertUtils.dp2px(7f))
                        //dot之间的间距
                        if (i != 0) params.setMargins(ConvertUtils.dp2px(8f),0,0,0)
                        view.layoutParams = params
                        ll_dots.addView(view)
                    }
                }
            }
        }
    }

    /**
     * The flag is true for timer calls, and the data then only updates fragments already shown.
     * With false, a changed device count rebuilds all fragments and dots. A null or empty list
     * leaves the screen unchanged.
     */
    private fun getDeviceInfoList(boolean:Boolean){
        RequestHelper.doBaseRequest(this@DeviceManagerActivity, 0, null, null,
            Urls.DEVICE_LIST, object : RequestHelper.OnDataBack<List<DeviceInfoBean>>{
                override fun onData(pData: List<DeviceInfoBean>?, hasMore: Boolean?, dataCount: String?) {
                    if(pData!=null&&pData.isNotEmpty()){
                        if(boolean){
                            updateFragments(pData)
                        }else{
                            if(fragments.size==pData.size){
                                updateFragments(pData)
                            }else{
                                fragments.clear()
                                for(device in pData){
                                    fragments.add(DeviceManagerFragment.newInstance(device))
                                }
                                // The adapter is set again after the list is refilled, so the
                                // pager starts over from the new fragments.
                                initViewPager()
                                refreshDots(pData.size)
                            }
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * Each fragment gets the device with the same bindRecordId. Fragments with no match keep their
     * old data, and devices with no fragment are ignored until the next rebuild.
     */
    internal fun updateFragments(pData: List<DeviceInfoBean>){
        for(fragment in fragments){
           val deviceFragment = fragment as DeviceManagerFragment
            val device = pData.firstOrNull {
                it.bindRecordId==deviceFragment.deviceInfoBean.bindRecordId
            }
            if(device!=null){
                deviceFragment.setView(device)
            }
        }
    }

    // refreshes the device list once a minute
    private fun startGetDeviceInfo(){
        // The null check keeps repeated onResume calls from starting a second timer. The first run
        // comes 60 seconds after scheduling and then repeats every 60 seconds, on the Timer's own
        // thread.
        if(timer==null){
            timer = Timer()
            timer!!.schedule(object : TimerTask(){
                override fun run() {
                    getDeviceInfoList(true)
                }
            },1000*60,1000*60)
        }
    }

    private fun stopGetDeviceInfo(){
        if(timer!=null){
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // startGetDeviceInfo creates a new one.
            timer!!.cancel()
            timer = null
        }
    }

    private fun getConfigDetailInfo() {
        // The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
        // fails.
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["queryType"] = 22
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.CONFIG_DETAIL_INFO,
            object : RequestHelper.OnDataBack<TaskRuleBean> {
                override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        // The returned html is handed to the rich-text web view screen; null data
                        // only closes the dialog.
                        IntentHelper.showRichTextWebViewActivity(applicationContext, it.html)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    override fun onStop() {
        super.onStop()
        stopGetDeviceInfo()
    }

    override fun onResume() {
        super.onResume()
        // Resume fetches at once, because polling waits a full minute before its first run.
        getDeviceInfoList(false)
        startGetDeviceInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopGetDeviceInfo()
    }

}
