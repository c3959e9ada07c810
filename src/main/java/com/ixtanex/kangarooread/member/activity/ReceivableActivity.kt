/*
 * Collects a payee's name, ID number, card number, bank and branch in five text fields and submits
 * them as a new bank card. A single shared TextWatcher keeps the submit button's selected state in
 * step with the fields. Tapping the button while it is selected sends all five values through
 * RequestHelper to ADD_USER_BANK_CARD. On success a toast is shown and the screen closes; on
 * failure the server's message is shown. The remaining overrides configure the CommonActivity
 * shell: action bar, title, back button, immersive mode and layout.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil

import kotlinx.android.synthetic.main.activity_receivable.*

class ReceivableActivity : CommonActivity() {
    // The submit button is only selected once every field has been filled in
    private val textWatch: TextWatcher by lazy {
        // One instance is attached to all five fields, so an edit in any field rechecks every
        // field. The check only compares against the empty string, so a field holding just a space
        // still counts as filled.
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_btn.isSelected = et_name.text.toString() != ""
                        && et_id.text.toString() != ""
                        && et_card_no.text.toString() != ""
                        && et_deposit_bank.text.toString() != ""
                        && et_deposit_bank_branch.text.toString() != ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        et_name.addTextChangedListener(textWatch)
        et_id.addTextChangedListener(textWatch)
        et_card_no.addTextChangedListener(textWatch)
        et_deposit_bank.addTextChangedListener(textWatch)
        et_deposit_bank_branch.addTextChangedListener(textWatch)
        tv_btn.setOnClickListener {
            // The listener is always attached, and the selected flag is the only gate, so taps on
            // an incomplete form silently do nothing.
            if (tv_btn.isSelected) {
                addUserBankCard(et_name.text.toString(), et_id.text.toString(), et_card_no.text.toString(), et_deposit_bank.text.toString(), et_deposit_bank_branch.text.toString())
            }
        }
    }

    // The branch text is sent under the key "issuingBank" and the ID number under "idCard".
    // Callers must pass the arguments in the order holder, ID, card, bank, branch.
    private fun addUserBankCard(cardHolder: String, idCard: String, cardNo: String, depositBank: String, issuingBank: String) {
        val map: MutableMap<String, Any?> = ArrayMap()
        map["cardHolder"] = cardHolder
        map["cardNo"] = cardNo
        map["idCard"] = idCard
        map["depositBank"] = depositBank
        map["issuingBank"] = issuingBank
        RequestHelper.doBaseRequest(this, 1, map, null,
                Urls.ADD_USER_BANK_CARD, object : RequestHelper.OnDataBack<Boolean> {
            // The Boolean payload is never inspected, so any success callback closes the screen,
            // even when pData is false or null.
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                AppUtil.showShort("添加成功")
                finish()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // A null status produces no message, so the user sees nothing and stays on the
                // form.
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "收款账号"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_receivable
    }

}
