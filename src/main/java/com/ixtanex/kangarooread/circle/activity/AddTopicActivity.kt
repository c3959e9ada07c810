/*
 * Lets the user create a topic inside a circle from a name, a description and one cover image,
 * then uploads and submits it. Submitting runs a fixed chain: the button checks the inputs,
 * compress() shrinks the chosen image with Luban, and the result is put to OSS under
 * "resource/post/". The returned object key becomes realImgPath, and addTopic() posts the topic. A
 * successful post sends an EventBus notice and opens a share popup whose choices share through
 * Share2WX, build a QR-code poster with getQrCode(), or close the screen. The picked image path
 * arrives through onActivityResult, and localImgPath and realImgPath carry it between these steps.
 */
package com.ixtanex.kangarooread.circle.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.KeyboardUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.components.share.CircleDetailShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.audio.ChooseAudioUtils
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.fresco.loadFile
import com.ixtanex.kangarooread.utils.popup.SendPostSharePopup
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

import razerdp.basepopup.BasePopupWindow

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class AddTopicActivity : CommonActivity() {
    /**
     * Local path of the picked image. An empty value means no image is chosen, and the submit
     * button refuses to continue until one is picked.
     */
    var localImgPath = ""
    /**
     * Filled only in the OSS success callback, just before addTopic() reads it as the cover URL.
     */
    var realImgPath = ""
    /**
     * Set from the QR response's cdnUrl and downloaded as the second image of the share poster.
     */
    private var qrCode = ""

    private val CUT_PHOTO_AVATAR_IMAGE = 10014
    /**
     * Read from the "id" intent extra. It is 0 when the extra is absent and is sent to the server
     * unchanged.
     */
    private val circleId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Lazy, so the upload client is built only on the first upload and holds the application
     * context rather than the activity.
     */
    private val ossClient by lazy { AliYunPutClient(applicationContext) }

    override fun getLayoutId() = R.layout.activity_add_topic

    override fun getActionBarTitle() = "创建话题"

    override fun getActionBarBackgroundColor() = 0

    override fun showBackBtn() = true

    override fun showActionBar() = true

    override fun isImmerse() = true

    override fun registerEventbus() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Checks run in order: title, then description, then image. The first failure shows a
        // toast and stops. Because of trim(), whitespace-only text counts as empty. The progress
        // dialog shown here stays up until the upload chain or the topic request ends.
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            if (findViewById<AppCompatEditText>(R.id.et_title).text.toString().trim().isEmpty()) {
                AppUtil.showShort("请输入话题名")
            } else if (findViewById<AppCompatEditText>(R.id.et_content).text.toString().trim().isEmpty()) {
                AppUtil.showShort("请输入话题简介")
            } else if (localImgPath.isEmpty()) {
                AppUtil.showShort("请先选择图片")
            } else {
                showProgressDialog()
                compress();
            }
        }
        findViewById<LinearLayout>(R.id.ll_add_image).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            // Asks the picker for a single image. The request code 11111 must match the check in
            // onActivityResult, or the result is ignored.
            Constants.showChooseImagesActivity(this@AddTopicActivity, 1, true, 11111)
        }
        findViewById<LinearLayout>(R.id.iv_delete_image).setOnClickListener {
            // Clearing the path makes the submit check fail again until a new image is picked.
            localImgPath = ""
            findViewById<SimpleDraweeView>(R.id.image).setActualImageResource(R.color.transparent)
            findViewById<LinearLayout>(R.id.iv_delete_image).visibility = View.GONE
        }

        // Focuses the title field and opens the keyboard as soon as the screen starts.
        findViewById<AppCompatEditText>(R.id.et_title).isFocusable = true
        findViewById<AppCompatEditText>(R.id.et_title).requestFocus()
        KeyboardUtils.showSoftInput()
    }

    /**
     * Luban leaves files under 300 KB (ignoreBy works in KB) uncompressed and writes its output
     * under the app's external "compress" directory. Success leads on to the upload, and both
     * compression and upload failures close the dialog with a toast.
     */
    private fun compress() {
        Luban.with(this)
            .load(localImgPath)
            .ignoreBy(300)
            .setTargetDir(getExternalFilesDir("compress")?.absolutePath)
            .filter { path -> !(TextUtils.isEmpty(path)) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File?) {
                    file?.let {
                        ossClient.putImage(
                            file.absolutePath, "resource/post/",
                            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult?> {
                                override fun onSuccess(
                                    request: PutObjectRequest?,
                                    result: PutObjectResult?
                                ) {
                                    // The public URL is the image domain followed by the object
                                    // key that putImage chose. For example, domain D and key K
                                    // give D+K. The topic is submitted only after this URL exists.
                                    request?.let {
                                        realImgPath = Constants.getImageDomain() + request.objectKey
                                        addTopic()
                                    }
                                }

                                override fun onFailure(
                                    request: PutObjectRequest?,
                                    clientException: ClientException?,
                                    serviceException: ServiceException?
                                ) {
                                    // An upload failure ends the chain here, so addTopic() is
                                    // never called and the user can press the button again.
                                    dismissProgressDialog()
                                    AppUtil.showShort("上传图片失败")
                                }
                            })
                    }
                }

                // A compression error also stops the chain before any upload.
                override fun onError(e: Throwable?) {
                    dismissProgressDialog()
                    AppUtil.showShort("图片压缩失败")
                }

            }).launch()
    }

    /**
     * pData is the id of the new topic. Choice 0 shares a page path built from that id plus the
     * current user id as shareId, then finishes. Choice 1 builds a poster, and choice 2 just
     * closes. Other positions do nothing.
     */
    private fun showSuccessDialog(pData: Int) {
        SendPostSharePopup(applicationContext, 2, object : OnItemClickListener {
            override fun OnItemClick(position: Int) {
                when (position) {
                    0 -> {
                        Share2WX.Builder().apply {
                            mActivity = WeakReference(this@AddTopicActivity)
                            thumb = "https://cdn.example/mp-assets/circle_topic_share.png"
                            title = findViewById<AppCompatEditText>(R.id.et_title).text.toString()
                            description = ""
                            path = "/subPkg/main/pages/circle-topic-detail/index?id=" + pData +
                                    "&shareId=" + BaseApplication.getInstance().user.id
                        }
                            .build()
                            .share()
                        finish()
                    }
                    1 -> {
                        getQrCode(pData)
                    }
                    2 -> {
                        finish()
                    }
                }
            }
        }).showPopupWindow()
    }

    /**
     * Requests a QR code whose scene is "a;", the topic id, ";" and the user id. For topic 42 and
     * user 7 this gives "a;42;7". Success turns the code into a share poster.
     */
    fun getQrCode(topicId: Int) {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["path"] = "subPkg/main/pages/circle-topic-detail/index"
        params["scene"] = "a;$topicId;" + BaseApplication.getInstance().user.id
        params["type"] = 17
        RequestHelper.doBaseRequest(
            this, 0, params, null, Urls.GET_QR_CODE, object :
                RequestHelper.OnDataBack<QrCodeBean?> {
                override fun onData(
                    pData: QrCodeBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // With no data the dialog closes and nothing else happens, so the screen stays
                    // open.
                    if (pData == null) dismissProgressDialog()
                    pData?.let {
                        qrCode = pData.cdnUrl
                        // Order matters here: index 0 is the avatar and index 1 is the QR code.
                        // Both are read back by index as bitmaps after downloadMultiImages fills
                        // them.
                        val urlList = mutableListOf<ImageBean>()
                        urlList.add(ImageBean(BaseApplication.getInstance().user.accountVo.avatar))
                        urlList.add(ImageBean(qrCode))
                        // Downloading and building the share view run on the IO dispatcher. Only
                        // showing the popup switches back to Main.
                        CoroutineScope(Dispatchers.IO).launch {
                            downloadMultiImages(urlList)
                            val view = CircleDetailShareView.Builder().apply {
                                type = 1
                                title = "#${findViewById<AppCompatEditText>(R.id.et_title).text}"
                                content =
                                    findViewById<AppCompatEditText>(R.id.et_content).text.toString()
                                userName = BaseApplication.getInstance().user.accountVo.nickname
                                userAvatarBitmap = urlList[0].bitmap
                                qrCodeBitmap = urlList[1].bitmap
                                count = "0"
                            }.build()
                            withContext(Dispatchers.Main) {
                                // By the time the downloads finish the activity may be closing. In
                                // that case the popup is skipped.
                                if (isFinishing || isDestroyed) return@withContext
                                dismissProgressDialog()
                                // Closing the poster popup also finishes this activity.
                                ShareImageShowPopup(this@AddTopicActivity, view)
                                    .setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                                        override fun onDismiss() {
                                            finish()
                                        }
                                    })
                                    .showPopupWindow()
                            }
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // The server message is shown only when a status object is present. Either way
                    // the dialog is closed.
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
    }

    /**
     * Called only from the upload success callback, so realImgPath already holds the uploaded
     * cover URL. The title and description are sent untrimmed, exactly as typed.
     */
    fun addTopic() {
        KeyboardUtils.hideSoftInput(this)
        val params = ArrayMap<String, Any>()
        params["circleId"] = circleId
        params["name"] = findViewById<AppCompatEditText>(R.id.et_title).text.toString()
        params["description"] = findViewById<AppCompatEditText>(R.id.et_content).text.toString()
        params["coverPic"] = realImgPath
        RequestHelper.doBaseRequest(this,
            1,
            params,
            null,
            Urls.ADD_CIRCLE_TOPIC,
            object : RequestHelper.OnDataBack<Int?> {
                override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // The notice is broadcast before the popup so that listening screens can
                    // refresh. Its payload is an empty string.
                    EventBus.getDefault().post(EventBusNotice.AddCircleTopicSuccess(""))
                    // A null id from the server becomes 0, and that 0 then reaches the share path
                    // and the QR scene.
                    showSuccessDialog(pData ?: 0)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11111 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // On API 30 and above the picker returns a URI string under "result_uri".
                // ChooseAudioUtils.getPath resolves it to a file path on the IO dispatcher while a
                // progress dialog is shown.
                if (Build.VERSION.SDK_INT >= 30) {
                    showProgressDialog()
                    val uri = Uri.parse(data.getStringExtra("result_uri"))
                    CoroutineScope(Dispatchers.IO).launch {
                        val realFilePath =
                            ChooseAudioUtils(applicationContext).getPath(applicationContext, uri)
                        localImgPath = realFilePath
                        withContext(Dispatchers.Main) {
                            dismissProgressDialog()
                            if (File(realFilePath).exists()) {
                                // Posting to the container waits until layout is done, so its
                                // width and height are measured before they are used as the decode
                                // size.
                                findViewById<LinearLayout>(R.id.ll_add_image).post {
                                    loadFile(
                                        findViewById<SimpleDraweeView>(R.id.image), localImgPath,
                                        findViewById<LinearLayout>(R.id.ll_add_image).width,
                                        findViewById<LinearLayout>(R.id.ll_add_image).height
                                    )
                                    findViewById<LinearLayout>(R.id.iv_delete_image).visibility =
                                        View.VISIBLE
                                }
                            }
                        }
                    }
                } else {
                    // Below API 30 the picker returns a list of paths under "result", and only the
                    // first one is used.
                    val mSelected: ArrayList<String>? = data.getStringArrayListExtra("result")
                    // A null or empty list leaves the earlier localImgPath and preview unchanged.
                    if (mSelected != null && mSelected.isNotEmpty()) {
                        localImgPath = mSelected[0]
                        if (File(localImgPath).exists()) {
                            findViewById<LinearLayout>(R.id.ll_add_image).post {
                                loadFile(
                                    findViewById<SimpleDraweeView>(R.id.image), localImgPath,
                                    findViewById<LinearLayout>(R.id.ll_add_image).width,
                                    findViewById<LinearLayout>(R.id.ll_add_image).height
                                )
                                findViewById<LinearLayout>(R.id.iv_delete_image).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }
}
