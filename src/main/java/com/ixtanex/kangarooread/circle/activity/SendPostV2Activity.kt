/*
 * Composes a post in stages. readExtras fills the context fields; then a draft loader or showType
 * builds the media area, and the pickers, the recorder and the delete buttons change imageList and
 * the video and audio fields before calling showType again. Sending first passes checkPost; then
 * uploadMedia compresses and uploads whatever is still local and, only if that succeeds, calls
 * publish. publish sends makePublishRequest to publishUrl and hands the new post id to
 * onPublished. Saving a draft reuses uploadMedia, or keeps an unuploaded recording in Realm.
 * published lets the screen close without asking to save.
 */
package com.ixtanex.kangarooread.circle.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.entity.CircleTopicBean
import com.ixtanex.kangarooread.circle.entity.PublishRequestBean
import com.ixtanex.kangarooread.circle.entity.SelectedImageBean
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.drafts.entity.DraftBean
import com.ixtanex.kangarooread.drafts.entity.LocalDraftBean
import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.home.entity.BookBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.home.entity.VideoBean
import com.ixtanex.kangarooread.member.adapter.SendPostImageAdapter
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.audio.ChooseAudioUtils
import com.ixtanex.kangarooread.utils.compress.CompressVideoUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.RecordPopup
import com.ixtanex.kangarooread.utils.popup.SendPostSharePopup
import io.realm.Realm
import io.realm.kotlin.deleteFromRealm
import kotlinx.android.synthetic.main.activity_send_post_v2.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.zibin.luban.Luban
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch

/**
 * 发帖 / 打卡 / 作业 / 圈子通知. Opened through IntentHelper.showSendPostActivity; the extras say
 * what the post belongs to (IntentHelper.getXxxPostParams). TYPE picks the media: 0 pictures,
 * 1 video, 2 audio, 3 circle notice; -1 reopens a draft (DRAFT_ID on the server, or
 * IS_LOCAL_DRAFT with RECORD_ID on the device). Media are uploaded first, then the post is sent.
 */
class SendPostV2Activity : CommonActivity() {

    /**
     * REQUEST_IMAGES and REQUEST_VIDEO come back as requestCode in onActivityResult.
     * MAX_IMAGE_COUNT caps the grid at nine cells, the add cell included, so nine pictures leave
     * no add cell.
     */
    companion object {
        const val TYPE_DRAFT = -1
        const val TYPE_IMAGE = 0
        const val TYPE_VIDEO = 1
        const val TYPE_AUDIO = 2
        const val TYPE_NOTICE = 3
        const val MAX_IMAGE_COUNT = 9
        private const val REQUEST_IMAGES = 11111
        private const val REQUEST_VIDEO = 11112
    }

    // what the post belongs to (intent extras)
    private var type = TYPE_IMAGE
    /**
     * Each defaults to 0, false or empty when its extra is missing, and 0 for an id is read
     * throughout as not set; for example, circleId 0 skips the topic request and the circle
     * publish addresses.
     */
    private var postSource = 0
    private var isHomework = false
    private var isCircleNotice = false
    private var haveExercise = false
    private var circleId = 0
    private var name = ""
    private var activityId = 0
    private var topicId = 0
    private var campId = 0
    private var subCourseId = 0
    private var courseId = 0
    private var bookId = 0
    private var clockInDailyId = 0
    private var clockInRecordId = 0
    private var postId = 0
    private var accompanyDuration = 0
    /**
     * When set, each draft is deleted after a successful publish; localDraftId is also the record
     * replaced when the local draft is saved again.
     */
    private var draftId = 0
    private var localDraftId = 0

    // the post's media
    private val addImage by lazy { "res://$packageName/${R.mipmap.ic_image_add}" }
    /**
     * Holds the placeholder add cell, whose localImage equals addImage, alongside the chosen
     * pictures. A picture keeps its local path until it is uploaded and then also gets realImage;
     * pictures from a server draft have only realImage.
     */
    private val imageList = mutableListOf<SelectedImageBean>()
    /**
     * A video is either a local path waiting for compression and upload, or realVideo once
     * uploaded or loaded from a draft; the media checks accept either.
     */
    private var localVideoPath = ""
    private var realVideo: VideoBean? = null
    /**
     * A recording is likewise a local path or an uploaded address; audioDuration comes from the
     * recorder, the extras or a draft.
     */
    private var localAudioPath = ""
    private var realAudioUrl = ""
    private var audioDuration = 0
    /**
     * onSyncBookList replaces this list as a whole.
     */
    private val bookList = mutableListOf<ReadBookBean>()
    /**
     * Set once a publish or a draft save succeeds, so that confirmLeave closes the screen without
     * offering to save.
     */
    private var published = false

    /**
     * uploadImages creates a new latch for each batch, with one count per file, and the upload
     * thread waits on it.
     */
    internal var countDownLatch: CountDownLatch? = null
    /**
     * The step to resume after the compressed video has been uploaded; uploadVideo runs it once
     * and then clears it.
     */
    private var afterVideoUpload: (() -> Unit)? = null

