/*
 * Shows either a read-only class assistant profile or an application form that the user can fill
 * in, submit, or resubmit after a rejection. onCreate picks the mode from the "TYPE" intent extra
 * and fetches one bean from the server, and initView sets up the widgets from that bean's runtime
 * type and status. Tapping the photo or card image opens the image chooser, and onActivityResult
 * previews the chosen file and uploads it through the OSS client. The upload callbacks store the
 * resulting URL in realAvatar or realQrCode, which both submit methods require to be non-empty.
 * After a successful submit or resubmit the application is fetched again, so the screen redraws
 * for the new status.
 */
package com.ixtanex.kangarooread.assistant_manager.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.entity.ApplyCourseBean
import com.ixtanex.kangarooread.assistant_manager.entity.AssistantApplyBean
import com.ixtanex.kangarooread.assistant_manager.entity.AssistantHomePageInfo
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import kotlinx.android.synthetic.main.activity_apply_monitor.*
import java.io.File

class ApplyMonitorActivity : CommonActivity() {

    /**
     * Value passed in the "TYPE" intent extra. MONITOR_DATA selects the read-only profile view,
     * and any other value, including a missing extra, leads to the application flow.
     */
    enum class TYPE {
        MONITOR_DATA,
        APPLY_MONITOR
    }

    /**
     * Tracks the two steps of the rejected state: first the rejection remark is shown, then the
     * form is edited and resubmitted.
     */
    private enum class REJECT_MODE {
        REJECT_SHOW_STATUS,
        RECREATE_DATA
    }

    /**
     * Read lazily from the intent as a plain Serializable and compared with == against TYPE
     * constants, so an unexpected value behaves like APPLY_MONITOR.
     */
    private val type by lazy { intent.getSerializableExtra("TYPE") }

    /**
     * Request codes that let onActivityResult tell the photo pick apart from the card pick. The
     * two values only need to differ.
     */
    private val RESULT_AVATAR_IMAGE = 0x3E9
    private var localAvatar = ""
    /**
     * Uploaded photo URL sent as assistantPic. An empty value blocks both submit paths.
     */
    var realAvatar = ""
    private val RESULT_QRCODE_IMAGE = 0x3EA
    private var localQrCode = ""
    var realQrCode = ""
    /**
     * Changed only by the rejected-state button, and reset to REJECT_SHOW_STATUS after a
     * successful resubmission.
     */
    private var rejectType = REJECT_MODE.REJECT_SHOW_STATUS

    /**
     * Created on the first upload with the application context.
     */
    private val ossClient by lazy { AliYunPutClient(applicationContext) }

    /**
     * The URL is built by joining the image domain with the request's object key. UI work goes
     * through runOnUiThread, so it runs on the main thread whichever thread the callback uses.
     */
    private val ossAvatarCompletedCallback by lazy {
        object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                if (request != null)
                    realAvatar = Constants.getImageDomain() + request.objectKey
                runOnUiThread {
                    dismissProgressDialog()
                }
            }

