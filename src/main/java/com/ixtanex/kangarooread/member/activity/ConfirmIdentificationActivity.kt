/*
 * Shows OCR-read identity data for the user to confirm or edit, then submits it to USER_REAL_INFO.
 * The IdentityBean arrives as the serializable extra "bean". "FLAG" marks the upgrade flow and
 * "ROLE" the target role. Together they change the title, reveal the step header, and after
 * success open the upgrade protocol screen. On submit, the edited fields are copied back into bean
 * and sent with the current user's id. Success posts UpdateUserInfo on EventBus and finishes the
 * activity.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.components.Input
import com.ixtanex.kangarooread.member.entity.IdentityBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import org.greenrobot.eventbus.EventBus

/**
 * 确认认证信息
 */
class ConfirmIdentificationActivity : CommonActivity() {

    /**
     * Defaults to false when the extra is absent, which means the plain confirmation flow.
     */
    private val isUpgrade: Boolean by lazy {
        intent.getBooleanExtra("FLAG", false)
    }

    private val toRole: String? by lazy {
        intent.getStringExtra("ROLE")
    }

    /**
     * Callers must pass an IdentityBean under "bean". It is read once, on first access.
     */
    val bean: IdentityBean by lazy {
        intent.getSerializableExtra("bean") as IdentityBean
    }

    override fun getLayoutId(): Int = R.layout.activity_confirm_identification

    override fun isImmerse(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    /**
     * Not upgrading gives the confirmation title. Upgrading with a null role gives an empty title.
     * Role "2" gives one upgrade title, and any other role gives the other.
     */
    override fun getActionBarTitle(): String = when {
        isUpgrade -> {
            when {
                toRole != null -> {
                    when (toRole) {
                        "2" -> "升级好奇说推广人"
                        else -> "升级好奇说分会长"
                    }
                }
                else -> ""
            }
        }
        else -> "确认认证信息"
    }

    override fun showBackBtn(): Boolean = true

    override fun showActionBar(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // In the upgrade flow the header shows steps 1 and 2 as already done.
        if (isUpgrade) {
            findViewById<View>(R.id.header).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_step_1).isSelected = true
            findViewById<TextView>(R.id.tv_step_1).isSelected = true
            findViewById<AppCompatImageView>(R.id.iv_step_2).isSelected = true
            findViewById<TextView>(R.id.tv_step_2).isSelected = true
        }

        // Seeds identity with the OCR number. userRealInfo later overwrites it with the edited
        // field.
        bean.identity = bean.ocrIdentity

        findViewById<Input>(R.id.et_name).text = bean.realName
        // Gender "1" selects male. Any other value, including null, selects female.
        findViewById<LinearLayout>(R.id.ll_gender_male).isSelected = bean.gender == "1"
        findViewById<LinearLayout>(R.id.ll_gender_female).isSelected = bean.gender != "1"
        findViewById<Input>(R.id.et_id).text = bean.ocrIdentity
        findViewById<Input>(R.id.et_address).text = bean.address

        findViewById<CustomButton>(R.id.btn).setOnClickListener { userRealInfo() }

        // The two gender rows behave as a radio pair, so exactly one stays selected.
        findViewById<LinearLayout>(R.id.ll_gender_male).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_gender_male).isSelected = true
            findViewById<LinearLayout>(R.id.ll_gender_female).isSelected = false
        }
        findViewById<LinearLayout>(R.id.ll_gender_female).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_gender_male).isSelected = false
            findViewById<LinearLayout>(R.id.ll_gender_female).isSelected = true
        }
    }


    /**
     * 认证信息
     */
    private fun userRealInfo() {
        showProgressDialog()
        // Edits are copied into bean before the map is built, so the request carries what the user
        // typed.
        bean.address = findViewById<Input>(R.id.et_address).text.toString()
        bean.identity = findViewById<Input>(R.id.et_id).text.toString()
        bean.realName = findViewById<Input>(R.id.et_name).text.toString()
        // Gender is encoded as "1" for male and "2" otherwise.
        bean.gender = if (findViewById<LinearLayout>(R.id.ll_gender_male).isSelected) "1" else "2"
        val params = ArrayMap<String, Any?>()
        params["address"] = bean.address
        params["authImg"] = bean.authImg
        params["gender"] = bean.gender
        params["identity"] = bean.identity
        // Both the OCR number and the possibly edited identity are sent.
        params["ocrIdentity"] = bean.ocrIdentity
        params["realName"] = bean.realName
        params["userId"] = BaseApplication.getInstance().user_2.id
        RequestHelper.doBaseRequest(this, 1, params, null,
                Urls.USER_REAL_INFO, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null or false result only closes the dialog and leaves the screen open.
                if (pData != null && pData) {
                    EventBus.getDefault().post(EventBusNotice.UpdateUserInfo(""))
                    AppUtil.showShort("提交成功")
                    if (isUpgrade) {
                        // toRole may be null here.
                        IntentHelper.showSignUpgradeProtocolActivity(applicationContext, toRole)
                    }
                    finish()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // A null status closes the dialog without showing any message.
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }


}
