/*
 * Runs the protocol-signing step of the upgrade flow. onCreate marks the step indicators and wires
 * the button, then fetches the protocol URL. showProtocol loads that URL into a WebView and starts
 * a ten-second countdown that relabels the button. Pressing the button sends the agreement
 * request. On success the activity opens FinishUpgradeActivity and closes itself. The timer and
 * WebView are released in onDestroy.
 */
package com.ixtanex.kangarooread.upgrade.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.webview.WebViewBridgeTool

class SignUpgradeProtocolActivity : CommonActivity() {
    private var bitmap: Bitmap? = null

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_protocol
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    /**
     * Read once from the "ROLE" extra. It is null when the extra is absent.
     */
    private val toRole: String? by lazy {
        intent.getStringExtra("ROLE")
    }

    override fun getActionBarTitle(): String {

        // The title depends on the role: null gives an empty title, "2" gives one title and any
        // other non-null value gives the other.
        return if(toRole != null){
            if(toRole == "2"){
                "成为好奇说推广人"
            }else{
                "成为好奇说分会长"
            }
        }else{
            ""
        }
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        getProtocol()
    }

    private fun init() {
        // All three step indicators are marked selected.
        findViewById<AppCompatImageView>(R.id.iv_step_1).isSelected = true
        findViewById<TextView>(R.id.tv_step_1).isSelected = true
        findViewById<AppCompatImageView>(R.id.iv_step_2).isSelected = true
        findViewById<TextView>(R.id.tv_step_2).isSelected = true
        findViewById<AppCompatImageView>(R.id.iv_step_3).isSelected = true
        findViewById<TextView>(R.id.tv_step_3).isSelected = true
        // The button always sends the agreement request when tapped. Whether it is disabled before
        // the countdown ends depends on the CustomButton state set elsewhere.
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            updateProtocol()
        }
    }

    private var countDownTimer: CountDownTimer? = null
    private fun startTimer() {
        // The timer runs 10000 ms and ticks every 1000 ms. Each tick shows whole seconds left by
        // integer division, so 9400 ms shows 9S. Ticks near the end can show 0S before onFinish
        // fires.
        countDownTimer = object : CountDownTimer(10000L, 1000) {
            override fun onFinish() {
                findViewById<CustomButton>(R.id.btn).text = "我已阅读，同意协议"
                // When the countdown ends, the seconds suffix is dropped and the button is set
                // enabled.
                findViewById<CustomButton>(R.id.btn).enable = true
            }

            override fun onTick(millisUntilFinished: Long) {
                var total = millisUntilFinished / 1000
                findViewById<CustomButton>(R.id.btn).text = "我已阅读，同意协议(${total}S)"
            }
        }.apply {
            start()
        }
    }


    private val webview: WebViewBridgeTool by lazy {
        WebViewBridgeTool(this)
    }

    private fun showProtocol(protocol: String) {
        // The WebView is attached and loaded only while it has no parent, so repeated calls do not
        // add it twice.
        if (webview.mWebView.parent == null) {
            findViewById<LinearLayout>(R.id.ll_root).addView(webview.mWebView)
            webview.mWebView.loadUrl(protocol)
            webview.mWebView.isFocusableInTouchMode = false
        }
        // The countdown starts each time this method is called, including when the WebView was
        // already attached.
        startTimer()
    }


    private fun getProtocol() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.GET_UPDATE_PROTOCOL,
            object : RequestHelper.OnDataBack<String> {
                // The server returns the protocol as a URL string. A null value stops here, so no
                // WebView is shown and no timer starts.
                override fun onData(pData: String?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if (pData != null) {
                        showProtocol(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    private fun updateProtocol() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.UPDATE_PROTOCOL,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // The screen moves on whenever the request reports data, and the returned
                    // Boolean is not checked.
                    IntentHelper.showFinishUpgradeActivity(applicationContext)
                    finish()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled so its callbacks cannot touch views after the activity is
        // destroyed.
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
        // The WebView is released only when it was attached, which happens only after a protocol
        // was shown.
        if (webview.mWebView.parent != null) {
            webview.release()
        }
    }
}