            /**
             * On failure realAvatar keeps its earlier value, which is empty unless an earlier
             * upload succeeded or a rejected application's saved photo was loaded. The preview set
             * in onActivityResult still shows the local file.
             */
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread {
                    dismissProgressDialog()
                    AppUtil.showShort("图片上传失败")
                }
            }
        }
    }

    private val ossQrCodeCompletedCallback by lazy {
        object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                if (request != null)
                    // Same as the avatar callback. realQrCode only becomes non-empty after a
                    // successful upload or from a rejected application's saved card, and the
                    // submit checks require that.
                    realQrCode = Constants.getImageDomain() + request.objectKey
                runOnUiThread {
                    dismissProgressDialog()
                }
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread {
                    dismissProgressDialog()
                    AppUtil.showShort("图片上传失败")
                }
            }
        }
    }

    /**
     * Course rows show the title and a selected or normal icon from each bean's selected flag.
     * initView's item click listener flips that flag, and initRv replaces the list.
     */
    private val adapter by lazy {
        object : CommonAdapter<ApplyCourseBean>(R.layout.item_apply_course, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: ApplyCourseBean?) {
                if (item != null)
                    helper
                            .setText(R.id.tv_class, item.title)
                            .setImageResource(R.id.iv_status, if (item.selected) R.mipmap.ic_apply_course_selected else R.mipmap.ic_apply_course_normal)
            }
        }
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_apply_monitor
    }

    /**
     * The title follows the same TYPE test as onCreate, so both modes stay consistent.
     */
    override fun getActionBarTitle(): String {
        return if (type == TYPE.MONITOR_DATA)
            "班委资料"
        else
            "申请成为好奇说班委"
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

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // In profile mode the image views first show sample resources, which initView replaces
        // with the server images once the detail arrives.
        if (type == TYPE.MONITOR_DATA) {
            sd_image.setActualImageResource(R.mipmap.ic_image_sample)
            sd_qrcode.setActualImageResource(R.mipmap.ic_qrcode_sample)
            getTeacherDetail()
        } else {
            getAssistantApply()
        }
    }

    /**
     * Branches on the runtime class of pData. An AssistantHomePageInfo gets a fully read-only
     * layout with no listeners. An AssistantApplyBean is laid out by status. A status other than
     * -1, 0, 5 or 6 changes no visibility, but still sets the enabled flags and attaches the
     * listeners below.
     */
    private fun initView(pData: Any) {
        if (pData is AssistantHomePageInfo) {
            et_des.isEnabled = false
            sd_image.isEnabled = false
            sd_qrcode.isEnabled = false
            ll_image_sample.visibility = View.GONE
            ll_qrcode_sample.visibility = View.GONE
            btn_submit.visibility = View.GONE
            rl_apply_class.visibility = View.GONE
            line.visibility = View.GONE
            sd_image.setImageURI(pData.assistantPic)
            tv_name.text = pData.assistantName
            et_des.text = Editable.Factory.getInstance().newEditable(pData.assistantDesc)
            sd_qrcode.setImageURI(pData.assistantWechatPic)
        } else if (pData is AssistantApplyBean) {
            // Editing starts enabled only for status -1, meaning not yet applied. The rejected
            // state enables it later through the submit button.
            et_des.isEnabled = pData.status == -1
            sd_image.isEnabled = pData.status == -1
            sd_qrcode.isEnabled = pData.status == -1
            when {
                pData.status == -1 -> {//未申请
                    ll_status.visibility = View.GONE
                    ll_image_sample.visibility = View.VISIBLE
                    ll_qrcode_sample.visibility = View.VISIBLE
                    btn_submit.visibility = View.VISIBLE
                    sd_image.setImageURI(pData.assistantPic)
                    tv_name.text = pData.assistantName
                    et_des.text = Editable.Factory.getInstance().newEditable(pData.assistantDesc)
                    sd_qrcode.setImageURI(pData.assistantWechatPic)
                    initRv(pData.applyCourseVos)
                }
                // Statuses 0 and 6 share the pending-review display, with no submit button and the
                // course list shown read-only.
                pData.status == 0 || pData.status == 6 -> {//待审核
                    ll_status.visibility = View.VISIBLE
                    ll_image_sample.visibility = View.GONE
                    ll_qrcode_sample.visibility = View.GONE
                    btn_submit.visibility = View.GONE
                    tv_status.text = "您的加入好奇说班委申请正在审核中"
                    sd_image.setImageURI(pData.assistantPic)
                    tv_name.text = pData.assistantName
                    et_des.text = Editable.Factory.getInstance().newEditable(pData.assistantDesc)
                    sd_qrcode.setImageURI(pData.assistantWechatPic)
                    initRv(pData.applyCourseVos)
                }
                pData.status == 5 -> {//审核不通过
                    ll_status.visibility = View.VISIBLE
                    ll_image_sample.visibility = View.GONE
                    ll_qrcode_sample.visibility = View.GONE
                    btn_submit.visibility = View.VISIBLE
                    btn_submit.text = "去重新申请"
                    tv_status.text = pData.rejectRemark
                    // The saved image URLs are copied into the upload fields, so a resubmission
                    // that changes only text or courses still passes the empty checks. A null
                    // becomes "", which would block submission.
                    realAvatar = pData.assistantPic ?: ""
                    realQrCode = pData.assistantWechatPic ?: ""
                    sd_image.setImageURI(pData.assistantPic)
                    tv_name.text = pData.assistantName
                    et_des.text = Editable.Factory.getInstance().newEditable(pData.assistantDesc)
                    sd_qrcode.setImageURI(pData.assistantWechatPic)
                    initRv(pData.applyCourseVos)
                }
            }

            // These listeners are attached again on every AssistantApplyBean fetch, replacing the
            // earlier ones. Each one therefore captures the latest bean, and its status checks use
            // the most recent server state.
            btn_submit.setOnClickListener {
                if ((pData as AssistantApplyBean).status == -1) {
                    applyAssistantSubmit()
                } else if (pData.status == 5) {
                    // The rejected state uses a two-tap button. The first tap re-enables editing,
                    // hides the rejection remark and relabels the button. Later taps resubmit,
                    // and the mode resets once the resubmission succeeds.
                    if (rejectType == REJECT_MODE.REJECT_SHOW_STATUS) {
                        rejectType = REJECT_MODE.RECREATE_DATA
                        et_des.isEnabled = true
                        sd_image.isEnabled = true
                        sd_qrcode.isEnabled = true
                        ll_status.visibility = View.GONE
                        btn_submit.text = "提交申请"
                    } else {
                        // The mode stays in edit mode until the resubmission succeeds, so a
                        // failed validation keeps the course list selectable.
                        applyAssistantReSubmit()
                    }
                }
            }

            // Each image view asks the chooser for a single image. A disabled view does not
            // deliver clicks, so picking works only while editing is enabled.
            sd_image.setOnClickListener {
                Constants.showChooseImagesActivity(this, 1, false, RESULT_AVATAR_IMAGE)
            }

            sd_qrcode.setOnClickListener {
                Constants.showChooseImagesActivity(this, 1, false, RESULT_QRCODE_IMAGE)
            }

            // && binds tighter than ||, so a row toggles when the status is -1, or when it is 5
            // and the form is already in RECREATE_DATA. For example, in the first rejected step
            // (status 5, REJECT_SHOW_STATUS) taps do nothing.
            adapter.setOnItemClickListener { quickAdapter, _, position ->
                if ((pData as AssistantApplyBean).status == -1 || pData.status == 5 && rejectType == REJECT_MODE.RECREATE_DATA) {
                    (quickAdapter.data[position] as ApplyCourseBean).selected = !(quickAdapter.data[position] as ApplyCourseBean).selected
                    quickAdapter.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Sets up the layout manager and adapter on every call and replaces the data with the server
     * list, so the initial icons come from the server's selected flags.
     */
    private fun initRv(applyCourseVos: List<ApplyCourseBean>) {
        rv.layoutManager = LinearLayoutManager(applicationContext)
        rv.adapter = adapter
        adapter.setNewData(applyCourseVos)
    }

    private fun getTeacherDetail() {
        showProgressDialog()
        // A null body leaves the screen untouched apart from dismissing the dialog. On failure the
        // server message is shown only when a status object comes back.
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.TEACHER_DETAIL, object : RequestHelper.OnDataBack<AssistantHomePageInfo> {
            override fun onData(pData: AssistantHomePageInfo?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null)
                    initView(pData)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * Also called after a successful submit or resubmit to redraw the screen with the new status.
     */
    private fun getAssistantApply() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_ASSISTANT_APPLY, object : RequestHelper.OnDataBack<AssistantApplyBean> {
            override fun onData(pData: AssistantApplyBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null)
                    initView(pData)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    private fun applyAssistantSubmit() {
        // Builds a comma-separated id list, adding a comma after every id except the one equal to
        // the last selected id. With ids a, b, c selected, the result is "a,b,c". With nothing
        // selected, the string stays empty and the first check fails.
        val selectedData = adapter.data.filter { it.selected }
        var applyCourse = ""
        selectedData.forEach {
            applyCourse += if (it.courseId == selectedData[selectedData.size - 1].courseId) {
                it.courseId
            } else {
                "${it.courseId},"
            }
        }
        when {
            applyCourse.isEmpty() -> AppUtil.showShort("请选择申请的课程")
            realAvatar.isEmpty() -> AppUtil.showShort("请上传形象照")
            tv_name.text.toString().isEmpty() -> AppUtil.showShort("请实名认证")
            et_des.text.toString().isEmpty() -> AppUtil.showShort("请输入个人简介")
            realQrCode.isEmpty() -> AppUtil.showShort("请上传企业微信名片")
            else -> {
                showProgressDialog()
                // Field keys of the submission body. The same five keys are sent by
                // applyAssistantReSubmit.
                val map = ArrayMap<String, Any>()
                map["applyCourse"] = applyCourse
                map["assistantName"] = tv_name.text.toString()
                map["assistantPic"] = realAvatar
                map["assistantWechatPic"] = realQrCode
                map["assistantDesc"] = et_des.text.toString()
                RequestHelper.doBaseRequest(this, 1, map, null, Urls.APPLY_ASSISTANT_SUBMIT, object : RequestHelper.OnDataBack<Boolean> {
                    // Any non-null body, true or false, triggers the refresh. A null body only
                    // dismisses the dialog.
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null)
                            getAssistantApply()
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null)
                            AppUtil.showShort(resultStatus.message)
                    }
                })
            }
        }
    }

    /**
     * Same course string, checks and payload as applyAssistantSubmit, but it posts to the resubmit
     * URL and resets the reject mode on success.
     */
    private fun applyAssistantReSubmit() {
        val selectedData = adapter.data.filter { it.selected }
        var applyCourse = ""
        selectedData.forEach {
            applyCourse += if (it.courseId == selectedData[selectedData.size - 1].courseId) {
                it.courseId
            } else {
                "${it.courseId},"
            }
        }
        when {
            applyCourse.isEmpty() -> AppUtil.showShort("请选择申请的课程")
            realAvatar.isEmpty() -> AppUtil.showShort("请上传形象照")
            tv_name.text.toString().isEmpty() -> AppUtil.showShort("请实名认证")
            et_des.text.toString().isEmpty() -> AppUtil.showShort("请输入个人简介")
            realQrCode.isEmpty() -> AppUtil.showShort("请上传企业微信名片")
            else -> {
                showProgressDialog()
                val map = ArrayMap<String, Any>()
                map["applyCourse"] = applyCourse
                map["assistantName"] = tv_name.text.toString()
                map["assistantPic"] = realAvatar
                map["assistantWechatPic"] = realQrCode
                map["assistantDesc"] = et_des.text.toString()
                RequestHelper.doBaseRequest(this, 1, map, null, Urls.APPLY_ASSISTANT_RE_SUBMIT, object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // The reset happens before the null check, so any successful response
                        // returns the rejected button to its first step for the next time status 5
                        // is shown.
                        rejectType = REJECT_MODE.REJECT_SHOW_STATUS
                        if (pData != null)
                            getAssistantApply()
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null)
                            AppUtil.showShort(resultStatus.message)
                    }
                })
            }
        }
    }


    /**
     * Handles only RESULT_OK results. It reads the "result" string list and uses just its first
     * path, and it returns early when the list is missing or the file does not exist. The progress
     * dialog shown here is dismissed by the matching upload callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_AVATAR_IMAGE) {
                if (data != null) {
                    val imagePath = data.getStringArrayListExtra("result") ?: return
                    if (imagePath.isNotEmpty()) {
                        localAvatar = imagePath[0]
                        if (File(localAvatar).exists()) {
                            showProgressDialog()
                            sd_image.setImageURI("file://${localAvatar}")
                            // Both uploads use the same "resource/qr/" key prefix. Only the
                            // callback decides which field receives the URL.
                            ossClient.putImage(localAvatar, "resource/qr/", ossAvatarCompletedCallback)
                        }
                    }
                }
            } else if (requestCode == RESULT_QRCODE_IMAGE) {
                if (data != null) {
                    val imagePath = data.getStringArrayListExtra("result") ?: return
                    if (imagePath.isNotEmpty()) {
                        // The path is kept in localQrCode but only used here for the preview and
                        // the upload. realQrCode changes only when the upload succeeds.
                        localQrCode = imagePath[0]
                        if (File(localQrCode).exists()) {
                            showProgressDialog()
                            sd_qrcode.setImageURI("file://${localQrCode}")
                            ossClient.putImage(localQrCode, "resource/qr/", ossQrCodeCompletedCallback)
                        }
                    }
                }
            }
        }
    }
}
