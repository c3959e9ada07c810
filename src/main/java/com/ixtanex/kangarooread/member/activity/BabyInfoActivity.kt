/*
 * Shows a form for the child's nickname, birthday and sex, loads the current record from the
 * server and saves it back as either a new record or an update. onCreate wires the click and text
 * listeners, then starts two requests side by side: one for the existing record and one for
 * whether a bag is waiting. getBabyInfo fills the shared babyInfo object and takes a snapshot of
 * the original values. Each listener edits babyInfo in place. On the button press, the code checks
 * the inputs, compares them with the snapshot and chooses add or update. The reply goes to
 * handleRes, which either continues to course selection or shows the result.
 */
package com.ixtanex.kangarooread.member.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import com.alibaba.fastjson.JSON
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.entity.BookBagBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BabyInfoActivity : CommonActivity() {
    //source 来源  babyCourse:保存后进入选课或下单流程
    private val source by lazy {
        // Read once, on first access. When the extra is absent, the value is null, which every
        // check here treats like any source other than babyCourse.
        intent.getStringExtra("SOURCE")
    }

    /**
     * The working record sent to the server. getBabyInfo replaces it with the server object, and
     * then the text watcher, the sex buttons, the date picker and onSyncBabyName all write into
     * that same object.
     */
    private var babyInfo = BabyInfoBean()
    /**
     * Filled only by getBagOrderList while holding the activity's lock.
     */
    private val bookBagList = ArrayList<BookBagBean>()
    /**
     * Counted down by getBagOrderList only when it has been assigned; the null-safe calls make a
     * null latch a no-op.
     */
    private var countDownLatch: CountDownLatch?=null
    /**
     * originalBirthDay 进入界面后保存的宝宝生日
     * originalName 进入界面后保存的宝宝小名
     * originalSex 进入界面后保存的宝宝性别
     */
    private var originalBirthday = ""
    /**
     * Set once in getBabyInfo. originalBirthday stays empty when the server record has no
     * birthday, so a first-time birthday always counts as a change in showDialog.
     */
    private var originalName = ""
    private var originalSex = 0

    /**
     * modifyBirthDay:离开界面前保存宝宝生日
     * modifyName:离开界面前保存宝宝昵称
     *modifySex:离开界面前保存性别
     */
    private var modifiedBirthday = ""
    private var modifiedName = ""
    private var modifiedSex = 0

    /**
     * hasWaitingBag:标识是否已存在待确认的书袋
     */
    private var hasWaitingBag=false

    /**
     * startYear:初始日期选择的年
     * startMonth:，起始日期选择的月
     * startDay:初始日期选择的日
     */
    private var startYear:Int=-1
    /**
     * -1 means "no date yet", so the picker opens on today. Otherwise these hold the last date,
     * with month 0-based as Calendar expects.
     */
    private var startMonth:Int=-1
    private var startDay:Int=-1

    override fun getLayoutId(): Int {
        return R.layout.activity_baby_info_v2
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    /**
     * The listeners are attached before getBabyInfo runs, because updateBabyInfo relies on
     * callOnClick and on the text watcher to push loaded values back into babyInfo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_baby_birth).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_girl).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_boy).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn).setOnClickListener(this)
        // In the babyCourse flow, the button leads on to course selection instead of only saving.
        if (source == "babyCourse") {
            findViewById<CustomButton>(R.id.btn).text = "下一步"
        } else {
            findViewById<CustomButton>(R.id.btn).text = "保存"
        }
        findViewById<AppCompatEditText>(R.id.tv_baby_name).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // This keeps babyInfo.name in sync with every edit. Setting the field's text in
                // updateBabyInfo also fires this, with an empty string when the name is empty.
                if (s != null) {
                    babyInfo.name = s.toString()
                } else {
                    babyInfo.name = ""
                }
            }

        })
        //是否有待确认的书袋
        haveWaitBag()
        // Neither request waits for the other, so hasWaitingBag reads false until the
        // HAVE_WAIT_BAG reply arrives.
        getBabyInfo()
    }

    /**
     * Called only outside the babyCourse flow, after a successful save. A changed birthday takes
     * precedence and finishes the activity only when the dialog is confirmed. A name or sex change
     * alone shows a toast and finishes at once.
     */
    private fun showDialog() {
        if (originalBirthday != modifiedBirthday) {
            val dialogContent = DialogContent()
            dialogContent.title = "修改成功"
            // The message is empty when the user has no service cards. Otherwise it depends on
            // hasWaitingBag, which says whether the waiting bag was regenerated or the next bag
            // will follow the new age.
            dialogContent.content =
                if (BaseApplication.getInstance().user_2.serviceCardCount == 0) "" else if (hasWaitingBag) "您的书袋已按修改的年龄重新生成！" else "您暂无待确认的书袋，下个书袋将按照修改的年龄推荐！"

            dialogContent.showCancelBtn = false
            dialogContent.ok = "知道了"
            val dialogFragment =
                CommonDialogFragment.newInstance(dialogContent)
            dialogFragment.setOnEnterListener(object :
                CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    finish()
                }

                override fun onClickCancel() {
                }

            })
            dialogFragment.show(supportFragmentManager, "CommonDialogFragment")
        }else if (originalName != modifiedName || originalSex != modifiedSex) {
            AppUtil.showShort("保存成功！")
            finish()
        }

    }

    /**
     * 展示小名，生日，性别
     */
    private fun updateBabyInfo(pData: BabyInfoBean) {
        //名字小名
        findViewById<AppCompatEditText>(R.id.tv_baby_name).text = if (TextUtils.isEmpty(pData.name)) Editable.Factory.getInstance().newEditable("")  else Editable.Factory.getInstance().newEditable(pData.name)
        // The hint only shows when the loaded name is empty.
        if (TextUtils.isEmpty(pData.name)) findViewById<AppCompatEditText>(R.id.tv_baby_name).hint = "宝宝小名"

        //生日
        findViewById<TextView>(R.id.tv_baby_birth).text = if (pData.birthday == "") "请选择宝宝生日" else DateUtils.getDate2String(pData.birthday.toLong(),"yyyy-MM-dd")
        // A birthday loaded from the server is a numeric timestamp string that is passed through
        // toLong before formatting, and the selected state marks that one is present.
        findViewById<TextView>(R.id.tv_baby_birth).isSelected = pData.birthday != ""
        // callOnClick goes through onClick, so babyInfo.sex, both button states and the avatar
        // change together. Any sex other than 1 or 2 leaves neither button selected.
        if (pData.sex == 1){
            findViewById<TextView>(R.id.tv_boy).callOnClick()
        }else if (pData.sex ==2 ){
            findViewById<TextView>(R.id.tv_girl).callOnClick()
        }
    }

    /**
     * source表示新订单流程或者用户基本信息修改之后跳转
     * source == "babyCourse" 表示新订单流程
     */
    private fun handleRes() {
        // Both add and update end here, so the branch depends only on how the activity was opened.
        when (source) {
            "babyCourse" -> {
                theNextStep()
            }
            else -> {
                showDialog()
            }
        }
    }

    /**
     * Asks the server whether a course has already been chosen, to decide where the babyCourse
     * flow continues.
     */
    private fun theNextStep() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this,0,null,null,
            Urls.HAVE_CHOOSE_COURSE,object : RequestHelper.OnDataBack<Boolean>{
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // In this branch, the activity is not finished and stays behind the order
                    // flow, so babyInfo.id from addBabyInfo stays available for a later press.
                    if (pData == true){//已有选课记录，去小程序下单
                        IntentHelper.jumpMiniProgramCreateOrder(this@BabyInfoActivity,
                            supportFragmentManager, 0)
                    }else{
                        // The chooser is started from the application context, and then this
                        // screen closes.
                        IntentHelper.showChooseBabyCourseActivity(applicationContext)
                        finish()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }

            })
    }

    /**
     * Loads the existing record. If the reply is null, the form stays blank, babyInfo keeps id 0
     * and a save creates a new record.
     */
    private fun getBabyInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,null,
            Urls.GET_BABY_INFO,
            object :
                RequestHelper.OnDataBack<BabyInfoBean> {
                override fun onData(
                    pData: BabyInfoBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    if (pData != null) {
                        babyInfo = pData
                        val birthLength = babyInfo.birthday.length
                        // For example, a timestamp formatting to 2020-03-05 gives startYear 2020,
                        // startMonth 2 and startDay 5, so the picker reopens on that date.
                        if (birthLength > 0) {
                            startYear = DateUtils.getDate2String(babyInfo.birthday.toLong(), "yyyy").toInt()
                            startMonth = DateUtils.getDate2String(babyInfo.birthday.toLong(), "MM").toInt() - 1   //月份从0开始，需要减一
                            startDay = DateUtils.getDate2String(babyInfo.birthday.toLong(), "dd").toInt()
                        }

                        // The snapshot is taken before updateBabyInfo. Setting the field text and
                        // calling callOnClick then rewrite babyInfo, usually with the same values.
                        if (babyInfo.birthday.isNotEmpty()) originalBirthday = babyInfo.birthday
                        originalName =babyInfo.name
                        originalSex = babyInfo.sex
                        Logs.e("debug","originalBirthday:${originalBirthday},originalName:${originalName},originalSex:${originalSex}")
                        updateBabyInfo(pData)
                    }


                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    /**
     * The same name as the display overload, but this version sends the form. The id is always
     * included, and the other fields only when they are set.
     */
    private fun updateBabyInfo() {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["id"] = babyInfo.id
        // A birthday from the server is a numeric timestamp, while the picker writes yyyy-MM-dd.
        // So a birthday is sent only when it was picked on this screen. For example, "2020-03-05"
        // is sent, and an unchanged loaded value is left out.
        if (babyInfo.birthday != "" && babyInfo.birthday.contains("-"))
            params["birthday"] = babyInfo.birthday
        if (babyInfo.name != "") params["name"] = babyInfo.name
        if (babyInfo.sex != 0) params["sex"] = babyInfo.sex
        RequestHelper.doBaseRequest(
            this,
            1,
            params,null,
            Urls.UPDATE_BABY_INFO,
            object :
                RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // The success result is stored for the web view callback under
                    // appUpdateBabyInfo before the flow continues, so a waiting web page can read
                    // it.
                    WebViewCallBackManager.getInstance()
                        .saveCallbackParams(
                            "appUpdateBabyInfo",
                            JSON.toJSONString(AppResultBean("ok"))
                        )
                        handleRes()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    /**
     * Used when no record exists yet (id 0). Birthday, name and sex are each sent only when
     * non-empty or non-zero.
     */
    private fun addBabyInfo() {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        if (babyInfo.birthday != "") params["birthday"] = babyInfo.birthday
        if (babyInfo.name != "") params["name"] = babyInfo.name
        if (babyInfo.sex != 0) params["sex"] = babyInfo.sex
        RequestHelper.doBaseRequest(
            this,
            1,
            params,null,
            Urls.ADD_BABY_INFO,
            object :
                RequestHelper.OnDataBack<BabyInfoBean> {
                override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // A null reply leaves the progress dialog dismissed but stores no callback and
                    // does not continue.
                    pData?.let {
                        WebViewCallBackManager.getInstance()
                            .saveCallbackParams(
                                "appUpdateBabyInfo",
                                JSON.toJSONString(AppResultBean("ok"))
                            )
                        // The new id is kept so that a later press in this activity updates the
                        // record instead of creating another one.
                        babyInfo.id = it.id
                        handleRes()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                // Sex is coded 1 for boy and 2 for girl. The two buttons act as a radio pair, and
                // the avatar follows the choice.
                R.id.tv_boy -> {
                    findViewById<TextView>(R.id.tv_boy).isSelected = true
                    findViewById<TextView>(R.id.tv_girl).isSelected = false
                    findViewById<AppCompatImageView>(R.id.avatar).setImageResource(R.mipmap.ic_baby_boy)
                    babyInfo.sex = 1
                }
                R.id.tv_girl -> {
                    findViewById<TextView>(R.id.tv_boy).isSelected = false
                    findViewById<TextView>(R.id.tv_girl).isSelected = true
                    findViewById<AppCompatImageView>(R.id.avatar).setImageResource(R.mipmap.ic_baby_girl)
                    babyInfo.sex = 2
                }
                R.id.tv_baby_birth -> {
                    val datePickerDialog = DatePickerDialog(
                        this, AlertDialog.THEME_HOLO_DARK, { _, year, month, dayOfMonth ->
                            val pMonth = month + 1  //日历中一月是0，所以+1
                            // The month and day are padded to two digits. For example, year 2020,
                            // month 2 and day 5 become 2020-03-05. startMonth keeps the 0-based 2
                            // for reopening the picker.
                            val date = "$year-${if (pMonth < 10) "0$pMonth" else pMonth}-${ if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth}"
                            findViewById<TextView>(R.id.tv_baby_birth).text = date
                            findViewById<TextView>(R.id.tv_baby_birth).isSelected = true
                            babyInfo.birthday = date
                            startYear=year
                            startMonth = month
                            startDay = dayOfMonth
                        },
                        if (startYear == -1) Calendar.getInstance().get(Calendar.YEAR) else startYear,
                        if (startMonth == -1) Calendar.getInstance().get(Calendar.MONTH) else startMonth,  //月份从0开始
                        if (startDay == -1) Calendar.getInstance().get(Calendar.DAY_OF_MONTH) else startDay
                    )
                    datePickerDialog.show()
                }
                R.id.btn -> {
                    // The checks read the views rather than babyInfo. A birthday counts as missing
                    // only while the label still shows its placeholder text.
                    if (findViewById<AppCompatEditText>(R.id.tv_baby_name).text.toString().isEmpty() || findViewById<TextView>(R.id.tv_baby_birth).text.toString() == "请选择宝宝生日") {
                        AppUtil.showShort("请填写完整信息")
                        return
                    }
                    // The limit counts String length, which is five UTF-16 characters.
                    if (findViewById<AppCompatEditText>(R.id.tv_baby_name).text.toString().length >5){
                        AppUtil.showShort("昵称最多5个字")
                        return
                    }

                    if (babyInfo.birthday.isNotEmpty()) modifiedBirthday = babyInfo.birthday
                    modifiedName = babyInfo.name
                    modifiedSex = babyInfo.sex
                    Logs.e("debug","modifiedBirthday:${modifiedBirthday},modifiedName:${modifiedName},modifiedSex:${modifiedSex}")
                    // In the babyCourse flow, an unchanged record is still saved so that the flow
                    // can move on to the next step.
                    if (source != "babyCourse"){
                        if (originalBirthday == modifiedBirthday && originalName == modifiedName && originalSex == modifiedSex) {
                            AppUtil.showShort("宝宝信息未变动！")
                            return
                        }
                    }
                    // An id of 0 means no server record exists yet.
                    if (babyInfo.id != 0) {
                        updateBabyInfo()
                    } else {
                        addBabyInfo()
                    }

                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Runs on the main thread. It updates babyInfo.name but not the text field, so the next edit
     * in the field overwrites it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncBabyName(params: EventBusNotice.SyncBabyName) {
        babyInfo.name =params.name
    }

    /**
     * 获取是否有待确认的书袋
     */
    private fun haveWaitBag(){
        // The result is only used by showDialog. A null reply leaves the flag unchanged, and a
        // failure only shows the server message.
        RequestHelper.doBaseRequest(this,0,null,null,
            Urls.HAVE_WAIT_BAG,object : RequestHelper.OnDataBack<Boolean>{
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    if (null != pData)  hasWaitingBag = pData
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    AppUtil.showShort(resultStatus?.message)
                }

            })
    }
    /**
     * Adds the returned bags to bookBagList and then counts down the latch. A null reply in onData
     * does not count down, while onFail always does.
     */
    private fun getBagOrderList(serviceCardId:Int){
        val params = ArrayMap<String,Any>()
        params["serviceCardId"] = serviceCardId
        RequestHelper.doBaseRequest(this,0,params,null,Urls.GET_BAG_ORDER_LIST,object : RequestHelper.OnDataBack<List<BookBagBean>>{
            override fun onData(
                pData: List<BookBagBean>?,
                hasMore: Boolean?,
                dataCount: String?
            ) {
                // The lock is the activity itself, so concurrent callbacks append to the shared
                // list one at a time.
                synchronized(this@BabyInfoActivity){
                    pData?.let {
                        bookBagList.addAll(it)
                        countDownLatch?.countDown()
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                countDownLatch?.countDown()
            }

        })
    }
}
