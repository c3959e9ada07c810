/*
 * An activity screen where a user fills in, submits, reviews, edits after review and deletes an
 * online activity that belongs to a circle. Pictures come back from a chooser in onActivityResult,
 * are compressed with Luban and sent through ossClient, and the URLs that will be submitted are
 * kept in realAvatarImage, realQrCode and realDetailImages. Dates live in twenty int fields that
 * are set either by the date and time pickers or by setView from server data, and addTopic or
 * updateTopic build the request map from them. topicId (0 while nothing is saved) chooses between
 * creating and resubmitting. createActivityResultBean.status together with rejectType decides
 * whether the form is read-only or editable, and every successful submit reloads the topic through
 * getResult so the view is redrawn.
 */
package com.ixtanex.kangarooread.circle.activity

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
import com.ixtanex.kangarooread.circle.entity.CreateActivityResultBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.components.NoScrollFocusNestedScrollView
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Calendar
import java.util.concurrent.CountDownLatch

//创建线上活动

class CreateOnlineActivityActivity : CommonActivity() {
    /**
     * 0 means no saved topic yet. onCreate reads it from the "id_" extra, and addTopic replaces it
     * with the id the server returns, which sends later submits through the resubmit branch and
     * lets deleteTopic run.
     */
    private var topicId = 0
    /**
     * Read lazily from the "id" extra on first use, with 0 as the default. It is sent with the
     * result query and with addTopic, but updateTopic does not include it.
     */
    private val circleId: Int by lazy { intent.getIntExtra("id", 0) }          //传入
    /**
     * Chooses how a loaded topic is drawn. REJECT_SHOW_STATUS gives the read-only review view.
     * RECREATE_DATA gives the editable view that modify_btn opens. setView, setCbVisible and the
     * drag check in setRecyclerView all branch on this value.
     */
    enum class REJECT_MODE {
        REJECT_SHOW_STATUS,         //显示当前状态
        RECREATE_DATA               //显示新建数据
    }
    /**
     * Starts in show mode. modify_btn switches it to RECREATE_DATA, and a successful updateTopic
     * switches it back before the topic is reloaded.
     */
    private var rejectType = REJECT_MODE.REJECT_SHOW_STATUS
    /**
     * Request codes handed to the image chooser and matched again in onActivityResult.
     * compress(path, code) also uses them to pick the upload folder, so each must differ from the
     * others.
     */
    private val QRCODE = 10010
    internal val AVATAR_IMAGE = 10011
    private val DETAIL_IMAGE = 10012
    private val CUT_PHOTO_QRCODE = 10013
    private val CUT_PHOTO_AVATAR_IMAGE = 10014
    /**
     * Cap on real detail images. The add tile is shown only while fewer than this many are
     * present, and the chooser is asked for at most the slots that remain.
     */
    private val maxDetailImages = 9
    /**
     * Resource URI of the add tile, which the image loader can draw. It sits inside
     * realDetailImages as a marker entry, so every place that counts, uploads or submits images
     * filters it out first.
     */
    private val defaultAddImg = "res://com.ixtanex.kangarooread/${R.mipmap.ic_upload_add}"
    /**
     * Path of a single picked detail image. compress(path, code) falls back to it when compression
     * fails for DETAIL_IMAGE.
     */
    internal var localDetailImage = ""          //选择的本地详情图片
    /**
     * Paths from the latest detail-image selection. onActivityResult clears and refills it just
     * before uploadImages reads it, so older selections never leak into a new batch.
     */
    private var localImageList: MutableList<String> = mutableListOf()
    /**
     * Passed to the adapter both at construction and through setNewData. Code that changes it
     * refreshes the adapter afterwards, either with notifyDataSetChanged, setNewData or
     * refreshDetailAdapter.
     */
    internal val realDetailImages = mutableListOf<String>()                //详情图片列表,未满时最后一张为添加按钮
    /**
     * Path of the picked cover file. compress(path, code) uploads it unchanged if compression
     * fails for any code other than QRCODE or DETAIL_IMAGE.
     */
    private var localAvatarImage = ""           //选择的本地头像图片
    /**
     * Sent as coverPic. setView loads it from the server, and submit_btn refuses to continue while
     * it is empty.
     */
    internal var realAvatarImage = ""           //真实头像图片

    /**
     * Path of the chosen group QR picture. It is used as the upload fallback when compression
     * fails for QRCODE.
     */
    private var localQrCode = ""                //选择的本地二维码图片
    /**
     * Sent as qrCodeImageUrl only when rb_need_enter_group is checked, and required by validation
     * in that case. setView fills it from the server.
     */
    internal var realQrCode = ""                //真实二维码图片

    /**
     * All twenty date fields default to 0. Months are stored 1-based, because the pickers add 1.
     * addTopic and updateTopic join the fields into "year-month-day hour:min:00" without zero
     * padding, so a month of 3 and a minute of 5 are sent as "3" and "5".
     */
    private var activityStartYear = 0
    private var activityStartMonth = 0
    private var activityStartDay = 0
    private var activityStartHour = 0
    private var activityStartMin = 0
    private var activityEndYear = 0
    private var activityEndMonth = 0
    private var activityEndDay = 0
    private var activityEndHour = 0
    private var activityEndMin = 0
    private var applyStartYear = 0
    private var applyStartMonth = 0
    private var applyStartDay = 0
    private var applyStartHour = 0
    private var applyStartMin = 0
    private var applyEndYear = 0
    private var applyEndMonth = 0
    private var applyEndDay = 0
    private var applyEndHour = 0
    private var applyEndMin = 0

    /**
     * A default instance until getResult succeeds. Its status gates dragging, modify_btn and the
     * status banner, so before the first load none of the status checks against 0, 5 or 10 match
     * unless the default itself holds one of those values.
     */
    private var createActivityResultBean = CreateActivityResultBean()
    /**
     * Built lazily, with an item size of 105dp converted to pixels and the realDetailImages list
     * as its data.
     */
    internal val adapter: UploadWebImageAdapter by lazy{
        UploadWebImageAdapter(ConvertUtils.dp2px(105f), realDetailImages) }
    /**
     * A single lazily created client bound to the application context. Every upload on this screen
     * goes through it.
     */
    private val ossClient: AliYunPutClient by lazy { AliYunPutClient(applicationContext) }
    /**
     * The drag callback and touch helper are created lazily around the same adapter. Dragging
     * starts only from the long-click listener in setRecyclerView.
     */
    private val callback: ImageItemDragHelperCallBack by lazy { ImageItemDragHelperCallBack(adapter)}
    private val touchHelper: ItemTouchHelper by lazy { ItemTouchHelper(callback)}
    /**
     * A new latch replaces this one on each uploadImages call, sized to the number of real
     * selected images. The waiting coroutine blocks on it before it merges the new URLs. It stays
     * null until the first batch.
     */
    internal var countDownLatch: CountDownLatch? = null
    /**
     * One shared callback instance for every single-image upload started by compress(path, code),
     * whether the image is the QR code, the cover or a detail picture.
     */
    private val oSSCompletedCallback: OssUploadCallback by lazy { OssUploadCallback(this) }

