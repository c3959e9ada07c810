/*
 * Runs the screen where a user applies to found a circle or asks to change an existing one's
 * details. On open it fetches the user's current application, and setView fills the form and uses
 * its status to choose which fields are editable and which buttons and status banner show.
 * Submitting validates the form, compresses the picked cover with Luban, uploads it through the
 * OSS client and stores the returned URL in realImgPath before posting a commit or update request.
 * Success reloads the application and scrolls to the top. rejectType switches a reviewed
 * application between a read-only result view and re-editing, and location changes arrive as
 * EventBus events.
 */
package com.ixtanex.kangarooread.circle.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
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
import androidx.core.widget.NestedScrollView

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.circle.entity.CircleBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.address_selector.AddressBean
import com.ixtanex.kangarooread.member.address_selector.NativePlacePickerView
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.DecimalDigitsInputFilter
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * The form's state lives partly in views and partly in fields: localImgPath holds a newly picked
 * image, realImgPath holds the uploaded or server cover URL, and circleBean holds the last loaded
 * application.
 */
class CreateCircleActivity : CommonActivity() {

    /**
     * A missing or foreign extra leaves this null. Null fails every `== MODE.CREATE_CIRCLE` test,
     * so the title and reason row take their modify branch, but it also fails every `==
     * MODE.MODIFY_CIRCLE` test.
     */
    private val mode by lazy { intent.getSerializableExtra("TYPE") }
    /**
     * A value of 0, including a missing extra, means no "circleId" key is added to the detail and
     * update requests.
     */
    private val circleId by lazy { intent.getIntExtra("id", 0) }
    private var intArray: IntArray? = null

    /**
     * Set only by the modify_btn and btn click handlers. setCbVisible reads it to decide whether
     * the fee options are collapsed (REJECT_SHOW_STATUS) or fully editable (RECREATE_DATA).
     */
    private var rejectType = REJECT_MODE.REJECT_SHOW_STATUS

    enum class REJECT_MODE {
        REJECT_SHOW_STATUS,
        RECREATE_DATA
    }

    enum class MODE {
        CREATE_CIRCLE,
        MODIFY_CIRCLE
    }

    /**
     * Filled in onCreate after initView has already started the detail request, and shared by
     * reference with areaPickerView.
     */
    private val addressBeans: MutableList<AddressBean> = ArrayList()

    private val areaPickerView by lazy {
        NativePlacePickerView(this,
                R.style.Dialog, addressBeans, "请选择城市")
    }

    /**
     * These default to 0.0 and are sent only when city is non-empty. They are overwritten by
     * setView from the server and by onChangeLocation from events.
     */
    private var latitude:Double = 0.0
    private var longitude:Double = 0.0

    /**
     * Non-empty only after a valid image comes back from the picker, and cleared by the
     * delete-image button. compress uses it to decide whether a new upload is needed.
     */
    private var localImgPath = ""
    /**
     * Either the server's coverPic, copied in setView, or the image domain plus the OSS object key
     * after an upload. Clearing the preview does not reset it, so update can still fall back to
     * the old cover.
     */
    internal var realImgPath = ""
    /**
     * Kept outside the views so the request maps can send province and city separately, while the
     * text view shows them joined by a space.
     */
    private var province: String = ""
    private var city: String = ""

