/*
 * Shows a mock exam's intro images and a footer whose buttons depend on the exam status and on
 * whether the mock is oral. Loading is a chain: getCampSubclassDetail stores the detail and its
 * images, getCampaignInfo finds the matching sub class in the camp, and setBottom fills the footer
 * only when both are present. The start button opens the written exam page or the audio test
 * screen. For an oral mock, the test screen's EventBus notice opens the picker, and the chosen
 * file goes through uploadAudio, then commitSimExamAudio, then a fresh getCampSubclassDetail, so
 * the footer shows the submitted audio.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.entity.SubClassBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.audio.AudioPlayer
import com.ixtanex.kangarooread.utils.audio.ChooseAudioUtils
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showImage
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Mock exam of a 2680 stage (StageAdapter), the twin of ExamPrepareActivity: extras id = sub
 * class, id_ = camp, id__ = course. Written mocks (type 7, make-up 16) open the exam page
 * simExamInfo; oral mocks (type 8, make-up 17) go through the audio test screen, upload the chosen
 * audio and commit it as the mock answer.
 */
class SampleExamActivity : BaseListActivity() {
    /**
     * Intro images, one per row, drawn at screen width; null items are skipped.
     */
    private val adapter by lazy {
        object : CommonAdapter<String>(R.layout.item_images, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                if (item != null) {
                    showImage(helper.getView<SimpleDraweeView>(R.id.img), item, BaseActivity.screenWidth)
                }
            }
        }
    }

    /**
     * The footer is looked up on each access, and the lookup works only after setFooter has run in
     * onCreate.
     */
    private val footer: View
        get() = findViewById(R.id.footer)

    /**
     * Sent as subClassId and subCourseId in requests and matched against the stage list ids in
     * getCampaignInfo.
     */
    private val subClassId by lazy { intent.getIntExtra("id", 0) }
    private val campId by lazy { intent.getIntExtra("id_", 0) }

    /**
     * Stays null until getCampaignInfo finds a match, while getCourseDetailBean is set by the
     * first request.
     */
    private var subClassBean: SubClassBean? = null
    private var getCourseDetailBean: GetCourseDetailBean? = null
    private val audioUtil by lazy { ChooseAudioUtils(this) }
    private val audioPlay by lazy { AudioPlayer() }

    /**
     * The value is false while subClassBean is null, so until getCampaignInfo returns, the start
     * button opens the written exam page.
     */
    private val isOral get() = subClassBean?.type == 8 || subClassBean?.isMakeUpOralMockExam == true

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun onRefresh(refreshlayout: RefreshLayout) {}

    override fun onLoadmore(refreshlayout: RefreshLayout) {}

    override fun isImmerse(): Boolean = false

    /**
     * Needed so that onUploadExamAudio receives the notice posted by the audio test screen.
     */
    override fun registerEventbus(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = Color.WHITE

    override fun getActionBarTitle(): String = "模拟考"

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        // There is no paging, so refresh and load-more are switched off and their callbacks are
        // empty.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setFooter(R.layout.footer_exam_prepare)
        // The button layout stays hidden until setBottom sees examStatus 2.
        footer.findViewById<View>(R.id.rl_btn_layout).visibility = View.GONE
        footer.findViewById<View>(R.id.sl_start_exam).setOnClickListener(this)
        getCampSubclassDetail()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.sl_start_exam) {
            // Tapping before the first request has returned does nothing.
            val detail = getCourseDetailBean ?: return
            if (isOral) {
                // For an oral mock, the test screen later posts UploadExamAudio, which opens the
                // audio picker.
                IntentHelper.showExamAudioTestActivity(applicationContext)
            } else {
                IntentHelper.showWebViewActivity(applicationContext, detail.simExamInfo, "模拟考-笔试")
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen stops the player and resets the play icon on the audio row.
        footer.findViewById<View>(R.id.rl_audio).isSelected = false
        audioPlay.stop()
    }

    // The audio test screen asks for a file; the picker answers in onActivityResult (10002).
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadExamAudio(params: EventBusNotice.UploadExamAudio) {
        audioUtil.openAudios()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (resultCode == Activity.RESULT_OK && requestCode == ChooseAudioUtils.REQUEST_CODE_AUDIO && uri != null) {
            // getPath may return null. A path without '/' is also rejected because the file name
            // is taken after the last '/'; for example "/sdcard/a/b.mp3" gives "b.mp3".
            val path = audioUtil.getPath(this, uri)
            if (path == null || path.lastIndexOf('/') == -1) {
                AppUtil.showShort("请选择音频")
                return
            }
            uploadAudio(path, path.substring(path.lastIndexOf('/') + 1))
        }
    }

    // examStatus 2 shows the start button; an oral mock whose audio was sent shows it instead.
    private fun setBottom(pData: SubClassBean, detail: GetCourseDetailBean) {
        footer.findViewById<View>(R.id.rl_btn_layout).visibility = if (pData.examStatus == 2) View.VISIBLE else View.GONE
        // Only an oral mock whose audio has been sent swaps the start button for the finished
        // marker and the audio row.
        val sent = isOral && detail.hasSendAudio()
        footer.findViewById<View>(R.id.sl_start_exam).visibility = if (sent) View.GONE else View.VISIBLE
        footer.findViewById<View>(R.id.sl_exam_finish).visibility = if (sent) View.VISIBLE else View.GONE
        footer.findViewById<View>(R.id.rl_audio).visibility = if (sent) View.VISIBLE else View.GONE
        footer.findViewById<TextView>(R.id.tv_btn_orange_title).text = if (isOral) "提交口试作品" else "开始模拟考"
        // The deadline is examOverTime shown as HH:mm.
        footer.findViewById<TextView>(R.id.tv_exam_finish_time).text =
            DateUtils.getDate2String(detail.examOverTime, "HH:mm") + " 截止交卷"
        if (sent) {
            footer.findViewById<TextView>(R.id.tv_btn_gray_title).text = "已提交"
            footer.findViewById<TextView>(R.id.tv_audio_name).text = detail.audioExamName
            footer.findViewById<TextView>(R.id.tv_audio_time).text =
                DateUtils.getDate2String(detail.audioExamCommitTime, "上传时间：yyyy-MM-dd HH:mm")
            // The listener is set only once audio has been sent. Each tap calls play with the same
            // URL and flips the row's selected state; onStop clears both.
            footer.findViewById<View>(R.id.rl_audio).setOnClickListener {
                audioPlay.play(detail.audioExamUrl)
                it.isSelected = !it.isSelected
            }
        }
    }

    private fun getCampSubclassDetail() {
        val map = ArrayMap<String, Any>()
        map["subClassId"] = subClassId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_CAMP_SUB_CLASS_DETAIL_V2,
            object : RequestHelper.OnDataBack<GetCourseDetailBean> {
                override fun onData(pData: GetCourseDetailBean?, hasMore: Boolean?, dataCount: String?) {
                    // On success the progress dialog stays open into getCampaignInfo, which
                    // dismisses it; a null body ends the chain here.
                    if (pData != null) {
                        getCourseDetailBean = pData
                        // Replaces the intro images with those of this detail.
                        adapter.setNewData(pData.imgUrls)
                        getCampaignInfo()
                    } else {
                        dismissProgressDialog()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.run { AppUtil.showShort(message) }
                }
            })
    }

    // Finds this sub class across the camp's stages for its type and exam status.
    private fun getCampaignInfo() {
        val map = ArrayMap<String, Any>()
        map["campId"] = campId
        map["type"] = 2
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CAMPAIGN_INFO_V2,
            object : RequestHelper.OnDataBack<GetDetailBean> {
                override fun onData(pData: GetDetailBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Flattens the sub courses of every stage and picks the one with this id; with
                    // no match the footer is left untouched.
                    subClassBean = pData?.stageList?.flatMap { it.subCourseList }?.find { it.id == subClassId }
                    val detail = getCourseDetailBean
                    // Runs on every load, including the reload after a commit, so the footer
                    // follows the latest status.
                    if (subClassBean != null && detail != null) setBottom(subClassBean!!, detail)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.run { AppUtil.showShort(message) }
                }
            })
    }

    // Uploads under "camp/exam/"; the public URL is the image domain plus the object key.
    private fun uploadAudio(path: String, audioName: String) {
        showProgressDialog()
        // The progress dialog shown above stays open through the upload and the commit that
        // follows it.
        AliYunPutClient(applicationContext).putAudio(path, "camp/exam/",
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    if (request != null) {
                        // The commit and any UI work are posted to the UI thread from the upload
                        // callback.
                        runOnUiThread { commitSimExamAudio(Constants.getImageDomain() + request.objectKey, audioName) }
                    }
                }

                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    runOnUiThread {
                        dismissProgressDialog()
                        AppUtil.showShort("上传音频失败")
                    }
                }
            })
    }

    private fun commitSimExamAudio(audioUrl: String, audioName: String) {
        val map = ArrayMap<String, Any>()
        map["subCourseId"] = subClassId
        map["audioUrl"] = audioUrl
        map["audioName"] = audioName
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.COMMIT_SIM_EXAM_AUDIO,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Only a true answer reloads the detail, which then shows the sent audio;
                    // false just closes the dialog.
                    if (pData == true) {
                        AppUtil.showShort("提交成功")
                        getCampSubclassDetail()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.run { AppUtil.showShort(message) }
                }
            })
    }
}
