/*
 * Lets the user switch a reading reminder on or off and pick the reminder time. Each onResume
 * fetches the reading home info and copies its reminder flag and time string into
 * needNotification, the switch and tv_time. Those three then act as the state that switchRemind
 * posts back. The switch is toggled through a mask view, which first requires a bound WeChat
 * account and a followPublic value of 1. Picking a time in the popup fills tv_time and, when the
 * same account checks pass, sends the setting at once with the current flag.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.os.Bundle
import android.util.ArrayMap
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadHomeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.dialog.BindWechatFragment
import com.ixtanex.kangarooread.utils.popup.SelectTimePopup
import kotlinx.android.synthetic.main.activity_read_notification.*

class ReadNotificationActivity : CommonActivity() {

    // Local copy of the reminder flag: set from the server in clockInReadHome, flipped by the mask
    // click, and sent as "open" by switchRemind.
    private var needNotification: Boolean = false
    // Last reading home info from the server; it stays null until the first successful fetch, and
    // until then the mask click treats the reminder as off.
    private var readHomeInfoBean: ReadHomeInfoBean? = null
    // Built on the first tap of rl_set_time, so later taps reuse the same popup.
    private val popup by lazy {
        SelectTimePopup(applicationContext, object : SelectTimePopup.OnSureClickListener {
            override fun onSureClick(hour: Int, min: Int) {
                // Pads both parts to two digits, e.g. hour 7 and min 5 give "07:05".
                val hourStr = if(hour < 10) "0$hour" else hour.toString()
                val minStr = if (min < 10) "0$min" else min.toString()
                tv_time.text = "$hourStr:$minStr"
                // Without a bound WeChat account and a followed public account, the picked time is
                // only shown and not sent.
                if (BaseApplication.getInstance().user_2.accountVo.hasBindWechat()
                        && BaseApplication.getInstance().user_2.accountVo.followPublic == 1
                        && tv_time.text.toString().isNotEmpty()){
                    switchRemind()
                }
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_read_notification
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarTitle(): String {
        return "阅读提醒设置"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rl_set_time.setOnClickListener {
            popup.showPopupDialog()
        }

        // The checks run in this order, so a user without WeChat sees the bind dialog before any
        // follow or time message.
        mask_switch_view.setOnClickListener {
            when {
                !BaseApplication.getInstance().user_2.accountVo.hasBindWechat() -> {
                    BindWechatFragment.newInstance().show(supportFragmentManager, "")
                }
                !BaseApplication.getInstance().user_2.accountVo.hasBindWechat() -> {
                    BindWechatFragment.newInstance().show(supportFragmentManager, "")
                }
                BaseApplication.getInstance().user_2.accountVo.followPublic != 1 -> {
                    AppUtil.showShort("请先关注示例绘本公众号")
                }
                else -> {
                    // Turning the reminder on needs a time when the server had it off. Once the
                    // server reports it on, toggling is allowed even with an empty time.
                    if (readHomeInfoBean?.needNotification != true && tv_time.text.toString().isEmpty()) {
                        AppUtil.showShort("请先设置提醒时间")
                    } else {
                        // The switch flips locally before the request, so it keeps its new
                        // position even if the request fails.
                        needNotification = !needNotification
                        switch_button.setChecked(needNotification)
                        switchRemind()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume overwrites local edits, such as a time picked while the
        // account checks failed.
        clockInReadHome()
    }

    // Posts the current flag and the tv_time text as "open" and "time" to SET_REMIND. The returned
    // value is ignored, and only a failure message is shown.
    fun switchRemind() {
        val params = ArrayMap<String, Any>()
        params["open"] = needNotification
        params["time"] = tv_time.text.toString()

        RequestHelper.doBaseRequest(this, 1, params, null, Urls.SET_REMIND, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

            }

            override fun onFail(mResultStatus: ResultStatusBean?) {
                if (mResultStatus != null) {
                    AppUtil.showShort(mResultStatus.message)
                }
            }
        })
    }

    private fun clockInReadHome() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.CLOCK_IN_READ_HOME_PAGE, object : RequestHelper.OnDataBack<ReadHomeInfoBean> {
            override fun onData(pData: ReadHomeInfoBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    readHomeInfoBean = pData
                    // The server's flag and time become the local state that the next toggle or
                    // time pick builds on.
                    needNotification = readHomeInfoBean!!.needNotification
                    switch_button.setChecked(needNotification)
                    tv_time.text = readHomeInfoBean!!.notificationTimeStr
                }
            }

            override fun onFail(mResultStatus: ResultStatusBean?) {
                if (mResultStatus != null) {
                    AppUtil.showShort(mResultStatus.message)
                }
            }
        })
    }
}