    /**
     * super.onCreate runs first so the base class can inflate getLayoutId before any findViewById
     * call here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_actionbar_title).text = if (mode == MODE.CREATE_CIRCLE) "申请成立圈子" else "申请修改圈子资料"
        // Starts the asynchronous detail load. Its callback later overwrites the form, so the
        // listeners and filters set below are in place before the server data arrives.
        initView()
        addressBeans.addAll(AppUtil.getAddress(applicationContext))
        // LengthFilter caps the amount at 8 characters, so for example "12345.67" fits exactly;
        // the decimal filter is given 2 as its argument.
        findViewById<AppCompatEditText>(R.id.et_amount).filters = arrayOf(DecimalDigitsInputFilter(2), InputFilter.LengthFilter(8))
        findViewById<SimpleDraweeView>(R.id.sd_img).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.iv_del).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_actionbar_back).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn).setOnClickListener(this)
        findViewById<TextView>(R.id.et_native_place).setOnClickListener(this)
        findViewById<CustomButton>(R.id.delete_btn).setOnClickListener(this)
        findViewById<CustomButton>(R.id.modify_btn).setOnClickListener(this)
        setRadioGroup()

    }

    /**
     * The modify-reason row appears whenever mode is not CREATE_CIRCLE, and then the current
     * application is requested.
     */
    private fun initView() {
        if (mode == MODE.CREATE_CIRCLE) {
            findViewById<LinearLayout>(R.id.ll_modify_reason).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_modify_reason).visibility = View.VISIBLE
        }
        circleEnrollDetail()
    }

    /**
     * Resets only the visible text and the cover preview. The province, city and coordinate fields
     * and realImgPath are left as they were.
     */
    private fun clearData() {
        findViewById<AppCompatEditText>(R.id.et_title).text = Editable.Factory.getInstance().newEditable("")
        findViewById<SimpleDraweeView>(R.id.sd_img).setImageResource(R.mipmap.ic_add_image_v2)
        findViewById<AppCompatEditText>(R.id.et_content).text = Editable.Factory.getInstance().newEditable("")
        findViewById<AppCompatEditText>(R.id.et_des).text = Editable.Factory.getInstance().newEditable("")
        findViewById<TextView>(R.id.et_native_place).text = ""
        findViewById<AppCompatEditText>(R.id.et_modify_content).text = Editable.Factory.getInstance().newEditable("")
    }

    /**
     * Copies a loaded application into the form. It then picks the fee radio state from status and
     * mode, and the banner and button layout from status.
     */
    private fun setView(pData: CircleBean) {

        // With status 10, the cover URL is kept only in modify mode (next check). In create mode
        // realImgPath stays unchanged and submit later demands a fresh local image.
        if (pData.status != 10 && pData.coverPic.isNotEmpty()) realImgPath = pData.coverPic

        if (pData.status == 10 && mode == MODE.MODIFY_CIRCLE && pData.coverPic.isNotEmpty()) {
            realImgPath = pData.coverPic
        }

        findViewById<AppCompatEditText>(R.id.et_title).text = Editable.Factory.getInstance().newEditable(pData.title)
        findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.coverPic)
        findViewById<AppCompatEditText>(R.id.et_content).text = Editable.Factory.getInstance().newEditable(pData.description)
        findViewById<AppCompatEditText>(R.id.et_des).text = Editable.Factory.getInstance().newEditable(pData.content)
        // When city is empty the place text stays blank, which also keeps commit and update from
        // sending a location.
        findViewById<TextView>(R.id.et_native_place).text = if (pData.city.isNotEmpty()) "${pData.province} ${pData.city}" else ""
        province = pData.province
        city = pData.city
        latitude = pData.latitude
        longitude = pData.longitude
        findViewById<AppCompatEditText>(R.id.et_modify_content).text = Editable.Factory.getInstance().newEditable(pData.reason)
        // With status 10 in create mode, the fields filled just above are wiped and both radios
        // are unchecked, so a new application starts blank. Any other status, or modify mode,
        // restores the saved fee.
        if (pData.status == 10) {
            if (mode == MODE.CREATE_CIRCLE) {
                clearData()
                findViewById<RadioButton>(R.id.rb_free_btn).isChecked = false
                findViewById<RadioButton>(R.id.rb_pay_btn).isChecked = false
            } else {
                // enrollPrice above 0 selects the paid option. Checking rb_pay_btn can fire the
                // radio listener, which clears et_amount, so the amount is written only after the
                // check to survive that.
                if (pData.enrollPrice > 0) {
                    findViewById<RadioButton>(R.id.rb_free_btn).isChecked = false
                    findViewById<RadioButton>(R.id.rb_pay_btn).isChecked = true
                    // subZeroAndDot receives the price's toString form, and the result becomes the
                    // amount text.
                    findViewById<AppCompatEditText>(R.id.et_amount).text = Editable.Factory.getInstance().newEditable("${AppUtil.subZeroAndDot(pData.enrollPrice.toString())}")
                    findViewById<LinearLayout>(R.id.ll_payment_layout).visibility = View.VISIBLE
                } else {
                    findViewById<RadioButton>(R.id.rb_free_btn).isChecked = true
                    findViewById<RadioButton>(R.id.rb_pay_btn).isChecked = false
                    findViewById<AppCompatEditText>(R.id.et_amount).text = Editable.Factory.getInstance().newEditable("")
                    findViewById<LinearLayout>(R.id.ll_payment_layout).visibility = View.GONE
                }
            }
        } else {
            if (pData.enrollPrice > 0) {
                findViewById<RadioButton>(R.id.rb_free_btn).isChecked = false
                findViewById<RadioButton>(R.id.rb_pay_btn).isChecked = true
                findViewById<AppCompatEditText>(R.id.et_amount).text = Editable.Factory.getInstance().newEditable("${AppUtil.subZeroAndDot(pData.enrollPrice.toString())}")
                findViewById<LinearLayout>(R.id.ll_payment_layout).visibility = View.VISIBLE
            } else {
                findViewById<RadioButton>(R.id.rb_free_btn).isChecked = true
                findViewById<RadioButton>(R.id.rb_pay_btn).isChecked = false
                findViewById<AppCompatEditText>(R.id.et_amount).text = Editable.Factory.getInstance().newEditable("")
                findViewById<LinearLayout>(R.id.ll_payment_layout).visibility = View.GONE
            }
        }

        // Status 0 and status 5 both lock the form and show the modify button row instead of the
        // create button. The delete button shows only outside MODIFY_CIRCLE mode.
        if (pData.status == 0){
            // 审核中
            setEnable(false)
            findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_create_btn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_modify_btn).visibility = View.VISIBLE
            if (mode == MODE.MODIFY_CIRCLE){
                findViewById<CustomButton>(R.id.delete_btn).visibility = View.GONE
            } else {
                findViewById<CustomButton>(R.id.delete_btn).visibility = View.VISIBLE
            }
            // Only the under-review branch hides the image delete button. The rejected branch
            // leaves its visibility as it was.
            findViewById<LinearLayout>(R.id.iv_del).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_create_circle_checking)
            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#ffa95315"))
            findViewById<TextView>(R.id.tv_status).text = "审核中，工作日10点、18点各审核一次，周末不审核，请耐心等待"
        } else if (pData.status == 5){ // 审核不通过
            setEnable(false)
            findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_create_btn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_modify_btn).visibility = View.VISIBLE
            if (mode == MODE.MODIFY_CIRCLE){
                findViewById<CustomButton>(R.id.delete_btn).visibility = View.GONE
            } else {
                findViewById<CustomButton>(R.id.delete_btn).visibility = View.VISIBLE
            }
            findViewById<CustomButton>(R.id.btn).text = "去重新申请"
            findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_create_circle_error)
            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#FF5454"))
            // The server's rejectReason is appended directly after the fixed prefix.
            findViewById<TextView>(R.id.tv_status).text = "审核不通过,${pData.rejectReason}"
        } else {
            // Every other status, including 10, unlocks the form and shows the submit button row.
            setEnable(true)
            findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_create_btn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_modify_btn).visibility = View.GONE
            findViewById<CustomButton>(R.id.btn).text = "提交申请"

        }
    }

    /**
     * Toggles every input the form sends, including the cover image and place picker, so a locked
     * application cannot be edited or re-picked.
     */
    private fun setEnable(enable: Boolean) {
        findViewById<AppCompatEditText>(R.id.et_title).isEnabled = enable
        findViewById<SimpleDraweeView>(R.id.sd_img).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_content).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_des).isEnabled = enable
        findViewById<TextView>(R.id.et_native_place).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_free_btn).isEnabled = enable
        findViewById<RadioButton>(R.id.rb_pay_btn).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_amount).isEnabled = enable
        findViewById<AppCompatEditText>(R.id.et_modify_content).isEnabled = enable
    }


    /**
     * 当Status不为10时，设置收费选项控件的显示和隐藏
     */
    private fun setCbVisible() {
        // Status 10 never changes visibility here. For other statuses, RECREATE_DATA shows both
        // fee choices, the arrow and a 30dp second margin, while REJECT_SHOW_STATUS shows only the
        // checked choice with the arrow hidden and that margin at 0.
        if (circleBean.status != 10) {
            if (rejectType == REJECT_MODE.RECREATE_DATA) {
                findViewById<RadioButton>(R.id.rb_free_btn).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.rb_pay_btn).visibility = View.VISIBLE
                AppUtil.setViewMargin(findViewById<LinearLayout>(R.id.ll_payment_layout), ConvertUtils.dp2px(20f), ConvertUtils.dp2px(30f), 0, 0)
                findViewById<AppCompatImageView>(R.id.iv_arrow).visibility = View.VISIBLE
            } else {
                findViewById<RadioButton>(R.id.rb_free_btn).visibility = if (findViewById<RadioButton>(R.id.rb_free_btn).isChecked) View.VISIBLE else View.GONE
                findViewById<RadioButton>(R.id.rb_pay_btn).visibility = if (findViewById<RadioButton>(R.id.rb_pay_btn).isChecked) View.VISIBLE else View.GONE
                AppUtil.setViewMargin(findViewById<LinearLayout>(R.id.ll_payment_layout), ConvertUtils.dp2px(20f), 0, 0, 0)
                findViewById<AppCompatImageView>(R.id.iv_arrow).visibility = View.GONE
            }

        }
    }

    /**
     * 设置收费金额选项
     */
    private fun setRadioGroup() {
        // Choosing the paid option always empties the amount first. Any amount typed before
        // switching to free and back is therefore lost.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_free_btn -> {
                    findViewById<LinearLayout>(R.id.ll_payment_layout).visibility = View.GONE
                }
                R.id.rb_pay_btn -> {
                    findViewById<AppCompatEditText>(R.id.et_amount).text = Editable.Factory.getInstance().newEditable("")
                    findViewById<LinearLayout>(R.id.ll_payment_layout).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 提交后重新加载申请详情并滚动到顶部
     */
    private fun showDialog() {
        // The detail reload is asynchronous. Its callback repaints the form, while the scroll runs
        // through post on the UI queue once the current work finishes.
        circleEnrollDetail()
        findViewById<NestedScrollView>(R.id.scroll_view).post {
            findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0, 0)
        }
    }

    /**
     * 删除圈子时的Dialog
     */
    private fun showDeleteDialog() {
        // Empty content leaves only the title and the two buttons. Cancel does nothing, so only
        // confirm triggers a delete.
        val dialogContent = DialogContent()
        dialogContent.title = "删除后无法恢复，\n确认删除？"
        dialogContent.content = ""
        dialogContent.cancel = "取消"
        dialogContent.ok = "确认"
        CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                deleteCircle()
            }

            override fun onClickCancel() {

            }

        }
        ).show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * 删除圈子操作
     */
    private fun deleteCircle() {
        // The progress dialog is dismissed in both callbacks. On success a DeleteCircle event is
        // posted before finish() so other subscribers can react.
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.DEL_CIRCLE, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                AppUtil.showShort("删除成功")
                EventBus.getDefault().post(EventBusNotice.DeleteCircle(""))
                finish()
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
     * Builds the new-application body. enrollPrice is the string "0" when free, otherwise the raw
     * amount text. The location keys are sent only when a city was set.
     */
    internal fun commitCircle() {
        val map = ArrayMap<String, Any>()
        map["title"] = findViewById<AppCompatEditText>(R.id.et_title).text.toString()
        map["description"] = findViewById<AppCompatEditText>(R.id.et_content).text.toString()
        map["coverPic"] = realImgPath
        map["content"] = findViewById<AppCompatEditText>(R.id.et_des).text.toString()
        map["enrollPrice"] = if (findViewById<RadioButton>(R.id.rb_free_btn).isChecked) "0" else findViewById<AppCompatEditText>(R.id.et_amount).text.toString()
        if(city.isNotEmpty()) {
            map["province"] = province
            map["city"] = city
            map["latitude"] = latitude
            map["longitude"] = longitude
        }

        // On success the form reloads through showDialog, so the new status (for example under
        // review) redraws the layout.
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.COMMIT_CIRCLE, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                showDialog()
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
     * Sends the same fields as commitCircle plus the loaded application's id. It also sends
     * circleId when present, and the reason only in modify mode.
     */
    internal fun updateCircle() {
        val map1 = ArrayMap<String, Any>()
        if(circleId != 0) map1.put("circleId",circleId)
        if (mode == MODE.MODIFY_CIRCLE) map1["reason"] = findViewById<AppCompatEditText>(R.id.et_modify_content).text.toString()
        // This id comes from the last loaded circleBean. Before the first load finishes it is
        // whatever a fresh CircleBean holds.
        map1["id"] = circleBean.id
        map1["title"] = findViewById<AppCompatEditText>(R.id.et_title).text.toString()
        map1["description"] = findViewById<AppCompatEditText>(R.id.et_content).text.toString()
        map1["coverPic"] = realImgPath
        map1["content"] = findViewById<AppCompatEditText>(R.id.et_des).text.toString()
        map1["enrollPrice"] = if (findViewById<RadioButton>(R.id.rb_free_btn).isChecked) "0" else findViewById<AppCompatEditText>(R.id.et_amount).text.toString()
        if(city.isNotEmpty()) {
            map1["province"] = province
            map1["city"] = city
            map1["latitude"] = latitude
            map1["longitude"] = longitude
        }

        RequestHelper.doBaseRequest(this,1,map1,null,Urls.UPDATE_CIRCLE_ENROLL,object :RequestHelper.OnDataBack<CircleBean>{
            override fun onData(pData: CircleBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // ModifyCircleSuccess is posted before the reload so listeners hear about the
                // change even while this screen redraws.
                EventBus.getDefault().post(EventBusNotice.ModifyCircleSuccess(""))
                showDialog()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if(resultStatus!=null){
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Updating with no new local image but an existing remote cover skips compression and upload.
     * For example, a rejected application reloaded with its coverPic goes straight to
     * updateCircle. Otherwise the local file is compressed and uploaded, and the request goes out
     * only after the upload succeeds.
     */
    private fun compress(isUpdate: Boolean) {
        if (isUpdate && localImgPath.isEmpty() && realImgPath.isNotEmpty()) {
            updateCircle()
            return
        }
        // Compressed files are written under the app's external "compress" files directory, and
        // empty paths are filtered out before compression.
        Luban.with(this)
                .load(localImgPath)
                .ignoreBy(300)
                .setTargetDir(getExternalFilesDir("compress")?.absolutePath)
                .filter { path -> !TextUtils.isEmpty(path) }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File?) {
                        if (file != null) {
                            ossClient.putImage(file.absolutePath, "resource/post/", object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                                    if (request != null) {
                                        // The stored URL is the image domain joined to the object
                                        // key. It must be set before updateCircle or commitCircle,
                                        // because both read realImgPath into their maps.
                                        realImgPath = Constants.getImageDomain() + request.objectKey
                                        if (isUpdate) {
                                            updateCircle()
                                        } else {
                                            commitCircle()
                                        }
                                    }
                                }

                                // An upload failure closes the progress dialog and shows a toast,
                                // and no request is sent.
                                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                                    dismissProgressDialog()
                                    AppUtil.showShort("上传图片失败")
                                }

                            })
                        }
                    }

                    // A compression error ends the flow the same way: dialog dismissed, toast
                    // shown, no request.
                    override fun onError(e: Throwable?) {
                        dismissProgressDialog()
                        AppUtil.showShort("图片压缩失败")
                    }

                }).launch()
    }

    /**
     * Asks for the current user's application (and the given circle when circleId is non-zero) and
     * repaints the form from the reply.
     */
    private fun circleEnrollDetail(){
        val map = ArrayMap<String, Any>()
        map["userId"] = BaseApplication.getInstance().user_2.id
        if(circleId != 0) map.put("circleId",circleId)
        RequestHelper.doBaseRequest(this,0,map,null, Urls.CIRCLE_ENROLL_DETAIL,object :RequestHelper.OnDataBack<CircleBean>{
            override fun onData(pData: CircleBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if(pData != null) {
                    // circleBean must be assigned before setCbVisible, which reads
                    // circleBean.status rather than the parameter.
                    circleBean = pData
                    setView(pData)
                    setCbVisible()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if(resultStatus != null){
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Checks run in order and only the first failure is shown. The empty-amount check must come
     * before toFloat, since an empty string would not parse. A new application needs a freshly
     * picked localImgPath.
     */
    private fun submit() {
        if (findViewById<AppCompatEditText>(R.id.et_title).text.toString().isEmpty()) {
            AppUtil.showShort("请先输入圈子名")
        } else if (localImgPath.isEmpty()) {
            AppUtil.showShort("请先选择图片")
        } else if (findViewById<AppCompatEditText>(R.id.et_content).text.toString().isEmpty()) {
            AppUtil.showShort("请先输入圈子简介")
        } else if (findViewById<AppCompatEditText>(R.id.et_des).text.toString().isEmpty()) {
            AppUtil.showShort("请先输入圈子内容")
        } else if (!findViewById<RadioButton>(R.id.rb_free_btn).isChecked && !findViewById<RadioButton>(R.id.rb_pay_btn).isChecked) {
            AppUtil.showShort("请先选择是否收费")
        }else if (findViewById<RadioButton>(R.id.rb_pay_btn).isChecked && findViewById<AppCompatEditText>(R.id.et_amount).text.toString().isEmpty()) {
            AppUtil.showShort("请先输入收费金额")
        } else if(findViewById<RadioButton>(R.id.rb_pay_btn).isChecked && findViewById<AppCompatEditText>(R.id.et_amount).text.toString().toFloat() == 0.0f) {
            AppUtil.showShort("请先输入收费金额")

        } else {
            showProgressDialog()
            // false routes the upload result to commitCircle.
            compress(false)
        }
    }

    /**
     * Same checks as submit, except the cover can be an existing remote URL in realImgPath, and
     * modify mode also requires a reason.
     */
    private fun update() {
        if (findViewById<AppCompatEditText>(R.id.et_title).text.toString().isEmpty()) {
            AppUtil.showShort("请先输入圈子名")
        }  else if (realImgPath.isEmpty()) {
            AppUtil.showShort("请先选择图片")
        } else if (findViewById<AppCompatEditText>(R.id.et_content).text.toString().isEmpty()) {
            AppUtil.showShort("请先输入圈子简介")
        } else if (findViewById<AppCompatEditText>(R.id.et_des).text.toString().isEmpty()) {
            AppUtil.showShort("请先输入圈子内容")
        } else if (!findViewById<RadioButton>(R.id.rb_free_btn).isChecked && !findViewById<RadioButton>(R.id.rb_pay_btn).isChecked) {
            AppUtil.showShort("请先选择是否收费")
        }else if (findViewById<RadioButton>(R.id.rb_pay_btn).isChecked && findViewById<AppCompatEditText>(R.id.et_amount).text.toString().isEmpty()) {
            AppUtil.showShort("请先输入收费金额")
        } else if(findViewById<RadioButton>(R.id.rb_pay_btn).isChecked && findViewById<AppCompatEditText>(R.id.et_amount).text.toString().toFloat() == 0.0f) {
            AppUtil.showShort("请先输入收费金额")

        } else if(mode == MODE.MODIFY_CIRCLE && findViewById<AppCompatEditText>(R.id.et_modify_content).text.toString().isEmpty()){
            AppUtil.showShort("请先输入修改原因")
        } else {
            showProgressDialog()
            // true lets compress skip the upload when no new image was picked, and routes the
            // result to updateCircle.
            compress(true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_circle
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    /**
     * Dispatches every click registered in onCreate. A null view is ignored.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        if (view != null) {
            when (view.id) {
                R.id.iv_actionbar_back -> {
                    finish()
                }
                R.id.sd_img -> {
                    // 11111 is the request code that onActivityResult matches to read the picked
                    // image; the picker is asked for a single image.
                    Constants.showChooseImagesActivity(this, 1, false, 11111)
                }
                R.id.iv_del -> {
                    // Only the local pick is dropped; realImgPath keeps any previous cover URL.
                    localImgPath = ""
                    findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI("res://mipmap/${R.mipmap.ic_add_circle_cover}")
                    findViewById<LinearLayout>(R.id.iv_del).visibility = View.GONE
                }
                R.id.btn -> {
                    // Status 10 sends create mode to submit and modify mode to update. Any other
                    // status resets rejectType to REJECT_SHOW_STATUS before update, so the reload
                    // after success shows the collapsed result view again.
                    if (circleBean.status == 10){
                        if (mode == MODE.CREATE_CIRCLE) {
                            submit()
                        } else {
                            update()
                        }
                    } else {
                        rejectType = REJECT_MODE.REJECT_SHOW_STATUS
                        update()
                    }
                }
                R.id.delete_btn -> {
                    showDeleteDialog()
                }
                R.id.modify_btn -> {
                    // Acts only in the read-only result view. A second press after switching to
                    // RECREATE_DATA does nothing.
                    if(rejectType == REJECT_MODE.REJECT_SHOW_STATUS) {

                        rejectType = REJECT_MODE.RECREATE_DATA
                        setEnable(true)
                        findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE
                        // rejectType was just set to RECREATE_DATA, so this evaluates to VISIBLE
                        // and the next line to GONE. The create row replaces the modify row.
                        findViewById<LinearLayout>(R.id.ll_create_btn).visibility = if (rejectType == REJECT_MODE.REJECT_SHOW_STATUS) View.GONE else View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_modify_btn).visibility = if (rejectType == REJECT_MODE.REJECT_SHOW_STATUS) View.VISIBLE else View.GONE
                        if (mode == MODE.MODIFY_CIRCLE) {
                            findViewById<CustomButton>(R.id.delete_btn).visibility = View.GONE
                        } else {
                            findViewById<CustomButton>(R.id.delete_btn).visibility = View.VISIBLE
                        }
                        findViewById<CustomButton>(R.id.btn).text = "提交申请"
                        // Runs after rejectType changes so the fee options expand to both choices
                        // with the arrow shown.
                        setCbVisible()
                        findViewById<NestedScrollView>(R.id.scroll_view).post {
                            findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0, 0)
                        }
                    }

                }
                R.id.et_native_place -> {
                    IntentHelper.showChooseCityActivity(this.applicationContext )
                }
            }
        }
    }

    /**
     * Only RESULT_OK replies for request 11111 are handled. Only the first returned path is used,
     * and it must pass isLegalImage before it replaces localImgPath and the preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    11111 -> {
                        val array = data?.getStringArrayListExtra("result")
                        if (array != null) {
                            if (array.isNotEmpty()) {
                                val path = array[0]
                                if (AppUtil.isLegalImage(path)) {
                                    localImgPath = path
                                    findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI("file://$path")
                                    findViewById<LinearLayout>(R.id.iv_del).visibility = View.VISIBLE
                                } else {
                                    AppUtil.showShort("请上传正确的图片文件")
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the text view can be updated
     * directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeLocation(params:EventBusNotice.ChangeLocation){
        // All four values are replaced together, so a later commit or update sends the new place
        // and coordinates as a set.
        latitude = params.latitude
        longitude = params.longitude
        province = params.province
        city = params.city
        findViewById<TextView>(R.id.et_native_place).text = "$province $city"
    }

    /**
     * Placeholder until the first detail reply. Clicks on btn and setCbVisible read its status, so
     * before the load they see a fresh CircleBean's value.
     */
    private var circleBean: CircleBean = CircleBean()

    /**
     * Created on first use, so no client is built unless an upload actually happens.
     */
    private val ossClient by lazy { AliYunPutClient(applicationContext) }
}
