/*
 * Screen where the user enters a referrer code. Typing enables the button, the code is checked
 * with the server, and the result is shown in a confirm dialog. Only pressing OK binds the code,
 * through a second request. On success it posts a RefreshSubscribeService event with share id 0
 * and closes, first opening the baby info screen when the FLAG extra is true. When SOURCE is
 * "checkReader" it also fetches a share id, which decides whether the skip link shows and is what
 * the skip link stores and posts. Every request shows the progress dialog and dismisses it in both
 * callbacks.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.buy_card.entity.CheckReferCodeBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import org.greenrobot.eventbus.EventBus

/**
 * 填写推荐人码
 */
class InputCodeActivity : SimpleActivity() {

    override fun getLayoutId(): Int = R.layout.activity_input_code

    /**
     * Read lazily on first use; only the value "checkReader" changes behaviour, by making onCreate
     * call getShareId.
     */
    private val source: String? by lazy { intent.getStringExtra("SOURCE") }

    private val showBabyInfo: Boolean by lazy {
        intent.getBooleanExtra("FLAG", false)
    }

    /**
     * Stays 0 unless getShareId returns a value; 0 means there is no share id, so the skip link is
     * hidden and its click does nothing.
     */
    private var shareId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatEditText>(R.id.input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button is enabled for any non-empty text, so a single space is accepted and
                // sent; a null Editable leaves the button as it was.
                s?.let {
                    findViewById<CustomButton>(R.id.btn).setEnable(s.isNotEmpty())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            //校验推荐码是否可用
            checkReferCode()
        }
        findViewById<AppCompatImageView>(R.id.iv_actionbar_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_next_step).setOnClickListener {
            //跳过本页
            if (shareId != 0) {
                // Stores the id on the application instance as well as posting it in the refresh
                // event.
                BaseApplication.getInstance().shareId = shareId
                EventBus.getDefault().post(EventBusNotice.RefreshSubscribeService("", shareId))
                finish()
            }
        }

        if (source == "checkReader") {
            getShareId()
        }

    }

    /**
     * 校验推荐码是否可用
     */
    private fun checkReferCode() {
        showProgressDialog()
        // The code is read from the input at click time and passed as the only element of the
        // argument array for the check URL.
        RequestHelper.doBaseRequest<CheckReferCodeBean>(this, 1, null,
                arrayOf(findViewById<AppCompatEditText>(R.id.input).text.toString()), Urls.CHECK_REFER_CODE,
                object : RequestHelper.OnDataBack<CheckReferCodeBean> {
                    override fun onData(pData: CheckReferCodeBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // A null body only closes the progress dialog; no confirm dialog or
                        // message appears.
                        if (pData != null) {
                            val dc = DialogContent()
                            dc.title = ""
                            // The second line shows the invitation code when useInvitationCode is
                            // true and the phone number otherwise.
                            dc.content = "邀请人：" + pData.name + "\n" +
                                    if (pData.useInvitationCode) {
                                        "邀请码：" + pData.invitationCode
                                    } else {
                                        "手机号：" + pData.phone
                                    }
                            dc.ok = "确认"
                            // Outside taps don't dismiss the dialog and cancel does nothing, so
                            // binding starts only from OK.
                            CommonDialogFragment.
                                    newInstance(dc)
                                    .setCanceledOnTouchOutside(false)
                                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                        override fun onClickOk() {
                                            bindRefer()
                                        }

                                        override fun onClickCancel() {
                                        }

                                    })
                                    .show(supportFragmentManager, "CommonDialogFragment")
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

    /**
     * 确认推荐码
     */
    fun bindRefer() {
        showProgressDialog()
        // Sends the text currently in the input as the only argument to the bind URL, the same way
        // checkReferCode does.
        RequestHelper.doBaseRequest<Boolean>(this, 1, null,
                arrayOf(findViewById<AppCompatEditText>(R.id.input).text.toString()), Urls.BIND_REFER,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        //绑定推荐码成功
                        if (showBabyInfo) {
                            IntentHelper.showBabyInfoActivity(applicationContext, "babyCourse")
                        }
                        // Posts share id 0, unlike the skip link, which posts the fetched id.
                        EventBus.getDefault().post(EventBusNotice.RefreshSubscribeService("", 0))
                        finish()
                    }

                    // On failure the screen stays open so the code can be corrected; the server
                    // message is shown only when a status is present.
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
    }

    private fun getShareId() {
        showProgressDialog()
        RequestHelper.doBaseRequest<Int>(this, 0, null,
                null, Urls.TRAFFIC_SHARE_ID,
                object : RequestHelper.OnDataBack<Int> {
                    override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // A null result keeps the previous shareId, which starts at 0.
                        pData?.let {
                            shareId = it
                        }
                        // A result of 0 hides the skip link, and any other id shows it.
                        if (shareId == 0) {
                            findViewById<TextView>(R.id.tv_next_step).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_next_step).visibility = View.VISIBLE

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


    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false
}
