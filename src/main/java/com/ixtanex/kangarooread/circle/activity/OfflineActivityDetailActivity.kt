/*
 * Shows the detail page of an offline event chosen by the "id" intent extra. The event is fetched
 * from the server and drives every label, list and bottom button. Control starts in onCreate,
 * which sizes the custom bar, wires listeners and adapters, then calls getActivityDetail. Its
 * callback stores the result in activityBean and calls setView, and later clicks and shares read
 * activityBean and qrCode, so they act on whatever the last successful fetch left there. Sign-up
 * passes through circle membership, circle price and payment checks before the order screen opens,
 * and a share poster is built on a background coroutine kept in posterJob.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.entity.ActivityTeacherBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.components.share.ActivityShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.member.entity.ActivityBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.app_command.AppCommandUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.fresco.getImageSize
import com.ixtanex.kangarooread.utils.popup.AppCommandPopup
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OfflineActivityDetailActivity : CommonActivity() {

    /**
     * Replaced wholesale by each successful detail fetch; before that it holds a freshly
     * constructed bean, and the share branch refuses to run while its id is 0.
     */
    var activityBean: ActivityBean = ActivityBean()
    /**
     * Read once on first use; it falls back to 0 when the intent has no "id" extra, and that same
     * value feeds the detail, report-list, QR and share calls.
     */
    private val activityId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * CDN address of the event's QR image. It stays empty until getQrCode succeeds, and while it
     * is empty onResume keeps retrying and the share menu stays closed.
     */
    private var qrCode: String = ""

    /**
     * At most one poster build is tracked: a new poster request cancels the previous job, and
     * onDestroy cancels the last one.
     */
    private var posterJob: Job? = null

    /**
     * Starts with an empty list; setView replaces its data on every fetch.
     */
    private val teacherAdapter: TeacherAdapter by lazy {
        TeacherAdapter(arrayListOf())
    }

    private val imageAdapter: ImageAdapter by lazy {
        ImageAdapter(arrayListOf())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is immersive, so the title and header image are pushed down by the status bar
        // height plus 54dp to clear the custom bar.
        AppUtil.setViewMarginTop(
            findViewById(R.id.tv_activity_title),
            ConvertUtils.dp2px(54f) + BarUtils.getStatusBarHeight()
        )

        AppUtil.setViewMarginTop(
            findViewById(R.id.sd_image),
            ConvertUtils.dp2px(54f) + BarUtils.getStatusBarHeight()
        )
        // The custom bar is 44dp tall plus the status bar height, so it covers the status bar area
        // that immersive mode exposes.
        AppUtil.resizeView(findViewById(R.id.rl_action_bar), -1, ConvertUtils.dp2px(44f) + BarUtils.getStatusBarHeight())

        // Listeners and adapters are attached before the first request, so setView, which fills
        // the adapters, always finds them in place.
        setScrollListener()
        setOnClick()
        initTeacherRecyclerView()
        initImageListRecyclerView()

        getActivityDetail()
    }

    /**
     * Runs on every return to the screen, so a QR fetch that failed or was skipped while logged
     * out is retried, for example after coming back from the login screen. Once qrCode is set, no
     * further request is sent.
     */
    override fun onResume() {
        super.onResume()
        if (qrCode.isEmpty()) {
            getQrCode()
        }
    }

    /**
     * Reloads the event whenever the activity comes back from the stopped state, so sign-up
     * status, remaining places and buttons reflect anything done on the order or circle screens.
     */
    override fun onRestart() {
        super.onRestart()
        getActivityDetail()
    }

    override fun onDestroy() {
        // Cancelling here stops a poster build that is still downloading, so its main-thread popup
        // step is not entered after the screen is gone.
        posterJob?.cancel()
        posterJob = null
        super.onDestroy()
    }

    private fun setScrollListener() {
        // Fade in the back bar over the first 300px of scrolling
        findViewById<NestedScrollView>(R.id.scroll_view)
            .setOnScrollChangeListener { _, _, scrollY, _, _ ->
                var alpha = scrollY.toFloat() / 300
                // For example, scrollY 150 gives alpha 0.5, while scrollY 450 gives 1.5, which is
                // clamped to 1.
                if (alpha >= 1f) {
                    alpha = 1f
                }
                if (alpha <= 1f) {
                    findViewById<View>(R.id.back_view).alpha = alpha
                }
            }
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.rl_activity_address).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn_order_detail).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn_finished).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn_applied).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn_empty).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn_not_apply).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn_show_post).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn_show_apply).setOnClickListener(this)
        // A long press copies the address text that setView built from province, city, county and
        // address. It returns true so the normal click on the same row does not also fire.
        findViewById<RelativeLayout>(R.id.rl_activity_address).setOnLongClickListener {
            AppUtil.copyString(
                applicationContext,
                findViewById<TextView>(R.id.tv_address).text.toString()
            )
            AppUtil.showShort("已复制")
            true
        }
    }

    private fun initTeacherRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_teachers).layoutManager =
            LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_teachers).adapter = teacherAdapter

        // Tapping a teacher opens that user's home page using the bean's userId, read from the
        // adapter's current data at the tapped position.
        teacherAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as ActivityTeacherBean
            IntentHelper.showUserHomeV2Activity(applicationContext, bean.userId)
        }
    }

    private fun initImageListRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_image_list).layoutManager =
            LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv_image_list).adapter = imageAdapter

        // The tapped position is passed with the full detailImage list so the preview opens on the
        // same image. This works because getActivityDetail assigns activityBean just before
        // setView loads the adapter from the same bean.
        imageAdapter.setOnItemClickListener { _, _, position ->
            IntentHelper.showImagePreviewActivity(
                applicationContext,
                activityBean.detailImage,
                position
            )
        }
    }

    /**
     * Renders one fetched bean. Every sign-up control is first reset to gone and then at most one
     * is shown, so repeated calls after onRestart never leave a stale button visible.
     */
    private fun setView(pData: ActivityBean) {
        findViewById<SimpleDraweeView>(R.id.sd_image).setImageURI(pData.image)

        // Only type 3 events show the address row and its divider.
        findViewById<View>(R.id.line).visibility = if (pData.type == 3) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rl_activity_address).visibility =
            if (pData.type == 3) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.tv_activity_title).text = pData.title
        // A pay amount of exactly 0 shows the free label. Otherwise the Float's string form goes
        // through subZeroAndDot after the currency sign.
        findViewById<TextView>(R.id.tv_amount).text =
            if (pData.payAmount == 0F)
                "免费"
            else
                "¥ ${AppUtil.subZeroAndDot(pData.payAmount.toString())}"

        // The remaining-places hint appears only while enrollment is open, places are limited and
        // 10 or fewer remain. leftCount 7 shows it, while leftCount 12 or an unlimited event hides
        // it.
        if (pData.enrollFinish) {
            findViewById<LinearLayout>(R.id.ll_left_count).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_left_count).visibility =
                if (!pData.enrollLimit) View.GONE else if (pData.leftCount > 10) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_left_count).text =
            "仅剩${pData.leftCount}个名额"
        findViewById<TextView>(R.id.tv_time).text = "活动时间：${pData.timeStr}"
        findViewById<TextView>(R.id.tv_address).text =
            "${pData.province}${pData.city}${pData.county}${pData.address}"
        findViewById<TextView>(R.id.tv_distance).text = "距我${pData.distance}"
        findViewById<TextView>(R.id.tv_desc).text = pData.desc

        findViewById<View>(R.id.teacher_line).visibility =
            if (pData.teacherList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_teachers).visibility =
            if (pData.teacherList.isEmpty()) View.GONE else View.VISIBLE
        // Only the first two teachers are listed, while the divider and list visibility depend on
        // the full list being non-empty.
        teacherAdapter.setNewData(pData.teacherList.take(2))
        imageAdapter.setNewData(pData.detailImage)

        findViewById<CustomButton>(R.id.btn_not_start).visibility = View.GONE
        findViewById<CustomButton>(R.id.btn_empty).visibility = View.GONE
        findViewById<CustomButton>(R.id.btn_finished).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_applied).visibility = View.GONE
        findViewById<CustomButton>(R.id.btn_not_apply).visibility = View.GONE

        findViewById<CustomButton>(R.id.btn_not_start).text =
            "${pData.applyStartTimeStr}开始报名"
        // The struck-through original price shows only for a paid event with a non-zero
        // originPrice; a free event hides it even when originPrice is set.
        findViewById<LinearLayout>(R.id.ll_common_amount).visibility =
            if (pData.payAmount == 0F) View.GONE else if (pData.originPrice == 0F) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_common_amount).text =
            "¥ ${AppUtil.subZeroAndDot(pData.originPrice.toString())}"
        findViewById<TextView>(R.id.tv_common_amount).paint.flags =
            Paint.STRIKE_THRU_TEXT_FLAG
        // When startUser is true, the owner panel replaces the sign-up controls entirely and none
        // of them is made visible.
        if (pData.startUser) {
            findViewById<RelativeLayout>(R.id.rl_onwer).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_onwer).visibility = View.GONE
            // applyStatus 1 shows the not-started button with its start time. Status 2 shows the
            // applied panel, or a sign-up choice when not yet applied. Any other value shows the
            // applied panel or the finished button.
            if (pData.applyStatus == 1) {
                findViewById<CustomButton>(R.id.btn_not_start).visibility = View.VISIBLE
            } else if (pData.applyStatus == 2) {
                if (pData.isApplied) {
                    findViewById<LinearLayout>(R.id.ll_applied).visibility = View.VISIBLE
                } else {
                    // With no places left, a limited event shows the full button while an
                    // unlimited one still offers sign-up. So leftCount 0 with enrollLimit false
                    // shows btn_not_apply.
                    if (pData.leftCount > 0) {
                        findViewById<CustomButton>(R.id.btn_not_apply).visibility = View.VISIBLE
                    } else {
                        if (pData.enrollLimit) {
                            findViewById<CustomButton>(R.id.btn_empty).visibility = View.VISIBLE
                        } else {
                            findViewById<CustomButton>(R.id.btn_not_apply).visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                if (pData.isApplied) {
                    findViewById<LinearLayout>(R.id.ll_applied).visibility = View.VISIBLE
                } else {
                    findViewById<CustomButton>(R.id.btn_finished).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Calls the base handler first, then dispatches on the view id. Every branch reads the last
     * fetched activityBean, so a tap before the first fetch completes uses the initial bean's
     * values.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            // These four controls all open the event's circle topic page from circleId, topicId
            // and circleTitle.
            R.id.btn_applied,
            R.id.btn_empty,
            R.id.btn_finished,
            R.id.btn_show_post
            -> {
                IntentHelper.showCircleTopicDetailActivity(
                    applicationContext,
                    activityBean.circleId,
                    activityBean.topicId,
                    activityBean.circleTitle
                )
            }

            R.id.rl_activity_address -> {
                // When the map app checked by isInstallGaoDeMap is present, the coordinates and
                // address open there; otherwise the browser helper gets the same values, with
                // coordinates passed as strings.
                if (AppUtil.isInstallGaoDeMap()) {
                    AppUtil.openGaodeMap(
                        this,
                        activityBean.latitude.toString(),
                        activityBean.longitude.toString(),
                        activityBean.address
                    )
                } else {
                    AppUtil.openGaodeBrowser(
                        this,
                        activityBean.latitude.toString(),
                        activityBean.longitude.toString(),
                        activityBean.address
                    )
                }
            }

            R.id.btn_order_detail -> {
                IntentHelper.showOrderDetailActivity(applicationContext, 28, activityBean.orderId)
            }

            R.id.btn_show_apply -> {
                // The report list is opened with the intent's activityId rather than the bean's
                // id.
                IntentHelper.showActivityReportListActivity(applicationContext, activityId)
            }

            R.id.tv_actionbar_right -> {
                if (BaseApplication.getInstance().isLogin) {
                    // Sharing needs both a loaded event and a fetched QR code, because the poster
                    // embeds the QR image. Until both are present, the tap does nothing.
                    if (activityBean.id == 0 || qrCode.isEmpty()) return
                    SharePopup(
                        applicationContext,
                        object : OnItemClickListener {
                            // 0: WeChat link, 1: poster image, 2: app command
                            override fun OnItemClick(position: Int) {
                                when (position) {
                                    0 -> Share2WX.Builder()
                                        .apply {
                                            mActivity = WeakReference(this@OfflineActivityDetailActivity)
                                            thumb = activityBean.image
                                            title = activityBean.title
                                            description = ""
                                            // The shared page path carries the event id and the
                                            // sharer's user id, matching the page and ids used in
                                            // the QR scene from getQrCode.
                                            path = "/pages/circle/event-detail/index?id=${activityId}&shareId=${BaseApplication.getInstance().user_2.id}"
                                        }
                                        .build()
                                        .share()
                                    1 -> {
                                        // The progress dialog opens before downloading and is
                                        // dismissed only on the main thread once the share view is
                                        // built.
                                        showProgressDialog()
                                        // Order matters: after downloadMultiImages returns, index
                                        // 0 is read back as the QR bitmap and index 1 as the event
                                        // image, from the same ImageBean objects.
                                        val list = mutableListOf(
                                            ImageBean(qrCode),
                                            ImageBean(activityBean.image)
                                        )

                                        // Cancelling any earlier job keeps rapid repeated taps
                                        // from building and showing two posters.
                                        posterJob?.cancel()
                                        posterJob = CoroutineScope(Dispatchers.IO).launch {
                                            downloadMultiImages(list)

                                            val shareView = ActivityShareView.Builder()
                                                .apply {
                                                    userName = BaseApplication.getInstance().user_2.accountVo.nickname
                                                    qrCodeBitmap = list[0].bitmap
                                                    imageBitmap = list[1].bitmap
                                                    title = activityBean.title
                                                    time = "活动时间：${activityBean.timeStr}"
                                                    address = activityBean.address
                                                }
                                                .build()

                                            // The dialog and popup must be touched on the main
                                            // thread, so only this last step leaves the IO
                                            // dispatcher.
                                            withContext(Dispatchers.Main) {
                                                dismissProgressDialog()
                                                ShareImageShowPopup(
                                                    this@OfflineActivityDetailActivity,
                                                    shareView
                                                ).showPopupWindow()
                                            }
                                        }

                                    }
                                    // Builds a text command from the event id, sharer id, title
                                    // and the "Activity" fromType, then shows it in a popup.
                                    2 -> {
                                        val cmd = AppCommandUtils.Builder()
                                            .apply {
                                                courseType = 0
                                                shareId = BaseApplication.getInstance().user_2.id
                                                id = activityId
                                                fromType = "Activity"
                                                title = activityBean.title
                                            }
                                            .build()
                                            .getCommand()
                                        AppCommandPopup(
                                            this@OfflineActivityDetailActivity,
                                            cmd
                                        ).showPopupWindow()
                                    }
                                }
                            }
                        },
                        true
                    ).showPopupWindow()
                } else {
                    // A logged-out tap goes to login, and returning then triggers onResume, which
                    // fetches the QR code.
                    IntentHelper.showLoginActivity(applicationContext)
                }

            }

            // If addCircleFlag is set, a free event goes straight to order creation and a paid one
            // first passes checkRefer. Otherwise, a circle priced 0 is joined through
            // addCircleFree, which then takes the same free or paid split, and a priced circle
            // shows a dialog.
            R.id.btn_not_apply -> {
                if (activityBean.addCircleFlag) {
                    if (activityBean.payAmount == 0F) {
                        IntentHelper.showCreateActivityOrderActivity(
                            applicationContext,
                            activityBean.id,
                            activityBean.type
                        )
                    } else {
                        checkRefer()
                    }
                } else {
                    if (activityBean.circlePrice == 0F) {
                        addCircleFree()
                    } else {
                        CommonDialogFragment.newInstance(
                            DialogContent()
                                .apply {
                                    title =
                                        "此活动为指定妈妈圈专属\n请先加入此圈子"
                                    content = ""
                                    showCancelBtn = false
                                    ok = "加入妈妈圈"
                                    gravity = Gravity.CENTER
                                }
                        )
                            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                // The dialog has no cancel button, so its one action opens the
                                // circle detail and finishes this screen.
                                override fun onClickOk() {
                                    IntentHelper.showCircleDetailActivity(
                                        applicationContext,
                                        activityBean.circleId
                                    )
                                    finish()
                                }

                                override fun onClickCancel() {
                                }
                            })
                            .show(supportFragmentManager, "CommonDialogFragment")
                    }
                }
            }

        }
    }

    /**
     * Requires login. A true result opens order creation, while false or null sends the user to
     * the code entry screen, and a failure only toasts the server message.
     */
    private fun checkRefer() {
        if (BaseApplication.getInstance().isLogin) {
            showProgressDialog()
            RequestHelper.doBaseRequest(this, 1, null, null, Urls.CHECK_REFER,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null && pData) {
                            IntentHelper.showCreateActivityOrderActivity(
                                applicationContext,
                                activityBean.id,
                                activityBean.type
                            )
                        } else {
                            IntentHelper.showInputCodeActivity(applicationContext)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
        } else {
            IntentHelper.showLoginActivity(applicationContext)
        }
    }

    /**
     * Requires login. On a success callback it continues with the same split as the joined case: a
     * free event opens order creation and a paid one goes through checkRefer. The local
     * activityBean is not refetched here.
     */
    private fun addCircleFree() {
        if (BaseApplication.getInstance().isLogin) {
            showProgressDialog()
            RequestHelper.doBaseRequest(this, 0, ArrayMap<String, Any>().apply {
                put("circleId", activityBean.circleId)
            }, null, Urls.USER_ADD_CIRCLE_FREE,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (activityBean.payAmount == 0F) {
                            IntentHelper.showCreateActivityOrderActivity(
                                applicationContext,
                                activityBean.id,
                                activityBean.type
                            )
                        } else {
                            checkRefer()
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
        } else {
            IntentHelper.showLoginActivity(applicationContext)
        }
    }

    /**
     * Called from onCreate and from every onRestart. A null payload leaves the previous bean and
     * views as they were, and a failure only toasts the server message.
     */
    private fun getActivityDetail() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, ArrayMap<String, Any>().apply {
            put("id", activityId)
        }, null, Urls.GET_ACTIVITY_DETAIL,
            object : RequestHelper.OnDataBack<ActivityBean> {
                override fun onData(pData: ActivityBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        activityBean = pData
                        setView(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Runs only when logged in, and the scene string carries the event id and current user id:
     * activityId 42 with user id 7 gives "a;42;7". A failure toasts the message but leaves qrCode
     * empty, so the next onResume tries again.
     */
    private fun getQrCode() {
        if (BaseApplication.getInstance().isLogin) {
            RequestHelper.doBaseRequest(this, 0, ArrayMap<String, Any>().apply {
                put("path", "pages/circle/event-detail/index")
                put("scene", "a;${activityId};${BaseApplication.getInstance().user_2.id}")
                put("type", 19)
            }, null, Urls.GET_QR_CODE,
                object : RequestHelper.OnDataBack<QrCodeBean> {
                    override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null) {
                            qrCode = pData.cdnUrl
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }
                })
        }
    }


    /**
     * Declared inner so it can reach the activity's applicationContext for the nested tag lists.
     * Each teacher row shows an avatar, a name and up to two tag images.
     */
    private inner class TeacherAdapter(list: MutableList<ActivityTeacherBean>) :
        CommonAdapter<ActivityTeacherBean>(R.layout.item_activity_teacher, list) {
        /**
         * A new layout manager and tag adapter are created on each bind, so a recycled row never
         * keeps the previous teacher's tags.
         */
        override fun convert(helper: BaseViewHolder, item: ActivityTeacherBean?) {
            if (item != null) {
                helper.getView<SimpleDraweeView>(R.id.sd_teacher_head)
                    .setImageURI(item.avatar)
                helper.setText(R.id.tv_teacher_name, item.name)
                    .setGone(R.id.rv_tag, item.teacherTag.isNotEmpty())
                helper.getView<RecyclerView>(R.id.rv_tag).layoutManager =
                    LinearLayoutManager(
                        applicationContext,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                helper.getView<RecyclerView>(R.id.rv_tag).adapter =
                    object : CommonAdapter<String>(
                        R.layout.item_teacher_tag,
                        item.teacherTag.take(2)
                    ) {
                        override fun convert(holder: BaseViewHolder, url: String?) {
                            if (url != null) {
                                holder.getView<SimpleDraweeView>(R.id.sd_tag).setImageURI(url)
                            }
                        }
                    }
            }
        }
    }

    /**
     * Needs no activity state, so it is a plain nested class. Each image URL goes to getImageSize
     * with the screen width minus 30dp as the target width.
     */
    private class ImageAdapter(list: MutableList<String>) :
        CommonAdapter<String>(R.layout.item_image_ratio_1, list) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            if (item != null) {
                val imageView = helper.getView<SimpleDraweeView>(R.id.img)
                getImageSize(imageView,
                    item,
                    BaseActivity.screenWidth - ConvertUtils.dp2px(30f)
                )
            }
        }
    }

    /**
     * This screen draws its own bar from rl_action_bar and tv_actionbar_right, so the base class's
     * back button and action bar are switched off and the bar colour is transparent.
     */
    override fun showBackBtn(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_detail
    }

    /**
     * Immersive mode is what makes the status-bar offsets in onCreate necessary.
     */
    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    /**
     * No EventBus subscription is registered; the page refreshes itself through onRestart instead.
     */
    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun getActionBarTitle(): String {
        return ""
    }

}
