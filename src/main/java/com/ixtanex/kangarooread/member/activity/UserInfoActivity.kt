/*
 * Shows the signed-in user's profile and lets them edit it. Each onResume sends parallel requests
 * for the baby and plan data, the real-name identity and the protocol label, and also for the user
 * record unless an avatar change is pending; the replies fill the views. Row taps open other
 * screens, show a date picker that saves the birthday, or start the avatar chain: picker result,
 * local preview, Luban compression, OSS upload, OssUploadCallback, then updateUserInfo with the
 * uploaded URL. updateImages is the state shared across that chain. An EventBus UpdateUserInfo
 * notice forces a fresh user fetch.
 */
package com.ixtanex.kangarooread.member.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.experience.entity.PlanBean
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.entity.IdentityBean
import com.ixtanex.kangarooread.member.entity.ProtocolBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.UpgradeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.loadFile
import com.ixtanex.kangarooread.utils.fresco.showResizeImg

import java.io.File
import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class UserInfoActivity : CommonActivity() {

    private var shouldScaleAvatar = false

    /**
     * Read only by onResume. The avatar tap, onActivityResult, the compression error handler, the
     * upload failure handler and updateUserInfo's avatar branches write it.
     */
    private var updateImages = false

    /**
     * Holds whatever pData.clone() returned in getUserInfo, not the object stored on
     * BaseApplication. It stays null until the first successful fetch, which is why the
     * relationship and identity taps check it before use.
     */
    private var userBean: UserBean? = null

    /**
     * Lazy, so the OSS client is built from the application context only when the first upload
     * starts.
     */
    private val ossClient by lazy { AliYunPutClient(applicationContext) }

    /**
     * One callback instance serves every upload. It tells avatar uploads from QR code uploads by
     * the object key prefix, not by which call started the upload.
     */
    private val ossCompletedCallback by lazy { OssUploadCallback() }

    /**
     * Path of the picked image on the device. compress() reads it, and the RefreshUserHomeAvatar
     * event sends it after a successful save. It is empty until an image is picked.
     */
    private var localAvatar = ""

    private var localQrCode = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }


    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "个人资料"
    }

    /**
     * Only listeners are wired here. All data loading waits for onResume, so coming back from any
     * edit screen refreshes the page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnClick()
    }

    override fun onResume() {
        super.onResume()
        // These requests are not ordered against each other. Each one fills its own views when its
        // reply arrives. getBabyInfo is the only one that chains a second request.
        getBabyInfo()
        if (!updateImages) {
            getUserInfo()
        }
        getUserRealInfo()
        getProtocolUI()
    }

    /**
     * Every row sends its tap to onClick below. A new clickable row needs both a listener here and
     * a branch there.
     */
    private fun setOnClick(){
        findViewById<LinearLayout>(R.id.ll_birthday).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_avatar).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_qr_code).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_identify).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_address).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_baby_info).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_name).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_relationship).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_upgrade_certification).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_upgrade_protocol).setOnClickListener(this)
    }

    /**
     * Writes only the views backed by UserBean. The baby, identity-name and protocol views are
     * filled by their own requests.
     */
    private fun setUserInfo(item: UserBean) {
        // An empty avatar shows the placeholder resource. Otherwise the URL is decoded at a 30dp
        // square to match the avatar slot.
        if (item.accountVo.avatar.isEmpty()) {
            findViewById<SimpleDraweeView>(R.id.iv_avatar).setActualImageResource(R.mipmap.no_data)
        } else {
            val uri = Uri.parse(item.accountVo.avatar)
            showResizeImg(uri, findViewById<SimpleDraweeView>(R.id.iv_avatar), ConvertUtils.dp2px(30f), ConvertUtils.dp2px(30f))
        }

        findViewById<TextView>(R.id.et_name).text = item.accountVo.nickname
        // A non-empty birthday must be a numeric string: it goes through toLong() and then to
        // DateUtils as a long. A non-numeric value would throw NumberFormatException here.
        findViewById<TextView>(R.id.tv_birthday).text = if (TextUtils.isEmpty(item.accountVo.birthday)) "" else DateUtils.getDate2String(item.accountVo.birthday.toLong(), "yyyy-MM-dd")

        findViewById<TextView>(R.id.tv_qr_code_status).text = if (item.companyQrCode.isEmpty()) "暂未上传" else "已上传"
        // isSelected mirrors the uploaded state, so a selector drawable or color can style the two
        // states differently.
        findViewById<TextView>(R.id.tv_qr_code_status).isSelected = item.companyQrCode.isNotEmpty()

        findViewById<SimpleDraweeView>(R.id.iv_qr_code).visibility = if (item.companyQrCode.isNotEmpty()) View.VISIBLE else View.GONE

        // Only the value 1 counts as verified. Any other number, including 0, shows the unverified
        // text.
        findViewById<TextView>(R.id.tv_identify_status).text = if (item.authentication == 1) "已认证" else "暂未认证"
        findViewById<TextView>(R.id.tv_identify_status).isSelected = item.authentication == 1

        // parentTag 1 and 2 get fixed labels. Any other tag shows otherId as free text, or the
        // generic label when otherId is empty. For example, tag 0 with otherId "grandma" shows
        // "grandma".
        findViewById<TextView>(R.id.tv_relationship).text =
                when {
                    item.accountVo.parentTag == 1 -> "妈妈"
                    item.accountVo.parentTag == 2 -> "爸爸"
                    item.otherId.isEmpty() -> {
                        "其他"
                    }
                    else -> {
                        item.otherId
                    }
                }

    }

    /**
     * When true, the saved QR code URL gets the OSS thumbnail style query appended. Only
     * OssUploadCallback reads it.
     */
    internal var shouldScaleQrCode = false

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        showProgressDialog()
        // The result is stored twice: globally on BaseApplication for other screens, and as a
        // local clone for this activity's click handlers.
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_INFO, object : RequestHelper.OnDataBack<UserBean> {
            override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    BaseApplication.getInstance().user = pData
                    userBean = pData.clone()
                    setUserInfo(userBean!!)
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
     * 更新用户信息
     * @param key 要更新的字段名
     * @param value 对应key的数值
     */
    internal fun updateUserInfo(key: String, value: Any) {
        // Sends a map with a single field. Only the "avatar" key gets extra handling after the
        // request. For "birthday", the text view was already set by the date picker before this
        // call, and the failure path does not change it.
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map[key] = value
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.UPDATE_MY_INFO, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                when (key) {
                    "avatar" -> {
                        // The event carries localAvatar, the device path, not the uploaded URL.
                        // Listeners can show the new picture straight from the file.
                        EventBus.getDefault().post(EventBusNotice.RefreshUserHomeAvatar("", localAvatar))
                        updateImages = false
                    }
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // Only an avatar save clears the flag on failure. Other keys leave updateImages as
                // it was.
                if (key == "avatar") {
                    updateImages = false
                }
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }


    /**
     * 获取用户认证信息
     */
    private fun getUserRealInfo() {
        // No progress dialog is shown, because this runs alongside the other onResume requests,
        // and only getUserInfo manages the dialog there.
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_REAL_INFO, object : RequestHelper.OnDataBack<IdentityBean> {
            override fun onData(pData: IdentityBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    findViewById<AppCompatTextView>(R.id.tv_identify).text = pData.realName
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 获取宝宝信息
     */
    private fun getBabyInfo() {
        // The baby id from this reply is the input for getPlanInfo. If the reply is null, no plan
        // request is made and tv_baby_info keeps its previous text.
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_BABY_INFO, object : RequestHelper.OnDataBack<BabyInfoBean> {
            override fun onData(pData: BabyInfoBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    getPlanInfo(pData.id)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 获取宝宝名字及年龄
     * @param babyId 宝宝ID
     */
    private fun getPlanInfo(babyId: Int) {
        // The id is passed in the string-array argument, not in the parameter map.
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(babyId.toString()), Urls.GET_PLAN_INFO, object : RequestHelper.OnDataBack<PlanBean> {
            override fun onData(pData: PlanBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    // Name and age string joined by a single space, e.g. "Tom 3岁" when babyName is
                    // "Tom" and babyAgeStr is "3岁".
                    findViewById<TextView>(R.id.tv_baby_info).text = "${pData.babyName} ${pData.babyAgeStr}"
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * 设置生日日期
     * @param activity 宿主Activity
     * @param themeResId 对话框主题
     * @param tv 显示日期的文本组件
     * @param calendar 初始日期
     */
    private fun showDatePickerDialog(activity: Activity, themeResId: Int, tv: TextView, calendar: Calendar) {
        // The picker reports the month zero-based, so both strings add 1. Month and day are
        // zero-padded to two digits: month index 2 and day 5 become "03" and "05".
        DatePickerDialog(activity, themeResId, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val formatDateStr = "${year}年${if (month + 1 < 10) "0${month + 1}" else "${month + 1}"}月${if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"}日"
            val displayDateStr = "${year}-${if (month + 1 < 10) "0${month + 1}" else "${month + 1}"}-${if (dayOfMonth < 10) "0${dayOfMonth}" else "$dayOfMonth"}"
            tv.text = displayDateStr
            updateUserInfo("birthday", formatDateStr)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * 获取用户升级信息
     */
    private fun getUserUpdateInfo(showProtocol: Boolean) {
        // Routing runs in order: certification flag, then status, then step. With certification,
        // showProtocol picks the finish screen or the protocol. Without it, status 1 starts the
        // question flow fresh, and status 2 resumes at step 1, 2 or 3. Any other status or step
        // value only dismisses the dialog.
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_UPDATE_INFO, object : RequestHelper.OnDataBack<UpgradeInfoBean> {
            override fun onData(pData: UpgradeInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    if (pData.haveCertification) {
                        if (!showProtocol) {
                            IntentHelper.showFinishUpgradeActivity(applicationContext)
                        }else{
                            getProtocol()
                        }
                    } else {
                        when (pData.status) {
                            1 -> {
                                IntentHelper.showStartAnswerQuestionActivity(applicationContext, pData.toRole, false)
                            }
                            2 -> {
                                when (pData.step) {
                                    1 -> {
                                        IntentHelper.showStartAnswerQuestionActivity(applicationContext, pData.toRole, true)
                                    }
                                    2 -> {
                                        IntentHelper.showIdentificationActivity(applicationContext, true, pData.toRole)
                                    }
                                    3 -> {
                                        IntentHelper.showSignUpgradeProtocolActivity(applicationContext, pData.toRole)
                                    }
                                }
                            }

                        }
                    }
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
     * 获取协议
     */
    private fun getProtocol() {
        // Sends the same query as getProtocolUI. Only the reaction differs: this one opens the
        // returned protocol URL in the web view with a blank title.
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["queryType"] = 7
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CONFIG_DETAIL_INFO, object : RequestHelper.OnDataBack<ProtocolBean> {
            override fun onData(pData: ProtocolBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    IntentHelper.showWebViewActivity(applicationContext, pData.protocol, " ")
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
     * Chooses the label by substring: a protocol value containing "upgrade-role-2" gets the first
     * label, one containing "upgrade-role-3" gets the second, and anything else gets the generic
     * one. A null reply also gets the generic label. A failure leaves the text unchanged.
     */
    private fun getProtocolUI(){
        val map = ArrayMap<String, Any>()
        map["queryType"] = 7
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CONFIG_DETAIL_INFO, object : RequestHelper.OnDataBack<ProtocolBean> {
            override fun onData(pData: ProtocolBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    findViewById<TextView>(R.id.tv_protocol_text).text =
                            when {
                                pData.protocol.contains("upgrade-role-2") -> "推广人协议"
                                pData.protocol.contains("upgrade-role-3") -> "分会长协议"
                                else -> "查看协议"
                            }
                } else {
                    findViewById<TextView>(R.id.tv_protocol_text).text = "查看协议"
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        if (view != null) {
            when (view.id) {
                R.id.ll_name -> {//修改昵称
                    // Passes the currently shown nickname so the editor can start from it. The new
                    // name appears when onResume fetches the user again.
                    IntentHelper.showEditUserNameActivity(applicationContext, findViewById<TextView>(R.id.et_name).text.toString())
                }
                R.id.ll_avatar -> {//修改头像
                    // Setting this before leaving for the image picker makes onResume skip
                    // getUserInfo(), so the server avatar does not replace the local preview while
                    // the upload is pending. It is cleared when the avatar change finishes, fails or is cancelled.
                    updateImages = true
                    Constants.showChooseImagesActivity(this@UserInfoActivity, 1, false, 11111)
                }
                R.id.ll_birthday -> {//修改生日
                    // The picker opens at the current date, not at the stored birthday.
                    showDatePickerDialog(this@UserInfoActivity, 2, findViewById<TextView>(R.id.tv_birthday), Calendar.getInstance())
                }
                R.id.ll_qr_code -> {//修改群二维码
                    IntentHelper.showEditQrCodeActivity(applicationContext)
                }
                R.id.rl_address -> {//收货地址
                    IntentHelper.showMyAddressListActivity(applicationContext, true)
                }
                R.id.ll_baby_info -> {//修改或新增宝宝信息
                    IntentHelper.showBabyInfoActivity(applicationContext)
                }
                R.id.ll_relationship -> {//和宝宝关系
                    // Does nothing until a user fetch has filled userBean.
                    userBean?.run {
                        IntentHelper.showEditBabyParentsInfoActivity(applicationContext, accountVo.parentTag, otherId)
                    }
                }
                R.id.ll_identify -> {//修改认证身份信息
                    // Verified users see their stored real name and identity. Everyone else goes
                    // to the verification form.
                    if (userBean != null && userBean!!.authentication == 1) {
                        IntentHelper.showIdentificationInfoActivity(applicationContext, userBean?.realName,
                                userBean?.identity)
                    } else {
                        IntentHelper.showIdentificationActivity(applicationContext)
                    }
                }
                // Both upgrade rows use getUserUpdateInfo. The flag only matters when
                // certification already exists.
                R.id.rl_upgrade_certification -> {
                    getUserUpdateInfo(false)
                }
                R.id.rl_upgrade_protocol -> {
                    getUserUpdateInfo(true)
                }
            }
        }
    }

    /**
     * 判断图片是否大于2MB
     * @param file 图片文件
     */
    private fun shouldScale(file: File): Boolean {
        // Parses the human-readable size string from FileUtils. The result is true only when the
        // string ends in "MB" and the number before it is above 2: "2.5MB" gives true, "900KB"
        // gives false, "2MB" gives false.
        val size = FileUtils.getSize(file)
        Logs.loge("debug", "image size:$size")
        return size.endsWith("MB") && size.split("MB")[0].toFloat() > 2
    }

    private fun compress() {
        // Writes the compressed copy under the app's external "compress" directory. ignoreBy(300)
        // sets Luban's threshold below which the file is left as it is, and the filter drops empty
        // paths. The "resource/avatar/" prefix passed on success is how OssUploadCallback
        // recognizes the upload.
        Luban.with(this)
                .load(localAvatar)
                .ignoreBy(300)
                .setTargetDir(getExternalFilesDir("compress")?.absolutePath)
                .filter { path -> !TextUtils.isEmpty(path) }
                .setCompressListener(object : OnCompressListener {
                    override fun onSuccess(file: File?) {
                        // If Luban returns null, no upload starts, and this handler changes
                        // neither the dialog nor updateImages.
                        file?.run {
                            ossClient.putImage(file.absolutePath, "resource/avatar/", ossCompletedCallback)
                        }
                    }

                    // Resets both the dialog and the flag, so the next onResume fetches the server
                    // avatar again.
                    override fun onError(e: Throwable?) {
                        dismissProgressDialog()
                        updateImages = false
                        AppUtil.showShort("图片压缩失败")
                    }

                    override fun onStart() {
                    }
                }).launch()
    }

    /**
     * 选取图片返回路径
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11111 matches the request code passed to showChooseImagesActivity on the avatar tap.
        // Only the first path in the "result" list is used.
        if (resultCode == Activity.RESULT_OK && requestCode == 11111) {
            data?.run {
                val arr = data.getStringArrayListExtra("result")
                arr?.run {
                    if (arr.isNotEmpty()) {
                        var path = arr[0]
                        // An image that fails isLegalImage only triggers a toast. Nothing is
                        // previewed or uploaded.
                        if (AppUtil.isLegalImage(path)) {
                            localAvatar = path
                            // localAvatar is already updated at this point. If the file is
                            // missing, no preview or upload follows.
                            if (File(path).exists()) {
                                loadFile(findViewById<SimpleDraweeView>(R.id.iv_avatar), path, ConvertUtils.dp2px(30f), ConvertUtils.dp2px(30f))
                                // The progress dialog stays up through compression and upload. It
                                // is dismissed by the compression or upload error handlers or when
                                // updateUserInfo finishes.
                                showProgressDialog()
                                compress()
                            }
                        } else {
                            AppUtil.showShort("请上传正确的图片文件")
                        }
                    }
                }
            }
        } else if (requestCode == 11111) {
            // Any non-OK result for the picker, such as backing out, clears the flag so the next
            // onResume fetches the server avatar again.
            updateImages = false
        }
    }

    /**
     * Inner class, so it can call the activity's updateUserInfo, dialog methods and flags. The
     * failure path posts its dialog and flag changes through runOnUiThread.
     */
    inner class OssUploadCallback : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

        override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
            request?.run {
                // The key prefix picks the profile field to save. The full URL is the image domain
                // plus the object key. A key with neither prefix saves nothing.
                if (objectKey.contains("resource/avatar/")) {
                    val path = "${Constants.getImageDomain()}${request.objectKey}"
                    updateUserInfo("avatar", path)
                } else if (objectKey.contains("resource/qr/")) {
                    val path =
                            if (shouldScaleQrCode) "${Constants.getImageDomain()}${request.objectKey}?x-oss-process=style/thumbnail-style"
                            else "${Constants.getImageDomain()}${request.objectKey}"
                    updateUserInfo("companyQrCode", path)
                }
            }
        }

        override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
            runOnUiThread {
                dismissProgressDialog()
                updateImages = false
            }
            AppUtil.showShort("图片上传失败")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserInfo(params: EventBusNotice.UpdateUserInfo) {
        getUserInfo()
    }
}
