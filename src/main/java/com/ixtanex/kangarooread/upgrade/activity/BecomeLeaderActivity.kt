/*
 * Requests the user's eligibility from READER_INTRODUCTION on create and stores the result in
 * readIntroductionBean. It then switches the layout between an unmet-conditions message and an
 * inviter panel, and styles the button to match. The button opens the order screen with the stored
 * annualFeeId and referUserId only when standards is true. A logged-in user with role below 2 can
 * tap the inviter row to enter a phone. checkReferCode looks that phone up and, once the user
 * confirms a dialog, copies the referrer into readIntroductionBean. The activity finishes when an
 * AnnualFeePaySuccess event arrives.
 */
package com.ixtanex.kangarooread.upgrade.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.entity.CheckReferCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.ReadIntroductionBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnPopupClickListener
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.EditInvitedInfoPopup
import kotlinx.android.synthetic.main.activity_become_leader.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 成为领读者
 */
class BecomeLeaderActivity : CommonActivity() {

    override fun getLayoutId(): Int
        = R.layout.activity_become_leader

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#2D374D")
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "成为领读者"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Null until getUserUpdateInfo returns data. The button handler and the inviter confirmation
     * both do nothing while it is null. The confirmation changes this object in place, so a later
     * button tap passes the chosen referUserId.
     */
    internal var readIntroductionBean: ReadIntroductionBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleTextColot(Color.WHITE)
        setBackIcon(R.mipmap.icon_back_white)
        // Uses the same login and role check as the rl_invited click handler, so iv_edit is
        // visible exactly when tapping the row opens the popup.
        init()

        getUserUpdateInfo()

        // Taps made before the introduction has loaded are ignored. After it loads, standards
        // decides between opening the order screen and showing a toast.
        btn.setOnClickListener {
            if (readIntroductionBean != null) {
                if (readIntroductionBean!!.standards) {
                    IntentHelper.showCreateLeaderOrderActivity(applicationContext, readIntroductionBean!!.annualFeeId,readIntroductionBean!!.referUserId)
                } else {
                    AppUtil.showShort("您未满足成为领读者条件")
                }
            }
        }

        rl_invited.setOnClickListener {
            // Users who are not logged in, or whose role is 2 or higher, get no response from this
            // row.
            if(BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.role < 2){
                EditInvitedInfoPopup(this@BecomeLeaderActivity,object :OnPopupClickListener{
                    override fun OnItemClick(position: Int, str: String) {
                        checkReferCode(str)
                    }
                }).showPopupWindow()
            }
        }
    }

    private fun init() {
        if(BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.role < 2){
            iv_edit.visibility = View.VISIBLE
        }else{
            iv_edit.visibility = View.GONE
        }
    }

    internal fun setInvited(pData: ReadIntroductionBean) {
        tv_name.text = "${pData.realName} ${AppUtil.getLevelName(pData.level)}"
        // Masks the middle four of any 11 consecutive digits, for example 12345678901 becomes
        // 123****8901. A phone with fewer consecutive digits is shown unchanged.
        tv_phone.text = pData.phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
    }

    private fun getUserUpdateInfo() {
        val carIds = arrayOf("1")
        RequestHelper.doBaseRequest(this@BecomeLeaderActivity, 0, null, carIds, Urls.READER_INTRODUCTION, object : RequestHelper.OnDataBack<ReadIntroductionBean> {
            override fun onData(pData: ReadIntroductionBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    readIntroductionBean = pData
                    // One flag drives three views: the unmet message shows only when standards is
                    // false, and the inviter row and satisfied icon show only when it is true.
                    ll_unsatisfied.visibility = if (pData.standards) View.GONE else View.VISIBLE
                    rl_invited.visibility = if (pData.standards) View.VISIBLE else View.GONE
                    iv_satisfied.visibility = if (pData.standards) View.VISIBLE else View.GONE
                    tv_price.text = "合计：¥" + AppUtil.subZeroAndDot(pData.amount.toString())

                    // Only the button's look changes here. The click handler checks standards
                    // again, so the grey button still answers with a toast.
                    if (pData.standards) {
                        setInvited(pData)
                        btn.setBackgroundRes(R.drawable.bg_f8e1c3_to_e3af81_20dp)
                        btn.setTextColor(Color.parseColor("#77501A"))
                    } else {
                        tv_unsatisfied.text = pData.des
                        btn.setBackgroundRes(R.drawable.bg_e9e9e9_20dp)
                        btn.setTextColor(Color.parseColor("#999999"))
                    }
                }
            }

            // A null status shows nothing, and readIntroductionBean stays null, so the button
            // stays inert.
            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }

            }
        })
    }

    internal fun checkReferCode(phone: String) {
        // The progress dialog is dismissed in both onData and onFail, so it closes on every
        // outcome of the request.
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(phone), Urls.GET_READER_BY_PHONE, object : RequestHelper.OnDataBack<CheckReferCodeBean> {
            override fun onData(pData: CheckReferCodeBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null result closes the progress dialog without any message or dialog.
                if (pData != null) {
                    val content = DialogContent()
                    content.title = "邀请人确认"
                    content.content = "邀请人：${AppUtil.getLevelName(pData.level)} ${pData.name}\n" +
                            if(pData.useInvitationCode) "邀请码：${pData.invitationCode}" else "手机号：${pData.phone}"
                    content.ok = "确认"
                    CommonDialogFragment.newInstance(content).setCanceledOnTouchOutside(false).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {
                            // If the introduction never loaded, confirming has no effect.
                            // Otherwise the four referrer fields are overwritten and the inviter
                            // panel is redrawn from them.
                            if (readIntroductionBean != null) {
                                readIntroductionBean!!.referUserId = pData.referUserId
                                readIntroductionBean!!.level = pData.level
                                readIntroductionBean!!.phone = pData.phone
                                readIntroductionBean!!.realName = pData.name
                                setInvited(readIntroductionBean!!)
                            }
                        }

                        override fun onClickCancel() {

                        }
                    }).show(supportFragmentManager, "CommonDialogFragment")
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

    /**
     * Delivered because registerEventbus returns true. It closes this screen on the main thread
     * when AnnualFeePaySuccess is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnnualFeePaySuccess(params: EventBusNotice.AnnualFeePaySuccess) {
        finish()
    }

}
