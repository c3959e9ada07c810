/*
 * Runs a form for creating, viewing, resubmitting and deleting an activity topic inside a circle,
 * with images uploaded through ossClient before the form is sent. onCreate reads the circle and
 * topic ids. A zero topicId shows an empty form; otherwise getResult loads the saved topic,
 * setView copies it into the views and fields, and status plus rejectType decide whether inputs
 * are locked and which button row shows. Picked images return through onActivityResult and are
 * compressed with Luban and uploaded, while story corner, map location and teacher choices arrive
 * as EventBus events that overwrite storyCornerBean, poiItem and teacherList. Submitting validates
 * the required fields and opens a confirm dialog; addTopic and updateTopic build the request from
 * the shared fields and reload through getResult on success.
 */
package com.ixtanex.kangarooread.circle.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SpanUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.ImageItemDragHelperCallBack
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.entity.ActivityTeacherBean
import com.ixtanex.kangarooread.circle.entity.CreateActivityResultBean
import com.ixtanex.kangarooread.circle.entity.PoiItem
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.components.NoScrollFocusNestedScrollView
import com.ixtanex.kangarooread.map.entity.StoryCornerBean
import com.ixtanex.kangarooread.member.adapter.UploadWebImageAdapter
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.DecimalDigitsInputFilter
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.QRCodeUtil
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.audio.ChooseAudioUtils
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import java.io.File
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Holds all form state in its own fields. Click handlers, server callbacks and EventBus handlers
 * all write the same fields, so each path must leave them consistent before addTopic or
 * updateTopic reads them to build a request.
 */
class CreateCircleActivityActivity : CommonActivity() {

    /**
     * Selects how setView and setCbVisible render a loaded topic. REJECT_SHOW_STATUS gives a
     * read-only view with only the chosen options, no arrows and no add tile. RECREATE_DATA shows
     * every option, the arrows, the delete buttons and the add tile, so the topic can be edited
     * and sent again.
     */
    enum class REJECT_MODE {
        REJECT_SHOW_STATUS,
        RECREATE_DATA,
    }


    /**
     * Request codes passed to the image picker and matched again in onActivityResult. QRCODE and
     * DETAIL_IMAGE also choose the upload folder in compress, and any other code falls through to
     * the resource/post/ folder used for the head image.
     */
    private val QRCODE = 10010
    internal val AVATAR_IMAGE = 10011
    private val DETAIL_IMAGE = 10012
    private val CUT_PHOTO_QRCODE = 10013
    private val CUT_PHOTO_AVATAR_IMAGE = 10014

    /**
     * Activity start as picked or as parsed in setView. The month is 1-based because the picker's
     * 0-based month gets +1. addTopic and updateTopic print these fields unpadded, so month 3, day
     * 5, hour 9 and minute 5 become "-3-5 9:5:00" after the year.
     */
    private var activityStartYear: Int = 0
    private var activityStartMonth: Int = 0
    private var activityStartDay: Int = 0

    private var activityStartHour: Int = 0
    private var activityStartMin: Int = 0

    /**
     * Enrollment opening time, filled the same way as the activity start fields and sent as
     * startEnrollTime.
     */
    private var applyStartYear: Int = 0
    private var applyStartMonth: Int = 0
    private var applyStartDay: Int = 0
    private var applyStartHour: Int = 0
    private var applyStartMin: Int = 0

    /**
     * Enrollment closing time, sent as endEnrollTime; nothing in this class compares it with the
     * other two times.
     */
    private var applyEndYear: Int = 0
    private var applyEndMonth: Int = 0
    private var applyEndDay: Int = 0
    private var applyEndHour: Int = 0
    private var applyEndMin: Int = 0


    /**
     * Lazy, so the intent is read on first use rather than at construction. A missing extra yields
     * 0, which getResult and addTopic still send as circleId.
     */
    private val circleId: Int by lazy { intent.getIntExtra("id", 0) }       //圈子id
    /**
     * Read from the "id_" extra in onCreate and replaced by the server's id after addTopic
     * succeeds, which sends later submits down the resubmission branch.
     */
    private var topicId: Int = 0                                            //若为0，为新建提交，若不为0，查询已提交的活动


    /**
     * Starts in read-only mode. getResult switches it to RECREATE_DATA for status 10, the modify
     * button does so for status 0 or 5, and the resubmission branch of submit_btn sets it back
     * before validating.
     */
    private var rejectType = REJECT_MODE.REJECT_SHOW_STATUS


