/*
 * Lets a user fill in and submit the student details for one campaign, then closes once the server
 * accepts them. On create it fetches the stored record for the campaign id from the intent and
 * renders its review status and fields. The user can then edit text fields, gender, a hometown
 * from a local province/city picker, an address chosen on another screen, and three photos, which
 * are previewed locally and uploaded to OSS. userClassInfoBean is the single state that the load,
 * the upload callbacks, the delete buttons and the submit flow all read and write. Submit copies
 * the form into it, validates it locally, and has the ID photos checked by OCR; only a matching
 * name and ID number lead to the final post.
 */
package com.ixtanex.kangarooread.course.activity

import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.components.ActionBar
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.components.Input
import com.ixtanex.kangarooread.course.entity.UserClassInfoBean
import com.ixtanex.kangarooread.member.address_selector.AddressBean
import com.ixtanex.kangarooread.member.address_selector.NativePlacePickerView
import com.ixtanex.kangarooread.member.entity.IdentityBean
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.loadFile

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CourseUserInfoActivity : SimpleActivity() {
    
    override fun getLayoutId(): Int {
        return R.layout.activity_course_user_info
    }
    
    override fun isImmerse(): Boolean {
        return true
    }
    
    /**
     * Must stay true for onChooseAddress to receive the address chosen on the address list screen.
     */
    override fun registerEventbus(): Boolean {
        return true
    }
    
    /**
     * Province and city indexes from the last picker choice; null until the first pick, and handed
     * back to the picker so it reopens at that choice.
     */
    private var selectedAddressIndexes: IntArray? = null
    /**
     * The address picked on the list screen. A default instance has id 0, which onChooseAddress
     * treats as no address. Only its non-empty fields override userClassInfoBean at submit.
     */
    private var addressBean = MyAddressBean()
    /**
     * Built on first upload, so no OSS client exists until a photo is picked.
     */
    private val ossClient: AliYunPutClient by lazy { AliYunPutClient(applicationContext) }
    
    
    /**
     * The campaign id ("id__", put by both showCourseUserInfoActivity forms: a camp's id, or the
     * class id of a college course) is sent with both the detail request and the submission.
     */
    private val campId: Int by lazy { intent.getIntExtra("id__", 0) }
    /**
     * Province tree with city children, filled once in onCreate and held by reference by the
     * picker.
     */
    private val addressBeans: MutableList<AddressBean> = ArrayList()
    /**
     * Lazy so the picker is first built at the callback setup below, after onCreate has already
     * filled addressBeans.
     */
    private val areaPickerView: NativePlacePickerView by lazy {
        NativePlacePickerView(this, R.style.Dialog, addressBeans)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Must run before areaPickerView is first touched, or the picker would be built around an
        // empty list.
        addressBeans.addAll(AppUtil.getAddress(applicationContext))
        // The screen is immersive, so the action bar is pushed down by the status bar height to
        // avoid sitting under it.
        AppUtil.setViewMarginTop(findViewById<ActionBar>(R.id.actionbar), BarUtils.getStatusBarHeight())
        // Every tappable view routes to onClick, which dispatches on the view id.
        findViewById<SimpleDraweeView>(R.id.sd_identification).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sd_identification_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_gender_male).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_gender_female).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_delete_identity).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_delete_identity_back).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn).setOnClickListener(this)
        findViewById<SimpleDraweeView>(R.id.sd_certification_avatar).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.sd_delete_certification_avatar).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_input_address).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_show_exam).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_is_auditing).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.input_province).setOnClickListener(this)
        
        // Female is the default until the server record arrives and setView applies its gender.
        findViewById<LinearLayout>(R.id.ll_gender_male).isSelected = false
        findViewById<LinearLayout>(R.id.ll_gender_female).isSelected = true
        
        
        // The record is requested once per onCreate; all later edits build on what it returns.
        getUserClassInfo()
        
        
        // Only the first two indexes are read: cityCodes[0] picks the province and cityCodes[1]
        // picks a city among its children. For example, [2, 5] shows the label of addressBeans[2]
        // and the label of its child 5, joined by a space.
        areaPickerView.setAreaPickerViewCallback { cityCodes ->
            selectedAddressIndexes = cityCodes
            val text1 = addressBeans[cityCodes[0]].label
            val text2 = (addressBeans[cityCodes[0]].children[cityCodes[1]] as AddressBean.CityBean).label
            Logs.loge(
                "debug",
                addressBeans[cityCodes[0]].label + "-" + (addressBeans[cityCodes[0]].children[cityCodes[1]] as AddressBean.CityBean).label
            )
            findViewById<TextView>(R.id.et_native_place).setText(
                "$text1 $text2"
            )
        }
        
    }
    
    
    /**
     * Renders userClassInfoBean into the form; called only after a non-null detail response.
     * Status 10 hides the submit button and turns the banner green. Status 0 hides the banner.
     * Status 5 and 6 choose the first two texts, and any other status gets the third text. Only
     * status 6 shows the extra link. For status 6, the button and a red banner are visible along
     * with the link.
     */
    private fun setView() {
        findViewById<CustomButton>(R.id.btn).visibility = if (userClassInfoBean.status == 10) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_is_auditing).visibility = if (userClassInfoBean.status == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_is_auditing).text = if (userClassInfoBean.status == 5) "资料审核中" else if (userClassInfoBean.status == 6) "资料已驳回" else "资料已通过"
        findViewById<RelativeLayout>(R.id.rl_is_auditing).setBackgroundResource(if (userClassInfoBean.status == 10) R.drawable.bg_data_status_green else R.drawable.bg_data_status_red)
        findViewById<TextView>(R.id.tv_is_auditing_show_more).visibility = if (userClassInfoBean.status == 6) View.VISIBLE else View.GONE
        
        
        findViewById<Input>(R.id.input_name).setText(userClassInfoBean.realName)
        findViewById<Input>(R.id.input_phone).setText(userClassInfoBean.phone)
        findViewById<Input>(R.id.input_id).setText(userClassInfoBean.identifyNo)
        findViewById<Input>(R.id.input_education).setText(userClassInfoBean.education)
        findViewById<Input>(R.id.input_email).setText(userClassInfoBean.email)
        // This value is overwritten at the end of setView by the concatenated province, city,
        // county and address.
        findViewById<TextView>(R.id.input_address).setText(userClassInfoBean.idAddress)
        
        // A photo and its delete icon are shown only for a non-empty URL. Otherwise the view keeps
        // whatever image the layout gives it.
        if (userClassInfoBean.idFront.isNotEmpty()) {
            findViewById<SimpleDraweeView>(R.id.sd_identification).setImageURI(userClassInfoBean.idFront)
            findViewById<AppCompatImageView>(R.id.iv_delete_identity).visibility = View.VISIBLE
        }
        if (userClassInfoBean.idBack.isNotEmpty()) {
            findViewById<SimpleDraweeView>(R.id.sd_identification_back).setImageURI(userClassInfoBean.idBack)
            findViewById<AppCompatImageView>(R.id.iv_delete_identity_back).visibility = View.VISIBLE
        }
        if (userClassInfoBean.certificationAvatar.isNotEmpty()) {
            findViewById<SimpleDraweeView>(R.id.sd_certification_avatar).setImageURI(userClassInfoBean.certificationAvatar)
            findViewById<AppCompatImageView>(R.id.sd_delete_certification_avatar).visibility = View.VISIBLE
        }
        
        // Gender 1 selects male and 2 selects female. Any other value leaves both unselected, and
        // submitting without a tap then sends 2, because only the male selection is read.
        findViewById<LinearLayout>(R.id.ll_gender_male).isSelected = userClassInfoBean.gender == 1
        findViewById<LinearLayout>(R.id.ll_gender_female).isSelected = userClassInfoBean.gender == 2
        findViewById<TextView>(R.id.et_native_place).text = userClassInfoBean.hometown
        // The parts are joined with no separator, for example province "A", city "B", county "C"
        // and address "D" show as "ABCD".
        findViewById<TextView>(R.id.input_address).text = "${userClassInfoBean.province}${userClassInfoBean.city}${userClassInfoBean.county}${userClassInfoBean.address}"
    }
    
    
    /**
     * Replaced wholesale by each detail response, then changed in place by form copies, upload
     * callbacks and delete buttons.
     */
    private var userClassInfoBean = UserClassInfoBean()
    
    
    /**
     * 获取最新学员资料
     */
    private fun getUserClassInfo() {
        showProgressDialog()
        val params = ArrayMap<String, Any?>()
        // The same campaign id is sent again at submission, so the record read and the record
        // written belong to one campaign.
        params["campaignId"] = campId
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_CLASS_DATA_DETAIL,
            object : RequestHelper.OnDataBack<UserClassInfoBean> {
                override fun onData(pData: UserClassInfoBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // A null payload only closes the progress dialog, and the form keeps its
                    // defaults.
                    pData?.let {
                        userClassInfoBean = it
                        // showDialog acts only on status 6, so a rejected record opens the
                        // rejection reason before the form is filled.
                        showDialog()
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
     * Copies every form widget into userClassInfoBean. It must run before validation, because the
     * checks read the bean, not the views.
     */
    private fun setUserClassInfoBean() {
        userClassInfoBean.realName = findViewById<Input>(R.id.input_name).text.toString()
        userClassInfoBean.phone = findViewById<Input>(R.id.input_phone).text.toString()
        // Gender is derived from the male view alone: selected gives 1, anything else gives 2.
        userClassInfoBean.gender = if (findViewById<LinearLayout>(R.id.ll_gender_male).isSelected) 1 else 2
        userClassInfoBean.identifyNo = findViewById<Input>(R.id.input_id).text.toString()
        userClassInfoBean.education = findViewById<Input>(R.id.input_education).text.toString()
        userClassInfoBean.email = findViewById<Input>(R.id.input_email).text.toString()
        // Taken from the displayed text, which is the concatenation written by setView or
        // onChooseAddress.
        userClassInfoBean.idAddress = findViewById<TextView>(R.id.input_address).text.toString()
        userClassInfoBean.hometown = findViewById<TextView>(R.id.et_native_place).text.toString()
        
        // Each address part is overwritten only when the picked address has it. A value loaded
        // from the server survives if no new address was picked: a stored province "A" with a
        // default addressBean stays "A".
        if (addressBean.address.isNotEmpty()) {
            userClassInfoBean.address = addressBean.address
        }
        if (addressBean.city.isNotEmpty()) {
            userClassInfoBean.city = addressBean.city
        }
        if (addressBean.county.isNotEmpty()) {
            userClassInfoBean.county = addressBean.county
        }
        if (addressBean.province.isNotEmpty()) {
            userClassInfoBean.province = addressBean.province
        }
        
    }
    
    //获取用户实名信息
    private fun getUserRealInfo() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_REAL_INFO,
            object : RequestHelper.OnDataBack<IdentityBean> {
                override fun onData(pData: IdentityBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        userClassInfoBean.phone = BaseApplication.getInstance().user_2.accountVo.contactPhone
                        userClassInfoBean.realName = it.realName
                        userClassInfoBean.gender = it.gender.toInt()
                        userClassInfoBean.identifyNo = it.identity
                        userClassInfoBean.address = it.address
                        userClassInfoBean.idBack = it.authImg.split(",")[1]
                        userClassInfoBean.idFront = it.authImg.split(",")[0]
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
    
    //提交数据
    private fun submitUserClassInfo() {
        // Posted only after checkIdentityInfo has matched the OCR result against the typed name
        // and ID number.
        val params = ArrayMap<String, Any?>()
        params["campaignId"] = campId
        
        // A record whose id is 0 is posted without the "id" key at all.
        if (userClassInfoBean.id != 0) {
            params["id"] = userClassInfoBean.id
        }
        params["realName"] = userClassInfoBean.realName
        params["phone"] = userClassInfoBean.phone
        params["gender"] = userClassInfoBean.gender
        params["identifyNo"] = userClassInfoBean.identifyNo
        params["education"] = userClassInfoBean.education
        params["email"] = userClassInfoBean.email
        params["idFront"] = userClassInfoBean.idFront
        params["idBack"] = userClassInfoBean.idBack
        params["certificationAvatar"] = userClassInfoBean.certificationAvatar
        params["address"] = userClassInfoBean.address
        params["city"] = userClassInfoBean.city
        params["county"] = userClassInfoBean.county
        params["province"] = userClassInfoBean.province
        // Hometown is the picker text, the province and city labels separated by a space, or
        // whatever the server record held.
        params["hometown"] = userClassInfoBean.hometown
        
        
        RequestHelper.doBaseRequest(
            this,
            1,
            params,
            null,
            Urls.COMMIT_CLASS_DATA,
            object : RequestHelper.OnDataBack<UserClassInfoBean> {
                override fun onData(pData: UserClassInfoBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Only a non-null payload counts as success. The screen then finishes, and a
                    // null payload leaves it open with no message.
                    pData?.let {
                        AppUtil.showShort("提交成功")
                        finish()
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
    
    
    //验证身份证照片与填写信息是否一致
    private fun checkIdentityInfo() {
        showProgressDialog()
        val params = ArrayMap<String, Any?>()
        
        // Both photo URLs are sent in one comma-joined value, each with the OSS image-processing
        // thumbnail style appended. For example, fronts "u/a.jpg" and "u/b.jpg" become
        // "u/a.jpg?x-oss-process=style/thumbnail-style,u/b.jpg?x-oss-process=style/thumbnail-style".
        params["authImg"] = "${userClassInfoBean.idFront}?x-oss-process=style/thumbnail-style,${userClassInfoBean.idBack}?x-oss-process=style/thumbnail-style"
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.CHECK_IDENTITY_INFO,
            object : RequestHelper.OnDataBack<IdentityBean> {
                override fun onData(pData: IdentityBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        // Both comparisons are exact, case-sensitive string equality. An ID number
                        // typed with a lower-case x therefore fails against an upper-case X from
                        // OCR.
                        if (it.realName == userClassInfoBean.realName && it.ocrIdentity == userClassInfoBean.identifyNo) {
                            submitUserClassInfo()
                        } else {
                            AppUtil.showShort("填写的信息与身份证照片不一致，请核对")
                        }
                    } ?: kotlin.run {
                        AppUtil.showShort("身份证照片不合法，请重新拍摄上传")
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
    
    override fun onClick(v: View?) {
        super.onClick(v)
        // A null view or an id not listed here falls through to the empty else branch.
        when (v?.id) {
            R.id.sd_identification -> {
                // The request code chosen here decides which photo slot onActivityResult fills;
                // the 1 asks the chooser for one image.
                Constants.showChooseImagesActivity(this, 1, false, RESULT_LOAD_ID_FRONT_IMAGE)
            }
            R.id.sd_certification_avatar -> {
                Constants.showChooseImagesActivity(this, 1, false, RESULT_LOAD_AVATAR_IMAGE)
            }
            // Checks run in order and only the first failure is shown: missing fields, then
            // missing photos, then a phone length other than 11. For example, "1381234567" has 10
            // characters and stops at the third check.
            R.id.btn -> {
                setUserClassInfoBean()
                when {
                    userClassInfoBean.hasEmptyValue() -> AppUtil.showShort("请填写完整信息")
                    userClassInfoBean.hasEmptyPic() -> AppUtil.showShort("请完善证件照信息")
                    userClassInfoBean.phone.length != 11 -> AppUtil.showShort("请输入正确手机号")
                    else -> checkIdentityInfo()
                }
            }
            R.id.rl_input_address -> {
                // Passes the current address id, 0 when none is picked; the choice comes back
                // through onChooseAddress.
                IntentHelper.showMyAddressListActivity(applicationContext, addressBean.id)
            }
            R.id.input_province -> {
                // Restores the last province/city choice, or none before the first pick.
                areaPickerView.setSelect(selectedAddressIndexes)
                areaPickerView.show()
            }
            
            R.id.sd_identification_back -> {
                Constants.showChooseImagesActivity(this, 1, false, RESULT_LOAD_ID_BACK_IMAGE)
            }
            // Restores the placeholder and clears the local path and the stored URL, so the next
            // submission carries an empty idFront.
            R.id.iv_delete_identity -> {
                findViewById<SimpleDraweeView>(R.id.sd_identification).setActualImageResource(R.mipmap.identification);
                localIdentify = ""
                userClassInfoBean.idFront = ""
                findViewById<AppCompatImageView>(R.id.iv_delete_identity).visibility = View.GONE
            }
            R.id.iv_delete_identity_back -> {
                findViewById<SimpleDraweeView>(R.id.sd_identification_back).setActualImageResource(R.mipmap.identification_back);
                localIdentifyBack = ""
                userClassInfoBean.idBack = ""
                findViewById<AppCompatImageView>(R.id.iv_delete_identity_back).visibility = View.GONE
            }
            R.id.sd_delete_certification_avatar -> {
                findViewById<SimpleDraweeView>(R.id.sd_certification_avatar).setActualImageResource(R.mipmap.icon_id);
                localAvatar = ""
                userClassInfoBean.certificationAvatar = ""
                findViewById<AppCompatImageView>(R.id.sd_delete_certification_avatar).visibility = View.GONE
            }
            // The two gender handlers always leave exactly one of the pair selected.
            R.id.ll_gender_female -> {
                findViewById<LinearLayout>(R.id.ll_gender_male).isSelected = false
                findViewById<LinearLayout>(R.id.ll_gender_female).isSelected = true
            }
            R.id.ll_gender_male -> {
                findViewById<LinearLayout>(R.id.ll_gender_male).isSelected = true
                findViewById<LinearLayout>(R.id.ll_gender_female).isSelected = false
            }
            // Re-opens the rejection reason; for any status other than 6, the tap does nothing
            // visible.
            R.id.rl_is_auditing -> {
                showDialog()
            }
            
            R.id.ll_show_exam -> {
                IntentHelper.showPicExamActivity(applicationContext)
            }
            else -> {
            }
        }
        
        
    }
    
    
    /**
     * Shows the staff remark as a dialog with a single button, and only for status 6.
     */
    private fun showDialog() {
        if (userClassInfoBean.status == 6) {
            val dialogContent = DialogContent()
            dialogContent.title = "驳回原因"
            dialogContent.content = userClassInfoBean.staffRemark
            dialogContent.ok = "知道了"
            dialogContent.showCancelBtn = false
            CommonDialogFragment.newInstance(dialogContent).show(supportFragmentManager, "CommonDialogFragment")
        }
    }
    
    
    /**
     * Local file paths of the last picked front and back ID photos; cleared by their delete
     * buttons.
     */
    private var localIdentify: String = ""
    private var localIdentifyBack: String = ""
    /**
     * One callback per photo slot, so each upload writes its URL into the right field. The URL is
     * the image domain followed by the object key. It is stored before the UI update is posted,
     * because the UI work must go through runOnUiThread. The preview was already loaded from the
     * local file, so success only reveals the delete icon.
     */
    private val ossIdentifyCompletedCallback: OSSCompletedCallback<PutObjectRequest, PutObjectResult> by lazy {
        object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                request?.let {
                    userClassInfoBean.idFront = Constants.getImageDomain() + request.objectKey
                    runOnUiThread {
                        dismissProgressDialog();
                        findViewById<AppCompatImageView>(R.id.iv_delete_identity).visibility = View.VISIBLE
                        Logs.loge("debug", userClassInfoBean.idFront)
                    }
                }
            }
            
            /**
             * On failure the local preview stays on screen while idFront keeps its previous value.
             */
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread {
                    dismissProgressDialog();
                    AppUtil.showShort("图片上传失败");
                }
            }
            
        }
    }
    /**
     * Same flow as the front callback, but it fills idBack and reveals the back photo's delete
     * icon.
     */
    private val ossIdentifyBackCompletedCallback: OSSCompletedCallback<PutObjectRequest, PutObjectResult> by lazy {
        object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                request?.let {
                    userClassInfoBean.idBack = Constants.getImageDomain() + request.objectKey
                    runOnUiThread {
                        dismissProgressDialog();
                        findViewById<AppCompatImageView>(R.id.iv_delete_identity_back).visibility = View.VISIBLE
                        Logs.loge("debug", userClassInfoBean.idBack)
                    }
                }
            }
            
            
            /**
             * A failed back upload leaves idBack unchanged beneath the new local preview.
             */
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread {
                    dismissProgressDialog();
                    AppUtil.showShort("图片上传失败");
                }
            }
        }
    }
    
    /**
     * Local path of the last picked certification avatar; cleared by its delete button.
     */
    private var localAvatar: String = ""
    
    /**
     * Same flow as the ID callbacks, writing certificationAvatar and revealing the avatar's delete
     * icon.
     */
    private val ossAvatarCompletedCallback: OSSCompletedCallback<PutObjectRequest, PutObjectResult> by lazy {
        object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                request?.let {
                    userClassInfoBean.certificationAvatar = Constants.getImageDomain() + request.objectKey
                    runOnUiThread {
                        dismissProgressDialog();
                        findViewById<AppCompatImageView>(R.id.sd_delete_certification_avatar).visibility = View.VISIBLE
                        Logs.loge("debug", userClassInfoBean.certificationAvatar)
                    }
                }
            }
            
            
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread {
                    dismissProgressDialog();
                    AppUtil.showShort("图片上传失败");
                }
            }
        }
    }
    
    /**
     * Request codes for the image chooser; each must differ from the others so onActivityResult
     * routes the result to the right slot.
     */
    val RESULT_LOAD_ID_FRONT_IMAGE: Int = 1005
    val RESULT_LOAD_ID_BACK_IMAGE: Int = 1006
    val RESULT_LOAD_AVATAR_IMAGE: Int = 1004
    /**
     * Acts only on RESULT_OK. It takes the first path from the "result" list, skips files that do
     * not exist, then shows progress, previews the file locally and uploads it under
     * "resource/authentication/". The progress dialog is closed by the matching OSS callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                RESULT_LOAD_AVATAR_IMAGE -> {
                    data?.let {
                        val stringArray = it.getStringArrayListExtra("result")
                        stringArray?.let {
                            if (stringArray.isNotEmpty()) {
                                localAvatar = stringArray[0]
                                if (File(localAvatar).exists()) {
                                    showProgressDialog()
                                    // The avatar preview has a fixed 140 by 202 dp size, converted
                                    // to pixels.
                                    val width = ConvertUtils.dp2px(140f)
                                    val hight = ConvertUtils.dp2px(202f)
                                    loadFile(findViewById<SimpleDraweeView>(R.id.sd_certification_avatar),
                                        localAvatar,
                                        width,
                                        hight)
                                    ossClient.putImage(localAvatar, "resource/authentication/", ossAvatarCompletedCallback);
                                }
                            }
                            
                        }
                        
                    }
                }
                
                RESULT_LOAD_ID_FRONT_IMAGE -> {
                    data?.let {
                        val stringArray = it.getStringArrayListExtra("result")
                        stringArray?.let {
                            if (stringArray.isNotEmpty()) {
                                localIdentify = stringArray[0]
                                if (File(localIdentify).exists()) {
                                    showProgressDialog()
                                    // The ID previews span the screen width minus 74 dp, with a
                                    // 300:190 aspect ratio. For a 1000 px width, the height is
                                    // 1000 * 190 / 300, which integer division makes 633.
                                    val width = BaseActivity.screenWidth - ConvertUtils.dp2px(74f)
                                    val hight = width * 190 / 300
                                    loadFile(findViewById<SimpleDraweeView>(R.id.sd_identification),
                                        localIdentify,
                                        width,
                                        hight)
                                    ossClient.putImage(localIdentify, "resource/authentication/", ossIdentifyCompletedCallback);
                                }
                                
                            }
                        }
                        
                    }
                }
                RESULT_LOAD_ID_BACK_IMAGE -> {
                    data?.let {
                        val stringArray = it.getStringArrayListExtra("result")
                        stringArray?.let {
                            if (stringArray.isNotEmpty()) {
                                localIdentifyBack = stringArray[0]
                                if (File(localIdentifyBack).exists()) {
                                    showProgressDialog()
                                    val width = BaseActivity.screenWidth - ConvertUtils.dp2px(74f)
                                    val hight = width * 190 / 300
                                    loadFile(findViewById<SimpleDraweeView>(R.id.sd_identification_back),
                                        localIdentifyBack,
                                        width,
                                        hight)
                                    // Uploading starts right after the preview, so idBack changes
                                    // only once the callback runs.
                                    ossClient.putImage(localIdentifyBack, "resource/authentication/", ossIdentifyBackCompletedCallback);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Delivered on the main thread, so the address text view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseAddress(params: EventBusNotice.ChooseAddress) {
        // A null item resets to an empty MyAddressBean, whose id of 0 clears the displayed
        // address. Otherwise the parts are joined with no separator, as in setView.
        addressBean = params.item ?: MyAddressBean()
        findViewById<TextView>(R.id.input_address).text = if (addressBean.id == 0) {
            ""
        } else {
            "${addressBean.province}${addressBean.city}${addressBean.county}${addressBean.address}"
        }
        
    }
    
}
