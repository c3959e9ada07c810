/*
 * An activity where an assistant writes a graduation message for one camp member and turns it into
 * a shareable footprint image. On creation it fetches the member's wish record, and that response
 * picks between input mode and complete mode and starts a QR code request. Save downloads the
 * avatar and QR code, renders the share view into a bitmap, uploads it as JPEG through
 * AliYunPutClient, and then posts the URL and text back. Download renders the same image and only
 * shows it in a popup. Both actions do nothing until the QR request has filled qrCode.
 */
package com.ixtanex.kangarooread.assistant_manager.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.util.ArrayMap
import android.view.View
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.entity.UserWishBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.UpgradeFootprintShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.BitmapImagePopup
import java.io.ByteArrayOutputStream
import kotlinx.android.synthetic.main.activity_grade_footprint.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *  @description 写成长脚印
 */
class WriteUpgradeFootprintActivity : CommonActivity() {
    /**
     * Starts as a default bean, is replaced by each successful fetch, and is also updated locally
     * on save so that later renders use the latest text and image URL.
     */
    private var userWishBean: UserWishBean = UserWishBean()
    /**
     * Holds the QR code's CDN URL once getQrCode succeeds; save and download both return silently
     * while it is still empty.
     */
    private var qrCode: String = ""
    /**
     * Read from the "id" extra, defaulting to 0; it is sent with the fetch and commit requests and
     * placed twice in the QR scene string.
     */
    private val campId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Read from the "id_" extra, defaulting to 0, and sent alongside campId in every request.
     */
    @get:JvmName("userIdExtra") private val userId by lazy { intent.getIntExtra("id_", 0) }
    /**
     * Stays uninitialized until getUserWishes receives non-null data, and every shown setView call
     * comes after an assignment.
     */
    private lateinit var mode: MODE

    override fun getLayoutId(): Int {
        return R.layout.activity_grade_footprint
    }

    override fun getActionBarTitle(): String {
        return "毕业成长脚印"
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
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
        onClick()
        getUserWishes()
    }

    /**
     * Input mode makes the letter editable and focused and shows only the save button. Complete
     * mode locks the text and shows download and edit instead.
     */
    private fun setView() {
        if (mode == MODE.INPUT_MODE) {
            et_letter.isFocusable = true
            et_letter.isFocusableInTouchMode = true
            et_letter.requestFocus()
            btn_save.visibility = View.VISIBLE
            btn_download.visibility = View.GONE
            ll_edit.visibility = View.GONE
        } else {
            et_letter.isFocusable = false
            et_letter.isFocusableInTouchMode = false
            btn_save.visibility = View.GONE
            btn_download.visibility = View.VISIBLE
            ll_edit.visibility = View.VISIBLE
        }
    }

    /**
     * The activity itself is the listener, so all three clicks are routed through onClick(View).
     */
    private fun onClick() {
        ll_edit.setOnClickListener(this)
        btn_save.setOnClickListener(this)
        btn_download.setOnClickListener(this)
    }

    /**
     * Bean type 1 selects STORY_MOM and any other value selects STUDY_MOM. Each timestamp is
     * formatted only when it is above 0, otherwise its slot gets an empty string. Counts are
     * passed as text, so a count of 0 becomes "0".
     */
    private fun getBitmap(avatar: Bitmap?, qrCode: Bitmap?) : Bitmap {
        val shareView = UpgradeFootprintShareView
                .Builder()
                .apply { type = if (userWishBean.type == 1) UpgradeFootprintShareView.TYPE.STORY_MOM else UpgradeFootprintShareView.TYPE.STUDY_MOM }
                .apply { wishes = userWishBean.assistantWish }
                .apply { userName = userWishBean.userName }
                .apply { userAvatarBitmap = avatar }
                .apply { qrCodeBitmap = qrCode }
                .apply { date1 = if (userWishBean.applyTime > 0) DateUtils.getDate2String(userWishBean.applyTime, "yyyy-MM-dd HH:mm:ss") else "" }
                .apply { date2 = if (userWishBean.submitHomeworkTime > 0) DateUtils.getDate2String(userWishBean.submitHomeworkTime, "yyyy-MM-dd HH:mm:ss") else "" }
                .apply { date4 = if (userWishBean.examTime > 0) DateUtils.getDate2String(userWishBean.examTime, "yyyy-MM-dd HH:mm:ss") else "" }
                .apply { date5 = if (userWishBean.performanceTime > 0) DateUtils.getDate2String(userWishBean.performanceTime, "yyyy-MM-dd HH:mm:ss") else "" }
                .apply { date6 = if (userWishBean.graduateTime > 0) DateUtils.getDate2String(userWishBean.graduateTime, "yyyy-MM-dd HH:mm:ss") else "" }
                .apply { homeworkCount = userWishBean.submitHomeworkCount.toString() }
                .apply { homeworkWordsCount = userWishBean.homeworkWordsCount.toString() }
                .build()
        val bitmap = shareView.createChangeableImage()
        // The share view is recycled once its image exists, so the returned bitmap must be taken
        // first; the caller owns that bitmap.
        shareView.recycle()
        return bitmap
    }