    /**
     * Order matters here: the listeners and the detail grid, including its add tile, must exist
     * before getResult runs. setView later checks radio buttons in code, which fires the group
     * listeners, and it replaces the grid data through the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        topicId = intent.getIntExtra("id_", 0)

        init()
        // Each fee field takes at most 8 characters, e.g. "12345.67", with
        // DecimalDigitsInputFilter(2) applied before the length cap.
        findViewById<AppCompatEditText>(R.id.et_normal_amount).filters = arrayOf(DecimalDigitsInputFilter(2), InputFilter.LengthFilter(8))
        findViewById<AppCompatEditText>(R.id.et_vip_amount).filters = arrayOf(DecimalDigitsInputFilter(2), InputFilter.LengthFilter(8))
        setOnClick()
        setRadioGroup()
        setRecyclerView()

        // With no saved topic, only the submit row shows. Otherwise the button rows stay as laid
        // out until getResult decides them from the server's answer.
        if (topicId == 0) {
            findViewById<LinearLayout>(R.id.ll_submit_btn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_modify_layout).visibility = View.GONE
        } else {
            getResult()
        }

    }

    /**
     * Every view wired here is handled by the when in onClick, which dispatches on the view id.
     */
    private fun setOnClick() {
        findViewById<TextView>(R.id.tv_choose_activity_start_times).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_choose_apply_start_times).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_choose_apply_end_times).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_choose_teacher).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sd_qrcode).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sd_avatar_image).setOnClickListener(this)
        findViewById<CustomButton>(R.id.submit_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.et_address).setOnClickListener(this)
        findViewById<CustomButton>(R.id.modify_offline_btn).setOnClickListener(this)
        findViewById<CustomButton>(R.id.delete_offline_btn).setOnClickListener(this)
    }

    /**
     * Draws each field label as grey text followed by a red asterisk. These are the same fields
     * that submit_btn requires. The head image label also gets a smaller grey line carrying its
     * size hint.
     */
    private fun init() {
        SpanUtils.with(findViewById(R.id.tv_left_title))
                .append("活动名称").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .create()
        SpanUtils.with(findViewById(R.id.tv_left_desc))
                .append("活动简介").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .create()
        SpanUtils.with(findViewById(R.id.tv_left_payment))
                .append("报名费用").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .create()
        SpanUtils.with(findViewById(R.id.tv_left_apply_start_time))
                .append("报名开始\n时间").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .create()
        SpanUtils.with(findViewById(R.id.tv_left_apply_end_time))
                .append("报名结束\n时间").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .create()
        SpanUtils.with(findViewById(R.id.tv_left_activity_start_time))
                .append("活动开始\n时间").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .create()
        SpanUtils.with(findViewById(R.id.tv_left_limit_count))
                .append("人数上限").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .create()
        SpanUtils.with(findViewById(R.id.tv_choose_teacher))
                .append("老师").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .create()
        SpanUtils.with(findViewById(R.id.tv_left_address))
                .append("活动地点").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .create()
        SpanUtils.with(findViewById(R.id.tv_left_qrcode))
                .append("企业微信 /\n群二维码").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .create()
        SpanUtils.with(findViewById(R.id.tv_left_image))
                .append("活动头图").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .append("\n尺寸要求\n正方形").setForegroundColor(Color.parseColor("#999999"))
                .setFontSize(12, true)
                .create()
        SpanUtils.with(findViewById(R.id.tv_left_detail_image))
                .append("详情及细\n则图").setForegroundColor(Color.parseColor("#666666"))
                .append("*").setForegroundColor(Color.parseColor("#FF5454"))
                .create()
    }


    /**
     * The group listeners also fire when setView sets isChecked in code. For that reason setView
     * writes the enroll count and address text only after checking the buttons. In the other order
     * these handlers would blank the values it just wrote.
     */
    private fun setRadioGroup() {
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Choosing a limit always starts from an empty count, so switching to no limit and
                // back drops the earlier number.
                R.id.rb_have_limit -> {
                    findViewById<AppCompatEditText>(R.id.et_enroll_count).text = Editable.Factory.getInstance().newEditable("")
                    findViewById<RelativeLayout>(R.id.rl_enroll_count).visibility = View.VISIBLE
                }
                // Hiding the row leaves its text in place, but addTopic and updateTopic send
                // maxEnrollNum only while rb_have_limit is checked.
                R.id.rb_no_limit -> {
                    findViewById<RelativeLayout>(R.id.rl_enroll_count).visibility = View.GONE
                }
            }
        }

        findViewById<RadioGroup>(R.id.rg_address).setOnCheckedChangeListener { _, i ->
            when (i) {
                // Switching the address source clears the shown address and changes the hint.
                // storyCornerBean and poiItem keep their last values until a new choice arrives
                // through the EventBus handlers.
                R.id.rb_offical_address -> {
                    findViewById<LinearLayout>(R.id.ll_activity_address).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.et_address).text = Editable.Factory.getInstance().newEditable("")
                    findViewById<TextView>(R.id.et_address).hint = "请选择官方合作故事角"
                }
                R.id.rb_gps_address -> {
                    findViewById<LinearLayout>(R.id.ll_activity_address).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.et_address).text = Editable.Factory.getInstance().newEditable("")
                    findViewById<TextView>(R.id.et_address).hint = "请选择其他地点"
                }
            }
        }
    }

    /**
     * Lazy, so it is built on first use in setRecyclerView. It is given realDetailImages itself,
     * and later code mutates that same list and then calls setNewData or notifyDataSetChanged to
     * redraw.
     */
    internal val adapter : UploadWebImageAdapter by lazy { UploadWebImageAdapter(ConvertUtils.dp2px(105f), realDetailImages) }
    /**
     * Cap on detail images. It is used both when asking the picker for more images and when
     * deciding whether the add tile is shown.
     */
    private val maxDetailImages = 9
    /**
     * Fresco resource URI of the add tile. It sits in realDetailImages as a sentinel, so every
     * count, the request list and the drag check filter it out by string comparison.
     */
    private val defaultAddImg = "res://com.ixtanex.kangarooread/${R.mipmap.ic_upload_add}"
    /**
     * Paths returned by the latest detail-image pick. They are replaced on each pick and read by
     * uploadImages and the batch compress().
     */
    private var localImageList: MutableList<String> = mutableListOf()
    /**
     * Backing list of the grid: uploaded or server URLs in display order, plus the add tile while
     * there is room.
     */
    internal val realDetailImages: MutableList<String> = mutableListOf()

    /**
     * Builds the two-column grid; the layoutManager check keeps a manager that is already set.
     */
    private fun setRecyclerView() {
        if (findViewById<RecyclerView>(R.id.rv_activity_details).layoutManager == null) {
            findViewById<RecyclerView>(R.id.rv_activity_details).layoutManager = GridLayoutManager(applicationContext, 2)
        }

        findViewById<RecyclerView>(R.id.rv_activity_details).adapter = adapter
        // Seeds the grid with only the add tile, so a new form shows one tile that opens the
        // picker.
        realDetailImages.add(defaultAddImg)
        adapter.setNewData(realDetailImages)
        touchHelper.attachToRecyclerView(findViewById(R.id.rv_activity_details))

        // Dragging is allowed only while the topic is editable (status 10, or status 5 after
        // tapping modify) and never for the add tile. The status is read from
        // createActivityResultBean, which only getResult replaces. Returning false leaves the long
        // click unconsumed.
        adapter.setOnItemLongClickListener { adapter, view, position ->
            if(createActivityResultBean.status == 10 || (createActivityResultBean.status == 5 && rejectType == REJECT_MODE.RECREATE_DATA)){
                val url = adapter.data[position] as String
                val viewHolder = findViewById<RecyclerView>(R.id.rv_activity_details).getChildViewHolder(view)
                if (viewHolder != null && url != defaultAddImg) {
                    touchHelper.startDrag(viewHolder)
                }
            }
            false
        }

        (findViewById<RecyclerView>(R.id.rv_activity_details).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, _, position ->
            if (adapter.data[position] == defaultAddImg) {
                // Asks the picker only for the free slots: with 4 uploaded images it allows 9 - 4
                // = 5 more.
                Constants.showChooseImagesActivity(this, maxDetailImages - realDetailImages.filter { it != defaultAddImg }.size, false, DETAIL_IMAGE)
            } else {
                // A real image opens a preview holding just that URL, at index 0.
                val url = adapter.data[position] as String
                IntentHelper.showImagePreviewActivity(applicationContext, mutableListOf(url), 0, false)
            }
        }
        (findViewById<RecyclerView>(R.id.rv_activity_details).adapter as CommonAdapter<*>).setOnItemChildClickListener { adapter, _, position ->
            realDetailImages.removeAt(position)
            // After a delete, the add tile is restored if it is missing and there is room. For
            // example, 9 images with no tile drop to 8 on delete, then the tile is appended for 9
            // entries.
            if (realDetailImages.size < maxDetailImages && !realDetailImages.contains(defaultAddImg)) realDetailImages.add(defaultAddImg)
            // The adapter shares realDetailImages, so a full refresh is enough to show the
            // removal.
            adapter.notifyDataSetChanged()
        }
    }



    /**
     * The local fields keep the picked file path, and the real fields keep the URL that the submit
     * checks and the requests use. Internal visibility lets other classes in the module read and
     * write them, such as the helpers constructed with this activity.
     */
    internal var localDetailImage = ""
    private var localAvatarImage = ""
    internal var realAvatarImage = ""
    private var localQrCode = ""
    internal var realQrCode = ""

    //压缩后上传
    internal fun compress(path: String, code: Int) {
        // Compresses one file asynchronously and uploads the result. Files under the ignoreBy
        // threshold of 300 (KB in Luban) pass through unchanged. Both outcomes end in
        // ossClient.putImage with the shared oSSCompletedCallback, in a folder chosen by code.
        Luban.with(this)
                .load(path)
                .ignoreBy(300)// 忽略不压缩图片的大小
                .setTargetDir(getExternalFilesDir("compress")?.absolutePath)// 设置压缩后文件存储位置
                .filter { path -> !TextUtils.isEmpty(path) }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        //压缩开始
                    }

                    // A null file means nothing is uploaded, and this method does not close the
                    // progress dialog opened by its callers.
                    override fun onSuccess(file: File?) {
                        if (file != null) {
                            // Folder by code: QRCODE goes to resource/qr/, DETAIL_IMAGE to
                            // resource/activityImage/, and anything else, such as AVATAR_IMAGE, to
                            // resource/post/.
                            ossClient.putImage(file.absolutePath, if (code == QRCODE) "resource/qr/" else if (code == DETAIL_IMAGE) "resource/activityImage/" else "resource/post/", oSSCompletedCallback)
                        }
                    }

                    // On failure the uncompressed file is uploaded instead. Its path comes from
                    // the stored local field for the code, not from path. For QRCODE that field
                    // holds the originally picked image rather than the regenerated file passed
                    // in.
                    override fun onError(e: Throwable?) {
                        //当压缩过程出现问题时调用
                        when (code) {
                            QRCODE -> ossClient.putImage(localQrCode, "resource/qr/", oSSCompletedCallback)
                            DETAIL_IMAGE -> ossClient.putImage(localDetailImage, "resource/activityImage/", oSSCompletedCallback)
                            else -> ossClient.putImage(localAvatarImage, "resource/post/", oSSCompletedCallback)
                        }
                    }
                }).launch()
    }

    //批量压缩详情图
    private fun compress() : MutableList<File> =
            Luban.with(this)
            .load(localImageList.filter { it != defaultAddImg })
            .ignoreBy(300)// 忽略不压缩图片的大小
                    .setTargetDir(getExternalFilesDir("compress")?.absolutePath)// 设置压缩后文件存储位置
            .filter { path -> !TextUtils.isEmpty(path) }
            .get()

    /**
     * Uploads a batch of picked detail images using two coroutines. The first compresses the files
     * and starts one putImage per file. The second blocks on countDownLatch, then appends the URLs
     * in pick order and redraws. The result slots and the latch count both equal the number of
     * picks that are not the add tile: 3 picks give a urls array of size 3 and a latch of 3.
     */
    private fun uploadImages(){
        showProgressDialog()

        val urls = arrayOfNulls<String>(localImageList.filter { it != defaultAddImg }.size)

        // The latch is replaced before either coroutine starts, so the waiting coroutine reads
        // this batch's latch.
        countDownLatch = CountDownLatch(localImageList.filter { it != defaultAddImg }.size)
        CoroutineScope(Dispatchers.IO).launch {

            // The no-argument compress() calls Luban's blocking get(), which is why it runs on
            // Dispatchers.IO. If the number of outputs differs from the number of picks, the
            // original paths are uploaded instead, so index i still matches slot i.
            val list = compress().map { it.absolutePath }
            if(list.size == urls.size){
                uploadImagesToOss(urls, list.filter { it != defaultAddImg })
            }else{
                uploadImagesToOss(urls, localImageList.filter { it != defaultAddImg })
            }

        }

        // Waits without a timeout, so the grid is rebuilt only after the count reaches zero.
        CoroutineScope(Dispatchers.IO).launch {
            countDownLatch?.await()
            // Rebuild order: drop the tile, append each non-null URL in slot order, then settle
            // the tile. With 3 images shown and 6 picked, 3 + 6 = 9 entries, neither branch below
            // runs and no add tile appears. Slots left null are skipped.
            realDetailImages.remove(defaultAddImg)
            urls.forEach {
                if (it != null) realDetailImages.add(it)
            }

            if (realDetailImages.size > maxDetailImages) {
                if (realDetailImages.contains(defaultAddImg)) realDetailImages.remove(defaultAddImg)
            } else if (realDetailImages.size < maxDetailImages) {
                if (!realDetailImages.contains(defaultAddImg)) realDetailImages.add(defaultAddImg)
            }

            // Switches back to the main thread before the adapter is touched through
            // DetailImagesRefresh.
            withContext(Dispatchers.Main){
                DetailImagesRefresh(this@CreateCircleActivityActivity).invokeSuspend()
            }
        }
    }

    /**
     * Each upload gets its own UploadImagesToOssCallback holding the slot array and the index i.
     * Each result is therefore tied to its position, whatever order the uploads finish in.
     */
    private fun uploadImagesToOss(array: Array<String?>, list: List<String>) {
        list.forEachIndexed { i, it ->
            Logs.loge("debug", "it:$it")
            ossClient.putImage(it, "resource/activityImage/", UploadImagesToOssCallback(array, i, this))
        }
    }

    /**
     * Lazy and built with applicationContext, so one client serves every upload started from this
     * activity.
     */
    private val ossClient : AliYunPutClient by lazy {
        AliYunPutClient(applicationContext)
    }
    /**
     * Null until the first detail batch, then replaced by uploadImages for each batch; internal so
     * other classes in the module can reach it.
     */
    internal var countDownLatch : CountDownLatch? = null
    /**
     * One shared handler, built with this activity, for the single-image uploads started by
     * compress(path, code).
     */
    private val oSSCompletedCallback : OSSCompletedCallbackHandler by lazy {
        OSSCompletedCallbackHandler(this)
    }


    /**
     * Lazy so that the adapter exists first. touchHelper wraps this callback and is attached to
     * the grid in setRecyclerView.
     */
    private val callback : ImageItemDragHelperCallBack by lazy {
        ImageItemDragHelperCallBack(adapter)
    }
    private val touchHelper : ItemTouchHelper by lazy {
        ItemTouchHelper(callback)
    }


    /**
     * Only the confirm button calls deleteTopic; cancel does nothing.
     */
    private fun showDeleteDialog() {
        val content = DialogContent()
        content.title = "删除后无法恢复，\n确认删除？"
        content.content = ""
        content.cancel = "取消"
        content.ok = "确认"
        val dialog = CommonDialogFragment.newInstance(content)
        dialog.setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                deleteTopic(topicId)
            }

            override fun onClickCancel() {
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * isUpdate is false for a new form and true for the resubmission branch of submit_btn. The
     * listener receives it together with this activity.
     */
    private fun showConfirmDialog(isUpdate: Boolean) {
        val content = DialogContent()
        content.title = "请确认所有信息无误"
        content.content = ""
        content.cancel = "再次确认"
        content.ok = "提交"
        val dialog = CommonDialogFragment.newInstance(content)
        dialog.setOnEnterListener(ConfirmDialogEnterListener(isUpdate, this))
                .show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Lets CommonActivity handle the click first, then dispatches every view wired in setOnClick
     * by its id.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.delete_offline_btn -> {
                //删除线下活动
                showDeleteDialog()
            }
            // Modify works only for status 0 or 5, and only while in read-only mode. It flips
            // rejectType, then reruns setView in edit mode (arrows, delete buttons, add tile,
            // submit row), enables the inputs and shows all options. The scroll is posted so it
            // runs after these layout changes.
            R.id.modify_offline_btn -> {
                if (createActivityResultBean.status == 0 || createActivityResultBean.status == 5) {
                    if (rejectType == REJECT_MODE.REJECT_SHOW_STATUS) {
                        rejectType = REJECT_MODE.RECREATE_DATA
                        findViewById<CustomButton>(R.id.submit_btn).text = "提交"
                        findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE       //隐藏审核中
                        setView(createActivityResultBean)
                        setEnable(true)
                        setCbVisible()

                        findViewById<NoScrollFocusNestedScrollView>(R.id.scroll_view).post {
                            findViewById<NoScrollFocusNestedScrollView>(R.id.scroll_view)
                                    .smoothScrollTo(0, 0)
                        }
                    }
                }
            }
            // All three time pickers follow this pattern. A date dialog opens at today, then a
            // 24-hour time dialog opens at 00:00. The choice is stored in the fields and shown as
            // a zero-padded label: monthOfYear 2, day 5, hour 9 and minute 5 give "03", "05" and
            // "09 : 05".
            R.id.tv_choose_apply_end_times -> {
                val calendar = Calendar.getInstance()
                DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->

                    applyEndYear = year
                    applyEndMonth = monthOfYear + 1
                    applyEndDay = dayOfMonth

                    TimePickerDialog(this,
                            { _, hourOfDay, minute ->

                                applyEndHour = hourOfDay
                                applyEndMin = minute

                                // realHour and realMinute are an Int when already two digits and a
                                // String otherwise; both print the same in the label.
                                val realHour = if (hourOfDay < 10) "0$hourOfDay" else hourOfDay
                                val realMinute = if (minute < 10) "0$minute" else minute
                                val realMonth = if (applyEndMonth < 10) "0$applyEndMonth" else "$applyEndMonth"
                                val realDay = if (applyEndDay < 10) "0$applyEndDay" else "$applyEndDay"

                                val timeChoose = "$applyEndYear" + "年" + realMonth + "月" + realDay + "日" + ' ' + realHour + " : " + realMinute

                                findViewById<TextView>(R.id.tv_choose_apply_end_times).text = timeChoose

                            }, 0, 0, true).show()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show()
            }
            // Same flow as the enrollment end picker, writing the activityStart fields and their
            // label.
            R.id.tv_choose_activity_start_times -> {
                val calendar = Calendar.getInstance()
                DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->

                    activityStartYear = year
                    activityStartMonth = monthOfYear + 1
                    activityStartDay = dayOfMonth


                    TimePickerDialog(this,
                            { _, hourOfDay, minute ->

                                activityStartHour = hourOfDay
                                activityStartMin = minute

                                val realHour = if (hourOfDay < 10) "0$hourOfDay" else hourOfDay
                                val realMinute = if (minute < 10) "0$minute" else minute
                                val realMonth = if (activityStartMonth < 10) "0$activityStartMonth" else "$activityStartMonth"
                                val realDay = if (activityStartDay < 10) "0$activityStartDay" else "$activityStartDay"

                                val timeChoose = "$activityStartYear" + "年" + realMonth + "月" + realDay + "日" + ' ' + realHour + " : " + realMinute

                                findViewById<TextView>(R.id.tv_choose_activity_start_times).text = timeChoose

                            }, 0, 0, true).show()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show()
            }
            // Same flow again, writing the applyStart fields and their label.
            R.id.tv_choose_apply_start_times -> {
                val calendar = Calendar.getInstance()
                DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->

                    applyStartYear = year
                    applyStartMonth = monthOfYear + 1
                    applyStartDay = dayOfMonth

                    TimePickerDialog(this,
                            { _, hourOfDay, minute ->

                                applyStartHour = hourOfDay
                                applyStartMin = minute

                                val realHour = if (hourOfDay < 10) "0$hourOfDay" else hourOfDay
                                val realMinute = if (minute < 10) "0$minute" else minute
                                val realMonth = if (applyStartMonth < 10) "0$applyStartMonth" else "$applyStartMonth"
                                val realDay = if (applyStartDay < 10) "0$applyStartDay" else "$applyStartDay"

                                val timeChoose = "$applyStartYear" + "年" + realMonth + "月" + realDay + "日" + ' ' + realHour + " : " + realMinute

                                findViewById<TextView>(R.id.tv_choose_apply_start_times).text = timeChoose

                            }, 0, 0, true).show()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show()
            }
            // Opens the chooser for the selected source, and nothing opens while neither radio is
            // checked. In this class the address fields change only in onChooseStoryCorner and
            // onChooseActivityAddress.
            R.id.et_address -> {
                if (findViewById<RadioButton>(R.id.rb_offical_address).isChecked) {
                    IntentHelper.showSearchStoryCornerActivity(applicationContext)
                } else if (findViewById<RadioButton>(R.id.rb_gps_address).isChecked) {
                    IntentHelper.showWebViewActivity(applicationContext, Constants.CHOOSE_LOCATION_URL)
                }
            }
            // The checks run in form order and stop at the first failure with a toast. Both
            // branches check the same fields; they differ only in resetting rejectType and in the
            // flag passed to showConfirmDialog.
            R.id.submit_btn -> {
                if (topicId == 0) {
                    if (findViewById<AppCompatEditText>(R.id.et_title).text.toString().isEmpty()) {
                        AppUtil.showShort("请输入活动名称")
                        return
                    }
                    if (findViewById<AppCompatEditText>(R.id.et_desc).text.toString().isEmpty()) {
                        AppUtil.showShort("请输入活动简介")
                        return
                    }
                    // Both prices are required; any non-empty text passes, including zero.
                    if (findViewById<AppCompatEditText>(R.id.et_normal_amount).text.toString().isEmpty() || findViewById<AppCompatEditText>(R.id.et_vip_amount).text.toString().isEmpty()) {
                        AppUtil.showShort("请输入报名费用")
                        return
                    }
                    if (findViewById<TextView>(R.id.tv_choose_apply_start_times).text.toString().isEmpty()) {
                        AppUtil.showShort("请选择报名开始时间")
                        return
                    }
                    if (findViewById<TextView>(R.id.tv_choose_apply_end_times).text.toString().isEmpty()) {
                        AppUtil.showShort("请选择报名结束时间")
                        return
                    }
                    if (findViewById<TextView>(R.id.tv_choose_activity_start_times).text.toString().isEmpty()) {
                        AppUtil.showShort("请选择活动开始时间")
                        return
                    }
                    if (!findViewById<RadioButton>(R.id.rb_no_limit).isChecked && !findViewById<RadioButton>(R.id.rb_have_limit).isChecked) {
                        AppUtil.showShort("请选择人数上限")
                        return
                    }
                    if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked && findViewById<AppCompatEditText>(R.id.et_enroll_count).text.toString().isEmpty()) {
                        AppUtil.showShort("请输入人数上限")
                        return
                    }
                    if (!findViewById<RadioButton>(R.id.rb_offical_address).isChecked && !findViewById<RadioButton>(R.id.rb_gps_address).isChecked) {
                        AppUtil.showShort("请选择活动地点")
                        return
                    }
                    if (findViewById<TextView>(R.id.et_address).text.toString().isEmpty()) {
                        AppUtil.showShort("请选择活动地点")
                        return
                    }
                    // These check the real URLs, not the local picks. For a loaded topic, setView
                    // fills them from the server values.
                    if (realQrCode.isEmpty()) {
                        AppUtil.showShort("请选择二维码图片")
                        return
                    }
                    if (realAvatarImage.isEmpty()) {
                        AppUtil.showShort("请选择活动头图")
                        return
                    }
                    // The add tile alone does not count as a detail image.
                    if (realDetailImages.filter { it != defaultAddImg }.isEmpty()) {
                        AppUtil.showShort("请选择活动详情图")
                        return
                    }

                    showConfirmDialog(false)

                } else {
                    // Reset before the checks, so the mode is REJECT_SHOW_STATUS even when a check
                    // below returns early.
                    rejectType = REJECT_MODE.REJECT_SHOW_STATUS
                    if (findViewById<AppCompatEditText>(R.id.et_title).text.toString().isEmpty()) {
                        AppUtil.showShort("请输入活动名称")
                        return
                    }
                    if (findViewById<AppCompatEditText>(R.id.et_desc).text.toString().isEmpty()) {
                        AppUtil.showShort("请输入活动简介")
                        return
                    }
                    if (findViewById<AppCompatEditText>(R.id.et_normal_amount).text.toString().isEmpty() || findViewById<AppCompatEditText>(R.id.et_vip_amount).text.toString().isEmpty()) {
                        AppUtil.showShort("请输入报名费用")
                        return
                    }
                    if (findViewById<TextView>(R.id.tv_choose_apply_start_times).text.toString().isEmpty()) {
                        AppUtil.showShort("请选择报名开始时间")
                        return
                    }
                    if (findViewById<TextView>(R.id.tv_choose_apply_end_times).text.toString().isEmpty()) {
                        AppUtil.showShort("请选择报名结束时间")
                        return
                    }
                    if (findViewById<TextView>(R.id.tv_choose_activity_start_times).text.toString().isEmpty()) {
                        AppUtil.showShort("请选择活动开始时间")
                        return
                    }
                    if (!findViewById<RadioButton>(R.id.rb_no_limit).isChecked && !findViewById<RadioButton>(R.id.rb_have_limit).isChecked) {
                        AppUtil.showShort("请选择人数上限")
                        return
                    }
                    if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked && findViewById<AppCompatEditText>(R.id.et_enroll_count).text.toString().isEmpty()) {
                        AppUtil.showShort("请输入人数上限")
                        return
                    }
                    if (!findViewById<RadioButton>(R.id.rb_offical_address).isChecked && !findViewById<RadioButton>(R.id.rb_gps_address).isChecked) {
                        AppUtil.showShort("请选择活动地点")
                        return
                    }
                    if (findViewById<TextView>(R.id.et_address).text.toString().isEmpty()) {
                        AppUtil.showShort("请选择活动地点")
                        return
                    }
                    if (realQrCode.isEmpty()) {
                        AppUtil.showShort("请选择二维码图片")
                        return
                    }
                    if (realAvatarImage.isEmpty()) {
                        AppUtil.showShort("请选择活动头图")
                        return
                    }
                    if (realDetailImages.filter { it != defaultAddImg }.isEmpty()) {
                        AppUtil.showShort("请选择活动详情图")
                        return
                    }

                    showConfirmDialog(true)
                }
            }
            // Single-image picks. Their results return to onActivityResult under AVATAR_IMAGE and
            // QRCODE.
            R.id.sd_avatar_image -> {
                Constants.showChooseImagesActivity(this, 1, true, AVATAR_IMAGE)
            }
            R.id.sd_qrcode -> {
                Constants.showChooseImagesActivity(this, 1, false, QRCODE)
            }
            // Passes circleId to the teacher chooser. teacherList changes only in onChooseTeacher
            // and setView.
            R.id.rl_choose_teacher -> {
                IntentHelper.showChooseActivityTeacherActivity(applicationContext, circleId)
            }
        }
    }


    /**
     * Locks or unlocks every form input. The detail grid is not covered here: its edits are gated
     * by adapter.showDelete and by the drag check in setRecyclerView.
     */
    private fun setEnable(enable: Boolean) {
        findViewById<AppCompatEditText>(R.id.et_title).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_desc).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_normal_amount).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_vip_amount).isEnabled = enable
        findViewById<TextView>(R.id.tv_choose_apply_start_times).isEnabled = enable
        findViewById<TextView>(R.id.tv_choose_apply_end_times).isEnabled = enable
        findViewById<TextView>(R.id.tv_choose_activity_start_times).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_no_limit).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_have_limit).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_enroll_count).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_rule).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_offical_address).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_gps_address).isEnabled = enable
        findViewById<TextView>(R.id.et_address).isEnabled = enable
        findViewById<RelativeLayout>(R.id.rl_choose_teacher).isEnabled = enable
        findViewById<SimpleDraweeView>(R.id.sd_qrcode).isEnabled = enable
        findViewById<SimpleDraweeView>(R.id.sd_avatar_image).isEnabled = enable
    }

    /**
     * In edit mode every option is visible and the count row gets a 31dp margin value. In
     * read-only mode each radio button shows only if it is checked, and the rule block shows only
     * if the rule text is set, so a topic without rules hides that block.
     */
    private fun setCbVisible() {
        if (rejectType == REJECT_MODE.RECREATE_DATA) {
            //重新提交
            findViewById<RadioButton>(R.id.rb_no_limit).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rb_have_limit).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rb_offical_address).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rb_gps_address).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_buy_rule).visibility = View.VISIBLE
            findViewById<View>(R.id.line_buy_rule).visibility = View.VISIBLE
            AppUtil.setViewMargin(findViewById<RelativeLayout>(R.id.rl_enroll_count), ConvertUtils.dp2px(16f), ConvertUtils.dp2px(31f), 0, 0)
        } else {
            //展示
            findViewById<RadioButton>(R.id.rb_no_limit).visibility = if (findViewById<RadioButton>(R.id.rb_no_limit).isChecked) View.VISIBLE else View.GONE
            findViewById<RadioButton>(R.id.rb_have_limit).visibility = if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked) View.VISIBLE else View.GONE
            findViewById<RadioButton>(R.id.rb_offical_address).visibility = if (findViewById<RadioButton>(R.id.rb_offical_address).isChecked) View.VISIBLE else View.GONE
            findViewById<RadioButton>(R.id.rb_gps_address).visibility = if (findViewById<RadioButton>(R.id.rb_gps_address).isChecked) View.VISIBLE else View.GONE

            findViewById<LinearLayout>(R.id.ll_buy_rule).visibility = if (findViewById<AppCompatEditText>(R.id.et_rule).text.toString().isNotEmpty()) View.VISIBLE else View.GONE
            findViewById<View>(R.id.line_buy_rule).visibility = if (findViewById<AppCompatEditText>(R.id.et_rule).text.toString().isNotEmpty()) View.VISIBLE else View.GONE

            AppUtil.setViewMargin(findViewById<RelativeLayout>(R.id.rl_enroll_count), ConvertUtils.dp2px(16f), 0, 0, 0)
        }
    }

    /**
     * Zero means there is no saved topic, so nothing is sent. On success the screen closes; on
     * failure the server message is shown when there is one.
     */
    private fun deleteTopic(topicId: Int) {
        if (topicId == 0) return
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["topicId"] = topicId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.DEL_CIRCLE_TOPIC, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                AppUtil.showShort("删除成功")
                finish()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    /**
     * Loads the saved topic and sets the screen from its status. Status 10 opens it for editing.
     * Any other status shows the status bar and locked inputs, and 0 and 5 also swap in the modify
     * row with their own icon, colour and text. A null body leaves the screen unchanged.
     */
    private fun getResult() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["circleId"] = circleId
        map["topicId"] = topicId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CIRCLE_TOPIC_RESULT, object : RequestHelper.OnDataBack<CreateActivityResultBean> {
            override fun onData(pData: CreateActivityResultBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    createActivityResultBean = pData
                    // rejectType is set before setView so that setView takes its edit branch. In
                    // the else path the current mode is kept, which is REJECT_SHOW_STATUS after
                    // any submit.
                    if (pData.status == 10) {
                        rejectType = REJECT_MODE.RECREATE_DATA
                        setView(it)
                        findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE       //隐藏审核中
                        findViewById<LinearLayout>(R.id.ll_submit_btn).visibility = View.VISIBLE   //提交按钮
                        findViewById<LinearLayout>(R.id.ll_modify_layout).visibility = View.GONE  //修改按钮
                        findViewById<CustomButton>(R.id.submit_btn).text = "提交"
                        setEnable(true)
                    } else {
                        findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE     //显示审核中
                        // Inputs are disabled before setView fills them; setView never changes
                        // isEnabled.
                        setEnable(false)
                        setView(it)
                        if (it.status == 0) {
                            //待审核
                            findViewById<LinearLayout>(R.id.ll_submit_btn).visibility = View.GONE   //隐藏提交按钮
                            findViewById<LinearLayout>(R.id.ll_modify_layout).visibility = View.VISIBLE  //展示修改按钮
                            findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_create_circle_checking)
                            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#ffa95315"))
                            findViewById<TextView>(R.id.tv_status).text = "审核中，工作日10点、18点各审核一次，周末不审核，请耐心等待"

                        } else if (it.status == 5) {
                            //未通过
                            findViewById<LinearLayout>(R.id.ll_submit_btn).visibility = View.GONE   //隐藏提交按钮
                            findViewById<LinearLayout>(R.id.ll_modify_layout).visibility = View.VISIBLE  //展示修改按钮
                            findViewById<CustomButton>(R.id.submit_btn).text = "去重新提交"
                            findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_create_circle_error)
                            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#FF5454"))
                            // The rejection text is the fixed prefix followed by the server's
                            // remark.
                            findViewById<TextView>(R.id.tv_status).text = "审核不通过," + pData.remark

                        }
                    }
                    // Runs last so that it sees the radio and rule values setView just wrote.
                    setCbVisible()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    /**
     * Builds the create request from the shared fields. Times come from the picker fields, the
     * address from storyCornerBean for the official source and from poiItem otherwise, and the
     * images from the real fields. On success the returned id becomes topicId and getResult
     * reloads the page into its status view.
     */
    internal fun addTopic() {
        showProgressDialog()

        // Returns without sending when the map source is chosen but no location has arrived yet.
        if (findViewById<RadioButton>(R.id.rb_gps_address).isChecked && poiItem == null) return

        val map = ArrayMap<String, Any>()
        map["activityTime"] = "$activityStartYear-$activityStartMonth-$activityStartDay $activityStartHour:$activityStartMin:00"
        map["startEnrollTime"] = "$applyStartYear-$applyStartMonth-$applyStartDay $applyStartHour:$applyStartMin:00"
        map["endEnrollTime"] = "$applyEndYear-$applyEndMonth-$applyEndDay $applyEndHour:$applyEndMin:00"
        // With the official radio unchecked, each address field reads poiItem; the submit checks
        // make sure one of the two radios is checked.
        map["address"] = if (findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.address else poiItem!!.address
        map["city"] = if (findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.city else poiItem!!.cityName
        map["county"] = if (findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.county else poiItem!!.adName
        map["latitude"] = if (findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.latitude else poiItem!!.latLonPoint.latitude
        map["longitude"] = if (findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.longitude else poiItem!!.latLonPoint.longitude
        map["province"] = if (findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.province else poiItem!!.provinceName
        map["coverPic"] = realAvatarImage
        map["description"] = findViewById<AppCompatEditText>(R.id.et_desc).text.toString()
        map["detailImageUrlList"] = realDetailImages.filter { it != defaultAddImg }
        map["enrollRule"] = findViewById<AppCompatEditText>(R.id.et_rule).text.toString()
        // maxEnrollNum is left out of the map when there is no limit.
        if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked)
            map["maxEnrollNum"] = findViewById<AppCompatEditText>(R.id.et_enroll_count).text.toString()
        map["memberPrice"] = findViewById<AppCompatEditText>(R.id.et_vip_amount).text.toString()
        map["salePrice"] = findViewById<AppCompatEditText>(R.id.et_normal_amount).text.toString()
        map["name"] = findViewById<AppCompatEditText>(R.id.et_title).text.toString()
        map["qrCodeImageUrl"] = realQrCode
        if (findViewById<RadioButton>(R.id.rb_offical_address).isChecked)
            map["organizationId"] = storyCornerBean.id
        // Only teacher user ids are sent. No submit check covers teachers, so an empty teacherList
        // sends an empty list.
        map["teacherUserIdList"] = teacherList.map { it.userId }
        map["topicType"] = 2
        map["circleId"] = circleId
        map["organizationTitle"] = if (findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.title else poiItem!!.title


        RequestHelper.doBaseRequest(this, 1, map, null, Urls.ADD_CIRCLE_TOPIC_V2, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // The id is stored before getResult because getResult sends it, and later
                    // submits then take the resubmission branch.
                    topicId = it
                    getResult()
                    val view = findViewById<NoScrollFocusNestedScrollView>(R.id.scroll_view)
                    view.post {
                        view.smoothScrollTo(0, 0)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    /**
     * Sends the edited topic under the saved circleTopicId rather than topicId, and without
     * circleId. Address fields fall back to storyCornerBean whenever poiItem is null. That covers
     * a map-sourced topic that was loaded but not picked again, because setView copied its saved
     * address into storyCornerBean.
     */
    internal fun updateTopic() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["circleTopicId"] = createActivityResultBean.circleTopicId
        map["activityTime"] = "$activityStartYear-$activityStartMonth-$activityStartDay $activityStartHour:$activityStartMin:00"
        map["startEnrollTime"] = "$applyStartYear-$applyStartMonth-$applyStartDay $applyStartHour:$applyStartMin:00"
        map["endEnrollTime"] = "$applyEndYear-$applyEndMonth-$applyEndDay $applyEndHour:$applyEndMin:00"
        map["address"] = if (poiItem == null || findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.address else poiItem!!.address
        map["city"] = if (poiItem == null || findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.city else poiItem!!.cityName
        map["county"] = if (poiItem == null || findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.county else poiItem!!.adName
        map["latitude"] = if (poiItem == null || findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.latitude else poiItem!!.latLonPoint.latitude
        map["longitude"] = if (poiItem == null || findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.longitude else poiItem!!.latLonPoint.longitude
        map["province"] = if (poiItem == null || findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.province else poiItem!!.provinceName
        map["coverPic"] = realAvatarImage
        map["description"] = findViewById<AppCompatEditText>(R.id.et_desc).text.toString()
        map["detailImageUrlList"] = realDetailImages.filter { it != defaultAddImg }
        map["enrollRule"] = findViewById<AppCompatEditText>(R.id.et_rule).text.toString()
        if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked)
            map["maxEnrollNum"] = findViewById<AppCompatEditText>(R.id.et_enroll_count).text.toString()
        map["memberPrice"] = findViewById<AppCompatEditText>(R.id.et_vip_amount).text.toString()
        map["salePrice"] = findViewById<AppCompatEditText>(R.id.et_normal_amount).text.toString()
        map["name"] = findViewById<AppCompatEditText>(R.id.et_title).text.toString()
        map["qrCodeImageUrl"] = realQrCode
        if (findViewById<RadioButton>(R.id.rb_offical_address).isChecked)
            map["organizationId"] = storyCornerBean.id
        map["teacherUserIdList"] = teacherList.map { it.userId }
        map["topicType"] = 2
        map["organizationTitle"] = if (poiItem == null || findViewById<RadioButton>(R.id.rb_offical_address).isChecked) storyCornerBean.title else poiItem!!.title


        RequestHelper.doBaseRequest(this, 1, map, null, Urls.RESUBMIT_CIRCLE_TOPIC, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // Reloading with the same topicId redraws the status view; rejectType was
                    // already reset in submit_btn.
                    getResult()
                    val view = findViewById<NoScrollFocusNestedScrollView>(R.id.scroll_view)
                    view.post {
                        view.smoothScrollTo(0, 0)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }


    /**
     * Empty bean until getResult replaces it. The modify button and the drag check read its
     * status, and updateTopic reads its circleTopicId.
     */
    private var createActivityResultBean: CreateActivityResultBean = CreateActivityResultBean()

    /**
     * Copies a loaded topic into the views and into the fields the requests read: time parts,
     * storyCornerBean, teacherList, the real URLs and realDetailImages. rejectType decides between
     * the read-only and edit presentation of the arrows, the grid and the button rows.
     */
    private fun setView(pData: CreateActivityResultBean) {
        findViewById<AppCompatEditText>(R.id.et_title).text = Editable.Factory.getInstance().newEditable(pData.name)
        findViewById<AppCompatEditText>(R.id.et_desc).text = Editable.Factory.getInstance().newEditable(pData.description)
        findViewById<AppCompatEditText>(R.id.et_normal_amount).text = Editable.Factory.getInstance().newEditable(AppUtil.subZeroAndDot(pData.salePrice.toString()))
        findViewById<AppCompatEditText>(R.id.et_vip_amount).text = Editable.Factory.getInstance().newEditable(AppUtil.subZeroAndDot(pData.memberPrice.toString()))

        // Each part is taken by formatting the same timestamp with a one-field pattern and parsing
        // the result to Int. Months therefore come back 1-based, like the picker fields.
        findViewById<TextView>(R.id.tv_choose_apply_start_times).text = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "yyyy年MM月dd日 HH:mm")
        applyStartYear = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "yyyy").toInt()
        applyStartMonth = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "MM").toInt()
        applyStartDay = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "dd").toInt()
        applyStartHour = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "HH").toInt()
        applyStartMin = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "mm").toInt()


        findViewById<TextView>(R.id.tv_choose_apply_end_times).text = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "yyyy年MM月dd日 HH:mm")
        applyEndYear = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "yyyy").toInt()
        applyEndMonth = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "MM").toInt()
        applyEndDay = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "dd").toInt()
        applyEndHour = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "HH").toInt()
        applyEndMin = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "mm").toInt()

        findViewById<TextView>(R.id.tv_choose_activity_start_times).text = DateUtils.getDate2String(pData.activityTime.toLong(), "yyyy年MM月dd日 HH:mm")
        activityStartYear = DateUtils.getDate2String(pData.activityTime.toLong(), "yyyy").toInt()
        activityStartMonth = DateUtils.getDate2String(pData.activityTime.toLong(), "MM").toInt()
        activityStartDay = DateUtils.getDate2String(pData.activityTime.toLong(), "dd").toInt()
        activityStartHour = DateUtils.getDate2String(pData.activityTime.toLong(), "HH").toInt()
        activityStartMin = DateUtils.getDate2String(pData.activityTime.toLong(), "mm").toInt()

        // An empty maxEnrollNum means no limit. The buttons are checked before the count text is
        // set, because checking rb_have_limit fires the group listener, which blanks the count.
        if (pData.maxEnrollNum.isEmpty()) {
            findViewById<RadioButton>(R.id.rb_no_limit).isChecked = true
            findViewById<RadioButton>(R.id.rb_have_limit).isChecked = false
            findViewById<RelativeLayout>(R.id.rl_enroll_count).visibility = View.GONE
        } else {
            findViewById<RadioButton>(R.id.rb_no_limit).isChecked = false
            findViewById<RadioButton>(R.id.rb_have_limit).isChecked = true
            findViewById<AppCompatEditText>(R.id.et_enroll_count).text = Editable.Factory.getInstance().newEditable(pData.maxEnrollNum)
            findViewById<RelativeLayout>(R.id.rl_enroll_count).visibility = View.VISIBLE
        }
        findViewById<AppCompatEditText>(R.id.et_rule).text = Editable.Factory.getInstance().newEditable(pData.enrollRule)

        // A non-zero organizationId marks an official story corner, and its id is copied so the
        // request includes organizationId. Otherwise the map source is chosen, and the saved
        // address goes into storyCornerBean only if no poiItem has been picked, so a fresh pick is
        // not overwritten.
        if (pData.organizationId != 0) {
            findViewById<RadioButton>(R.id.rb_offical_address).isChecked = true
            findViewById<RadioButton>(R.id.rb_gps_address).isChecked = false
            storyCornerBean.id = pData.organizationId
            storyCornerBean.title = pData.organizationTitle
            storyCornerBean.city = pData.city
            storyCornerBean.province = pData.province
            storyCornerBean.county = pData.county
            storyCornerBean.address = pData.address
            storyCornerBean.latitude = pData.latitude
            storyCornerBean.longitude = pData.longitude
        } else {
            findViewById<RadioButton>(R.id.rb_offical_address).isChecked = false
            findViewById<RadioButton>(R.id.rb_gps_address).isChecked = true
            if (poiItem == null) {
                storyCornerBean.title = pData.organizationTitle
                storyCornerBean.city = pData.city
                storyCornerBean.province = pData.province
                storyCornerBean.county = pData.county
                storyCornerBean.address = pData.address
                storyCornerBean.latitude = pData.latitude
                storyCornerBean.longitude = pData.longitude
            }
        }
        findViewById<LinearLayout>(R.id.ll_activity_address).visibility = View.VISIBLE
        // Set after the radio buttons, whose listener clears this text.
        findViewById<TextView>(R.id.et_address).text = Editable.Factory.getInstance().newEditable(pData.organizationTitle)

        // Joins the names with "，" after every name that differs from the last one: ["A", "B",
        // "C"] gives "A，B，C". An empty list gives an empty label, because the lambda never runs.
        findViewById<TextView>(R.id.tv_teacher).text = pData.teacherUserIdList.map { it.name }.map { if (it != pData.teacherUserIdList.map { it.name }.last()) "$it，" else it }.fold("") { acc, s -> acc + s }

        teacherList = pData.teacherUserIdList

        realQrCode = pData.qrCodeImageUrl
        findViewById<SimpleDraweeView>(R.id.sd_qrcode).setImageURI(pData.qrCodeImageUrl)

        realAvatarImage = pData.coverPic
        findViewById<SimpleDraweeView>(R.id.sd_avatar_image).setImageURI(pData.coverPic)

        // Read-only mode: no delete buttons and no add tile, so the grid shows exactly the server
        // list.
        if(rejectType == REJECT_MODE.REJECT_SHOW_STATUS){
            findViewById<AppCompatImageView>(R.id.iv_choose_apply_start_times_arrow).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_choose_activity_start_times_arrow).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_choose_apply_end_times_arrow).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_choose_teacher).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_choose_type).visibility = View.GONE

            adapter.showDelete = false
            realDetailImages.clear()
            realDetailImages.addAll(pData.detailImageUrlList)
            adapter.setNewData(realDetailImages)
        }else{

            findViewById<LinearLayout>(R.id.ll_submit_btn).visibility = View.VISIBLE   //提交按钮
            findViewById<LinearLayout>(R.id.ll_modify_layout).visibility = View.GONE  //修改按钮

            findViewById<AppCompatImageView>(R.id.iv_choose_apply_start_times_arrow).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_choose_activity_start_times_arrow).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_choose_apply_end_times_arrow).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_choose_teacher).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_choose_type).visibility = View.VISIBLE

            // Edit mode: delete buttons are on and the add tile is appended if there is room, so 5
            // server images give 6 entries.
            adapter.showDelete = true
            realDetailImages.clear()
            realDetailImages.addAll(pData.detailImageUrlList)
            if(realDetailImages.size < maxDetailImages) realDetailImages.add(defaultAddImg)
            adapter.setNewData(realDetailImages)
        }
    }

    /**
     * Handles only RESULT_OK. Each branch stores the picked path in its local field before any
     * upload starts, and compress's error path reads that field back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The picked QR image is decoded off the main thread and its text is drawn again as a
            // 512 by 512 code in qrcode/qrcode.jpg. That new file is shown and uploaded, not the
            // pick itself. Each failure closes the dialog and shows a toast.
            if (requestCode == QRCODE && data != null) {
                val list: List<String>? = data.getStringArrayListExtra("result")
                if (list != null && list.isNotEmpty()) {
                    localQrCode = list[0]
                    if (File(localQrCode).exists()) {
                        showProgressDialog()
                        CoroutineScope(Dispatchers.IO).launch {
                            val bitmap = QRCodeUtil.openImage(localQrCode)
                            if (bitmap != null) {
                                val result = QRCodeUtil.parseInfoFromBitmap(bitmap)
                                // The source bitmap is recycled right after decoding because only
                                // its text is used afterwards.
                                bitmap.recycle()
                                if (result != null) {
                                    // The same file name is reused, so each pick overwrites the
                                    // previously generated code.
                                    val file = "${getExternalFilesDir("qrcode")!!.absolutePath}/qrcode.jpg"
                                    val ret = QRCodeUtil.createQRImage(result.text, 512, 512, null, file)
                                    if (ret) {
                                        runOnUiThread {
                                            findViewById<SimpleDraweeView>(R.id.sd_qrcode).setImageURI("file://$file")
                                            compress(file, QRCODE)
                                        }

                                    }else{
                                        runOnUiThread {
                                            dismissProgressDialog()
                                            AppUtil.showShort("生成二维码错误")
                                        }
                                    }
                                }else{
                                    runOnUiThread {
                                        dismissProgressDialog()
                                        AppUtil.showShort("请上传包含二维码的图片")
                                    }
                                }
                            }else{
                                runOnUiThread {
                                    dismissProgressDialog()
                                    AppUtil.showShort("请上传正确的图片文件")
                                }
                            }
                        }
                    }else{
                        AppUtil.showShort("请上传正确的图片文件")
                    }
                }
            } else if (requestCode == AVATAR_IMAGE) {
                if (data != null) {
                    // From Android R on, the picker's result is read as a uri under result_uri and
                    // turned into a file path on Dispatchers.IO. Earlier versions read a path list
                    // under result, and a missing file skips the upload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        showProgressDialog()
                        val uri = Uri.parse(data.getStringExtra("result_uri"))
                        CoroutineScope(Dispatchers.IO).launch {
                            val path = ChooseAudioUtils(applicationContext).getPath(applicationContext, uri)
                            localAvatarImage = path
                            withContext(Dispatchers.Main){
                                AvatarPathUpdate(path, this@CreateCircleActivityActivity).invokeSuspend()
                            }
                        }
                    } else {
                        val list: List<String>? = data.getStringArrayListExtra("result")
                        if (list != null && list.isNotEmpty()) {
                            localAvatarImage = list[0]
                            if (File(localAvatarImage).exists()) {
                                showProgressDialog()
                                findViewById<SimpleDraweeView>(R.id.sd_avatar_image).setImageURI("file://$localAvatarImage")
                                compress(localAvatarImage, AVATAR_IMAGE)
                            }
                        }
                    }
                }

            } else if (requestCode == DETAIL_IMAGE) {
                // A non-empty pick replaces localImageList and starts uploadImages; an empty one
                // is ignored.
                if (data != null) {
                    val list: List<String>? = data.getStringArrayListExtra("result")
                    if (list != null && list.isNotEmpty()) {
                        localImageList.clear()
                        localImageList.addAll(list)
                        uploadImages()
                    }
                }
            }
        }
    }

    /**
     * Official corner chosen: poiItem is cleared so the request code reads storyCornerBean, and
     * the corner's title becomes the shown address.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseStoryCorner(params: EventBusNotice.ChooseStoryCorner) {
        poiItem = null
        storyCornerBean = params.bean
        findViewById<TextView>(R.id.et_address).text = Editable.Factory.getInstance().newEditable(storyCornerBean.title)
    }


    /**
     * Replaces teacherList with the chosen list and rebuilds the label with the same join as
     * setView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseTeacher(params: EventBusNotice.ChooseTeacher) {
        teacherList = params.list
        val teacherName = teacherList.map { it.name }.map { if (it != teacherList.map { it.name }.last()) "$it，" else it }.fold("") { acc, s -> acc + s }
        findViewById<TextView>(R.id.tv_teacher).text = teacherName
    }

    /**
     * Address sources: storyCornerBean holds an official corner or a loaded map address, and
     * poiItem holds a newly picked map location. Each EventBus handler resets the other source.
     */
    private var storyCornerBean = StoryCornerBean()
    private var teacherList : List<ActivityTeacherBean> = listOf()
    private var poiItem : PoiItem? = null



    /**
     * Map location chosen: storyCornerBean is reset to a new bean and poiItem takes the event's
     * value. The label changes only when that value is not null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseActivityAddress(params: EventBusNotice.ChooseActivityAddress){
        storyCornerBean = StoryCornerBean()
        poiItem = params.bean
        poiItem?.let {
            findViewById<TextView>(R.id.et_address).text = Editable.Factory.getInstance().newEditable(it.title)
        }

    }

    override fun getActionBarTitle(): String {
        return "发起活动"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_circle_activity
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return true
    }
}
