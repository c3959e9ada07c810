/*
 * Shows the preparation page for a camp exam: the exam's images are listed in a RecyclerView, and
 * a footer shows a start or finished state chosen from the exam type and status. onResume starts
 * two requests, for the sub-class detail and the campaign info, and a CountDownLatch of two holds
 * back the final setBottom call until both have answered. Tapping the start button opens a notice
 * dialog that leads either to a web view for the written exam or to the audio test activity for
 * the oral exam. An oral recording goes from an EventBus notice to the audio picker, then to
 * onActivityResult, a confirm dialog, an OSS upload and commitExamAudio, which refetches both
 * requests. The manuallyRefresh flag stops onResume from reloading while that oral flow is in
 * progress.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.facebook.drawee.view.SimpleDraweeView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.entity.SubClassBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.audio.AudioPlayer
import com.ixtanex.kangarooread.utils.audio.ChooseAudioUtils
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showImage
import com.ixtanex.kangarooread.utils.popup.AudioExamPopup
import com.ixtanex.kangarooread.utils.popup.RecordPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.CountDownLatch

/**
 * Builds an exam page on BaseListActivity with refresh and load-more turned off. The list holds
 * the image URLs of the sub-class detail, and the footer is rebuilt by setBottom whenever new exam
 * data arrives.
 */
