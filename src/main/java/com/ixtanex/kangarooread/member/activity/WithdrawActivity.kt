/*
 * Shows the withdrawal form for the amount passed in the starting intent and submits the
 * withdrawal request. onCreate fetches the estimated arrival time into preAuditTime. Every
 * onResume reloads the user's bank cards and rebuilds the form through setView, which picks the
 * first card as the target in bankId and sets up the input and buttons. The submit button checks
 * the typed amount against availableAward and a 50 minimum, then opens a confirm dialog whose OK
 * calls applyWithdraw with the text and bankId. On success the screen closes; preAuditTime is read
 * only when the dialog is built.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.LayoutInflater
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.member.entity.BankCardBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.DecimalDigitsInputFilter
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import kotlinx.android.synthetic.main.activity_withdraw.*

/**
 * 可提现金额
 */
class WithdrawActivity : CommonActivity() {

    // Read lazily from the "amount" extra on first use; with no extra it is 0, so any positive
    // entry fails the upper-bound check on submit.
    private val availableAward by lazy {
        intent.getFloatExtra("amount", 0f)
    }

    // Stays empty until the PRE_AUDIT_TIME request returns, so a dialog opened before then shows
    // no time.
    private var preAuditTime = ""

    // setView runs on every resume, including the return from the add-card screen, so this flag
    // keeps that screen from being launched more than once per activity instance.
    private var receivableShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getPreAuditTime()
    }

    override fun onResume() {
        super.onResume()
        getUserBackCardList()
    }

    private fun setView(pData: List<BankCardBean>?) {
        // With no card on file the user is sent to the add-card screen once; bankId stays 0 and the
        // rest of the form is still set up.
        if (pData != null && pData.isNotEmpty()) {

            // Only the first card in the list is used as the payout target.
            val bean = pData[0]
            bankId = bean.id
            // The first character of the holder name is replaced by "*", e.g. "张三" is shown as
            // "*三".
            tv_name.text = "收款人：*${bean.cardHolder.substring(1)}"
            // Only the last four digits are shown, e.g. card number "6222001234" becomes
            // "***1234".
            tv_bank.text = "提现到：${bean.depositBank} (***${bean.cardNo.substring(bean.cardNo.length -4)})"

        } else if (!receivableShown) {
            receivableShown = true
            IntentHelper.showReceivableActivity(applicationContext)
        }
        tv_should_withdraw_amount.text = "本次可提现金额 ¥${AppUtil.subZeroAndDot(AppUtil.doubleToString(
                availableAward.toDouble()
        ))}，"

        // LengthFilter caps the field at 8 characters, e.g. "99999.99".
        et_amount.filters = arrayOf(DecimalDigitsInputFilter(2), InputFilter.LengthFilter(8))
        et_amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The selected state of tv_btn works as the enabled flag that the submit handler
                // checks; any non-empty text selects it.
                tv_btn.isSelected = s.toString().isNotEmpty()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // Fills the field with the full available amount, formatted the same way as the label; the
        // text change also selects tv_btn.
        tv_withdraw_btn.setOnClickListener {
            et_amount.text =  Editable.Factory.getInstance().newEditable(AppUtil.subZeroAndDot(
                    AppUtil.doubleToString(
                            availableAward.toDouble()
                    )
            ))
        }

        tv_btn.setOnClickListener {
            if (tv_btn.isSelected) {
                // The text is parsed again for each check; a lone "." passes the filters and is
                // read as 0.
                if ((et_amount.text.toString().toFloatOrNull() ?: 0f) > availableAward) {
                    AppUtil.showShort("提款金额超过可提现金额")
                } else if ((et_amount.text.toString().toFloatOrNull() ?: 0f) < 50 ) {
                    AppUtil.showShort("奖励提现限制50元起")
                } else {
                    val content = DialogContent()
                    content.title = "申请提现"
                    content.content = "预计到账时间：$preAuditTime"
                    content.body = LayoutInflater.from(this).inflate(R.layout.dialog_content_withdraw, null)
                    // The dialog shows the raw typed text, not a reformatted number.
                    content.body.findViewById<TextView>(R.id.tv_2).text = et_amount.text.toString()


                    CommonDialogFragment
                        .newInstance(content)
                        .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                // The text is read again when OK is pressed, and bankId is still 0
                                // if no card was loaded.
                                applyWithdraw(et_amount.text.toString(), bankId)
                            }

                            override fun onClickCancel() {}
                        })
                        .show(supportFragmentManager, "CommonDialogFragment")
                }
            }
        }

        tv_protocol_btn.setOnClickListener {
            IntentHelper.showWebViewActivity(applicationContext, "https://web.reading-app.example/#/protocol/gm", "服务协议")
        }

        et_amount.isFocusable = true
        et_amount.requestFocus()
    }


    override fun showActionBar() = true

    override fun getActionBarTitle() = "提现"

    override fun getActionBarBackgroundColor() = 0

    override fun getLayoutId() = R.layout.activity_withdraw

    override fun showBackBtn() = true

    override fun isImmerse() = true

    override fun registerEventbus() = false

    // 0 until a card list with at least one entry reaches setView.
    private var bankId = 0

    /**
     * 获取用户的银行卡列表
     */
    private fun getUserBackCardList() {
        RequestHelper.doBaseRequest(
                this,
                0,
                null,
                null,
                Urls.GET_USER_BANK_CARD_LIST,
                object : RequestHelper.OnDataBack<List<BankCardBean>> {
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                    }

                    override fun onData(
                        pData: List<BankCardBean>?,
                        hasMore: Boolean?,
                        dataCount: String?
                    ) {
                        // A null list is passed through and setView treats it the same as an empty
                        // one.
                        setView(pData)
                    }
                }
        )
    }

    /**
     * 申请提现
     */
    private fun applyWithdraw(amount: String, userBankCardId: Int) {
        // The amount is sent as the typed string, along with the fixed type value and the selected
        // card id.
        val map = ArrayMap<String, Any?>()
        map["amount"] = amount
        map["type"] = 3
        map["userBankCardId"] = userBankCardId
        RequestHelper.doBaseRequest(
                this,
                1,
                map,
                null,
                Urls.APPLY_WITHDRAW,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                    }

                    override fun onData(
                        pData: Boolean?,
                        hasMore: Boolean?,
                        dataCount: String?
                    ) {
                        AppUtil.showShort("提现申请提交成功")
                        // The screen closes only on success; on failure the toast shows and the
                        // form stays open.
                        finish()
                    }
                }
        )
    }

    /**
     * 获取预计审核时间
     */
    private fun getPreAuditTime() {
        RequestHelper.doBaseRequest(
                this,
                0,
                null,
                null,
                Urls.PRE_AUDIT_TIME,
                object : RequestHelper.OnDataBack<String> {
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                    }

                    override fun onData(
                        pData: String?,
                        hasMore: Boolean?,
                        dataCount: String?
                    ) {
                        Logs.loge("debug", pData)
                        // A null response is stored as empty so the dialog text still builds.
                        preAuditTime = pData ?: ""
                    }
                }
        )
    }
}
