/*
 * Shows the user's referral award totals and sends a withdrawal tap to the right next screen.
 * Every resume fetches the award figures, fills the three totals and caches the withdrawable
 * amount in availableAward. Tapping withdraw first asks the server for the contract status.
 * Depending on the answer it opens identity verification, the withdraw screen with the cached
 * amount, or a web page.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.member.entity.AwardBean
import com.ixtanex.kangarooread.member.entity.ContractStatusBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import kotlinx.android.synthetic.main.activity_award_manager.*

/**
 * 类 描 述：  奖励管理页面
 */
class AwardManagerActivity : CommonActivity() {

    // 可提现金额
    private var availableAward: Float = 0.toFloat()

    // Click listeners are bound once here, while the data they rely on is reloaded in onResume.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_to_detail.setOnClickListener { IntentHelper.showPointsDetailActivity(applicationContext,2) }
        tv_withdraw_record.setOnClickListener { IntentHelper.showWithdrawRecordActivity(applicationContext) }
        tv_to_withdraw.setOnClickListener { checkContractStatus() }
    }

    override fun onResume() {
        super.onResume()
        getReferAward()
    }

    // A successful response overwrites availableAward. A failure or null payload keeps the
    // previous value, which is 0 until the first success.
    private fun getReferAward() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
                0,
                null,
                null,
                Urls.REFER_AWARD, object : RequestHelper.OnDataBack<AwardBean> {
            override fun onData(pData: AwardBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    availableAward = it.availableAward
                    // Only the available amount goes through doubleToString before subZeroAndDot.
                    // The monthly and total amounts are passed in their plain toString form.
                    tv_award.text = AppUtil.subZeroAndDot(AppUtil.doubleToString(it.availableAward.toDouble())).toString()
                    tv_current_month_award.text = AppUtil.subZeroAndDot(it.thisMonthAward.toString()).toString()
                    tv_total_award.text = AppUtil.subZeroAndDot(it.totalAward.toString()).toString()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    // 判断合同是否签署完成才允许提现
    private fun checkContractStatus() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
                1,
                null,
                null,
                Urls.CHECK_CONTRACT_STATUS,
                object : RequestHelper.OnDataBack<ContractStatusBean> {
                    override fun onData(pData: ContractStatusBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        pData?.let {
                            // Identity verification comes first: when needRealName is set,
                            // signedContract is not looked at.
                            if (it.needRealName) {
                                IntentHelper.showIdentificationActivity(applicationContext)
                            } else {
                                // Only signedContract equal to 3 opens the withdraw screen with
                                // the cached amount, so a tap before the first award response
                                // passes 0. Any other value opens the CASH_OUT_URL page.
                                if (it.signedContract == 3) {
                                    IntentHelper.showWithdrawActivity(applicationContext,availableAward)
                                } else {
                                    IntentHelper.showWebViewActivity(applicationContext, Constants.CASH_OUT_URL)
                                }
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                })
    }

    override fun getLayoutId() = R.layout.activity_award_manager

    override fun isImmerse() = true

    override fun getActionBarTitle() = "奖励"

    override fun getActionBarBackgroundColor() = 0

    override fun showActionBar() = true

    override fun showBackBtn() = true

    // Unlike the card list screen, this activity has no event-bus subscribers and opts out.
    override fun registerEventbus() = false

}