class
ExamPrepareActivity : BaseListActivity() {
    // Each row is one image URL from GetCourseDetailBean.imgUrls, drawn at the full screen width.
    // A null item leaves the row's view as it was.
    private val adapter by lazy {
        object : CommonAdapter<String>(R.layout.item_images, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                if (item != null) {
                    val view: SimpleDraweeView = helper.getView(R.id.img)
                    showImage(view,
                        item,
                        BaseActivity.screenWidth
                    )
                }
            }
        }
    }

    // The footer is looked up again on every access rather than cached, so each
    // footer.findViewById call in setBottom starts with a new lookup of R.id.footer.
    private val footer: RelativeLayout
        get() = findViewById(R.id.footer)

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    // Refresh and load-more are turned off in onCreate, so these callbacks have nothing to do.
    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun getActionBarTitle(): String {
        return ""
    }

    // A transparent bar together with isImmerse returning true lets the first image show behind
    // the action bar.
    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return true
    }


    // Set only by getCampaignInfo, as the entry in the campaign's stage list whose id equals
    // subClassId. It stays null until that request succeeds.
    var subClassBean: SubClassBean? = null
    // The three ids come from the intent extras "id", "id_" and "id__". A missing extra reads as
    // 0, and that 0 is sent to the server as it is.
    private val subClassId by lazy {
        intent.getIntExtra("id", 0)
    }
    private val campId by lazy {
        intent.getIntExtra("id_", 0)
    }
    private val courseId by lazy {
        intent.getIntExtra("id__", 0)
    }
    // This publish time from the intent is used in setBottom only when the sub-class type is
    // neither 4 nor 5, as happens for make-up exams.
    private val makeUpExamPublishResultTime by lazy {
        intent.getLongExtra("time", 0L)
    }


    // Filled by getCampSubclassDetail. It supplies the images, the exam end time, exam info and
    // the submitted-audio fields.
    private var getCourseDetailBean: GetCourseDetailBean? = null

    // Filled by getCampaignInfo. It supplies publishResultTime and the stage list that
    // subClassBean is searched from.
    private var getDetailBean: GetDetailBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is kept awake while the user reads the exam notes or plays audio.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setBackgroundColor(Color.WHITE)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setFooter(R.layout.footer_exam_prepare)
        // Sent once per activity creation, not on each resume, so the milestone notice is posted
        // at most once per opening.
        lessonRecord()
    }

    override fun onResume() {
        super.onResume()
        // The load is skipped while manuallyRefresh is true. That is the case after the audio test
        // activity has been opened, and the flag is cleared only once commitExamAudio's refetch
        // has finished or its response came back false.
        if (!manuallyRefresh) {
            showProgressDialog()
            // The count of 2 matches the two requests below. Each request's onData and onFail
            // counts down, and so does getCampaignInfo's skip branch, so await returns once both
            // have finished either way.
            countDownLatch = CountDownLatch(2)
            getCampSubclassDetail()
            getCampaignInfo(false)
            // The wait blocks a background coroutine rather than the main thread. The footer
            // update and dialog dismissal then hop back to Dispatchers.Main, because both touch
            // views.
            GlobalScope.launch {
                countDownLatch?.await()
                GlobalScope.launch(Dispatchers.Main) {
                    if (subClassBean != null) {
                        setBottom(subClassBean!!)
                    }
                    dismissProgressDialog()
                }
            }
        }
    }

    // Picks the footer state from three cases in order: type 4 (written), make-up written, then
    // type 5 or make-up oral. Any other case leaves the footer untouched. Within a case,
    // examStatus 2 shows the start button with the end time, 3 or 4 shows the finished row with
    // the publish date, and any other status hides the button layout. Both beans must be loaded
    // first, so when it is called from getCampaignInfo before the detail has arrived, it returns
    // and waits for the latch-driven call.
    private fun setBottom(pData: SubClassBean) {
        if (getDetailBean == null) {
            return
        }

        if (getCourseDetailBean == null) {
            return
        }
        // In this branch the publish-date ternary below always takes
        // getDetailBean.publishResultTime, because type is already 4.
        if (pData.type == 4) {
            footer.findViewById<View>(R.id.rl_btn_layout).visibility = View.VISIBLE
            if (pData.examStatus == 2) {
                footer.findViewById<View>(R.id.sl_start_exam).visibility = View.VISIBLE
                footer.findViewById<View>(R.id.sl_exam_finish).visibility = View.GONE
                footer.findViewById<TextView>(R.id.tv_exam_finish_time).text =
                    DateUtils.getDate2String(
                        getCourseDetailBean!!.examOverTime,
                        "HH:mm"
                    ) + " 截止交卷"
            } else if (pData.examStatus == 3 || pData.examStatus == 4) {
                footer.findViewById<View>(R.id.sl_start_exam).visibility = View.GONE
                footer.findViewById<View>(R.id.sl_exam_finish).visibility = View.VISIBLE
                footer.findViewById<TextView>(R.id.tv_show_result_time).text =
                    DateUtils.getDate2String(
                        if (pData.type == 4 || pData.type == 5) getDetailBean!!.publishResultTime else makeUpExamPublishResultTime,
                        "MM月dd日"
                    ) + " 公布成绩"
            } else {
                footer.findViewById<View>(R.id.rl_btn_layout).visibility = View.GONE
            }

        } else if (subClassBean!!.isMakeUpWrittenExam) {
            footer.findViewById<View>(R.id.rl_btn_layout).visibility = View.VISIBLE
            if (pData.examStatus == 2) {
                footer.findViewById<View>(R.id.sl_start_exam).visibility = View.VISIBLE
                footer.findViewById<View>(R.id.sl_exam_finish).visibility = View.GONE
                footer.findViewById<TextView>(R.id.tv_exam_finish_time).text =
                    DateUtils.getDate2String(
                        getCourseDetailBean!!.examOverTime,
                        "HH:mm"
                    ) + " 截止交卷"
            } else if (pData.examStatus == 3 || pData.examStatus == 4) {
                footer.findViewById<View>(R.id.sl_start_exam).visibility = View.GONE
                footer.findViewById<View>(R.id.sl_exam_finish).visibility = View.VISIBLE
                footer.findViewById<TextView>(R.id.tv_show_result_time).text =
                    DateUtils.getDate2String(
                        if (pData.type == 4 || pData.type == 5) getDetailBean!!.publishResultTime else makeUpExamPublishResultTime,
                        "MM月dd日"
                    ) + " 公布成绩"
            } else {
                footer.findViewById<View>(R.id.rl_btn_layout).visibility = View.GONE
            }
        } else if (pData.type == 5 || subClassBean!!.isMakeUpOralExam) {
            footer.findViewById<View>(R.id.rl_btn_layout).visibility = View.VISIBLE
            footer.findViewById<View>(R.id.rl_audio).visibility = View.GONE
            // Once audio has been sent, the oral footer always shows the finished state labelled
            // as submitted, whatever examStatus is.
            if (getCourseDetailBean!!.hasSendAudio()) {
                //如果已提交录音
                footer.findViewById<View>(R.id.sl_start_exam).visibility = View.GONE
                footer.findViewById<View>(R.id.sl_exam_finish).visibility = View.VISIBLE
                footer.findViewById<TextView>(R.id.tv_btn_gray_title).text = "已提交"
                footer.findViewById<TextView>(R.id.tv_show_result_time).text =
                    DateUtils.getDate2String(
                        if (pData.type == 4 || pData.type == 5) getDetailBean!!.publishResultTime else makeUpExamPublishResultTime,
                        "MM月dd日"
                    ) + " 公布成绩"

                footer.findViewById<View>(R.id.rl_audio).visibility = View.VISIBLE
                footer.findViewById<TextView>(R.id.tv_audio_name).text =
                    getCourseDetailBean!!.audioExamName
                footer.findViewById<TextView>(R.id.tv_audio_time).text =
                    DateUtils.getDate2String(
                        getCourseDetailBean!!.audioExamCommitTime,
                        "上传时间：yyyy-MM-dd HH:mm"
                    )
                // The player uses the server URL when there is one, and the local file path only
                // when the server URL is empty. The selected state flips on each tap, and onStop
                // resets it.
                footer.findViewById<View>(R.id.rl_audio).setOnClickListener {
                    if (getCourseDetailBean!!.audioExamUrl.isEmpty() && localAudioUrl.isEmpty()) {
                        AppUtil.showShort("音频播放错误")
                        return@setOnClickListener
                    }
                    audioPlay.play(if (getCourseDetailBean!!.audioExamUrl.isEmpty()) localAudioUrl else getCourseDetailBean!!.audioExamUrl)
                    it.isSelected = !it.isSelected

                }

            } else {

                if (pData.examStatus == 2) {
                    footer.findViewById<View>(R.id.sl_start_exam).visibility = View.VISIBLE
                    footer.findViewById<View>(R.id.sl_exam_finish).visibility = View.GONE
                    footer.findViewById<TextView>(R.id.tv_btn_orange_title).text = "提交口试作品"
                    footer.findViewById<TextView>(R.id.tv_exam_finish_time).text =
                        DateUtils.getDate2String(
                            getCourseDetailBean!!.examOverTime,
                            "HH:mm"
                        ) + " 截止交卷"
                } else if (pData.examStatus == 3 || pData.examStatus == 4) {
                    footer.findViewById<View>(R.id.sl_start_exam).visibility = View.GONE
                    footer.findViewById<View>(R.id.sl_exam_finish).visibility = View.VISIBLE
                    footer.findViewById<TextView>(R.id.tv_btn_gray_title).text = "考试已结束 未提交"
                    footer.findViewById<TextView>(R.id.tv_show_result_time).text =
                        DateUtils.getDate2String(
                            if (pData.type == 4 || pData.type == 5) getDetailBean!!.publishResultTime else makeUpExamPublishResultTime,
                            "MM月dd日"
                        ) + " 公布成绩"
                } else {
                    footer.findViewById<View>(R.id.rl_btn_layout).visibility = View.GONE
                }
            }
        }
        // Bound after every branch, so the start button routes to onClick even when it is hidden.
        // showDialog then works from the current beans.
        footer.findViewById<View>(R.id.sl_start_exam).setOnClickListener(this)

    }

    // Builds the notice dialog for the start button. If either bean is missing, no dialog appears.
    private fun showDialog() {
        if (getCourseDetailBean == null) {
            return
        }
        if (subClassBean == null) {
            return
        }
        val content = DialogContent()
        // Tracing the nested ternary: type 4 gives the exam-notice title. If isMakeUpWrittenExam
        // is false, type 5 gives the submit title, a false isMakeUpOralExam gives an empty title,
        // and otherwise the submit title. A true or null isMakeUpWrittenExam gives the exam-notice
        // title.
        content.title =
            if (subClassBean?.type == 4) "考试须知" else if (subClassBean?.isMakeUpWrittenExam == false) if (subClassBean?.type == 5) "提交口试作品" else if (
            subClassBean?.isMakeUpOralExam == false
        ) "" else "提交口试作品" else "考试须知"
        // The written text and the oral text both quote the end time as HH:mm from examOverTime.
        // Any other case gives an empty body and, below, an empty OK label.
        content.content = if (subClassBean?.type == 4 || subClassBean?.isMakeUpWrittenExam == true) {
            "请在考试截止时间 ${DateUtils.getDate2String(getCourseDetailBean!!.examOverTime, "HH:mm")}前完成交卷，延时关闭交卷。\n考试仅能提交1次，提交后无法修改"
        } else if (subClassBean?.type == 5 || subClassBean?.isMakeUpOralExam == true) {
            "请在考试截止时间 ${DateUtils.getDate2String(getCourseDetailBean!!.examOverTime, "HH:mm")}前完成提交，延时关闭交卷。\n口试音频仅能提交1次，提交后无法修改"
        } else {
            ""
        }
        content.showCancelBtn = true
        content.ok = if (subClassBean?.type == 4 || subClassBean?.isMakeUpWrittenExam == true) "开始考试" else if (subClassBean?.type == 5 || subClassBean?.isMakeUpOralExam == true) "去提交" else ""
        content.cancel = "关闭"
        content.gravity = Gravity.START
        CommonDialogFragment.newInstance(content)
            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    // The written exam opens examInfo in a web view. Every other case, including
                    // the empty-label case, goes to the audio test activity.
                    if (subClassBean?.type == 4 || subClassBean?.isMakeUpWrittenExam == true) {
                        //开始考试
                        IntentHelper.showWebViewActivity(
                            applicationContext,
                            getCourseDetailBean!!.examInfo,
                            "证书考核-笔试"
                        )
                    } else {
                        //去提交
                        manuallyRefresh = true
                        IntentHelper.showExamAudioTestActivity(applicationContext)
                    }

                }

                override fun onClickCancel() {
                }
            }
            ).show(
                supportFragmentManager,
                "CommonDialogFragment"
            )
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.sl_start_exam -> {
                showDialog()
            }
            else -> {
            }
        }
    }

    // Stops playback and clears the row's selected state together, so the play icon and the player
    // agree when the screen comes back.
    override fun onStop() {
        super.onStop()
        footer.findViewById<View>(R.id.rl_audio).isSelected = false
        audioPlay.stop()
    }

    // Shared by onResume and commitExamAudio. Each of them replaces it with a new latch, and the
    // request callbacks count down whichever latch is current at that moment.
    var countDownLatch: CountDownLatch? = null
    // Set only after a successful OSS upload, as the image domain plus the object key.
    // commitExamAudio refuses to send while it is empty.
    private var realAudioUrl: String = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The audio picker started by audioUtil.openAudios() answers with REQUEST_CODE_AUDIO.
        if (resultCode == Activity.RESULT_OK && requestCode == ChooseAudioUtils.REQUEST_CODE_AUDIO) {
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    showProgressDialog()
                    // The picked Uri is resolved to a file path off the main thread. The dialog
                    // and toast work then moves back to Dispatchers.Main.
                    GlobalScope.launch {
                        val path = audioUtil.getPath(this@ExamPrepareActivity, uri)
                        GlobalScope.launch(Dispatchers.Main) {
                            if (path != null) {
                                localAudioUrl = path
                                // The display name is the text after the last slash. For example,
                                // /storage/emulated/0/a.mp3 gives a.mp3. A path with no slash
                                // shows the choose-audio toast instead of the confirm dialog.
                                val index = localAudioUrl.lastIndexOf('/')
                                if (index != -1) {
                                    val audioName = localAudioUrl.subSequence(
                                        index + 1,
                                        localAudioUrl.length
                                    ).toString()
                                    Logs.loge("debug", "localAudioUrl:$localAudioUrl")
                                    Logs.loge("debug", "audioName:$audioName")
                                    dismissProgressDialog()
                                    confirmAudioExam(
                                        audioName,
                                        DateUtils.getDate2String(
                                            System.currentTimeMillis(),
                                            "yyyy-MM-dd HH:mm"
                                        )
                                    )
                                } else {
                                    dismissProgressDialog()
                                    AppUtil.showShort("请选择音频")
                                }

                            } else {
                                dismissProgressDialog()
                                AppUtil.showShort("音频上传失败")
                            }
                        }
                    }

                }

            }
        }
    }

    var manuallyRefresh = false
    // Holds the local file chosen or recorded for the oral exam. It is read by uploadAudio and by
    // both players, and cleared when the confirm dialog is cancelled.
    var localAudioUrl = ""
    private val audioPlay by lazy {
        AudioPlayer()
    }
    // Built from the logged-in user's contact phone while the activity object is being
    // constructed, so the user data must already be present by then.
    val audioName =
        BaseApplication.getInstance().user_2.accountVo.contactPhone + "-口试作品.mp3"

    // Joins the app's external files "audio" directory with audioName. RecordPopup receives the
    // same audioName, and showAudioExamPopup later takes this path as the local file.
    private val audioPath by lazy {
        getExternalFilesDir("audio")?.absolutePath + "/" + audioName
    }

    // Shows the chosen file's name and time with a preview player before uploading. The dialog
    // cannot be dismissed by touching outside it, so the user must pick submit or cancel.
    private fun confirmAudioExam(name: String, time: String) {
        val content = DialogContent()
        content.title = "确认提交口试作品"
        val view: View = getLayoutInflater().inflate(R.layout.inclue_audio, null)
        view.findViewById<TextView>(R.id.tv_audio_name).text = name
        view.findViewById<TextView>(R.id.tv_audio_time).text = time
        // Each tap plays localAudioUrl through the shared audioPlay and flips the view's selected
        // state.
        view.findViewById<View>(R.id.sl_palyer_audio).setOnClickListener {
            if (it.isSelected) {
                audioPlay.play(localAudioUrl)
            } else {
                audioPlay.play(localAudioUrl)
            }
            it.isSelected = !it.isSelected
        }
        content.body = view
        content.ok = "提交"
        content.gravity = Gravity.START
        content.showCancelBtn = true
        CommonDialogFragment.newInstance(content).setCanceledOnTouchOutside(false)
            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                // Playback is stopped before the upload. The name shown in the dialog is the one
                // sent to the server as audioName.
                override fun onClickOk() {
                    audioPlay.stop()
                    uploadAudio(name)
                }

                override fun onClickCancel() {
                    // Clearing the path means uploadAudio will do nothing until a new file is
                    // chosen or recorded.
                    localAudioUrl = ""
                    audioPlay.stop()
                }
            })
            .show(
                supportFragmentManager,
                "CommonDialogFragment"
            )
    }

    private val audioUtil by lazy {
        ChooseAudioUtils(this)
    }

    // Offers two ways to hand in the oral exam. Position 0 opens the audio test activity and sets
    // manuallyRefresh. Any other position opens RecordPopup, and its callback takes audioPath as
    // the file to confirm.
    private fun showAudioExamPopup() {
        AudioExamPopup(applicationContext, object : OnItemClickListener {
            override fun OnItemClick(position: Int) {
                if (position == 0) {
                    manuallyRefresh = true
                    IntentHelper.showExamAudioTestActivity(applicationContext)
                } else {
                    RecordPopup(applicationContext, object : OnItemClickListener {
                        override fun OnItemClick(pData: Int) {
                            localAudioUrl = audioPath
                            confirmAudioExam(
                                audioName,
                                DateUtils.getDate2String(
                                    System.currentTimeMillis(),
                                    "yyyy-MM-dd HH:mm"
                                )
                            )
                        }
                    }, audioName).showPopupWindow()
                }
            }
        }).showPopupWindow()
    }

    // Requests the config with queryType 3 and opens the returned url in a web view under the
    // written-exam title. Nothing happens when the data is null.
    private fun getConfigDetailInfo() {
        val map = ArrayMap<String, Any>()
        map["queryType"] = 3
        RequestHelper.doBaseRequest(
            this,
            0,
            map,
            null,
            Urls.CONFIG_DETAIL_INFO,
            object : RequestHelper.OnDataBack<TaskRuleBean> {
                override fun onData(
                    pData: TaskRuleBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null) {
                        IntentHelper.showWebViewActivity(
                            applicationContext,
                            pData.url,
                            "证书考核-笔试"
                        )
                    }

                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
    }

    // Runs on the main thread because it starts the audio picker. The picked file comes back
    // through onActivityResult.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadExamAudio(params: EventBusNotice.UploadExamAudio) {
        audioUtil.openAudios()
    }

    // Reports a visit to this lesson with the camp, sub-course and course ids. Any non-null result
    // posts ShowMilestoneDialog for subClassId, and the value of the Int itself is not checked.
    private fun lessonRecord() {
        val map = ArrayMap<String, Any>()
        map["campaignId"] = campId
        map["subCourseId"] = subClassId
        map["courseId"] = courseId
        RequestHelper.doBaseRequest(
            this,
            1,
            map,
            null,
            Urls.LESSON_RECORD_V2,
            object : RequestHelper.OnDataBack<Int> {
                override fun onData(
                    pData: Int?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null) {
                        EventBus.getDefault().post(
                            EventBusNotice.ShowMilestoneDialog(
                                "",
                                subClassId
                            )
                        )
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    private val ossClient by lazy {
        AliYunPutClient(applicationContext)
    }

    // Uploads the local file into the "camp/exam/" prefix and nothing else when localAudioUrl is
    // empty. The progress dialog shown here stays up through commitExamAudio and is dismissed by
    // that method or by the failure callback.
    private fun uploadAudio(audioName: String) {
        if (localAudioUrl.isNotEmpty()) {
            showProgressDialog()
            ossClient.putAudio(
                localAudioUrl,
                "camp/exam/",
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(
                        request: PutObjectRequest?,
                        result: PutObjectResult?
                    ) {
                        if (request != null) {
                            // The public address is the image domain followed by the object key
                            // the request was sent with. That address, not the local path, is what
                            // commitExamAudio submits.
                            realAudioUrl = Constants.getImageDomain() + request.objectKey
                            Logs.loge("debug", "realVideoPath:$realAudioUrl")
                            commitExamAudio(audioName)
                        }
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        dismissProgressDialog()
                        AppUtil.showShort("上传音频失败")
                    }

                })
        }

    }

    // Loads the sub-class detail, including the images and the exam and audio fields. The latch is
    // counted down on success, on null data and on failure, so a waiting onResume never stalls on
    // this request.
    private fun getCampSubclassDetail() {
        val map = ArrayMap<String, Any>()
        map["subClassId"] = subClassId
        RequestHelper.doBaseRequest(
            this,
            0,
            map,
            null,
            Urls.GET_CAMP_SUB_CLASS_DETAIL_V2,
            object : RequestHelper.OnDataBack<GetCourseDetailBean> {
                override fun onData(
                    pData: GetCourseDetailBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null) {
                        getCourseDetailBean = pData
                        // The images are set only while the list is empty, so the refetch after a
                        // submit does not replace or reload the images already shown.
                        if (adapter.data.isEmpty()) {
                            adapter.setNewData(pData.imgUrls)
                        }
                    }
                    countDownLatch?.countDown()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                    countDownLatch?.countDown()
                }
            })
    }


    // The campaign info is fetched when getNew is set, when the type is 4, or when
    // isMakeUpWrittenExam is not false. On the first load subClassBean is null, so the null !=
    // false check is true and the request runs. For a known type 5 sub-class whose
    // isMakeUpWrittenExam is false, it is skipped and the latch is counted down right away.
    private fun getCampaignInfo(getNew: Boolean) {
        if (getNew || subClassBean?.type == 4 || subClassBean?.isMakeUpWrittenExam != false) {
            val map = ArrayMap<String, Any>()
            map["campId"] = campId
            map["type"] = 2
            RequestHelper.doBaseRequest(
                this,
                0,
                map,
                null,
                Urls.CAMPAIGN_INFO_V2,
                object : RequestHelper.OnDataBack<GetDetailBean> {
                    override fun onData(
                        pData: GetDetailBean?,
                        hasMore: Boolean?,
                        dataCount: String?
                    ) {
                        if (pData != null) {
                            getDetailBean = pData
                            // Flattens every stage's sub-course list and takes the first entry
                            // whose id matches subClassId. If nothing matches, subClassBean
                            // becomes null and the footer is left as it was.
                            subClassBean = pData.stageList.flatMap { it.subCourseList }
                                .find { it.id == subClassId }
                            if (subClassBean != null) {
                                // This immediate call returns early if the detail has not arrived
                                // yet. The latch waiter calls setBottom again once both requests
                                // are done.
                                setBottom(subClassBean!!)
                            }
                        }
                        countDownLatch?.countDown()


                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                        countDownLatch?.countDown()
                    }

                })
        } else {
            countDownLatch?.countDown()
        }
    }

    // Records the uploaded audio against the sub-course. A true response starts the same
    // latch-based double refetch as onResume, with getNew forcing the campaign request, and then
    // clears manuallyRefresh. A false or null response only dismisses the dialog and clears the
    // flag.
    private fun commitExamAudio(audioName: String) {
        if (realAudioUrl.isEmpty()) {
            AppUtil.showShort("请先上传口试作品")
            return
        }
        val map = ArrayMap<String, Any>()
        map["subCourseId"] = subClassId
        map["audioUrl"] = realAudioUrl
        map["audioName"] = audioName
        RequestHelper.doBaseRequest(
            this,
            0,
            map,
            null,
            Urls.COMMIT_EXAM_AUDIO,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(
                    pData: Boolean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null && pData == true) {
                        AppUtil.showShort("提交成功")
                        countDownLatch = CountDownLatch(2)
                        getCampSubclassDetail()
                        getCampaignInfo(true)
                        GlobalScope.launch {
                            countDownLatch?.await()
                            GlobalScope.launch(Dispatchers.Main) {
                                if (subClassBean != null) {
                                    setBottom(subClassBean!!)
                                }
                                dismissProgressDialog()
                                manuallyRefresh = false
                            }
                        }
                    } else {
                        dismissProgressDialog()
                        manuallyRefresh = false
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // The failure path dismisses the dialog and shows the server message, and
                    // leaves manuallyRefresh as it was.
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
    }
}
