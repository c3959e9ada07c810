/*
 * Lets the user compose and submit a material post with a title, content, a description, a tag
 * from a tree fetched from the server, and either up to nine images or one video. onCreate wires
 * the clicks, the text counter and the horizontal image list, then requests the tag tree and
 * builds the picker dialog when it arrives. The mode field decides which path submit takes. A
 * video is uploaded to OSS first. Images are compressed with Luban and uploaded in parallel, with
 * a CountDownLatch collecting the results. Both paths end in uploadMaterial, which posts the form.
 * imageList is shared by the adapter, the chooser results and the upload steps.
 */
package com.ixtanex.kangarooread.circle.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.entity.SelectedImageBean
import com.ixtanex.kangarooread.member.adapter.SendPostImageAdapter
import com.ixtanex.kangarooread.member.address_selector.AddressBean
import com.ixtanex.kangarooread.member.address_selector.TagPickerView
import com.ixtanex.kangarooread.member.entity.MaterialTagBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemV2Decoration

import java.io.File
import java.util.concurrent.CountDownLatch

import kotlinx.android.synthetic.main.activity_send_material.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import top.zibin.luban.Luban

class SendMaterialActivity : CommonActivity() {

    private var areaPickerView: TagPickerView? = null
    /**
     * Id of the chosen second-level tag; 0 means none is chosen, and submit refuses to proceed
     * until it is nonzero.
     */
    private var secondTagId = 0
    /**
     * Index path of the last picker selection, handed back through setSelect so the dialog reopens
     * at the previous choice.
     */
    private var viewPagerPosition: IntArray? = null
    /**
     * Which attachment kind is active; after construction only changeMode writes it, and onClick
     * and uploadMaterial branch on it.
     */
    private var mode: MODE = MODE.MODE_NONE

    private enum class MODE {
        MODE_VIDEO,
        MODE_PIC,
        MODE_NONE
    }

    /**
     * Cap on real images; the chooser is asked for the remainder, so with 3 images already picked
     * it may return at most 6.
     */
    private var maxImageCount = 9
    private val addressBeans: MutableList<AddressBean> = ArrayList()

    private var firstTag = ""
    private var secondTag = ""

    /**
     * Path of the chosen local file; realVideoPath holds the uploaded url, built from the image
     * domain plus the OSS object key, and the delete button clears both.
     */
    private var localVideoPath = ""
    private var realVideoPath = ""

    // Placeholder item that opens the image chooser
    private val defaultAddImg = "res://com.ixtanex.kangarooread/${R.mipmap.ic_material_add}"

    /**
     * Starts with only the placeholder, so the list first shows the add tile; the placeholder is
     * kept last while fewer than maxImageCount images are picked.
     */
    private val imageList = mutableListOf<SelectedImageBean>(
        SelectedImageBean(defaultAddImg, "")
    )

