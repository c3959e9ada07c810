/*
 * Lets the user pick one image as their company QR code, uploads it to Aliyun OSS, then saves the
 * resulting public URL to the profile. Tapping the add area opens an image chooser with request
 * code 11111. onActivityResult checks the returned path, stores it in localQrCode, previews it and
 * sets shouldScaleQrCode from the file size. Tapping save starts the upload only when a path is
 * stored. The OSS success callback builds the URL, adding a thumbnail style for large files, and
 * passes it to updateUserInfo, which posts it and dismisses the progress dialog. The save label
 * starts grey and turns dark once a readable image file is picked.
 */
package com.ixtanex.kangarooread.member.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.fresco.loadFile

import kotlinx.android.synthetic.main.activity_edit_qr_code.*

import java.io.File

class EditQrCodeActivity : CommonActivity() {
    /**
     * An empty value means no image has been picked yet, and the save tap then does nothing.
     */
    private var localQrCode: String = ""
    /**
     * Written in onActivityResult from shouldScale and read by the upload success callback to
     * choose between the plain and the styled URL.
     */
    var shouldScaleQrCode = false
    /**
     * Created on the first save tap that has an image, using the application context.
     */
    private val ossClient: AliYunPutClient by lazy { AliYunPutClient(applicationContext) }

    private val oSSCompletedCallback: OSSCompletedCallback<PutObjectRequest, PutObjectResult> by lazy {
        object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                request?.let {
                    // Only keys containing the QR folder passed to putImage at the save tap lead
                    // to a profile update. For a large file the URL is the image domain plus the
                    // key plus the OSS image-processing style query. Otherwise it is the domain
                    // plus the key alone.
                    if (it.objectKey.contains("resource/qr/")) {
                        val url = "${if (shouldScaleQrCode) 
                            "${Constants.getImageDomain()}${it.objectKey}?x-oss-process=style/thumbnail-style"
                        else
                            "${Constants.getImageDomain()}${it.objectKey}"
                        }"
                        updateUserInfo("companyQrCode", url)
                    }
                }

            }

            /**
             * The progress dialog opened before the upload is dismissed on this path and a toast
             * shows.
             */
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread { dismissProgressDialog() }
                AppUtil.showShort("图片上传失败")
            }
        }
    }

    /**
     * Reads FileUtils' human-readable size string. A size string such as "3.5MB" splits to 3.5,
     * and 3.5 > 2 returns true. "1.8MB" returns false, and any size not ending in MB, such as a KB
     * value, also returns false.
     */
    private fun shouldScale(file:File):Boolean{
        val imageSize=FileUtils.getSize(file)
        Logs.loge("debug","image size:${imageSize}")
        if(imageSize.endsWith("MB")){
            return imageSize.split("MB")[0].toFloat()>2
        }
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows the QR code already saved in the profile, if there is one, before the user picks a
        // new image.
        if (BaseApplication.getInstance().user.companyQrCode.isNotEmpty()){
            sd_pic.setImageURI(BaseApplication.getInstance().user.companyQrCode)
        }
        setRightText("保存",16f)
        // The grey label becomes dark only after a valid, existing file is picked in
        // onActivityResult.
        setRightTextColor(Color.parseColor("#999999"))

        tv_actionbar_right.setOnClickListener{
            // Without a picked image no dialog is shown and no upload starts.
            if (localQrCode.isNotEmpty()) {
                showProgressDialog()
                ossClient.putImage(localQrCode, "resource/qr/", oSSCompletedCallback)
            }
        }

        rl_add_pic.setOnClickListener {
            // The request code must match the 11111 case in onActivityResult, or the picked image
            // is ignored.
            Constants.showChooseImagesActivity(this, 1, false, 11111)
        }

        tv_how_to_save.setOnClickListener {
            IntentHelper.showWebViewActivity(applicationContext,"https://cdn.reading-app.example/mp-assets/how_to_save_qr_code.png","如何保存")
        }
    }

    /**
     * The progress dialog shown by the save button is dismissed here after the upload succeeds
     * and this request returns, or in the upload callback if the upload fails.
     */
    fun updateUserInfo(key: String, value: Any) {
        // Only the single given key and value are sent, so other profile fields are left out of
        // the request.
        var params = ArrayMap<String, Any>()
        params[key] = value
        RequestHelper.doBaseRequest(this, 1, params, null,
                Urls.UPDATE_MY_INFO, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    AppUtil.showShort("保存成功")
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                11111 -> {
                    if (data != null) {
                        // Only the first returned path is used, matching the chooser being opened
                        // for one image.
                        val result = data.getStringArrayListExtra("result")
                        if (result != null && !result.isEmpty()) {
                            val filePath = result[0]
                            // A path that fails this check keeps the previously picked localQrCode
                            // and only shows a toast.
                            if(AppUtil.isLegalImage(filePath)){
                                localQrCode = filePath
                                val file=File(filePath)
                                // localQrCode is already set above even if this check fails. The
                                // label colour, scale flag and preview change only for a file that
                                // exists.
                                if(file.exists()){
                                    setRightTextColor(Color.parseColor("#333333"))
                                    shouldScaleQrCode=shouldScale(file)
                                    Logs.loge("debug","shouldScaleQrCode:${shouldScaleQrCode}")
                                    // The preview is decoded at 335 by 425 dp, converted to pixels
                                    // for the current screen density.
                                    loadFile(sd_pic, filePath,ConvertUtils.dp2px(335f),ConvertUtils.dp2px(425f))
                                }
                            }else{
                                AppUtil.showShort("请上传正确的图片文件")
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "编辑资料"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_qr_code
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
