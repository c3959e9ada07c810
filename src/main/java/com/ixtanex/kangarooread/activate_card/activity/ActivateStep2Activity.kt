/*
 * Collects the baby's name, sex and birthday and saves them to the server. onCreate loads the
 * existing record into babyInfo, and the clicks edit that same object. The button checks the
 * fields, then adds or updates the record. onSaved chooses the next screen from the "id" and
 * SOURCE extras and always finishes. The FinishActivateActivity event also closes the page.
 */
package com.ixtanex.kangarooread.activate_card.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean
import java.util.Calendar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 激活订阅卡 第二步：完善宝宝信息
 * id: 第一步已激活的卡（保存后进入激活成功页）
 * SOURCE: 不经激活进入 publicity:体验会员  publicityBack:体验首页修改  其他:网页 appUpdateBabyInfoSp
 */
class ActivateStep2Activity : CommonActivity() {
    /**
     * Non-zero only when the screen comes from step one. That makes the success page the next
     * screen.
     */
    private val cardId by lazy { intent.getIntExtra("id", 0) }
    /**
     * May be null. A null value falls to the web-callback branch in onSaved.
     */
    private val source by lazy { intent.getStringExtra("SOURCE") }

    /**
     * Starts as an empty bean and is replaced wholesale by the server's record when one arrives.
     * If the load fails, the empty bean is what gets filled and saved.
     */
    private var babyInfo = BabyInfoBean()

    override fun getLayoutId() = R.layout.activity_activate_step2

    override fun getActionBarTitle() = "完善宝宝信息"

    override fun getActionBarBackgroundColor() = 0

    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun isImmerse() = true

    override fun registerEventbus() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_boy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_girl).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_baby_birth).setOnClickListener(this)
        findViewById<TextView>(R.id.btn).setOnClickListener(this)
        getBabyInfo()
    }

    private fun getBabyInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_BABY_INFO,
            object : RequestHelper.OnDataBack<BabyInfoBean> {
                override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // A null payload keeps the empty bean, and the form stays blank.
                    pData?.let {
                        babyInfo = it
                        showBabyInfo()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    private fun showBabyInfo() {
        findViewById<EditText>(R.id.et_baby_name).setText(babyInfo.name)
        // 服务端的生日为毫秒时间戳
        if (babyInfo.birthday.isNotEmpty()) {
            // After a fresh pick the value already contains "-" and is shown as it is. Otherwise
            // it is treated as a millisecond count and formatted as yyyy-MM-dd.
            findViewById<TextView>(R.id.tv_baby_birth).text =
                if (babyInfo.birthday.contains("-")) babyInfo.birthday
                else DateUtils.getDate2String(babyInfo.birthday.toLong(), "yyyy-MM-dd")
        }
        selectSex(babyInfo.sex)
    }

    private fun selectSex(sex: Int) {
        // Stores the choice in the bean as well as highlighting it. Only 1 and 2 select a view, so
        // 0 leaves both unselected.
        babyInfo.sex = sex
        findViewById<TextView>(R.id.tv_boy).isSelected = sex == 1
        findViewById<TextView>(R.id.tv_girl).isSelected = sex == 2
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_boy -> selectSex(1)
            R.id.tv_girl -> selectSex(2)
            R.id.tv_baby_birth -> {
                val calendar = Calendar.getInstance()
                DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, { _, year, month, dayOfMonth ->
                    val date = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth)
                    babyInfo.birthday = date
                    findViewById<TextView>(R.id.tv_baby_birth).text = date
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
            }
            R.id.btn -> {
                val name = findViewById<EditText>(R.id.et_baby_name).text.toString().trim()
                // A sex of 0 means none was chosen yet, so the save is blocked.
                if (name.isEmpty() || babyInfo.birthday.isEmpty() || babyInfo.sex == 0) {
                    AppUtil.showShort("请填写完整信息")
                    return
                }
                // The limit counts characters of the trimmed text. A six-character name is
                // rejected even when it fits on screen.
                if (name.length > 5) {
                    AppUtil.showShort("昵称最多5个字")
                    return
                }
                babyInfo.name = name
                saveBabyInfo()
            }
        }
    }

    /**
     * 无宝宝记录时新增，否则修改；生日仅在重新选择（yyyy-MM-dd）后提交
     */
    private fun saveBabyInfo() {
        val params = ArrayMap<String, Any>()
        // A record id of 0 means no record exists yet. The id is then left out, and the add
        // address is used below instead of the update one.
        if (babyInfo.id != 0) params["id"] = babyInfo.id
        if (babyInfo.birthday.contains("-")) params["birthday"] = babyInfo.birthday
        params["name"] = babyInfo.name
        params["sex"] = babyInfo.sex
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, params, null,
            if (babyInfo.id != 0) Urls.UPDATE_BABY_INFO else Urls.ADD_BABY_INFO,
            object : RequestHelper.OnDataBack<BabyInfoBean> {
                override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Keeps the id the server assigned. This matters for the publicity route,
                    // which passes babyInfo.id on.
                    if (pData != null && pData.id != 0) babyInfo.id = pData.id
                    onSaved()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    private fun onSaved() {
        if (cardId != 0) {
            // Opens the success page with SOURCE 0, the activation wording.
            IntentHelper.showActivateSuccessActivity(applicationContext, 0)
        } else when (source) {
            "publicity" -> IntentHelper.showExperienceHomeActivity(applicationContext, babyInfo.id)
            "publicityBack" -> AppUtil.showShort("保存成功！")
            else -> WebViewCallBackManager.getInstance()
                .saveCallbackParams("appUpdateBabyInfoSp", JSON.toJSONString(AppResultBean("ok")))
        }
        // Runs on every route, including the toast-only "publicityBack" one.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishActivateActivity(params: EventBusNotice.FinishActivateActivity) {
        finish()
    }
}