    /**
     * Setup order matters. setRecyclerView seeds the add tile before any result can add images,
     * and the click listeners are installed before getResult can redraw the form.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the id of an existing topic. A value other than 0 makes the screen load that topic
        // instead of starting blank.
        topicId = intent.getIntExtra("id_", 0)
        init()
        setRadioGroup()
        setOnClick()
        setRecyclerView()
        // A new topic shows only the submit row. An existing topic keeps the layout's default rows
        // until getResult decides which to show from the status.
        if (topicId == 0) {
            findViewById<LinearLayout>(R.id.ll_submit_btn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_modify_btn).visibility = View.GONE
        } else {
            getResult()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_online_activity
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "创建线上活动"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    private fun init() {
        // Both price inputs get DecimalDigitsInputFilter(2) together with an 8-character length
        // cap. The cap counts every character typed, including the decimal point.
        findViewById<AppCompatEditText>(R.id.et_normal_amount).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(2),
            InputFilter.LengthFilter(8))
        findViewById<AppCompatEditText>(R.id.et_vip_amount).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(2),
            InputFilter.LengthFilter(8))
        // Each label is built with SpanUtils as gray text followed by a red asterisk. The marked
        // fields are the same ones the submit_btn checks in onClick require.
        SpanUtils.with(findViewById<TextView>(R.id.tv_left_title)) //添加普通文字
            .append("活动名称").setForegroundColor(Color.parseColor("#666666"))
            .append("*").setForegroundColor(Color.parseColor("#FF5454")).create()
        SpanUtils.with(findViewById<TextView>(R.id.tv_left_desc)) //添加普通文字
            .append("活动简介").setForegroundColor(Color.parseColor("#666666"))
            .append("*").setForegroundColor(Color.parseColor("#FF5454")).create()
        SpanUtils.with(findViewById<TextView>(R.id.tv_left_payment)) //添加普通文字
            .append("价格").setForegroundColor(Color.parseColor("#666666"))
            .append("*").setForegroundColor(Color.parseColor("#FF5454")).create()
        SpanUtils.with(findViewById<TextView>(R.id.tv_left_apply_start_time)) //添加普通文字
            .append("报名开始\n时间").setForegroundColor(Color.parseColor("#666666"))
            .append("*").setForegroundColor(Color.parseColor("#FF5454")).create()
        SpanUtils.with(findViewById<TextView>(R.id.tv_left_apply_end_time)) //添加普通文字
            .append("报名结束\n时间").setForegroundColor(Color.parseColor("#666666"))
            .append("*").setForegroundColor(Color.parseColor("#FF5454")).create()
        SpanUtils.with(findViewById<TextView>(R.id.tv_left_activity_start_time)) //添加普通文字
            .append("活动开始\n时间").setForegroundColor(Color.parseColor("#666666"))
            .append("*").setForegroundColor(Color.parseColor("#FF5454")).create()
        SpanUtils.with(findViewById<TextView>(R.id.tv_left_activity_end_time)) //添加普通文字
            .append("活动结束\n时间").setForegroundColor(Color.parseColor("#666666"))
            .append("*").setForegroundColor(Color.parseColor("#FF5454")).create()
        SpanUtils.with(findViewById<TextView>(R.id.tv_left_limit_count)) //添加普通文字
            .append("人数上限").setForegroundColor(Color.parseColor("#666666"))
            .append("*").setForegroundColor(Color.parseColor("#FF5454")).create()
        SpanUtils.with(findViewById<TextView>(R.id.tv_could_enter_group)) //添加普通文字
            .append("是否进群").setForegroundColor(Color.parseColor("#666666"))
            .append("*").setForegroundColor(Color.parseColor("#FF5454")).create()
        // The cover label adds a third span on new lines, lighter and at size 12, where the true
        // flag makes the size dp.
        SpanUtils.with(findViewById<TextView>(R.id.tv_left_image)) //添加普通文字
            .append("活动头图").setForegroundColor(Color.parseColor("#666666"))
            .append("*").setForegroundColor(Color.parseColor("#FF5454"))
            .append("\n尺寸要求\n正方形").setForegroundColor(Color.parseColor("#999999")).setFontSize(12, true).create()
        SpanUtils.with(findViewById<TextView>(R.id.tv_left_detail_image)) //添加普通文字
            .append("详情及细\n则图").setForegroundColor(Color.parseColor("#666666"))
            .append("*").setForegroundColor(Color.parseColor("#FF5454")).create()
    }

    //监听radiogroup
    private fun setRadioGroup() {
        // ll_enroll_count_info is visible only with rb_have_limit. Choosing rb_no_limit also
        // empties et_enroll_count, so switching back shows a blank input. The submit methods read
        // the count only while rb_have_limit is checked.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_have_limit -> {
                    findViewById<LinearLayout>(R.id.ll_enroll_count_info).visibility = View.VISIBLE
                }
                R.id.rb_no_limit -> {
                    findViewById<LinearLayout>(R.id.ll_enroll_count_info).visibility = View.GONE
                    findViewById<AppCompatEditText>(R.id.et_enroll_count).setText(
                        Editable.Factory.getInstance().newEditable(""))
                }
                else -> {}
            }
        }
        // Choosing rb_free hides the price panel and empties both amounts, so a later switch to
        // rb_pay starts blank. The prices are sent only while rb_pay is checked.
        findViewById<RadioGroup>(R.id.rg_price).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_free -> {
                    findViewById<LinearLayout>(R.id.ll_price_info).visibility = View.GONE
                    findViewById<AppCompatEditText>(R.id.et_normal_amount).setText(
                        Editable.Factory.getInstance().newEditable(""))
                    findViewById<AppCompatEditText>(R.id.et_vip_amount).setText(
                        Editable.Factory.getInstance().newEditable(""))
                }
                R.id.rb_pay -> {
                    findViewById<LinearLayout>(R.id.ll_price_info).visibility = View.VISIBLE
                }
                else -> {}
            }
        }
        // This listener only toggles the panel. realQrCode is kept when the user switches to not
        // joining, but it is sent only while rb_need_enter_group is checked.
        findViewById<RadioGroup>(R.id.rg_could_enter_group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_need_not_enter_group -> {
                    findViewById<LinearLayout>(R.id.ll_enter_group_info).visibility = View.GONE
                }
                R.id.rb_need_enter_group -> {
                    findViewById<LinearLayout>(R.id.ll_enter_group_info).visibility = View.VISIBLE
                }
                else -> {}
            }
        }
    }

    //压缩图片
    private fun compress(): List<File> {
        // Luban's get() compresses synchronously and blocks the calling thread, so this is called
        // only inside the IO coroutine in uploadImages. The add tile is filtered out, empty paths
        // are not compressed, files under the ignoreBy threshold of 300 (Luban measures it in KB)
        // are left alone, and output goes to the app's external "compress" folder.
        val files: List<File> = Luban.with(this)
            .load(localImageList.filter { it != defaultAddImg })
            .ignoreBy(300)
            .setTargetDir(getExternalFilesDir("compress")?.absolutePath)
            .filter { !TextUtils.isEmpty(it) }.get()
        return files
    }

    //上传图片
    private fun uploadImages() {
        // Two IO coroutines run in parallel: one compresses and starts the uploads, the other
        // waits on the latch and then merges the results. realList has one slot per selected
        // image, in selection order.
        showProgressDialog()
        // The latch count and the realList size both come from the same filtered list. For
        // example, three picked paths give a count of 3 and three null slots.
        countDownLatch = CountDownLatch(localImageList.filter { it != defaultAddImg }.size)
        val realList = arrayOfNulls<String>(localImageList.filter { it != defaultAddImg }.size)
        CoroutineScope(Dispatchers.IO).launch {
            compress().map { it.absolutePath }.let {
                // When Luban returns one file per input, the compressed paths are uploaded.
                // Otherwise the original paths are uploaded, so the index of each upload still
                // matches its slot in realList. For example, 3 picked paths with 2 returned files
                // falls back to the 3 originals.
                if (it.size == realList.size) {
                    uploadImagesToOss(realList, it.filter { it != defaultAddImg })
                } else {
                    uploadImagesToOss(realList, localImageList.filter { it != defaultAddImg })
                }
            }
        }
        CoroutineScope(Dispatchers.IO).launch {
            // Blocks this IO coroutine until the latch reaches zero. The merge below therefore
            // sees whatever the upload callbacks have put into realList by then.
            countDownLatch?.await()
            // The add tile is removed first so the new URLs go after the existing images, and it
            // is appended again at the end if there is room.
            realDetailImages.remove(defaultAddImg)
            if (realList.isNotEmpty()) {
                // Slots still null are skipped, so an image with no stored URL simply drops out of
                // the list.
                realList.forEach {
                    if (it != null) {
                        realDetailImages.add(it)
                    }
                }
            }
            // Example: 6 existing images plus 4 new ones gives 10, so no add tile is kept. 4
            // existing plus 3 new gives 7, so the add tile is appended and 8 entries are shown.
            if (realDetailImages.size > maxDetailImages) {
                if (realDetailImages.contains(defaultAddImg)) {
                    realDetailImages.remove(defaultAddImg)
                }
            } else if (realDetailImages.size < maxDetailImages && !realDetailImages.contains(defaultAddImg)) {
                realDetailImages.add(defaultAddImg)
            }
            // The adapter is refreshed on the main thread, because the list was changed on an IO
            // thread.
            withContext(Dispatchers.Main) {
                refreshDetailAdapter(this@CreateOnlineActivityActivity)
            }
        }
    }

    //将图片上传至阿里云
    private fun uploadImagesToOss(realList: Array<String?>, it: List<String>) {
        // Each path is uploaded to "resource/activityImage/" with its own ImageUploadCallback,
        // which receives the shared realList, the position of that path and this activity.
        it.forEachIndexed { index, s ->
            Logs.loge("debug", "it:$s")
            ossClient.putImage(s, "resource/activityImage/", ImageUploadCallback(realList, index, this))
        }
    }

    /**
     * All nine views route clicks to this activity's onClick(view), which tells them apart by view
     * id.
     */
    private fun setOnClick() {
        findViewById<TextView>(R.id.tv_choose_activity_start_times).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_choose_activity_end_times).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_choose_apply_start_times).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_choose_apply_end_times).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sd_qrcode).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sd_avatar_image).setOnClickListener(this)
        findViewById<CustomButton>(R.id.submit_btn).setOnClickListener(this)
        findViewById<CustomButton>(R.id.modify_btn).setOnClickListener(this)
        findViewById<CustomButton>(R.id.delete_btn).setOnClickListener(this)
    }

    private fun setRecyclerView() {
        // A layout manager from the layout file is kept. Otherwise a two-column grid is installed.
        if (findViewById<RecyclerView>(R.id.rv_activity_details).layoutManager == null) {
            findViewById<RecyclerView>(R.id.rv_activity_details).layoutManager = GridLayoutManager(applicationContext, 2)
        }
        findViewById<RecyclerView>(R.id.rv_activity_details).adapter = adapter
        // The grid starts with only the add tile, which is the empty state of a new topic. setView
        // replaces this content once a topic is loaded.
        realDetailImages.add(defaultAddImg)
        adapter.setNewData(realDetailImages)
        touchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rv_activity_details))
        // Dragging is allowed only while the status is 10, or while it is 5 and the user has
        // entered RECREATE_DATA through modify_btn. The listener returns false in every case.
        adapter.setOnItemLongClickListener { baseAdapter, view, position ->
            if (createActivityResultBean.status == 10
                || (createActivityResultBean.status == 5 && rejectType == REJECT_MODE.RECREATE_DATA)) {
                val item = baseAdapter.data[position] as String
                val holder = findViewById<RecyclerView>(R.id.rv_activity_details).getChildViewHolder(view)
                // The add tile can never be dragged, so it cannot be moved away from the end of
                // the list.
                if (holder != null && item != defaultAddImg) {
                    touchHelper.startDrag(holder)
                }
            }
            false
        }

        (findViewById<RecyclerView>(R.id.rv_activity_details).adapter as CommonAdapter<*>).setOnItemClickListener { baseAdapter, view, position ->
            if (baseAdapter.data[position] == defaultAddImg) {
                // Tapping the add tile opens the chooser for the remaining slots only. For
                // example, 4 real images allow 9 - 4 = 5 more. Any other tile opens a preview of
                // that single URL.
                val count = realDetailImages.filter { it != defaultAddImg }.size
                Constants.showChooseImagesActivity(this@CreateOnlineActivityActivity,
                    maxDetailImages - count, false, DETAIL_IMAGE)
            } else {
                val url = baseAdapter.data[position] as String
                IntentHelper.showImagePreviewActivity(applicationContext, mutableListOf(url), 0, false)
            }
        }

        (findViewById<RecyclerView>(R.id.rv_activity_details).adapter as CommonAdapter<*>).setOnItemChildClickListener { baseAdapter, view, position ->
            realDetailImages.removeAt(position)
            // Tapping a child view of an item removes that entry. The add tile comes back if there
            // is room: 9 real images with no add tile minus 1 gives 8 images plus the add tile.
            if (realDetailImages.size < maxDetailImages && !realDetailImages.contains(defaultAddImg)) {
                realDetailImages.add(defaultAddImg)
            }
            baseAdapter.notifyDataSetChanged()
        }
    }

    //设置是否编辑
    private fun setEnable(enable: Boolean) {
        // Covers the text fields, the four time labels, every radio button and both image views.
        // The detail grid is not toggled here; adapter.showDelete and the drag check control it
        // instead.
        findViewById<AppCompatEditText>(R.id.et_title).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_desc).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_normal_amount).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_vip_amount).isEnabled = enable
        findViewById<TextView>(R.id.tv_choose_apply_start_times).isEnabled = enable
        findViewById<TextView>(R.id.tv_choose_apply_end_times).isEnabled = enable
        findViewById<TextView>(R.id.tv_choose_activity_start_times).isEnabled = enable
        findViewById<TextView>(R.id.tv_choose_activity_end_times).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_no_limit).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_have_limit).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_enroll_count).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_free).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_pay).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_no_limit).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_have_limit).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_need_not_enter_group).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_need_enter_group).isEnabled = enable
        findViewById<SimpleDraweeView>(R.id.sd_qrcode).isEnabled = enable
        findViewById<SimpleDraweeView>(R.id.sd_avatar_image).isEnabled = enable
    }

    private fun setCbVisible() {
        // In RECREATE_DATA every option is shown so the user can change an answer. In show mode
        // only the checked button of each group stays visible. For example, a paid topic hides
        // rb_free and leaves rb_pay.
        if (rejectType == REJECT_MODE.RECREATE_DATA) {
            findViewById<RadioButton>(R.id.rb_free).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rb_pay).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rb_no_limit).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rb_have_limit).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rb_need_not_enter_group).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.rb_need_enter_group).visibility = View.VISIBLE
        } else {
            findViewById<RadioButton>(R.id.rb_free).visibility = if (findViewById<RadioButton>(R.id.rb_free).isChecked) View.VISIBLE else View.GONE
            findViewById<RadioButton>(R.id.rb_pay).visibility = if (findViewById<RadioButton>(R.id.rb_pay).isChecked) View.VISIBLE else View.GONE
            findViewById<RadioButton>(R.id.rb_no_limit).visibility = if (findViewById<RadioButton>(R.id.rb_no_limit).isChecked) View.VISIBLE else View.GONE
            findViewById<RadioButton>(R.id.rb_have_limit).visibility = if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked) View.VISIBLE else View.GONE
            findViewById<RadioButton>(R.id.rb_need_not_enter_group).visibility = if (findViewById<RadioButton>(R.id.rb_need_not_enter_group).isChecked) View.VISIBLE else View.GONE
            findViewById<RadioButton>(R.id.rb_need_enter_group).visibility = if (findViewById<RadioButton>(R.id.rb_need_enter_group).isChecked) View.VISIBLE else View.GONE
        }
    }

    //压缩图片
    internal fun compress(path: String, code: Int) {
        // Unlike compress(), this runs asynchronously through launch(). A compressed result is
        // uploaded to a folder chosen by code: QRCODE uses "resource/qr/", DETAIL_IMAGE uses
        // "resource/activityImage/", and every other code, including AVATAR_IMAGE, uses
        // "resource/post/".
        Luban.with(this)
            .load(path)
            .ignoreBy(300)
            .setTargetDir(getExternalFilesDir("compress")?.absolutePath)
            .filter { !TextUtils.isEmpty(it) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(file: File?) {
                    // A null file starts no upload at all.
                    file?.let {
                        ossClient.putImage(
                            it.absolutePath,
                            if (code == QRCODE) {
                                "resource/qr/"
                            } else if (code == DETAIL_IMAGE) {
                                "resource/activityImage/"
                            } else {
                                "resource/post/"
                            }, oSSCompletedCallback)
                    }
                }

                // On failure the uncompressed picture is uploaded instead, taken from localQrCode,
                // localDetailImage or localAvatarImage depending on code, and sent to the same
                // folder as on success.
                override fun onError(e: Throwable?) {
                    if (code == QRCODE) {
                        ossClient.putImage(localQrCode, "resource/qr/", oSSCompletedCallback)
                    } else if (code == DETAIL_IMAGE) {
                        ossClient.putImage(localDetailImage, "resource/activityImage/", oSSCompletedCallback)
                    } else {
                        ossClient.putImage(localAvatarImage, "resource/post/", oSSCompletedCallback)
                    }
                }
            }).launch()
    }

    //设置内容
    private fun setView(pData: CreateActivityResultBean) {
        // Fills every field from the server bean but leaves the enabled state alone; callers pair
        // it with setEnable. It runs both for the read-only review and again when modify_btn opens
        // editing.
        findViewById<AppCompatEditText>(R.id.et_title).setText(Editable.Factory.getInstance().newEditable(pData.name))
        findViewById<AppCompatEditText>(R.id.et_desc).setText(Editable.Factory.getInstance().newEditable(pData.description))
        // Each timestamp is shown as text and then split into the int fields by formatting it with
        // a single-field pattern and parsing the result, so "09" becomes 9. This keeps the fields
        // in step, and a resubmit without picking again sends the loaded times.
        findViewById<TextView>(R.id.tv_choose_apply_start_times)
            .text = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "yyyy年MM月dd日 HH:mm")
        applyStartYear = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "yyyy").toInt()
        applyStartMonth = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "MM").toInt()
        applyStartDay = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "dd").toInt()
        applyStartHour = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "HH").toInt()
        applyStartMin = DateUtils.getDate2String(pData.startEnrollTime.toLong(), "mm").toInt()
        findViewById<TextView>(R.id.tv_choose_apply_end_times)
            .text = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "yyyy年MM月dd日 HH:mm")
        applyEndYear = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "yyyy").toInt()
        applyEndMonth = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "MM").toInt()
        applyEndDay = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "dd").toInt()
        applyEndHour = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "HH").toInt()
        applyEndMin = DateUtils.getDate2String(pData.endEnrollTime.toLong(), "mm").toInt()

        findViewById<TextView>(R.id.tv_choose_activity_start_times)
            .text = DateUtils.getDate2String(pData.activityTime.toLong(), "yyyy年MM月dd日 HH:mm")
        activityStartYear = DateUtils.getDate2String(pData.activityTime.toLong(), "yyyy").toInt()
        activityStartMonth = DateUtils.getDate2String(pData.activityTime.toLong(), "MM").toInt()
        activityStartDay = DateUtils.getDate2String(pData.activityTime.toLong(), "dd").toInt()
        activityStartHour = DateUtils.getDate2String(pData.activityTime.toLong(), "HH").toInt()
        activityStartMin = DateUtils.getDate2String(pData.activityTime.toLong(), "mm").toInt()
        findViewById<TextView>(R.id.tv_choose_activity_end_times)
            .text = DateUtils.getDate2String(pData.activityStopTime.toLong(), "yyyy年MM月dd日 HH:mm")
        activityEndYear = DateUtils.getDate2String(pData.activityStopTime.toLong(), "yyyy").toInt()
        activityEndMonth = DateUtils.getDate2String(pData.activityStopTime.toLong(), "MM").toInt()
        activityEndDay = DateUtils.getDate2String(pData.activityStopTime.toLong(), "dd").toInt()
        activityEndHour = DateUtils.getDate2String(pData.activityStopTime.toLong(), "HH").toInt()
        activityEndMin = DateUtils.getDate2String(pData.activityStopTime.toLong(), "mm").toInt()

        // Only a topic where both prices are 0 counts as free. Checking these buttons also fires
        // the rg_price listener from setRadioGroup, which shows or hides the price panel and, for
        // free, empties both amounts.
        if (pData.salePrice == 0.0f && pData.memberPrice == 0.0f) {
            findViewById<RadioButton>(R.id.rb_free).isChecked = true
            findViewById<RadioButton>(R.id.rb_pay).isChecked = false
        } else {
            findViewById<RadioButton>(R.id.rb_free).isChecked = false
            findViewById<RadioButton>(R.id.rb_pay).isChecked = true
            findViewById<AppCompatEditText>(R.id.et_normal_amount)
                .setText(Editable.Factory.getInstance().newEditable(AppUtil.subZeroAndDot(pData.salePrice.toString())))
            findViewById<AppCompatEditText>(R.id.et_vip_amount)
                .setText(Editable.Factory.getInstance().newEditable(AppUtil.subZeroAndDot(pData.memberPrice.toString())))
        }

        // An empty maxEnrollNum means no limit. The panel visibility is set here directly as well
        // as through the group listener.
        if (pData.maxEnrollNum.isEmpty()) {
            findViewById<RadioButton>(R.id.rb_no_limit).isChecked = true
            findViewById<RadioButton>(R.id.rb_have_limit).isChecked = false
            findViewById<LinearLayout>(R.id.ll_enroll_count_info).visibility = View.GONE
        } else {
            findViewById<RadioButton>(R.id.rb_no_limit).isChecked = false
            findViewById<RadioButton>(R.id.rb_have_limit).isChecked = true
            findViewById<AppCompatEditText>(R.id.et_enroll_count)
                .setText(Editable.Factory.getInstance().newEditable(pData.maxEnrollNum))
            findViewById<LinearLayout>(R.id.ll_enroll_count_info).visibility = View.VISIBLE
        }

        // An empty qrCodeImageUrl means joining the group is not needed. Otherwise realQrCode is
        // restored, so validation passes without picking the picture again.
        if (pData.qrCodeImageUrl.isEmpty()) {
            findViewById<RadioButton>(R.id.rb_need_not_enter_group).isChecked = true
            findViewById<RadioButton>(R.id.rb_need_enter_group).isChecked = false
        } else {
            findViewById<RadioButton>(R.id.rb_need_not_enter_group).isChecked = false
            findViewById<RadioButton>(R.id.rb_need_enter_group).isChecked = true
            realQrCode = pData.qrCodeImageUrl
            findViewById<SimpleDraweeView>(R.id.sd_qrcode).setImageURI(pData.qrCodeImageUrl)
        }
        // The cover is always restored, so realAvatarImage holds the server URL until a new
        // picture replaces it.
        realAvatarImage = pData.coverPic
        findViewById<SimpleDraweeView>(R.id.sd_avatar_image).setImageURI(pData.coverPic)
        // In show mode the picker arrows and delete icons are hidden, and the grid holds exactly
        // the server URLs with no add tile, so nothing can be added.
        if (rejectType == REJECT_MODE.REJECT_SHOW_STATUS) {
            findViewById<AppCompatImageView>(R.id.iv_choose_apply_start_times_arrow).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_choose_activity_start_times_arrow).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_choose_apply_end_times_arrow).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_choose_activity_end_times_arrow).visibility = View.GONE
            adapter.showDelete = false
            realDetailImages.clear()
            realDetailImages.addAll(pData.detailImageUrlList)
            adapter.setNewData(realDetailImages)
        } else {
            // In edit mode the submit row, the arrows and the delete icons come back, and the add
            // tile is appended only while there are fewer than 9 images.
            findViewById<LinearLayout>(R.id.ll_submit_btn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_modify_btn).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_choose_apply_start_times_arrow).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_choose_activity_start_times_arrow).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_choose_apply_end_times_arrow).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_choose_activity_end_times_arrow).visibility = View.VISIBLE
            adapter.showDelete = true
            realDetailImages.clear()
            realDetailImages.addAll(pData.detailImageUrlList)
            if (realDetailImages.size < maxDetailImages) {
                realDetailImages.add(defaultAddImg)
            }
            adapter.setNewData(realDetailImages)
        }
    }

    //显示删除确认对话框
    private fun showDeleteDialog() {
        val content = DialogContent()
        content.title = "删除后无法恢复，\n确认删除？"
        content.content = ""
        content.cancel = "取消"
        content.ok = "确认"
        // Only the OK button acts: it deletes the current topicId. Cancel does nothing and the
        // dialog closes.
        val dialogFragment = CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                deleteTopic(topicId)
            }

            override fun onClickCancel() { }
        })
        dialogFragment.show(supportFragmentManager, "CommonDialogFragment")
    }

    //        isUpdate   是否是回显数据查询提交时的判断
    private fun showConfirmDialog(isUpdate: Boolean) {
        val content = DialogContent()
        content.title = "请确认所有信息无误"
        content.content = ""
        content.cancel = "再次确认"
        content.ok = "提交"
        // isUpdate is false from the new-topic branch of submit_btn and true otherwise. It is
        // handed to ConfirmDialogListener together with this activity.
        val dialogFragment = CommonDialogFragment.newInstance(content).setOnEnterListener(ConfirmDialogListener(isUpdate, this))
        dialogFragment.show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Loads the topic for topicId within circleId and redraws the screen from its status. It runs
     * on open for an existing topic and again after each successful submit.
     */
    private fun getResult() {
        showProgressDialog()
        val map: ArrayMap<String, Any> = ArrayMap()
        map["topicId"] = topicId
        map["circleId"] = circleId
        RequestHelper.doBaseRequest(this, 0, map, null,
            Urls.ONLINE_TOPIC_RESULT, object : RequestHelper.OnDataBack<CreateActivityResultBean> {
                // A null bean only dismisses the progress dialog and leaves the screen unchanged.
                override fun onData(pData: CreateActivityResultBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        createActivityResultBean = it
                        // Status 10 leaves the form editable with the submit row showing. setView
                        // is not called on this path, so the fields are not filled from the bean.
                        if (it.status == 10) {
                            findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_submit_btn).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_modify_btn).visibility = View.GONE
                            findViewById<CustomButton>(R.id.submit_btn).text = "提交"
                            setEnable(true)
                        } else {
                            // Any other status shows the banner, locks the form and fills it from
                            // the bean. Statuses 0 and 5 then switch to the modify row, each with
                            // its own icon, color and text.
                            findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
                            setEnable(false)
                            setView(it)
                            if (it.status == 0) {
                                findViewById<LinearLayout>(R.id.ll_submit_btn).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_modify_btn).visibility = View.VISIBLE
                                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_create_circle_checking)
                                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#ffa95315"))
                                findViewById<TextView>(R.id.tv_status).text = "审核中，工作日10点、18点各审核一次，周末不审核，请耐心等待"
                            } else if (it.status == 5) {
                                findViewById<LinearLayout>(R.id.ll_submit_btn).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_modify_btn).visibility = View.VISIBLE
                                findViewById<CustomButton>(R.id.submit_btn).text = "去重新提交"
                                findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_create_circle_error)
                                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#FF5454"))
                                // The server's remark is appended after the fixed prefix, so an
                                // empty remark leaves only the prefix.
                                findViewById<TextView>(R.id.tv_status).text = "审核不通过," + it.remark
                            }
                        }
                        // This runs after setView and setEnable, so the radio buttons are filtered
                        // using their restored checked state. An editable topic keeps every option.
                        if (it.status != 10) setCbVisible()
                    }
                }

                // Failures show the server message, when there is one, and leave the form as it
                // was.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    private fun deleteTopic(topicId: Int) {
        // With nothing saved there is nothing to delete, so no request is sent.
        if (topicId == 0) return
        showProgressDialog()
        val map: ArrayMap<String, Any> = ArrayMap()
        map["topicId"] = topicId
        RequestHelper.doBaseRequest(this, 0, map, null,
            Urls.DEL_CIRCLE_TOPIC, object : RequestHelper.OnDataBack<Boolean> {
                // Success closes the screen whatever the returned value is.
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    AppUtil.showShort("删除成功")
                    finish()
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
     * Creates a topic from the current form. Validation has already happened in onClick, and the
     * map is built from the fields at the moment this runs.
     */
    internal fun addTopic() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["circleId"] = circleId
        // The four times are rebuilt from the int fields, not from the label text.
        map["activityTime"] = "$activityStartYear-$activityStartMonth-$activityStartDay $activityStartHour:$activityStartMin:00"
        map["activityStopTime"] = "$activityEndYear-$activityEndMonth-$activityEndDay $activityEndHour:$activityEndMin:00"
        map["startEnrollTime"] = "$applyStartYear-$applyStartMonth-$applyStartDay $applyStartHour:$applyStartMin:00"
        map["endEnrollTime"] = "$applyEndYear-$applyEndMonth-$applyEndDay $applyEndHour:$applyEndMin:00"
        map["coverPic"] = realAvatarImage
        map["description"] = findViewById<AppCompatEditText>(R.id.et_desc).text.toString()
        // The add tile is removed, so only real URLs are sent, in their current on-screen order,
        // including any reordering made by dragging.
        map["detailImageUrlList"] = realDetailImages.filter { it != defaultAddImg }
        // The limit, the prices and the QR URL are optional keys: each is added only when its
        // radio choice asks for it.
        if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked) {
            map["maxEnrollNum"] = findViewById<AppCompatEditText>(R.id.et_enroll_count).text.toString()
        }
        if (findViewById<RadioButton>(R.id.rb_pay).isChecked) {
            map["memberPrice"] = findViewById<AppCompatEditText>(R.id.et_vip_amount).text.toString()
            map["salePrice"] = findViewById<AppCompatEditText>(R.id.et_normal_amount).text.toString()
        }
        map["name"] = findViewById<AppCompatEditText>(R.id.et_title).text.toString()
        if (findViewById<RadioButton>(R.id.rb_need_enter_group).isChecked) {
            map["qrCodeImageUrl"] = realQrCode
        }
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.ADD_ONLINE_TOPIC, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // Storing the new id before getResult makes the reload fetch the topic just
                    // created, and it turns later submits into resubmits.
                    topicId = it
                    getResult()
                    val scrollView = findViewById<NoScrollFocusNestedScrollView>(R.id.scroll_view)
                    // Posted to the view's queue so the scroll happens after the current layout
                    // work. getResult itself finishes later, when its response arrives.
                    scrollView.post {
                        findViewById<NoScrollFocusNestedScrollView>(R.id.scroll_view).smoothScrollTo(0, 0)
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
     * Builds the same map as addTopic, plus circleTopicId and minus circleId, and sends it to the
     * resubmit endpoint.
     */
    internal fun updateTopic() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["activityTime"] = "$activityStartYear-$activityStartMonth-$activityStartDay $activityStartHour:$activityStartMin:00"
        map["activityStopTime"] = "$activityEndYear-$activityEndMonth-$activityEndDay $activityEndHour:$activityEndMin:00"
        map["startEnrollTime"] = "$applyStartYear-$applyStartMonth-$applyStartDay $applyStartHour:$applyStartMin:00"
        map["endEnrollTime"] = "$applyEndYear-$applyEndMonth-$applyEndDay $applyEndHour:$applyEndMin:00"
        map["coverPic"] = realAvatarImage
        map["description"] = findViewById<AppCompatEditText>(R.id.et_desc).text.toString()
        map["detailImageUrlList"] = realDetailImages.filter { it != defaultAddImg }
        if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked) {
            map["maxEnrollNum"] = findViewById<AppCompatEditText>(R.id.et_enroll_count).text.toString()
        }
        if (findViewById<RadioButton>(R.id.rb_pay).isChecked) {
            map["memberPrice"] = findViewById<AppCompatEditText>(R.id.et_vip_amount).text.toString()
            map["salePrice"] = findViewById<AppCompatEditText>(R.id.et_normal_amount).text.toString()
        }
        map["name"] = findViewById<AppCompatEditText>(R.id.et_title).text.toString()
        if (findViewById<RadioButton>(R.id.rb_need_enter_group).isChecked) {
            map["qrCodeImageUrl"] = realQrCode
        }
        map["circleTopicId"] = topicId
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.RESUBMIT_ONLINE_TOPIC, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                // rejectType is reset before getResult so the reload takes setView's read-only
                // branch instead of the edit branch.
                rejectType = REJECT_MODE.REJECT_SHOW_STATUS
                dismissProgressDialog()
                pData?.let {
                    getResult()
                    val scrollView = findViewById<NoScrollFocusNestedScrollView>(R.id.scroll_view)
                    scrollView.post {
                        findViewById<NoScrollFocusNestedScrollView>(R.id.scroll_view).smoothScrollTo(0, 0)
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
     * super.onClick runs first, and then the view id selects the action. Clicks on any other id do
     * nothing.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        view?.let {
            when (it.id) {
                R.id.tv_choose_apply_start_times -> {
                    // The date picker opens on today. Its month is 0-based, so 1 is added; January
                    // arrives as 0 and is stored as 1. The date fields are set as soon as a date
                    // is chosen, and a time picker then opens at 00:00 in 24-hour mode.
                    val dialog = DatePickerDialog(this, {
                            _, year, month, day ->
                        applyStartYear = year
                        applyStartMonth = month + 1
                        applyStartDay = day
                        val timePickerDialog = TimePickerDialog(this, {
                                _, hour, minute ->
                            run {
                                applyStartHour = hour
                                applyStartMin = minute
                                // Single digits are zero-padded for the label only: hour 9 and
                                // minute 5 show as "09 : 05". The stored ints stay 9 and 5. A
                                // filled label is what the empty-text check in submit_btn looks
                                // for.
                                val h = if (hour < 10) "0${hour}" else hour
                                val m = if (minute < 10) "0${minute}" else minute
                                val showTxt = "${applyStartYear}年${if (applyStartMonth < 10) "0$applyStartMonth" else applyStartMonth}月" +
                                        "${if (applyStartDay < 10) "0$applyStartDay" else applyStartDay}日 $h : $m"
                                findViewById<TextView>(R.id.tv_choose_apply_start_times).text = showTxt
                            }
                        }, 0, 0, true)
                        // If this time picker is dismissed, the date fields keep the new date
                        // while the hour, minute and label keep their previous values.
                        timePickerDialog.show()
                    }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    dialog.show()
                }
                R.id.tv_choose_apply_end_times -> {
                    // The same date-then-time flow as the enrollment start, but it fills the
                    // applyEnd fields and their label.
                    val dialog = DatePickerDialog(this, {
                            _, year, month, day ->
                        applyEndYear = year
                        applyEndMonth = month + 1
                        applyEndDay = day
                        val timePickerDialog = TimePickerDialog(this, {
                                _, hour, minute ->
                            run {
                                applyEndHour = hour
                                applyEndMin = minute
                                val h = if (hour < 10) "0${hour}" else hour
                                val m = if (minute < 10) "0${minute}" else minute
                                val showTxt = "${applyEndYear}年${if (applyEndMonth < 10) "0$applyEndMonth" else applyEndMonth}月" +
                                        "${if (applyEndDay < 10) "0$applyEndDay" else applyEndDay}日 $h : $m"
                                findViewById<TextView>(R.id.tv_choose_apply_end_times).text = showTxt
                            }
                        }, 0, 0, true)
                        timePickerDialog.show()
                    }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    dialog.show()
                }
                R.id.tv_choose_activity_start_times -> {
                    // The same flow again, filling the activityStart fields and their label.
                    val dialog = DatePickerDialog(this, {
                                _, year, month, day ->
                        run {
                            activityStartYear = year
                            activityStartMonth = month + 1
                            activityStartDay = day
                            val timePickerDialog = TimePickerDialog(this, {
                                    _, hour, minute ->
                                run {
                                    activityStartHour = hour
                                    activityStartMin = minute
                                    val h = if (hour < 10) "0${hour}" else hour
                                    val m = if (minute < 10) "0${minute}" else minute
                                    val showTxt = "${activityStartYear}年${if (activityStartMonth < 10) "0$activityStartMonth" else activityStartMonth}月" +
                                            "${if (activityStartDay < 10) "0$activityStartDay" else activityStartDay}日 $h : $m"
                                    findViewById<TextView>(R.id.tv_choose_activity_start_times).text = showTxt
                                }
                            }, 0, 0, true)
                            timePickerDialog.show()
                        }
                    }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    dialog.show()
                }
                R.id.tv_choose_activity_end_times -> {
                    // The same flow again, filling the activityEnd fields and their label.
                    val dialog = DatePickerDialog(this, {
                            _, year, month, day ->
                        activityEndYear = year
                        activityEndMonth = month + 1
                        activityEndDay = day
                        val timePickerDialog = TimePickerDialog(this, {
                                _, hour, minute ->
                            activityEndHour = hour
                            activityEndMin = minute
                            val h = if (hour < 10) "0${hour}" else hour
                            val m = if (minute < 10) "0${minute}" else minute
                            val showTxt = "${activityEndYear}年${if (activityEndMonth < 10) "0$activityEndMonth" else activityEndMonth}月" +
                                    "${if (activityEndDay < 10) "0$activityEndDay" else activityEndDay}日 $h : $m"
                            findViewById<TextView>(R.id.tv_choose_activity_end_times).text = showTxt
                        }, 0, 0, true)
                        timePickerDialog.show()
                    }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                    dialog.show()
                }
                R.id.modify_btn -> {
                    // Acts only when the status is 0 or 5 and the screen is still read-only. It
                    // switches to RECREATE_DATA, redraws through setView's edit branch, unlocks
                    // the inputs and shows every radio option.
                    if ((createActivityResultBean.status == 0 || createActivityResultBean.status == 5)
                        && rejectType == REJECT_MODE.REJECT_SHOW_STATUS) {
                        rejectType = REJECT_MODE.RECREATE_DATA
                        findViewById<CustomButton>(R.id.submit_btn).text = "提交"
                        findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE
                        setView(createActivityResultBean)
                        setEnable(true)
                        setCbVisible()
                        // The scroll is posted so it runs after the visibility changes above have
                        // been laid out.
                        findViewById<NoScrollFocusNestedScrollView>(R.id.scroll_view).post {
                            findViewById<NoScrollFocusNestedScrollView>(R.id.scroll_view).smoothScrollTo(0, 0)
                        }
                    }
                }
                R.id.delete_btn -> {
                    showDeleteDialog()
                }
                R.id.sd_qrcode -> {
                    // Opens the chooser for a single QR picture. The result is checked for a
                    // readable code in onActivityResult.
                    Constants.showChooseImagesActivity(this, 1, false, QRCODE)
                }
                R.id.sd_avatar_image -> {
                    // Opens the chooser for a single cover picture. Unlike the other chooser
                    // calls, it passes true.
                    Constants.showChooseImagesActivity(this, 1, true, AVATAR_IMAGE)
                }
                R.id.submit_btn -> {
                    // Both branches run the same checks, in a slightly different order. The first
                    // one that fails shows a toast and returns, so only one message appears per
                    // tap.
                    if (topicId == 0) {
                        if (findViewById<AppCompatEditText>(R.id.et_title).text.toString().isEmpty()) {
                            AppUtil.showShort("请输入活动名称")
                            return
                        }
                        if (findViewById<AppCompatEditText>(R.id.et_desc).text.toString().isEmpty()) {
                            AppUtil.showShort("请输入活动简介")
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
                        if (findViewById<TextView>(R.id.tv_choose_activity_end_times).text.toString().isEmpty()) {
                            AppUtil.showShort("请选择活动结束时间")
                            return
                        }
                        if (!findViewById<RadioButton>(R.id.rb_no_limit).isChecked
                            && !findViewById<RadioButton>(R.id.rb_have_limit).isChecked) {
                            AppUtil.showShort("请选择人数上限")
                            return
                        }
                        if (!findViewById<RadioButton>(R.id.rb_free).isChecked
                            && !findViewById<RadioButton>(R.id.rb_pay).isChecked) {
                            AppUtil.showShort("请选择报名价格")
                            return
                        }
                        if (findViewById<RadioButton>(R.id.rb_pay).isChecked
                            && findViewById<AppCompatEditText>(R.id.et_normal_amount).text.toString().isEmpty()) {
                            AppUtil.showShort("请输入非好奇说会员价")
                            return
                        }
                        if (findViewById<RadioButton>(R.id.rb_pay).isChecked
                            && findViewById<AppCompatEditText>(R.id.et_vip_amount).text.toString().isEmpty()) {
                            AppUtil.showShort("请输入好奇说会员价")
                            return
                        }
                        // This check runs only after both amounts are known to be non-empty. It
                        // rejects the case where both parse to zero, such as "0" and "0.00"; a
                        // single non-zero price passes.
                        if (findViewById<RadioButton>(R.id.rb_pay).isChecked
                            && findViewById<AppCompatEditText>(R.id.et_normal_amount).text.toString().toFloat() == 0.0f && findViewById<AppCompatEditText>(R.id.et_vip_amount).text.toString().toFloat() == 0.0f) {
                            AppUtil.showShort("请输入报名价格")
                            return
                        }
                        if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked
                            && findViewById<AppCompatEditText>(R.id.et_enroll_count).text.toString().isEmpty()) {
                            AppUtil.showShort("请输入人数上限")
                            return
                        }
                        // The limit is compared as text, so only exactly "0" is rejected here.
                        if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked && findViewById<AppCompatEditText>(R.id.et_enroll_count).text.toString() == "0") {
                            AppUtil.showShort("请输入人数上限")
                            return
                        }
                        if (!findViewById<RadioButton>(R.id.rb_need_not_enter_group).isChecked && !findViewById<RadioButton>(R.id.rb_need_enter_group).isChecked) {
                            AppUtil.showShort("请选择是否进群")
                            return
                        }
                        // A QR picture is required only when joining the group is chosen.
                        if (findViewById<RadioButton>(R.id.rb_need_enter_group).isChecked && realQrCode.isEmpty()) {
                            AppUtil.showShort("请选择二维码图片")
                            return
                        }
                        if (realAvatarImage.isEmpty()) {
                            AppUtil.showShort("请选择活动头图")
                            return
                        }
                        // At least one real detail image is required. The add tile alone does not
                        // count.
                        if (realDetailImages.filter { it != defaultAddImg }.isEmpty()) {
                            AppUtil.showShort("请选择活动详情图")
                            return
                        }
                        showConfirmDialog(false)
                    } else {
                        // The resubmit branch runs for any saved topic and ends with
                        // showConfirmDialog(true).
                        if (findViewById<AppCompatEditText>(R.id.et_title).text.toString().isEmpty()) {
                            AppUtil.showShort("请输入活动名称")
                            return
                        }
                        if (findViewById<AppCompatEditText>(R.id.et_desc).text.toString().isEmpty()) {
                            AppUtil.showShort("请输入活动简介")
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
                        if (findViewById<TextView>(R.id.tv_choose_activity_end_times).text.toString().isEmpty()) {
                            AppUtil.showShort("请选择活动结束时间")
                            return
                        }
                        if (!findViewById<RadioButton>(R.id.rb_free).isChecked
                            && !findViewById<RadioButton>(R.id.rb_pay).isChecked) {
                            AppUtil.showShort("请选择报名价格")
                            return
                        }
                        if (findViewById<RadioButton>(R.id.rb_pay).isChecked
                            && findViewById<AppCompatEditText>(R.id.et_normal_amount).text.toString().isEmpty()) {
                            AppUtil.showShort("请输入非好奇说会员价")
                            return
                        }
                        if (findViewById<RadioButton>(R.id.rb_pay).isChecked
                            && findViewById<AppCompatEditText>(R.id.et_vip_amount).text.toString().isEmpty()) {
                            AppUtil.showShort("请输入好奇说会员价")
                            return
                        }
                        if (findViewById<RadioButton>(R.id.rb_pay).isChecked
                            && findViewById<AppCompatEditText>(R.id.et_normal_amount).text.toString().toFloat() == 0.0f && findViewById<AppCompatEditText>(R.id.et_vip_amount).text.toString().toFloat() == 0.0f) {
                            AppUtil.showShort("请输入报名价格")
                            return
                        }
                        if (!findViewById<RadioButton>(R.id.rb_no_limit).isChecked
                            && !findViewById<RadioButton>(R.id.rb_have_limit).isChecked) {
                            AppUtil.showShort("请选择人数上限")
                            return
                        }
                        if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked
                            && findViewById<AppCompatEditText>(R.id.et_enroll_count).text.toString().isEmpty()) {
                            AppUtil.showShort("请输入人数上限")
                            return
                        }
                        if (findViewById<RadioButton>(R.id.rb_have_limit).isChecked && findViewById<AppCompatEditText>(R.id.et_enroll_count).text.toString() == "0") {
                            AppUtil.showShort("请输入人数上限")
                            return
                        }
                        if (!findViewById<RadioButton>(R.id.rb_need_not_enter_group).isChecked && !findViewById<RadioButton>(R.id.rb_need_enter_group).isChecked) {
                            AppUtil.showShort("请选择是否进群")
                            return
                        }
                        if (findViewById<RadioButton>(R.id.rb_need_enter_group).isChecked && realQrCode.isEmpty()) {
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
                else -> {}
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored, as are unknown request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == QRCODE) {
                // The first path is used. A missing file only shows a toast.
                data?.getStringArrayListExtra("result")?.apply {
                    if (isNotEmpty()) {
                        localQrCode = this[0]
                        if (File(localQrCode).exists()) {
                            showProgressDialog()
                            // Reading and decoding the picture runs on an IO coroutine. Each
                            // failure branch returns to the UI thread to dismiss the progress
                            // dialog and show a toast.
                            CoroutineScope(Dispatchers.IO).launch {
                                //判断是否为二维码图片
                                val openImage = QRCodeUtil.openImage(localQrCode)
                                // A picture that cannot be opened is rejected before any decoding
                                // is tried.
                                if (openImage != null) {
                                    val result = QRCodeUtil.parseInfoFromBitmap(openImage)
                                    // The bitmap is recycled as soon as decoding finishes, whether
                                    // or not a code was found.
                                    openImage.recycle()
                                    if (result != null) {
                                        //生成二维码
                                        val path = getExternalFilesDir("qrcode")!!.absolutePath + "/qrcode.jpg"
                                        // The decoded text is drawn into a new 512 x 512 code
                                        // written to a fixed file path under the "qrcode" folder.
                                        // Each pick overwrites the same file.
                                        val isTrue = QRCodeUtil.createQRImage(result.text, 512, 512, null, path)
                                        if (isTrue) {
                                            // The preview and the upload run on the UI thread.
                                            // compress(path, QRCODE) sends the regenerated image,
                                            // not the original picture.
                                            runOnUiThread {
                                                findViewById<SimpleDraweeView>(R.id.sd_qrcode).setImageURI("file://${path}")
                                                //压缩图片
                                                compress(path, QRCODE)
                                            }
                                        } else {
                                            runOnUiThread {
                                                dismissProgressDialog()
                                                AppUtil.showShort("生成二维码错误")
                                            }
                                        }
                                    } else {
                                        runOnUiThread {
                                            dismissProgressDialog()
                                            AppUtil.showShort("请上传包含二维码的图片")
                                        }
                                    }
                                } else {
                                    runOnUiThread {
                                        dismissProgressDialog()
                                        AppUtil.showShort("请上传正确的图片文件")
                                    }
                                }
                            }
                        } else {
                            AppUtil.showShort("请上传正确的图片文件")
                        }
                    }
                }
            } else if (requestCode == AVATAR_IMAGE) {
                data?.let {
                    // From API 30 (Build.VERSION_CODES.R) onward the chooser returns a
                    // "result_uri" string. That URI is resolved to a file path on an IO thread,
                    // stored in localAvatarImage, and handed to showAvatarPreview on the main
                    // thread.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        showProgressDialog()
                        val fileUri = it.getStringExtra("result_uri")
                        val uri = Uri.parse(fileUri)
                        CoroutineScope(Dispatchers.IO).launch {
                            val path = ChooseAudioUtils(applicationContext).getPath(applicationContext, uri)
                            localAvatarImage = path
                            withContext(Dispatchers.Main) {
                                showAvatarPreview(path, this@CreateOnlineActivityActivity)
                            }
                        }
                    } else {
                        // Older versions get a "result" path list instead. The first existing file
                        // is previewed and then compressed and uploaded through compress(path,
                        // AVATAR_IMAGE).
                        data.getStringArrayListExtra("result")?.apply {
                            if (isNotEmpty()) {
                                localAvatarImage = this[0]
                                if (File(localAvatarImage).exists()) {
                                    showProgressDialog()
                                    findViewById<SimpleDraweeView>(R.id.sd_avatar_image).setImageURI("file://$localAvatarImage")
                                    //压缩图片
                                    compress(localAvatarImage, AVATAR_IMAGE)
                                }
                            }
                        }
                    }
                }
            } else if (requestCode == DETAIL_IMAGE) {
                data?.let {
                    // A null or empty list is ignored. Otherwise the new batch replaces
                    // localImageList and is uploaded right away; images already in
                    // realDetailImages are kept.
                    val array = it.getStringArrayListExtra("result")
                    if (!array.isNullOrEmpty()) {
                        localImageList.clear()
                        localImageList.addAll(array)
                        uploadImages()
                    }
                }
            }
        }
    }
}