    /**
     * Being lazy, this reads compressListener at first use, after construction, when that
     * later-declared property is already set; an eager initializer here would see null.
     */
    internal val compressVideoUtils by lazy { CompressVideoUtils(compressListener) }
    private val ossClient by lazy { AliYunPutClient(applicationContext) }
    /**
     * Kept as a Lazy so that onDestroy releases the database helper only if something created it.
     */
    private val dataBaseUtilsLazy = lazy(DataBaseUtilsFactory)
    private val dataBaseUtils by dataBaseUtilsLazy
    private val topicAdapter by lazy(TopicAdapterFactory)
    private val imageAdapter by lazy { SendPostImageAdapter(ConvertUtils.dp2px(100f), imageList) }
    private val bookAdapter by lazy {
        // Built on bookList, which onSyncBookList refills before notifying.
        object : CommonAdapter<ReadBookBean>(R.layout.item_selected_book, bookList) {
            override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.cover_sdv).setImageURI(it.coverPicture)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_send_post_v2

    override fun isImmerse() = true

    /**
     * Needed so that onSyncBookList receives book selections.
     */
    override fun registerEventbus() = true

    override fun showActionBar() = false

    override fun showBackBtn() = false

    override fun getActionBarTitle() = ""

    override fun getActionBarBackgroundColor() = 0

    /**
     * The order matters: initViews picks the title, labels and book row from the extras, and the
     * branch below needs draftId and the circle fields, so readExtras must run first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen awake for as long as this screen is shown, including during recording,
        // compression and upload.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        readExtras()
        initViews()
        when {
            // A local draft takes precedence over draftId. With neither, the media area follows
            // TYPE at once; the draft loaders call showType themselves after filling.
            intent.getBooleanExtra("IS_LOCAL_DRAFT", false) -> loadLocalDraft()
            draftId != 0 -> loadServerDraft()
            else -> showType()
        }
        // Topics are requested only for a circle post without a fixed topic, and never for a
        // notice.
        if (circleId != 0 && topicId == 0 && !isCircleNotice) {
            getCircleTopics()
        }
    }

    private fun readExtras() {
        type = intent.getIntExtra("TYPE", TYPE_IMAGE)
        intent.apply {
            postSource = getIntExtra("postSource", 0)
            isHomework = getBooleanExtra("FLAG", false)
            // A notice is recognised by its flag or by TYPE 3, so later checks need only
            // isCircleNotice.
            isCircleNotice = getBooleanExtra("FLAG_", false) || this@SendPostV2Activity.type == TYPE_NOTICE
            haveExercise = getBooleanExtra("FLAG__", false)
            circleId = getIntExtra("id__", 0)
            name = getStringExtra("name") ?: ""
            activityId = getIntExtra("ACTIVITY_ID", 0)
            topicId = getIntExtra("TOPIC_ID", 0)
            // both homework builders put the sub class under "id" and the course under "id_"
            campId = getIntExtra("CAMP_ID", 0)
            subCourseId = getIntExtra("id", 0)
            courseId = getIntExtra("id_", 0)
            bookId = getIntExtra("book_id", 0)
            clockInDailyId = getIntExtra("CLOCK_IN_DAILY_ID", 0)
            postId = getIntExtra("POST_ID", 0)
            accompanyDuration = getIntExtra("time", 0)
            draftId = getIntExtra("DRAFT_ID", 0)
            // RECORD_ID is the local draft key when IS_LOCAL_DRAFT is set, and otherwise the
            // clock-in record sent with the post.
            if (getBooleanExtra("IS_LOCAL_DRAFT", false)) {
                localDraftId = getIntExtra("RECORD_ID", 0)
            } else {
                clockInRecordId = getIntExtra("RECORD_ID", 0)
            }
            // a recording made before (read statistics) comes with its file name and length
            if (getBooleanExtra("HAVE_AUDIO_RECORD", false)) {
                val audioName = getStringExtra("audio_name") ?: ""
                if (audioName.isNotEmpty()) {
                    // The file is looked up in the app's external audio folder, the same folder
                    // recordAudio writes to.
                    localAudioPath = File(getExternalFilesDir("audio"), audioName).absolutePath
                    audioDuration = getIntExtra("DURATION", 0)
                }
            }
        }
    }

    private fun initViews() {
        // Checked in order, so homework wins: a homework screen that is also flagged as a notice
        // still reads 提交作业.
        tv_actionbar_title.text = when {
            isHomework -> "提交作业"
            isCircleNotice -> "发布通知"
            postSource == 3 || postSource == 13 -> "打卡分享"
            else -> "发布动态"
        }
        if (name.isNotEmpty()) {
            tv_post_to.visibility = View.VISIBLE
            tv_post_to.text = if (isHomework) "作业：$name" else "发布到：$name"
        }
        iv_actionbar_back.setOnClickListener(this)
        tv_send.setOnClickListener(this)
        tv_save_draft.setOnClickListener(this)
        tv_add_video.setOnClickListener(this)
        iv_video_del.setOnClickListener(this)
        sd_video_cover.setOnClickListener(this)
        tv_record_audio.setOnClickListener(this)
        iv_audio_del.setOnClickListener(this)
        ll_add_book.setOnClickListener(this)
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the raw, untrimmed length, for example 12/2000 for twelve characters; the
                // watcher itself limits nothing.
                tv_current_count.text = "${s?.length ?: 0}/2000"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Pictures are laid out three to a row.
        rv_imagelist.layoutManager = GridLayoutManager(applicationContext, 3)
        rv_imagelist.adapter = imageAdapter
        // Tapping the add cell opens the picker for the remaining room; with four pictures chosen,
        // for example, five more are allowed. Tapping a picture previews its local file, or its
        // address when it came from a server draft.
        imageAdapter.setOnItemClickListener { _, _, position ->
            val bean = imageList[position]
            if (bean.localImage == addImage) {
                Constants.showChooseImagesActivity(this, MAX_IMAGE_COUNT - realImageCount(), false, REQUEST_IMAGES)
            } else {
                IntentHelper.showImagePreviewActivity(
                    applicationContext,
                    mutableListOf(if (bean.localImage.isNotEmpty()) "file://${bean.localImage}" else bean.realImage),
                    0,
                    false
                )
            }
        }
        // The only child click is the delete mark. After removal, refreshAddImage brings the add
        // cell back, for example when going from nine pictures to eight.
        imageAdapter.setOnItemChildClickListener { _, _, position ->
            imageList.removeAt(position)
            refreshAddImage()
        }

        rv_topics.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        rv_topics.adapter = topicAdapter
        topicAdapter.setOnItemClickListener { _, _, position ->
            // one topic at most; a second tap on the chosen one clears it
            val chosen = topicAdapter.data[position]
            // Read before all the flags are cleared; otherwise the tapped topic could never become
            // selected.
            val select = !chosen.isSelected
            topicAdapter.data.forEach { it.isSelected = false }
            chosen.isSelected = select
            topicAdapter.notifyDataSetChanged()
        }

        // Linked book covers are laid out five to a row.
        rv_books.layoutManager = GridLayoutManager(applicationContext, 5)
        rv_books.adapter = bookAdapter
        // homework and circle notices carry no books
        ll_add_book.visibility = if (isHomework || isCircleNotice) View.GONE else View.VISIBLE
    }

    /**
     * Shows the media area of the current type and refills it from the media held.
     */
    private fun showType() {
        // Pictures are shown for the picture, notice and audio types, so an audio post can carry
        // images too; only a video post hides the grid.
        val images = type == TYPE_IMAGE || type == TYPE_NOTICE || type == TYPE_AUDIO
        rv_imagelist.visibility = if (images) View.VISIBLE else View.GONE
        if (images) refreshAddImage()
        tv_add_video.visibility = if (type == TYPE_VIDEO && localVideoPath.isEmpty() && realVideo == null) View.VISIBLE else View.GONE
        fl_video.visibility = if (type == TYPE_VIDEO && (localVideoPath.isNotEmpty() || realVideo != null)) View.VISIBLE else View.GONE
        if (fl_video.visibility == View.VISIBLE) {
            // The local file is preferred for the cover. Otherwise realVideo is non-null here,
            // because fl_video is visible only when one of the two exists.
            sd_video_cover.setImageURI(if (localVideoPath.isNotEmpty()) "file://$localVideoPath" else realVideo!!.coverUrl)
        }
        val hasAudio = localAudioPath.isNotEmpty() || realAudioUrl.isNotEmpty()
        tv_record_audio.visibility = if (type == TYPE_AUDIO && !hasAudio) View.VISIBLE else View.GONE
        ll_audio.visibility = if (type == TYPE_AUDIO && hasAudio) View.VISIBLE else View.GONE
        // Set whatever the type; it is only visible while ll_audio is.
        tv_audio_duration.text = "音频 ${AppUtil.parseTime(audioDuration)}"
    }

    /**
     * Chosen pictures only, not counting the add cell.
     */
    private fun realImageCount() = imageList.count { it.localImage != addImage }

    /**
     * The "add" cell stays last while fewer than MAX_IMAGE_COUNT pictures are chosen.
     */
    private fun refreshAddImage() {
        // Removing and then re-adding keeps at most one add cell and keeps it last; for example,
        // three pictures plus the add cell make four cells.
        imageList.removeAll { it.localImage == addImage }
        if (imageList.size < MAX_IMAGE_COUNT) {
            imageList.add(SelectedImageBean(addImage, ""))
        }
        imageAdapter.notifyDataSetChanged()
    }

    private fun getCircleTopics() {
        val params = ArrayMap<String, Any>()
        params["circleId"] = circleId
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_CIRCLE_TOPIC_LIST,
            object : RequestHelper.OnDataBack<List<CircleTopicBean>> {
                override fun onData(pData: List<CircleTopicBean>?, hasMore: Boolean?, dataCount: String?) {
                    // An empty or missing list leaves the topic row hidden, and a failure is
                    // ignored, so the post can go out without a topic.
                    if (!pData.isNullOrEmpty()) {
                        ll_topics.visibility = View.VISIBLE
                        topicAdapter.setNewData(pData.toMutableList())
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                }
            })
    }

    /**
     * A topic passed in by the caller overrides any tapped one; 0 means no topic.
     */
    private fun selectedTopicId(): Int = if (topicId != 0) topicId else topicAdapter.data.firstOrNull { it.isSelected }?.id ?: 0

    /**
     * Trimmed, so a title or text made only of spaces counts as empty in every check.
     */
    private fun titleText() = et_title.text?.toString()?.trim() ?: ""

    private fun contentText() = et_content.text?.toString()?.trim() ?: ""

    private fun hasMedia() = realImageCount() > 0 || localVideoPath.isNotEmpty() || realVideo != null ||
            localAudioPath.isNotEmpty() || realAudioUrl.isNotEmpty()

    /**
     * Decides whether leaving asks to save and whether a draft may be saved. Linked books alone
     * count here, although checkPost ignores them.
     */
    private fun hasContent() = titleText().isNotEmpty() || contentText().isNotEmpty() || hasMedia() || bookList.isNotEmpty()

    /**
     * The rules a post must pass before anything is uploaded; a failed rule shows its message.
     */
    private fun checkPost(): Boolean {
        // The first failing rule wins. A video post with no video and no text, for example, shows
        // only 请添加视频. Text or any media satisfies the last rule.
        val message = when {
            isCircleNotice && titleText().isEmpty() -> "请输入标题"
            type == TYPE_VIDEO && localVideoPath.isEmpty() && realVideo == null -> "请添加视频"
            type == TYPE_AUDIO && localAudioPath.isEmpty() && realAudioUrl.isEmpty() -> "请录制音频"
            contentText().isEmpty() && !hasMedia() -> "请输入内容"
            else -> ""
        }
        if (message.isNotEmpty()) {
            AppUtil.showShort(message)
            return false
        }
        return true
    }

    // ---- upload ----

    /**
     * Uploads what is still local (video first: it is compressed before), then runs next on the
     * main thread.
     */
    private fun uploadMedia(next: () -> Unit) {
        KeyboardUtils.hideSoftInput(this)
        // On the second pass, run through afterVideoUpload, realVideo is already set, so this
        // branch is skipped and images and audio follow.
        if (type == TYPE_VIDEO && localVideoPath.isNotEmpty() && realVideo == null) {
            // Wraps the same call, so the whole chain restarts after the video with the same next
            // step.
            afterVideoUpload = { uploadMedia(next) }
            compressVideoUtils.startCompress(localVideoPath)
            return
        }
        showProgressDialog()
        // Images and then audio run on an IO thread because both block on latches until their
        // callbacks arrive; audio is not tried when images fail.
        CoroutineScope(Dispatchers.IO).launch {
            val imagesOk = uploadImages()
            val audioOk = imagesOk && uploadAudio()
            withContext(Dispatchers.Main) {
                // A screen that was closed in the meantime gets no further steps.
                if (isFinishing) return@withContext
                if (audioOk) {
                    next()
                } else {
                    dismissProgressDialog()
                    AppUtil.showShort(if (imagesOk) "音频上传失败" else "图片上传失败")
                }
            }
        }
    }

    /**
     * Compresses and uploads the chosen pictures not uploaded yet; each upload answers through
     * PostImageUploadCallback, which counts countDownLatch down. Runs off the main thread.
     */
    private fun uploadImages(): Boolean {
        // Only pictures that have a local file and no address yet, so server-draft pictures and
        // ones uploaded on an earlier try are not sent again.
        val pending = imageList.filter { it.localImage != addImage && it.localImage.isNotEmpty() && it.realImage.isEmpty() }
        if (pending.isEmpty()) return true
        val files = try {
            // Luban compresses synchronously on this thread; ignoreBy(1024) sets the size
            // threshold below which a file is not compressed.
            Luban.with(this).load(pending.map { it.localImage }).ignoreBy(1024)
                .setTargetDir(getExternalFilesDir("compress")?.absolutePath).get()
        } catch (e: Exception) {
            return false
        }
        // Results are matched to pending by index, so a count mismatch stops here rather than
        // attaching pictures to the wrong beans.
        if (files.size != pending.size) return false
        // Every slot starts empty; a slot still empty after the wait marks a failed upload.
        val array = Array(files.size) { "" }
        countDownLatch = CountDownLatch(files.size)
        files.forEachIndexed { index, file ->
            ossClient.putImage(file.absolutePath, "resource/post/", PostImageUploadCallback(array, index, this))
        }
        countDownLatch?.await()
        // Addresses are stored even when some uploads fail, so a retry sends again only the
        // pictures still without one.
        pending.forEachIndexed { index, bean -> bean.realImage = array[index] }
        return array.all { it.isNotEmpty() }
    }

    private fun uploadAudio(): Boolean {
        // Nothing to do unless this is an audio post with a local recording that has not been
        // uploaded.
        if (type != TYPE_AUDIO || localAudioPath.isEmpty() || realAudioUrl.isNotEmpty()) return true
        val latch = CountDownLatch(1)
        ossClient.putAudio(localAudioPath, "resource/postAudio/", object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // The public address is the image domain followed by the object key.
                request?.let { realAudioUrl = Constants.getImageDomain() + it.objectKey }
                latch.countDown()
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                latch.countDown()
            }
        })
        latch.await()
        // Success is read from realAudioUrl, which stays empty when the upload fails.
        return realAudioUrl.isNotEmpty()
    }

    private val compressListener = object : CompressVideoUtils.OnCompressListener {
        override fun onCompressStart() {
            showProgressDialog("正在压缩视频", CompressDismissListener(this@SendPostV2Activity))
        }

        // Moves to the main thread before the upload, which updates the progress dialog.
        override fun onCompressSuccess(outputPath: String) {
            runOnUiThread { uploadVideo(outputPath) }
        }

        override fun onCompressProgress(progress: Int, progressTime: Long) {
            setProgressDialogMsg("正在压缩视频 $progress%")
        }

        // An error or a cancel closes the dialog without running afterVideoUpload; the next send
        // sets it again.
        override fun onCompressError(message: String?) {
            dismissProgressDialog()
            AppUtil.showShort("视频压缩失败")
        }

        override fun onCompressCancel() {
            dismissProgressDialog()
        }
    }

    /**
     * Called on the main thread after compression. The OSS callbacks post back to the main thread
     * before they touch the dialog or resume the chain.
     */
    private fun uploadVideo(path: String) {
        setProgressDialogMsg("正在上传视频")
        ossClient.putVideo(path, "resource/post/", object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // Without a request there is no object key to build an address from, and a closed
                // screen is left alone.
                if (request == null || isFinishing) return
                val url = Constants.getImageDomain() + request.objectKey
                realVideo = VideoBean().apply {
                    this.url = url
                    // the store cuts the first frame as the cover
                    coverUrl = "$url?x-oss-process=video/snapshot,t_0,f_jpg"
                    // The duration is read from the original local file, not from the compressed
                    // output.
                    duration = AppUtil.getLocalVideoDuration(localVideoPath).toInt()
                }
                runOnUiThread {
                    dismissProgressDialog()
                    // Resumes uploadMedia, then clears the hook so it cannot run twice.
                    afterVideoUpload?.invoke()
                    afterVideoUpload = null
                }
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread {
                    dismissProgressDialog()
                    AppUtil.showShort("视频上传失败")
                }
            }
        }) { _, currentSize, totalSize ->
            val progress = if (totalSize > 0) currentSize * 100 / totalSize else 0
            // A whole percent from Long division; for example, 3,000,000 of 12,000,000 bytes shows
            // 25%, and a zero total shows 0.
            runOnUiThread { setProgressDialogMsg("正在上传视频 $progress%") }
        }
    }

    // ---- publish ----

    private fun uploadedImages() = imageList.filter { it.localImage != addImage }.map { it.realImage }.filter { it.isNotEmpty() }

    /**
     * Empty while nothing is uploaded, so a recording that exists only on the device is never sent
     * as an address.
     */
    private fun audioBeans(): List<AudioBean> = if (realAudioUrl.isNotEmpty()) listOf(AudioBean().apply {
        url = realAudioUrl
        duration = audioDuration
    }) else ArrayList()

    private fun bookBeans(): List<BookBean> = bookList.map {
        BookBean().apply {
            // Falls back to the list item's id when its bookId is 0.
            bookId = if (it.bookId != 0) it.bookId else it.id
            title = it.title
            coverPage = it.coverPicture
        }
    }

    /**
     * Carries only uploaded media, because uploadedImages leaves out pictures without an address.
     * accountId is 0 when no one is logged in, and userId copies it.
     */
    internal fun makePublishRequest() = PublishRequestBean().apply {
        accountId = if (BaseApplication.getInstance().isLogin) BaseApplication.getInstance().user_2.id else 0
        userId = accountId
        postSource = this@SendPostV2Activity.postSource
        // The type is sent as text; type 2, for example, becomes "2".
        type = this@SendPostV2Activity.type.toString()
        title = titleText()
        content = contentText()
        imageList = uploadedImages()
        videoList = realVideo?.let { listOf(it) } ?: ArrayList()
        audioList = audioBeans()
        bookList = bookBeans()
        bookId = this@SendPostV2Activity.bookId
        circleId = this@SendPostV2Activity.circleId
        // The screen's name is sent as the circle title only for circle posts, and as campTitle
        // only for homework.
        circleTitle = if (this@SendPostV2Activity.circleId != 0) name else ""
        circleMsg = isCircleNotice
        circleTopicId = selectedTopicId()
        topicId = circleTopicId
        activityId = this@SendPostV2Activity.activityId
        campId = this@SendPostV2Activity.campId
        campCourseId = courseId
        campSubCourseId = subCourseId
        campTitle = if (isHomework) name else ""
        haveExercise = this@SendPostV2Activity.haveExercise
        clockInDailyId = this@SendPostV2Activity.clockInDailyId
        clockInRecordId = this@SendPostV2Activity.clockInRecordId
        postId = this@SendPostV2Activity.postId
        // Here postSource is the request's own field, already copied at the top, so it equals the
        // screen's value.
        accompanyPost = postSource == 4 || postSource == 14
        accompanyDuration = this@SendPostV2Activity.accompanyDuration
    }

    /**
     * Homework goes to the homework address, circle activity posts to the activity address, other
     * circle posts to the circle address, everything else to the general one.
     */
    internal fun publishUrl(): String = when {
        isHomework -> Urls.PUBLISH_HOMEWORK_V2
        circleId != 0 && activityId != 0 -> Urls.PUBLISH_ACTIVITY_POST
        circleId != 0 -> Urls.PUBLISH_CIRCLE_POST
        else -> Urls.PUBLISH_V2
    }

    private fun publish() {
        showProgressDialog()
        // fastjson turns the bean into the JSONObject used as request parameters.
        val params = JSON.toJSON(makePublishRequest()) as JSONObject
        RequestHelper.doBaseRequest(this, 1, params, null, publishUrl(), object : RequestHelper.OnDataBack<Any> {
            override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // Set before the follow-up steps, so that leaving from the share popup never
                // offers a draft.
                published = true
                // The new id may arrive as a bare number, or as an object with id or with postId;
                // otherwise the POST_ID extra is used. For example, {"postId":57} gives 57.
                val newPostId = when (pData) {
                    is Number -> pData.toInt()
                    is JSONObject -> pData.getIntValue("id").takeIf { it != 0 } ?: pData.getIntValue("postId")
                    else -> postId
                }
                onPublished(newPostId)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    private fun onPublished(newPostId: Int) {
        // Post lists refresh first, whatever kind of post this was.
        EventBus.getDefault().post(EventBusNotice.RefreshTalkList("", 0))
        // A clock-in post also sends share=true for its clock-in day.
        if (clockInDailyId != 0) {
            val params = ArrayMap<String, Any>()
            params["clockInDailyId"] = clockInDailyId
            params["share"] = true
            RequestHelper.doBaseRequest(this, 1, params, null, Urls.CHANGE_SHARE, ChangeShareStatusCallback())
        }
        // Linked books are reported with the ids resolved by bookBeans.
        if (bookList.isNotEmpty()) {
            val params = ArrayMap<String, Any>()
            params["bookIdList"] = bookBeans().map { it.bookId }
            RequestHelper.doBaseRequest(this, 1, params, null, Urls.USER_READ_BOOKS, ClockReadBooksCallback())
        }
        // The drafts this post came from are removed only after publishing has succeeded.
        removeDraftAfterPublish()
        // Homework skips the share popup and closes after telling the sub-course screen to refresh
        // its button.
        if (isHomework) {
            EventBus.getDefault().post(EventBusNotice.RefreshSubClassBtnStatus("", subCourseId, 2))
            AppUtil.showShort("作业提交成功")
            finish()
            return
        }
        AppUtil.showShort("发布成功")
        // Popup positions: 0 shares through Share2WX and closes, 1 builds the QR poster, and 2
        // simply closes.
        SendPostSharePopup(this, 1, object : OnItemClickListener {
            override fun OnItemClick(position: Int) {
                when (position) {
                    0 -> {
                        Share2WX.Builder().apply {
                            mActivity = WeakReference(this@SendPostV2Activity)
                            thumb = uploadedImages().firstOrNull() ?: ""
                            // With no title, the first 30 characters of the text are used.
                            title = titleText().ifEmpty { contentText().take(30) }
                            description = ""
                            // The path carries the sharer's user id and the new post id.
                            path = "/subPkg/main/pages/read-notice-detail/index?shareId=${BaseApplication.getInstance().user_2.id}&postId=$newPostId&source=share"
                        }.build().share()
                        finish()
                    }
                    1 -> getQrCode(newPostId)
                    2 -> finish()
                }
            }
        }).showPopupWindow()
    }

    /**
     * The poster: avatar, QR code of the post and its first picture (SendPostV2ActivityQrCode.kt).
     */
    private fun getQrCode(newPostId: Int) {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["path"] = "subPkg/main/pages/read-notice-detail/index"
        // The scene joins a fixed letter, the post id and the user id; post 57 by user 8, for
        // example, gives a;57;8.
        params["scene"] = "a;$newPostId;${BaseApplication.getInstance().user_2.id}"
        params["type"] = 2
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_QR_CODE, object : RequestHelper.OnDataBack<QrCodeBean> {
            override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                // Without QR data there is nothing to build, so the screen closes.
                if (pData == null) {
                    dismissProgressDialog()
                    finish()
                    return
                }
                val images = mutableListOf(ImageBean(BaseApplication.getInstance().user_2.accountVo.avatar), ImageBean(pData.cdnUrl))
                uploadedImages().firstOrNull()?.let { images.add(ImageBean(it)) }
                // shareQrCode runs on an IO thread, and the progress dialog is left open at this
                // point.
                GlobalScope.launch(Dispatchers.IO) {
                    shareQrCode(images)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
                finish()
            }
        })
    }

    // ---- drafts ----

    /**
     * What a draft belongs to, by post source (the draft's recordId).
     */
    private fun relatedId() = when (postSource) {
        // For example, postSource 9 with circleId 12 saves recordId 12; sources not listed here
        // save 0.
        2 -> bookId
        3, 13 -> clockInDailyId
        7, 8 -> subCourseId
        9, 10, 11 -> circleId
        else -> 0
    }

    /**
     * The reverse of relatedId for a loaded server draft: recordId goes back into the field that
     * its source uses, and sources not listed drop it.
     */
    private fun applyRelatedId(recordId: Int) {
        when (postSource) {
            2 -> bookId = recordId
            3, 13 -> clockInDailyId = recordId
            7, 8 -> subCourseId = recordId
            9, 10, 11 -> circleId = recordId
        }
    }

    /**
     * A recording not uploaded yet stays on the device (local draft); anything else is uploaded
     * and kept as a server draft.
     */
    private fun saveDraft() {
        if (!hasContent()) {
            AppUtil.showShort("草稿内容为空")
            return
        }
        if (type == TYPE_AUDIO && localAudioPath.isNotEmpty() && realAudioUrl.isEmpty()) {
            saveLocalDraft()
        } else {
            // The media are uploaded first, so the server draft holds addresses only;
            // saveServerDraft closes the progress dialog.
            uploadMedia { saveServerDraft() }
        }
    }

    private fun saveLocalDraft() {
        val bean = LocalDraftBean().apply {
            // The key is the save time in whole seconds.
            id = (System.currentTimeMillis() / 1000).toInt()
            title = titleText()
            content = contentText()
            // Pictures are stored as a JSON array of local paths, the form that loadLocalDraft
            // parses back.
            imageList = JSON.toJSONString(this@SendPostV2Activity.imageList.filter { it.localImage != addImage }.map { it.localImage })
            // The recording is stored as one AudioBean whose url is the device path; fillDraft
            // with local set to true reads it back into localAudioPath.
            audioList = JSON.toJSONString(listOf(AudioBean().apply {
                url = localAudioPath
                duration = audioDuration
            }))
            videoList = "[]"
            postSource = this@SendPostV2Activity.postSource
            clockInDailyId = this@SendPostV2Activity.clockInDailyId
            duration = accompanyDuration
            updateTime = System.currentTimeMillis()
        }
        // Captured before the async transaction, so the record replaced is the one this screen was
        // opened with.
        val replaced = localDraftId
        dataBaseUtils.realm.executeTransactionAsync({ realm ->
            if (replaced != 0) {
                // The old record is deleted and the new one, with a new key, is inserted in the
                // same transaction.
                realm.where(LocalDraftBean::class.java).equalTo("id", replaced).findFirst()?.deleteFromRealm()
            }
            realm.copyToRealm(bean)
        }, {
            published = true
            AppUtil.showShort("已保存到草稿箱")
            finish()
        }) {
            AppUtil.showShort("保存草稿失败")
        }
    }

    private fun saveServerDraft() {
        val params = ArrayMap<String, Any>()
        // An id is sent only for a draft that was reopened from the server.
        if (draftId != 0) params["id"] = draftId
        params["title"] = titleText()
        params["content"] = contentText()
        params["imageList"] = uploadedImages()
        params["videoList"] = realVideo?.let { listOf(it) } ?: ArrayList<VideoBean>()
        params["audioList"] = audioBeans()
        // The draft type is the post source; loadServerDraft reads it back as postDraftsType.
        params["postDraftsType"] = postSource
        params["recordId"] = relatedId()
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.ADD_POST_DRAFTS, object : RequestHelper.OnDataBack<Any> {
            override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                published = true
                AppUtil.showShort("已保存到草稿箱")
                finish()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    private fun loadServerDraft() {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["id"] = draftId
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.POST_DRAFTS_DETAIL, object : RequestHelper.OnDataBack<DraftBean> {
            override fun onData(pData: DraftBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // The post source and related id from the draft override the extras, so a
                    // later save or publish uses them.
                    postSource = it.postDraftsType
                    applyRelatedId(it.recordId)
                    // Server pictures arrive as addresses only, so they are never uploaded again.
                    fillDraft(it.title, it.content, it.imageList.map { url -> SelectedImageBean("", url) }, it.videoList, it.audioList, false)
                }
                // showType runs in both outcomes, so the media area appears even when loading
                // fails.
                showType()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
                showType()
            }
        })
    }

    private fun loadLocalDraft() {
        // Read synchronously through dataBaseUtils, which is created on this first use.
        val draft = dataBaseUtils.realm.where(LocalDraftBean::class.java).equalTo("id", localDraftId).findFirst()
        if (draft == null) {
            AppUtil.showShort("草稿不存在")
            showType()
            return
        }
        postSource = draft.postSource
        clockInDailyId = draft.clockInDailyId
        accompanyDuration = draft.duration
        // Empty stored text is read as an empty array.
        val images = JSON.parseArray(draft.imageList.ifEmpty { "[]" }, String::class.java).map { SelectedImageBean(it, "") }
        val audios = JSON.parseArray(draft.audioList.ifEmpty { "[]" }, AudioBean::class.java)
        val videos = JSON.parseArray(draft.videoList.ifEmpty { "[]" }, VideoBean::class.java)
        // Passing local as true sends a stored recording path into localAudioPath.
        fillDraft(draft.title, draft.content, images, videos, audios, true)
        showType()
    }

    /**
     * Fills the composer from a draft; the type follows the media the draft holds.
     */
    private fun fillDraft(title: String, content: String, images: List<SelectedImageBean>, videos: List<VideoBean>,
                          audios: List<AudioBean>, local: Boolean) {
        et_title.setText(title)
        et_content.setText(content)
        imageList.clear()
        // At most nine pictures are kept; showType then adds the add cell if there is room.
        imageList.addAll(images.take(MAX_IMAGE_COUNT))
        // Video wins over audio, and a draft with neither becomes a picture post.
        type = when {
            videos.isNotEmpty() -> TYPE_VIDEO
            audios.isNotEmpty() -> TYPE_AUDIO
            else -> TYPE_IMAGE
        }
        // Only the first video and the first recording are used.
        videos.firstOrNull()?.let { realVideo = it }
        audios.firstOrNull()?.let {
            // For a local draft the url is a device path; for a server draft it is an uploaded
            // address.
            if (local) localAudioPath = it.url else realAudioUrl = it.url
            audioDuration = it.duration
        }
    }

    private fun removeDraftAfterPublish() {
        if (draftId != 0) {
            val params = ArrayMap<String, Any>()
            params["idList"] = mutableListOf(draftId)
            // Both removals ignore their outcome: the server delete reuses
            // ChangeShareStatusCallback, and the Realm delete uses empty callbacks.
            RequestHelper.doBaseRequest(this, 1, params, null, Urls.DEL_POST_DRAFTS_LIST, ChangeShareStatusCallback())
        }
        if (localDraftId != 0) {
            dataBaseUtils.removeCacheDraftAsync(localDraftId, Realm.Transaction.OnSuccess { }, Realm.Transaction.OnError { })
        }
    }

    private fun confirmLeave() {
        // There is nothing to lose after a successful send or save, or when nothing was entered.
        if (published || !hasContent()) {
            finish()
            return
        }
        val dc = DialogContent()
        dc.title = "是否保存草稿？"
        dc.showCancelBtn = true
        dc.cancel = "不保存"
        dc.ok = "保存"
        // OK saves a draft, which closes the screen only when the save succeeds; cancel discards
        // everything and closes.
        CommonDialogFragment.newInstance(dc).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                saveDraft()
            }

            override fun onClickCancel() {
                finish()
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Back goes through the same question as the back arrow.
     */
    override fun onBackPressed() {
        confirmLeave()
    }

    // ---- media pickers ----

    private fun recordAudio() {
        // Each recording gets a file named after the current time in milliseconds.
        val audioName = "post_${System.currentTimeMillis()}.mp3"
        RecordPopup(this, object : OnItemClickListener {
            override fun OnItemClick(position: Int) {
                val file = File(getExternalFilesDir("audio"), audioName)
                // The popup reports the recording length through position. Position 0, or a
                // missing file, means nothing was kept; position 15 with the file present stores
                // audioDuration 15.
                if (position > 0 && file.exists()) {
                    localAudioPath = file.absolutePath
                    // Any earlier address is cleared, so the new recording is uploaded.
                    realAudioUrl = ""
                    audioDuration = position
                    showType()
                }
            }
        }, audioName).showPopupWindow()
    }

    /**
     * Delivered on the main thread. Replaces the linked books and shows their count; three books,
     * for example, read 已关联3本绘本.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncBookList(params: EventBusNotice.SyncBookList) {
        bookList.clear()
        bookList.addAll(params.getList())
        bookAdapter.notifyDataSetChanged()
        tv_add_book.text = if (bookList.isEmpty()) "关联绘本" else "已关联${bookList.size}本绘本"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_IMAGES -> {
                // The picker returns either a list of paths in result, or one content uri in
                // result_uri, which is resolved to a file path off the main thread.
                val paths = data.getStringArrayListExtra("result")
                if (paths != null) {
                    addImages(paths)
                } else {
                    data.getStringExtra("result_uri")?.let { uri ->
                        CoroutineScope(Dispatchers.IO).launch {
                            val path = ChooseAudioUtils(applicationContext).getPath(applicationContext, Uri.parse(uri))
                            withContext(Dispatchers.Main) {
                                // A uri that cannot be resolved adds nothing.
                                if (path != null) addImages(listOf(path))
                            }
                        }
                    }
                }
            }
            REQUEST_VIDEO -> {
                // Only the first path is taken, and a new video discards any uploaded one.
                data.getStringArrayListExtra("result")?.firstOrNull()?.let {
                    localVideoPath = it
                    realVideo = null
                    showType()
                }
            }
        }
    }

    private fun addImages(paths: List<String>) {
        imageList.removeAll { it.localImage == addImage }
        // Room is counted after the add cell is dropped; seven pictures and five new paths, for
        // example, keep only two of the new ones.
        paths.take(MAX_IMAGE_COUNT - imageList.size).forEach { imageList.add(SelectedImageBean(it, "")) }
        refreshAddImage()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_actionbar_back -> confirmLeave()
            // The rules are checked first, then the media are uploaded, then the post is
            // published.
            R.id.tv_send -> if (checkPost()) uploadMedia { publish() }
            R.id.tv_save_draft -> saveDraft()
            R.id.tv_add_video -> Constants.showChooseVideoActivity(this, REQUEST_VIDEO)
            // Both forms are cleared, so checkPost and uploadMedia see no video.
            R.id.iv_video_del -> {
                localVideoPath = ""
                realVideo = null
                showType()
            }
            // Tapping the cover picks a replacement video through the same picker.
            R.id.sd_video_cover -> Constants.showChooseVideoActivity(this, REQUEST_VIDEO)
            R.id.tv_record_audio -> recordAudio()
            R.id.iv_audio_del -> {
                localAudioPath = ""
                realAudioUrl = ""
                audioDuration = 0
                showType()
            }
            // The book picker receives the current list.
            R.id.ll_add_book -> IntentHelper.showSelectBookActivity(applicationContext, bookList)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Checked so that the database helper is not created only to be released.
        if (dataBaseUtilsLazy.isInitialized()) {
            dataBaseUtils.release()
        }
    }
}
