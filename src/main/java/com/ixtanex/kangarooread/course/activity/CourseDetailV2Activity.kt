/*
 * Shows a course detail screen. Every resume refetches the course and a mini-program QR code, and
 * the course reply goes to setView, which toggles panels by type, status, studyStatus and
 * hasEvaluated, fills the audio list and loads the HTML body into a WebView. Tapping an audio item
 * asks the server for permission, then either opens the audio screen at that position or shows an
 * unlock dialog that routes by card counts. Sharing needs both a loaded course and the QR code. It
 * either sends a mini-program card or downloads images off the main thread, builds a share view
 * and shows it on the main thread. courseDetailBean and qrCode are the state shared between the
 * network callbacks and the click handler.
 */
package com.ixtanex.kangarooread.course.activity

import android.graphics.Color
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.CourseShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.course.entity.AudioBean
import com.ixtanex.kangarooread.course.entity.CourseAllowedBean
import com.ixtanex.kangarooread.course.entity.CourseDetailBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.ixtanex.kangarooread.utils.webview.WebViewTool
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_course_detail_v2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CourseDetailV2Activity : CommonActivity() {
    /**
     * Read lazily from the launching intent's "id" extra, and 0 when absent; it is the only path
     * argument for the detail and permission requests and goes into the QR scene.
     */
    private val courseId: Int by lazy { intent.getIntExtra("id", 0) }
    /**
     * Lazy, so the WebView is created on first use; its inner webview is attached to ll_rich_text
     * once in setView and released in onDestroy.
     */
    val webview: WebViewTool by lazy { WebViewTool(this) }
    /**
     * CDN URL of the QR code; it stays null until getQrCode succeeds, and share clicks return
     * early while it is null.
     */
    private var qrCode: String? = null
    /**
     * Starts as an empty bean and is replaced by each successful detail reply; while its id is
     * still 0, share clicks return early.
     */
    var courseDetailBean = CourseDetailBean()

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_detail_v2
    }

    /**
     * Both requests run on every resume, not only the first, so the screen reflects study and
     * evaluation state after returning from other screens; the two replies arrive independently
     * and in either order.
     */
    override fun onResume() {
        super.onResume()
        getCourseDetail(courseId)
        getQrCode()
    }

    /**
     * Runs on every successful detail reply, so each visibility is set both ways, and the audio
     * adapter and click listeners are reassigned each time.
     */
    private fun setView(pData: CourseDetailBean) {
        // The header uses only the first slide; with an empty list the image is left as it was.
        if (pData.slideUrlList.isNotEmpty()) {
            header_img.setImageURI(pData.slideUrlList[0])
        }
        tv_course_title.text = pData.name
        tv_course_start_time.visibility = if (pData.type == 1) View.VISIBLE else View.GONE
        tv_course_start_time.text = "已有" + pData.number + "人学习"
        tv_course_des.text = pData.description
        // The same condition gates the adapter setup below, so a type 1 course with status 5 shows
        // the unstarted panel instead of the list.
        ll_audios.visibility = if (pData.type == 1 && pData.status != 5) View.VISIBLE else View.GONE
        //音频列表
        if (pData.type == 1 && pData.status != 5) {
            recyclerview.layoutManager = LinearLayoutManager(applicationContext)
            recyclerview.adapter =
                object : CommonAdapter<AudioBean>(R.layout.item_course_detail_audio, pData.audioList) {
                    override fun convert(helper: BaseViewHolder, item: AudioBean?) {
                        item?.run {
                            helper.setText(R.id.tv_audio_name, audioTitle)
                                .setText(R.id.tv_audio_time, durationText)
                        }
                    }
                }
            (recyclerview.adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
                //检查是否允许进入
                isAllowed(courseId, position)
            }
        }
        // The parent check means the HTML is loaded only on the first reply; later resumes keep
        // the page already shown even if the content changed.
        if (webview.webview.parent == null) {
            ll_rich_text.addView(webview.webview)
            webview.webview.loadDataWithBaseURL(
                null,
                pData.context.content.replace("<img", "<img width=\"100%\""),
                "text/html", "UTF-8", null
            )
            webview.webview.isFocusableInTouchMode = false
        }
        tv_label.text = if (pData.status == 5) "课程预告" else "课程介绍"
        //分享
        btn_share_2.visibility = if (pData.type == 1 && pData.status == 5) View.VISIBLE else View.GONE
        btn_share_2.setOnClickListener(this)
        btn_share.setOnClickListener(this)
        //未开始的课程
        ll_unstarted.visibility = if (pData.type == 1 && pData.status == 5) View.VISIBLE else View.GONE
        // Formatted from startTime on every call, even when ll_unstarted is hidden.
        btn_unstarted.setText(DateUtils.getDate2String(pData.startTime, "MM月dd日 HH:mm 准时开课"))
        //左下角--评测用户是否学习过课程
        rl_unevaluate.visibility =
            if ((pData.type == 3 && pData.studyStatus != 3 && pData.hasEvaluated == false)
                || (pData.type == 4 && pData.hasEvaluated == false)
            ) View.VISIBLE else View.GONE
        btn_to_study.text = if (pData.studyStatus == 1) "再次学习" else "立刻学习"
        btn_to_study.setOnClickListener(this)
        btn_evaluate.setOnClickListener(this)
        // Shown for any course other than type 1 with studyStatus 3; for type 3, that same state
        // also hides rl_unevaluate.
        ll_can_not_study.visibility = if (pData.type != 1 && pData.studyStatus == 3) View.VISIBLE else View.GONE
        // Hidden for type 1 or an unevaluated course; an evaluated course of any other type gets
        // the study-again panel.
        rl_has_studied.visibility =
            if (pData.type == 1 || pData.hasEvaluated == false) View.GONE else View.VISIBLE
        btn_to_study_again.setOnClickListener(this)
    }

    /**
     * 获取课程详情
     */
    private fun getCourseDetail(courseId: Int) {
        // Both callbacks dismiss the dialog; a null success reply leaves the previous bean and
        // view unchanged.
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(courseId.toString()), Urls.COURSE_DETAIL, object :
            RequestHelper.OnDataBack<CourseDetailBean> {
            override fun onData(pData: CourseDetailBean?, more: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.run {
                    // Stored before setView so share clicks read the same data the screen shows.
                    courseDetailBean = pData
                    setView(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.run { AppUtil.showShort(resultStatus.message) }
            }
        })
    }

    /** 查看是否有权限--音频 */
    private fun isAllowed(courseId: Int, position: Int) {
        RequestHelper.doBaseRequest(
            this@CourseDetailV2Activity,
            0,
            null,
            arrayOf(courseId.toString()),
            Urls.COURSE_IS_ALLOWED,
            object :
                RequestHelper.OnDataBack<CourseAllowedBean> {
                override fun onData(pData: CourseAllowedBean?, more: Boolean?, dataCount: String?) {
                    // A null reply is treated as a refusal, so the dialog then names an empty
                    // course instead of tokenCourseName.
                    if (pData == null || !pData.qualified) {
                        CommonDialogFragment.newInstance(DialogContent().apply {
                            title = "您的免费体验听课次数已用完"
                            content = "您的免费体验听课次数已用于解锁《${pData?.tokenCourseName ?: ""}》"
                            ok = "解锁全部课程"
                        }).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                // Users with role 2 or higher get no navigation from this dialog.
                                if (BaseApplication.instance.user.role >= 2) return
                                // With no service cards but stock above 0, this goes to subscribed
                                // cards; with no cards and no stock, to buying a card; with any
                                // service card, nothing happens.
                                if (BaseApplication.instance.user.serviceCardCount == 0
                                    && BaseApplication.instance.user.totalCardStocks > 0
                                ) {
                                    IntentHelper.showMySubscribedCardActivity(applicationContext)
                                } else if (BaseApplication.instance.user.serviceCardCount == 0) {
                                    IntentHelper.showBuyCardActivity(applicationContext)
                                }
                            }

                            override fun onClickCancel() {
                            }
                        }).show(supportFragmentManager, "CommonDialogFragment")
                    } else {
                        // Started from the application context with courseId, the tapped position
                        // and a trailing 0.
                        IntentHelper.showAudioDetailActivity(
                            this@CourseDetailV2Activity.applicationContext,
                            courseId,
                            position,
                            0
                        )
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.run { AppUtil.showShort(resultStatus.message) }
                }
            })
    }

    /** 获取小程序二维码*/
    private fun getQrCode() {
        val map: ArrayMap<String, Any> = ArrayMap()
        map["path"] = "pages/course-detail/index"
        // Joins a literal prefix, the course id and the user id with semicolons; course 12 and
        // user 34 give "a;12;34".
        map["scene"] = "a;${courseId};${BaseApplication.instance.user.id}"
        map["type"] = 3
        RequestHelper.doBaseRequest(
            this@CourseDetailV2Activity,
            0,
            map,
            null,
            Urls.GET_QR_CODE,
            object :
                RequestHelper.OnDataBack<QrCodeBean> {
                override fun onData(pData: QrCodeBean?, more: Boolean?, dataCount: String?) {
                    pData?.run {
                        // Only the URL is kept; the image itself is downloaded when the user
                        // chooses image sharing.
                        qrCode = pData.cdnUrl
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.run { AppUtil.showShort(resultStatus.message) }
                }
            })
    }

    override fun getActionBarTitle(): String {
        return "课程详情"
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onDestroy() {
        // The WebView added to ll_rich_text in setView is released here, before the superclass
        // teardown.
        webview.releaseWebView()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.run {
            when (id) {
                R.id.btn_share, R.id.btn_share_2 -> {
                    //分享
                    if (courseDetailBean.id == 0 || qrCode == null) return
                    // Position 0 sends a mini-program card, position 1 builds a share image, and
                    // any other position does nothing.
                    SharePopup(applicationContext, object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            if (position == 0) {
                                Share2WX.Builder().apply {
                                    mActivity = WeakReference(this@CourseDetailV2Activity)
                                    thumb =
                                        if (courseDetailBean.slideUrlList.isNotEmpty()) courseDetailBean.slideUrlList[0] else ""
                                    title = "好奇说每周一课等你来听课"
                                    description = ""
                                    path =
                                        "/pages/course-detail/index?id=$courseId&shareId=${BaseApplication.instance.user.id}&source=course"
                                }.build().share()
                            } else if (position == 1) {
                                // The dialog is dismissed only in the main-thread block below,
                                // which is skipped if the activity is finishing or destroyed.
                                showProgressDialog()
                                //下载图片资源
                                val images: MutableList<ImageBean> =
                                    mutableListOf(
                                        ImageBean(qrCode!!),//二维码
                                        ImageBean(BaseApplication.instance.user.accountVo.avatar)//头像
                                    )
                                // The cover is appended third only when present, which is why the
                                // builder checks images.size > 2 before reading index 2.
                                if (courseDetailBean.slideUrlList.isNotEmpty()) {
                                    images.add(
                                        ImageBean(courseDetailBean.slideUrlList[0])
                                    )//课程封面
                                }
                                //图片下载成功后,合并view,生成分享图片
                                GlobalScope.launch {
                                    // Runs on GlobalScope's default dispatcher, so the work stays
                                    // off the main thread; the bitmaps are read right after this
                                    // call, with index 0 as the QR code and 1 as the avatar.
                                    downloadMultiImages(images)
                                    val view = CourseShareView.Builder().apply {
                                        userName = BaseApplication.instance.user.accountVo.nickname
                                        if (images.size > 2) {
                                            courseBitmap = images[2].bitmap
                                        }
                                        qrCodeBitmap = images[0].bitmap
                                        userAvatarBitmap = images[1].bitmap
                                        courseTitle = this@CourseDetailV2Activity.courseDetailBean.name
                                        courseContent =
                                            this@CourseDetailV2Activity.courseDetailBean.description
                                        isStarted =
                                            this@CourseDetailV2Activity.courseDetailBean.status != 5
                                        favoriteCount =
                                            this@CourseDetailV2Activity.courseDetailBean.number
                                        startTime = DateUtils.getDate2String(
                                            this@CourseDetailV2Activity.courseDetailBean.startTime,
                                            "MM月dd日HH:mm准时开课"
                                        )
                                    }.build()
                                    //合并view完成后,展示popupwindow
                                    GlobalScope.launch(Dispatchers.Main) {
                                        // The activity can close while images download; in that
                                        // case no popup is shown and the progress dialog is left
                                        // undismissed.
                                        if (isFinishing || isDestroyed) return@launch
                                        dismissProgressDialog()
                                        ShareImageShowPopup(
                                            this@CourseDetailV2Activity,
                                            view
                                        ).showPopupWindow()
                                    }
                                }
                            }
                        }

                    }).showPopupWindow()
                }
                else -> {
                }
            }
        }
    }
}
