/*
 * Lets the user enter an exchange code, checks it with the server and leads to the matching order
 * screen. On open it fetches the user info to set isSub. The button validates the code, and the
 * response decides the path: a campaign or plan id first loads service details into a confirmation
 * dialog, while a card id opens the order screen directly. The code is read from the input field
 * each time it is needed, and the screen closes when a FinishExchangeCodeActivity event arrives.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.entity.ServiceInfoBean
import com.ixtanex.kangarooread.buy_card.entity.ValidateExchangeBean
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import kotlinx.android.synthetic.main.activity_use_exchange_code.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UseExchangeCodeActivity : CommonActivity() {

    /**
     * True when the user info reports at least one service card; stays false until that response
     * arrives, and also if it fails.
     */
    private var isSub = false

    override fun getLayoutId(): Int = R.layout.activity_use_exchange_code

    override fun getActionBarBackgroundColor(): Int = 0

    override fun getActionBarTitle(): String = "使用兑换码"

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = true

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getUserInfo()
        tv_btn.setOnClickListener {
            // An empty field only shows a toast, so validation never runs with a blank code.
            if (TextUtils.isEmpty(et_code.text.toString())){
                AppUtil.showShort("请输入兑换码")
            }else validateExchangeCode()
        }
    }

    private fun getUserInfo(){
        RequestHelper.doBaseRequest(this,0,null,null,Urls.GET_USER_INFO,object : RequestHelper.OnDataBack<UserBean>{
            override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    isSub = it.serviceCardCount > 0
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }

        })
    }

    private fun getServiceInfo(validateExchangeBean: ValidateExchangeBean){
        // The progress dialog is dismissed in both callbacks below, on success and on failure.
        showProgressDialog()
        val params = ArrayMap<String,Any>()
        // Only non-zero ids are sent, so a campaign code sends campaignId and a plan code sends
        // planId.
        if (validateExchangeBean.campaignId != 0) params["campaignId"] = validateExchangeBean.campaignId
        if (validateExchangeBean.planId != 0) params["planId"] = validateExchangeBean.planId
        RequestHelper.doBaseRequest(this,0,params,null,Urls.EXCHANGE_SERVICE_INFO,object : RequestHelper.OnDataBack<ServiceInfoBean>{
            override fun onData(pData: ServiceInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    val dialogContent = DialogContent()
                    // A campaign shows only its title; otherwise three numbered lines give the
                    // expiration time formatted as year, month and day, the service time and the
                    // service description.
                    dialogContent.content = if (validateExchangeBean.campaignId != 0) it.campTitle else "1. 激活有效期：${DateUtils.getDate2String(it.expirationTime,"yyyy年MM月dd日")}\n2. 服务有效期：${it.serviceTime}\n3. 服务内容：${it.serviceDesc}"
                    dialogContent.cancel = "取消"
                    dialogContent.ok = "确认"
                    dialogContent.gravity = Gravity.START
                    dialogContent.showCancelBtn = true
                    CommonDialogFragment.newInstance(dialogContent)
                        .setOnEnterListener(object : CommonDialogFragment.OnEnterListener{
                            // The code is read from the field again at the moment of the tap, not
                            // kept from validation. Campaign codes open the campaign order screen
                            // with courseType; others open the confirm order screen with serviceId
                            // and planId.
                            override fun onClickOk() {
                                if (validateExchangeBean.campaignId != 0) IntentHelper.showCreateGetOrderActivity(applicationContext,validateExchangeBean.campaignId,validateExchangeBean.courseType,et_code.text.toString())
                                else IntentHelper.showConfirmOrderActivity(applicationContext,et_code.text.toString(),validateExchangeBean.serviceId,validateExchangeBean.planId)
                            }

                            // No action, so the user stays on this screen.
                            override fun onClickCancel() {

                            }

                        })
                        .show(supportFragmentManager,"CommonDialogFragment")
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

    private fun validateExchangeCode(){
        // The typed code goes in the array argument, with no params map.
        RequestHelper.doBaseRequest(this,0,null,arrayOf(et_code.text.toString()),Urls.VALIDATE_EXCHANGE_CODE,object : RequestHelper.OnDataBack<ValidateExchangeBean>{
            override fun onData(pData: ValidateExchangeBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    // Checks run in order: campaignId wins over planId, which wins over cardId. A
                    // response with all three at 0 is reported as a wrong code.
                    when {
                        it.campaignId != 0 -> getServiceInfo(it)
                        it.planId != 0 -> getServiceInfo(it)
                        // A card code skips the service dialog and opens the order screen directly
                        // with the card id and the code.
                        it.cardId != 0 -> IntentHelper.showCreateOrderActivity(applicationContext,it.cardId,et_code.text.toString())
                        else -> AppUtil.showShort("兑换码错误")
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    // Result code 62000 shows its message in a dialog with one acknowledge button
                    // and no cancel; any other failure shows a short toast.
                    if (it.code == 62000){
                        val dialogContent =DialogContent()
                        dialogContent.content = it.message
                        dialogContent.ok = "知道了"
                        dialogContent.showCancelBtn = false
                        dialogContent.gravity = Gravity.START
                        CommonDialogFragment.newInstance(dialogContent)
                            .show(supportFragmentManager,"CommonDialogFragment")
                    }
                    else AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * Delivered on the main thread; the event's content is not used, and its arrival alone closes
     * the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishExchangeCodeActivity(params: EventBusNotice.FinishExchangeCodeActivity){
        finish()
    }

}