    /**
     * Renders the current footprint and shows it in a popup without sending anything to the
     * server.
     */
    private fun uploadImage() {
        if (qrCode.isEmpty()) return
        showProgressDialog()
        val beanMutableList: MutableList<ImageBean> = mutableListOf()
        beanMutableList.add(ImageBean(userWishBean.userAvatar))
        beanMutableList.add(ImageBean(qrCode))
        // Downloading and rendering run on the IO dispatcher, and only the popup work switches to
        // Main.
        CoroutineScope(Dispatchers.IO).launch {
            downloadMultiImages(beanMutableList)
            // Bitmaps are read by insertion order, with index 0 the avatar and index 1 the QR
            // code.
            val bitmap = getBitmap(beanMutableList[0].bitmap, beanMutableList[1].bitmap)
            withContext(Dispatchers.Main) {
                // This scope is not tied to the activity, so the result is dropped if the screen
                // is already finishing or destroyed.
                if (isFinishing || isDestroyed) return@withContext
                dismissProgressDialog()
                BitmapImagePopup(this@WriteUpgradeFootprintActivity, bitmap).showPopupWindow()
            }
        }
    }

    /**
     * Loads the stored wish for this camp and user. Null data only dismisses the dialog, which
     * leaves mode unset.
     */
    private fun getUserWishes() {
        showProgressDialog()
        val parameter: MutableMap<String, Any?> = ArrayMap()
        parameter["campId"] = campId
        parameter["userId"] = userId
        RequestHelper.doBaseRequest(this, 0, parameter, null, Urls.GET_USER_WISH, object : RequestHelper.OnDataBack<UserWishBean> {
            override fun onData(pData: UserWishBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    userWishBean = it
                    // The guard stops a repeat load from requesting the QR code again once it is
                    // known.
                    if (qrCode.isEmpty()) getQrCode()
                    if (userWishBean.assistantWish.isNotEmpty()) et_letter.text = Editable.Factory.getInstance().newEditable(userWishBean.assistantWish)
                    // An empty assistantWish gives INPUT_MODE, while any existing text, e.g. a
                    // saved message, gives COMPLETE_MODE.
                    mode = if (pData.assistantWish.isEmpty()) MODE.INPUT_MODE else MODE.COMPLETE_MODE
                    setView()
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
     * Sends the uploaded image URL together with the current text. Both outcomes dismiss the
     * progress dialog opened by the save click. A false result leaves mode unchanged and shows
     * nothing.
     */
    private fun commitUserWish(url: String) {
        val parameter: MutableMap<String, Any?> = ArrayMap()
        parameter["campId"] = campId
        parameter["userId"] = userId
        parameter["image"] = url
        parameter["assistantWishes"] = et_letter.text.toString()
        RequestHelper.doBaseRequest(this, 1, parameter, null, Urls.COMMIT_USER_WISH, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    if (it) {
                        // Mirroring the saved values into the bean lets a later download render
                        // the committed text without another fetch.
                        userWishBean.image = url
                        userWishBean.assistantWish = et_letter.text.toString()
                        AppUtil.showShort("保存成功")
                        mode = MODE.COMPLETE_MODE
                        setView()
                    }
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
     * Runs only when the app reports a logged-in user; otherwise qrCode stays empty and both
     * buttons stay inert.
     */
    private fun getQrCode() {
        if (BaseApplication.getInstance().isLogin) {
            val parameter: MutableMap<String, Any?> = ArrayMap()
            // courseType 1 picks the first path and type 13, and every other value picks the
            // second path and type 15.
            parameter["path"] = if (userWishBean.courseType == 1) "subPkg/extend/pages/keep-detail/index" else "subPkg/main/pages/price-get-detail/index"
            // Fields are joined with semicolons, e.g. campId 7 and userId 42 give "a;7;42;CAMP;7".
            parameter["scene"] = "a;$campId;$userId;CAMP;$campId"
            parameter["type"] = if (userWishBean.courseType == 1) 13 else 15
            RequestHelper.doBaseRequest(this, 0, parameter, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean> {
                // No progress dialog is tied to this request, so success only stores the URL and a
                // failure only shows the server message.
                override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        qrCode = it.cdnUrl
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        view?.let {
            when (it.id) {
                R.id.btn_save -> {
                    // Nothing happens until the QR URL has arrived.
                    if (qrCode.isEmpty()) return
                    // When the bean reports that image creation is disabled, a toast is shown
                    // instead of any upload.
                    if (userWishBean.createImageEnabled()) {
                        if (et_letter.text.toString().isEmpty()) {
                            AppUtil.showShort("请输入助教寄语")
                            return
                        }
                        // The empty check comes first so an empty field gets its own message,
                        // while text such as "abc" fails this 10-character minimum.
                        if (et_letter.text.toString().length < 10) {
                            AppUtil.showShort("请至少提交10字助教寄语")
                            return
                        }
                        showProgressDialog()
                        // The text is written into the bean before rendering so the image carries
                        // it even though the commit has not happened yet.
                        userWishBean.assistantWish = et_letter.text.toString()
                        val beanMutableList: MutableList<ImageBean> = mutableListOf()
                        beanMutableList.add(ImageBean(userWishBean.userAvatar))
                        beanMutableList.add(ImageBean(qrCode))
                        // GlobalScope keeps the download, render and upload running even if the
                        // activity closes meanwhile.
                        GlobalScope.launch {
                            downloadMultiImages(beanMutableList)
                            val bitmap = getBitmap(beanMutableList[0].bitmap, beanMutableList[1].bitmap)
                            val outputStream = ByteArrayOutputStream()
                            // The bitmap is compressed at JPEG quality 100 into memory, and those
                            // bytes are uploaded under the "resource/post/" prefix.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                            val bytes = outputStream.toByteArray()
                            AliYunPutClient(applicationContext).putBitmapImage(bytes, "resource/post/", object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                                    // The public URL is the image domain followed by the uploaded
                                    // object key, and commitUserWish then records it on the
                                    // server.
                                    request?.let { ob ->
                                        val url = Constants.getImageDomain() + ob.objectKey
                                        Logs.loge("debug", "url:$url")
                                        commitUserWish(url)
                                        bitmap.recycle()
                                    }
                                }

                                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                                    // The toast and dialog dismissal are posted to the UI thread,
                                    // while the bitmap is recycled on the callback's own thread.
                                    this@WriteUpgradeFootprintActivity.runOnUiThread {
                                        AppUtil.showShort("图片上传失败")
                                        dismissProgressDialog()
                                    }
                                    bitmap.recycle()
                                }
                            })
                        }
                    } else {
                        AppUtil.showShort("此课程暂不支持生成成长脚印")
                    }
                }
                R.id.btn_download -> {
                    if (userWishBean.createImageEnabled()) {
                        uploadImage()
                    } else {
                        AppUtil.showShort("此课程暂不支持下载成长脚印")
                    }
                }
                // Editing only unlocks the field and swaps the buttons, keeping the existing text
                // for revision.
                R.id.ll_edit -> {
                    mode = MODE.INPUT_MODE
                    setView()
                }
                else -> {}
            }
        }
    }

    /**
     * The two screen states that setView switches between.
     */
    enum class MODE {
        INPUT_MODE,
        COMPLETE_MODE
    }
}
