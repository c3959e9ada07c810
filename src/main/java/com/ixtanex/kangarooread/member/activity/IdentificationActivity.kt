/*
 * Lets the user pick photos of the front and back of an ID card, uploads each one to Alibaba Cloud
 * OSS, and submits both image URLs for an identity check. Tapping an image opens the picker with
 * its own request code. onActivityResult then previews the chosen file and starts the upload, and
 * the matching completed-callback stores the resulting URL. Each side keeps a local path and an
 * uploaded URL, and its delete button clears both. The submit button needs both URLs;
 * checkIdentityInfo then posts them and, when data comes back, opens the next screen and finishes.
 */
package com.ixtanex.kangarooread.member.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.member.entity.IdentityBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.loadFile

import java.io.File

import kotlinx.android.synthetic.main.activity_identification.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IdentificationActivity : CommonActivity() {

    private val RESULT_LOAD_AVATAR_IMAGE = 1001

    private val RESULT_LOAD_QR_IMAGE = 1003

    /**
     * Read from the "id_" extra, defaulting to 0. Zero means plain identity verification; any
     * other value changes the title and sends the checked result to the school-join screen
     * instead.
     */
    private val collegeRegisterItemId by lazy { intent.getIntExtra("id_", 0) }

    /**
     * True in the upgrade flow, which shows the step header and takes its title from toRole.
     */
    private val isUpgrade by lazy { intent.getBooleanExtra("FLAG", false) }

    private val toRole by lazy { intent.getStringExtra("ROLE") }

    /**
     * Path of the picked front image, set in onActivityResult and cleared by its delete button.
     */
    private var localIdentify = ""

    private var localIdentifyBack = ""

    /**
     * Full URL of the uploaded front image, built from the image domain plus the object key. It
     * stays empty until an upload succeeds, and the submit button treats empty as not uploaded.
     */
    var ossIdentify = ""

    var ossIdentifyBack = ""

    private val ossClient by lazy {
        AliYunPutClient(
                applicationContext
        )
    }

    /**
     * Upload results arrive through this callback, so view and dialog changes are posted with
     * runOnUiThread. On success it stores the front URL, shows the delete button and closes the
     * dialog opened in onActivityResult.
     */
    private val ossIdentifyCompletedCallback by lazy {
        object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                request?.let {
                    ossIdentify = Constants.getImageDomain() + it.objectKey
                    runOnUiThread {
                        dismissProgressDialog()
                        iv_delete_identity.visibility = View.VISIBLE
                        Logs.loge("debug", ossIdentify)
                    }
                }

            }

            /**
             * On failure the stored URLs are left as they are; only the dialog is closed and a
             * short toast is shown.
             */
            override fun onFailure(request: PutObjectRequest?,
                                   clientException: ClientException?,
                                   serviceException: ServiceException?) {
                runOnUiThread {
                    dismissProgressDialog()
                    AppUtil.showShort("图片上传失败")
                }
            }
        }
    }

    /**
     * Works like the front callback, but writes ossIdentifyBack and reveals the back delete
     * button.
     */
    private val ossIdentifyBackCompletedCallback by lazy {
        object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                request?.let {
                    ossIdentifyBack = Constants.getImageDomain() + it.objectKey
                    runOnUiThread {
                        dismissProgressDialog()
                        iv_delete_identity_back.visibility = View.VISIBLE
                        Logs.loge("debug", ossIdentifyBack)
                    }
                }
            }

            override fun onFailure(request: PutObjectRequest?,
                                   clientException: ClientException?,
                                   serviceException: ServiceException?) {
                runOnUiThread {
                    dismissProgressDialog()
                    AppUtil.showShort("图片上传失败")
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_identification
    }

    override fun getActionBarTitle(): String {
        // In the upgrade flow, toRole "2" picks one title, any other non-null role picks the
        // other, and a null role gives an empty title. Outside the upgrade flow,
        // collegeRegisterItemId picks between two titles.
        return if (isUpgrade) {
            if (toRole != null) {
                if (toRole == "2") "升级好奇说推广人" else "升级好奇说分会长"
            } else {
                ""
            }
        } else {
            if (collegeRegisterItemId == 0) "实名认证" else "好奇学院报名"
        }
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

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        if (isUpgrade) {
            header.visibility = View.VISIBLE
            iv_step_1.isSelected = true
            tv_step_1.isSelected = true
            iv_step_2.isSelected = true
            tv_step_2.isSelected = true

        }

        setOnClick()
    }

    private fun setOnClick() {
        sd_identification.setOnClickListener(this)
        sd_identification_back.setOnClickListener(this)
        iv_delete_identity.setOnClickListener(this)
        iv_delete_identity_back.setOnClickListener(this)
        btn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                // Each image view opens the single-image picker with its own request code, so
                // onActivityResult knows which side to fill.
                R.id.sd_identification -> {
                    Constants.showChooseImagesActivity(this, 1,
                            false, RESULT_LOAD_AVATAR_IMAGE)
                }

                // Restores the placeholder and clears both the path and the URL, so the submit
                // check fails until this side is uploaded again.
                R.id.iv_delete_identity -> {
                    sd_identification.setActualImageResource(R.mipmap.identification)
                    localIdentify = ""
                    ossIdentify = ""
                    iv_delete_identity.visibility = View.GONE

                }

                R.id.sd_identification_back -> {
                    Constants.showChooseImagesActivity(this, 1,
                            false, RESULT_LOAD_QR_IMAGE)
                }

                R.id.iv_delete_identity_back -> {
                    sd_identification_back.setActualImageResource(R.mipmap.identification_back)
                    localIdentifyBack = ""
                    ossIdentifyBack = ""
                    iv_delete_identity_back.visibility = View.GONE

                }

                R.id.btn -> {
                    // Both sides need a finished upload; an image that is still uploading counts
                    // as missing.
                    if (ossIdentify.isNotEmpty() && ossIdentifyBack.isNotEmpty()) {
                        checkIdentityInfo()
                    } else {
                        AppUtil.showShort("请先上传身份证")
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored, so any earlier image and URL stay in place.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == RESULT_LOAD_AVATAR_IMAGE) {
                data?.let {
                    // The picker returns paths in the "result" extra. Only the first path is used,
                    // and a path whose file does not exist is skipped without a message.
                    val images = it.getStringArrayListExtra("result")
                    if (!images.isNullOrEmpty()) {
                        localIdentify = images[0]
                        if (File(localIdentify).exists()) {
                            showProgressDialog()
                            // The preview is bounded by the screen width minus 100dp and a 300:190
                            // aspect. For example, with screenWidth 1080 and dp2px giving 300, the
                            // width is 780 and the height is 190 * 780 / 300 = 494, using integer
                            // division.
                            val maxImageWidth = screenWidth - ConvertUtils.dp2px(100f)
                            val maxImageHeight = 190 * maxImageWidth / 300
                            loadFile(sd_identification, localIdentify, maxImageWidth, maxImageHeight)
                            // Uploads under the "resource/authentication/" prefix; the progress
                            // dialog stays up until the callback closes it.
                            ossClient.putImage(localIdentify, "resource/authentication/",
                                    ossIdentifyCompletedCallback)
                        }
                    }
                }
            }

            if (requestCode == RESULT_LOAD_QR_IMAGE) {
                data?.let {
                    val images = it.getStringArrayListExtra("result")
                    if (!images.isNullOrEmpty()) {
                        localIdentifyBack = images[0]
                        // Same flow as the front image, but it writes localIdentifyBack and
                        // reports through the back callback.
                        if (File(localIdentifyBack).exists()) {
                            showProgressDialog()
                            val maxImageWidth = screenWidth - ConvertUtils.dp2px(100f)
                            val maxImageHeight = 190 * maxImageWidth / 300
                            loadFile(sd_identification_back, localIdentifyBack, maxImageWidth,
                                    maxImageHeight)
                            ossClient.putImage(localIdentifyBack,
                                    "resource/authentication/",
                                    ossIdentifyBackCompletedCallback)
                        }
                    }
                }
            }
        }
    }

    private fun checkIdentityInfo() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        // Both URLs get the thumbnail style query and are joined by a comma. For front A and back
        // B this gives
        // "A?x-oss-process=style/thumbnail-style,B?x-oss-process=style/thumbnail-style".
        map["authImg"] = "$ossIdentify?x-oss-process=style/thumbnail-style,$ossIdentifyBack?x-oss-process=style/thumbnail-style"
        RequestHelper.doBaseRequest(
                this,
                1,
                map,
                null,
                Urls.CHECK_IDENTITY_INFO,
                object : RequestHelper.OnDataBack<IdentityBean> {
                    override fun onData(
                            pData: IdentityBean?,
                            hasMore: Boolean?,
                            dataCount: String?

                    ) {
                        dismissProgressDialog()
                        if (pData != null) {
                            pData.apply {
                                // The submitted authImg string is copied onto the returned bean
                                // before the bean goes to the next screen.
                                this.authImg = map["authImg"].toString()
                            }
                            // Zero keeps the identity path and passes the upgrade flag and role
                            // along; any other id goes to school registration.
                            if (collegeRegisterItemId == 0) {
                                IntentHelper.showConfirmIdentificationActivity(
                                        applicationContext,
                                        pData,
                                        isUpgrade, toRole
                                )
                            } else {
                                IntentHelper.showJoinSchoolActivity(applicationContext, pData)
                            }

                            // The screen closes only when data comes back. A null result shows a
                            // toast and keeps both uploads so the user can retry.
                            finish()
                        } else {
                            AppUtil.showShort("获取实名信息失败")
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
     * Closes this screen when a FinishIdentificationActivity event is delivered on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishIdentificationActivity(params: EventBusNotice.FinishIdentificationActivity) {
        finish()
    }
}