    /**
     * Created on first use with imageList as its backing data, so adapter notifications reflect
     * direct edits to imageList.
     */
    private val adapter by lazy { SendPostImageAdapter(ConvertUtils.dp2px(95f), imageList) }
    /**
     * Created on first upload, using the application context.
     */
    private val ossClient by lazy { AliYunPutClient(applicationContext) }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_send_material
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        getTags()
        // The tag request runs after init, so the picker exists only once its callback arrives;
        // tapping the tag row before then does nothing.
        addressBeans.addAll(AppUtil.getAddress(applicationContext))
    }

    private fun init() {
        // Keeps the screen on while this page is open, including during long uploads.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onClick()
        setEditTextChangedListener()
        initImageList()
    }

    private fun onClick() {
        iv_actionbar_back.setOnClickListener(this)
        sl_submit_btn.setOnClickListener(this)
        iv_del.setOnClickListener(this)
        iv_add_video_btn.setOnClickListener(this)
        iv_add_image_btn.setOnClickListener(this)
        to_select_tag.setOnClickListener(this)
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return false;
    }

    /**
     * Builds the tag dialog from the fetched tree; its callback gets an index path into pData.
     * Every selection first resets both names and the id, so a shorter selection never keeps stale
     * values.
     */
    private fun initAreaPickerView(pData: List<MaterialTagBean>) {
        areaPickerView = TagPickerView(
            this, R.style.Dialog, pData
        ).apply {
            setAreaPickerViewCallback { position ->
                firstTag = ""
                secondTag = ""
                secondTagId = 0
                viewPagerPosition = position
                position?.apply {
                    // Two indexes select both levels, e.g. [1,0] gives pData[1].content and
                    // pData[1].children[0]; any other size only sets the first-level name and
                    // leaves secondTagId at 0.
                    if (size == 2) {
                        firstTag = pData[position[0]].content
                        secondTag = pData[position[0]].children[position[1]].content
                        secondTagId = pData[position[0]].children[position[1]].id
                        Logs.loge("debug", "secondTagId:"+secondTagId)
                    } else {
                        firstTag = pData[position[0]].content
                    }
                }
                // the views are the screen's: inside apply, a bare synthetic name looks in the picker dialog
                this@SendMaterialActivity.tv_selected_tag_name.text = "$firstTag $secondTag"
                // The icon is marked only when a second-level tag exists, the same condition
                // submit checks.
                this@SendMaterialActivity.icon_tag.isSelected = secondTagId != 0
            }
        }
    }

    /**
     * Each add button is marked selected while the other kind is active, and the click handlers
     * ignore a selected button, so images and video cannot be mixed; MODE_NONE unmarks both.
     */
    private fun changeMode(mode: MODE) {
        this.mode = mode
        iv_add_video_btn.isSelected = mode == MODE.MODE_PIC
        iv_add_image_btn.isSelected = mode == MODE.MODE_VIDEO

    }

    private fun setEditTextChangedListener() {
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Shows the live character count of the content field.
                    tv_current_count.text = "${s.length}"
                } else {
                    tv_current_count.text = "0"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    private fun initImageList() {
        rv_imagelist.layoutManager =
            LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        // The count check keeps a repeated call from stacking a second spacing decoration.
        if (rv_imagelist.itemDecorationCount == 0) {
            rv_imagelist.addItemDecoration(
                HorizonLinearItemV2Decoration(
                    ConvertUtils.dp2px(15f),
                    ConvertUtils.dp2px(10f)
                )
            )
        }

        rv_imagelist.adapter = adapter
        (rv_imagelist?.adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
            if ((adapter?.data!![position] as SelectedImageBean).localImage == defaultAddImg) {
                Constants.showChooseImagesActivity(
                    this@SendMaterialActivity,
                    maxImageCount - imageList.filter { it.localImage != defaultAddImg }.size,
                    false,
                    11111
                )
            } else {
                val temp = adapter?.data!![position] as SelectedImageBean
                IntentHelper.showImagePreviewActivity(
                    applicationContext,
                    mutableListOf(if (temp.localImage.isNotEmpty()) temp.localImage else temp.realImage),
                    0,
                    false
                )
            }
        }

        (rv_imagelist?.adapter as CommonAdapter<*>).setOnItemChildClickListener { adapter, view, position ->
            imageList.removeAt(position)
            if (imageList.size < maxImageCount) {
                if (imageList.find {
                        it.localImage == defaultAddImg
                    } == null) {
                    imageList.add(SelectedImageBean(defaultAddImg, ""))
                }
            }
            adapter?.notifyDataSetChanged()
            if (imageList.find { it.localImage != defaultAddImg } == null) {
                rv_imagelist.visibility = View.GONE
                changeMode(MODE.MODE_NONE)
            }
        }
    }

    /**
     * Wraps each picked path as a local image with an empty realImage, which uploadImages later
     * fills.
     */
    private fun getPathLists(pathList: ArrayList<String>): List<SelectedImageBean> {
        return ArrayList<SelectedImageBean>().apply {
            pathList.forEach {
                add(SelectedImageBean(it, ""))
            }
        }
    }

    /**
     * Fetches the tag tree; only non-null data builds the picker, and a failure shows the server's
     * message.
     */
    private fun getTags() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.LIBRARY_TAG_TREE,
            object : RequestHelper.OnDataBack<List<MaterialTagBean>> {
                override fun onData(pData: List<MaterialTagBean>?, arg1: Boolean?, arg2: String?) {
                    dismissProgressDialog()
                    pData?.apply {
                        initAreaPickerView(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply { AppUtil.showShort(message) }
                }

            })
    }

    /**
     * Rejects a video whose duration from AppUtil exceeds 60. Otherwise it uploads the video and
     * chains uploadMaterial from the success callback. Without a local path it posts the form
     * directly.
     */
    private fun uploadVideo() {
        if (localVideoPath.isNotEmpty()) {
            Logs.loge("debug", "duration:" + AppUtil.getLocalVideoDuration(localVideoPath))
            if (AppUtil.getLocalVideoDuration(localVideoPath) > 60) {
                AppUtil.showShort("仅支持1分钟以内的视频")
                return
            }
            showProgressDialog("正在上传视频")
            ossClient.putVideo(localVideoPath, "resource/post/", object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(p0: PutObjectRequest?, p1: PutObjectResult?) {
                    // Goes on only if the request object is present and the page is not finishing;
                    // OSS callbacks are not on the main thread, so the dialog text is set through
                    // runOnUiThread.
                    if (p0 != null && !isFinishing) {
                        realVideoPath = Constants.getImageDomain() + p0.objectKey
                        Logs.loge("debug", "realVideoPath:" + realVideoPath)
                        runOnUiThread {
                            setProgressDialogMsg("正在上传素材...")
                        }
                        uploadMaterial()
                    }
                }

                override fun onFailure(
                    p0: PutObjectRequest?,
                    p1: ClientException?,
                    p2: ServiceException?
                ) {
                    dismissProgressDialog()
                    AppUtil.showShort("视频上传失败")
                }
            }) { _, currentSize, totalSize ->
                val progress = currentSize * 100 / totalSize
                Logs.loge(
                    "debug",
                    "currentSize:" + currentSize + ",totalSize:" + totalSize + ",progress:" + progress + "%"
                )
                runOnUiThread {
                    setProgressDialogMsg("正在上传视频 " + (if (progress < 0) "0" else if (progress > 100) "100" else progress.toString()) + "%")
                }
            }
        } else {
            showProgressDialog()
            uploadMaterial()
        }
    }

    /**
     * Starts one OSS put per path. Every callback, success or failure, counts the latch down once,
     * so the waiting coroutine in uploadImages wakes only after all of them return.
     */
    private fun uploadImagesToOss(array: Array<String?>, list: List<String>) {
        list.forEachIndexed { i, s ->
            Logs.loge("debug", "it:$s")
            ossClient.putImage(
                s,
                "resource/post/",
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(p0: PutObjectRequest?, p1: PutObjectResult?) {
                        p0?.apply {
                            if (array.size > i) {
                                // Results are stored by the index of the image in the upload list,
                                // so urls keep the order of the picked images even though
                                // callbacks finish in any order. A failed upload leaves its slot
                                // null, and the material is then not sent.
                                array[i] = Constants.getImageDomain() + objectKey
                            }
                        }
                        countDownLatch?.countDown()
                    }

                    override fun onFailure(
                        p0: PutObjectRequest?,
                        p1: ClientException?,
                        p2: ServiceException?
                    ) {
                        AppUtil.saveCrashInfo2File(
                            "image",
                            DateUtils.getDate2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\nclientException\n" + p1 + "\nserviceException\n" + p2
                        )
                        AppUtil.showShort("图片上传失败")
                        countDownLatch?.countDown()
                    }
                })
        }
    }

    private fun uploadImages(
    ) {
        // Entry point for image submissions. It compresses and uploads in one coroutine and waits
        // on the latch in a second one, then fills realImage values and posts.
        showProgressDialog()

        // The real local paths; their count sizes both the result array and the latch, e.g. three
        // images give three slots and a count of three.
        val limitList = imageList.mapNotNull { selectedImageBean ->
            if (selectedImageBean.localImage != defaultAddImg && selectedImageBean.localImage.isNotEmpty()
            ) selectedImageBean.localImage else null
        }
        val resultArray: Array<String?> = arrayOfNulls(limitList.size)
        // Held in a field so the OSS callbacks and both coroutines reach the same instance.
        countDownLatch = CountDownLatch(resultArray.size)

        // Runs off the main thread because Luban's get() compresses synchronously. If it fails or
        // the compressed count differs from the selected count, nothing is uploaded and the latch
        // is counted down to zero, so the waiting coroutine below wakes to null slots.
        CoroutineScope(Dispatchers.IO).launch compress@{
            val compressedImages = runCatching { this@SendMaterialActivity.compress() }.getOrDefault(emptyList()).map { it.absolutePath }
            // Equal counts are required so that index i of the compressed list matches slot i and
            // the i-th real entry of imageList.
            if (compressedImages.size == resultArray.size) {
                val uploadList = compressedImages.filter {
                    it != defaultAddImg
                }
                uploadImagesToOss(resultArray, uploadList)
            } else {
                AppUtil.showShort("压缩图片失败")
                repeat(resultArray.size) { countDownLatch?.countDown() }
            }

        }
        // Waits for every image upload, then assigns the uploaded urls in order
        CoroutineScope(Dispatchers.IO).launch {
            countDownLatch?.await()
            Logs.loge("debug", "finish-------")
            // A slot left null by a failed compression or upload sends nothing; submit can be
            // tapped again.
            if (resultArray.contains(null)) {
                runOnUiThread { dismissProgressDialog() }
                return@launch
            }
            if (resultArray.isNotEmpty()) {
                var index = 0
                // The placeholder is skipped so that the indexes line up with resultArray. Entries
                // that already have a realImage keep it but still use up their index.
                imageList.filter { it.localImage != defaultAddImg }.forEach {
                    // Example: entries A, B, C with results r0, r1, r2 get A=r0, B=r1, C=r2; the
                    // null check above means no slot is empty here.
                    if (it.realImage.isEmpty() && resultArray.size > index) {
                        it.realImage = resultArray[index] ?: ""
                    }
                    index++
                }
            }
            // Reached once every image has its url, or when the list is empty and the latch
            // starts at zero.
            uploadMaterial()
        }
    }

    /**
     * Builds the form from the three text fields and posts it. type is 1 with no attachment, 2 for
     * images and 3 for video; tagId is always the second-level id.
     */
    private fun uploadMaterial() {
        val params = ArrayMap<String, Any>()
        params["title"] = et_title.text.toString()
        params["content"] = et_content.text.toString()
        params["description"] = et_des.text.toString()
        params["type"] = when (mode) {
            MODE.MODE_NONE -> {
                1
            }
            MODE.MODE_VIDEO -> {
                3
            }
            MODE.MODE_PIC -> {
                2
            }
        }
        params["tagId"] = secondTagId
        // In image mode this sends every non-placeholder entry's realImage.
        params["materialList"] = if (mode == MODE.MODE_PIC) {
            imageList.filter {
                it.localImage != defaultAddImg
            }.map {
                it.realImage
            }
        } else if (mode == MODE.MODE_VIDEO)
            // A video post sends a one-item list with the uploaded url.
            mutableListOf(realVideoPath)
        else ArrayList<String>()



        showProgressDialog()
        // A non-null result shows the review notice and closes the page; a failure shows the
        // server's message and leaves the form as it was.
        RequestHelper.doBaseRequest(
            this,
            1,
            params,
            null,
            Urls.LIBRARY_CONTENT_UPLOAD,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(result: Boolean?, arg1: Boolean?, arg2: String?) {
                    dismissProgressDialog()
                    result?.apply {
                        AppUtil.showShort("上传成功，正在人工审核...")
                        finish()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.apply { AppUtil.showShort(message) }
                }

            })
    }

    /**
     * Shared by the upload callbacks and both coroutines in uploadImages; each image submission
     * replaces it with a new latch.
     */
    private var countDownLatch: CountDownLatch? = null

    /**
     * Uses the same filter as limitList, so the output lines up with the result slots. Per Luban's
     * ignoreBy, files under 1024 KB are not compressed. Output goes to the app's external
     * "compress" folder. get() blocks, which is why callers run it on the IO dispatcher.
     */
    private fun compress(): List<File> {
        return Luban.with(this).load(imageList.map {
            it.localImage
        }.filter {
            it != defaultAddImg && it.isNotEmpty()
        }).ignoreBy(1024)
            .setTargetDir(getExternalFilesDir("compress")?.absolutePath).filter {
                !TextUtils.isEmpty(it)
            }.get()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed chooser results are ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                11112 -> {
                    data?.apply {
                        getStringArrayListExtra("result")?.let {
                            // Only the first returned path is used as the video.
                            val url = it[0]
                            localVideoPath = url
                            dismissProgressDialog()
                            sl_video.setImageURI("file://$url")
                            fl_homework_video.visibility = View.VISIBLE
                            fl_has_video.visibility = View.VISIBLE
                            changeMode(MODE.MODE_VIDEO)
                        }
                    }

                }
                11111 -> {
                    data?.run {
                        getStringArrayListExtra("result")?.let {
                            val list = imageList.map {
                                it.localImage
                            }
                            // New paths go in before the placeholder so it stays last, e.g. [a, +]
                            // plus [b, c] becomes [a, b, c, +].
                            val index = list.indexOf(defaultAddImg)
                            if (index != -1) {
                                imageList.addAll(index, getPathLists(it))
                            } else {
                                imageList.addAll(getPathLists(it))
                            }
                            // Example: five images plus the placeholder, plus four new ones, gives
                            // ten entries, so the placeholder is dropped, leaving nine images;
                            // below the cap, a missing placeholder is added back.
                            if (imageList.size > maxImageCount && imageList.map {
                                    it.localImage
                                }.contains(defaultAddImg)) {
                                imageList.find {
                                    it.localImage == defaultAddImg
                                }?.apply {
                                    imageList.remove(this)
                                }
                            } else if (imageList.size < maxImageCount && !imageList.map {
                                    it.localImage
                                }.contains(defaultAddImg)
                            ) {
                                imageList.add(SelectedImageBean(defaultAddImg, ""))
                            }
                            rv_imagelist.adapter!!.notifyDataSetChanged()
                            if (imageList.any {
                                    it.localImage != defaultAddImg
                                }) {
                                rv_imagelist.visibility = View.VISIBLE
                                changeMode(MODE.MODE_PIC)
                            }
                            // Scrolls to the end so the newest images and the add tile are in
                            // view.
                            rv_imagelist.scrollToPosition(imageList.size - 1)
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_actionbar_back -> {
                onBackPressed()
            }
            R.id.sl_submit_btn -> {
                // Checks the title, then the content, then the tag, showing one message for the
                // first failure; only a complete form reaches an upload path chosen by mode.
                when {
                    et_title.text.toString().isEmpty() -> {
                        AppUtil.showShort("请输入标题")
                    }
                    et_content.text.toString().isEmpty() -> {
                        AppUtil.showShort("请输入内容")
                    }
                    secondTagId == 0 -> {
                        AppUtil.showShort("请选择分类")
                    }
                    mode == MODE.MODE_VIDEO -> {
                        uploadVideo()
                    }
                    mode == MODE.MODE_PIC -> {
                        uploadImages()
                    }
                    else -> {
                        uploadMaterial()
                    }
                }
            }
            R.id.iv_add_image_btn -> {
                // Ignored while video mode has marked this button; at the cap it only shows the
                // limit message.
                if (!iv_add_image_btn.isSelected) {
                    if (imageList.filter { it.localImage != defaultAddImg }
                            .size < maxImageCount) {
                        Constants.showChooseImagesActivity(
                            this,
                            maxImageCount - imageList.filter { it.localImage != defaultAddImg }.size,
                            false, 11111
                        )
                    } else {
                        AppUtil.showShort("最多选择${maxImageCount}张图片")
                    }
                }

            }
            R.id.iv_add_video_btn -> {
                // Ignored while image mode has marked this button; the chooser answers under
                // request code 11112.
                if (!iv_add_video_btn.isSelected) {
                    Constants.showChooseVideoActivity(
                        this,
                        11112
                    )
                }
            }
            R.id.iv_del -> {
                // Hides the video preview and clears both paths, so a later submit without a video
                // posts no attachment.
                fl_homework_video.visibility = View.GONE
                fl_has_video.visibility = View.GONE
                realVideoPath = ""
                localVideoPath = ""
                changeMode(MODE.MODE_NONE)
            }
            R.id.to_select_tag -> {
                // Does nothing until the tag tree has loaded; reopens the dialog at the last
                // selection.
                areaPickerView?.apply {
                    setSelect(viewPagerPosition)
                    show()
                }

            }
        }

    }

}
