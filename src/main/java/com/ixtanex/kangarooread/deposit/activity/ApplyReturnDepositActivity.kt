/*
 * Screen where the user asks for a deposit to be refunded to an Alipay account. The order id comes
 * from the intent extra "id". The button first checks that the account and real-name fields are
 * filled, then sends both with the order id through RequestHelper. On a true result it shows a
 * notice, posts RefreshDepositList on EventBus for listeners and closes. A false or null result,
 * or a failure, only shows a message.
 */
package com.ixtanex.kangarooread.deposit.activity

import android.os.Bundle
import android.util.ArrayMap

import androidx.appcompat.widget.AppCompatEditText

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import org.greenrobot.eventbus.EventBus

class ApplyReturnDepositActivity : CommonActivity() {

    /**
     * Read lazily on first use; it is 0 when the extra is missing, and 0 is then sent as it is.
     */
    private val depositOrderId: Int by lazy { intent.getIntExtra("id", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            when {
                // The checks run in order, so only the first empty field is reported, and input of
                // only spaces passes.
                findViewById<AppCompatEditText>(R.id.et_alipay_client).text.toString().isEmpty() -> AppUtil.showShort("请输入支付宝账号")
                findViewById<AppCompatEditText>(R.id.et_name).text.toString().isEmpty() -> AppUtil.showShort("请输入支付宝账号对应的真实姓名")
                else -> applyDeposit()
            }
        }
    }

    private fun applyDeposit() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, ArrayMap<String, Any>().apply {
            put("depositOrderId", depositOrderId)
            put("aliPayClient", findViewById<AppCompatEditText>(R.id.et_alipay_client).text.toString())
            put("certification", findViewById<AppCompatEditText>(R.id.et_name).text.toString())
        },
                arrayOf("$depositOrderId"), Urls.APPLY_DEPOSIT, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null result is treated the same as false.
                if (pData != null && pData) {
                    AppUtil.showShort("信息提交成功，款项预计在7工作日内到账")
                    EventBus.getDefault().post(EventBusNotice.RefreshDepositList(""))
                    finish()
                } else AppUtil.showShort("提交失败")
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // With a null status the dialog closes and no message is shown.
                resultStatus?.also { AppUtil.showShort(it.message) }
            }
        })
    }

    override fun getActionBarTitle(): String {
        return " 申请退回押金"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_apply_return_deposit
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }
}
