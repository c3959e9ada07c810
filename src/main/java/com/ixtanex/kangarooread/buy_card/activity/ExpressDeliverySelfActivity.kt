/*
 * Lets a user send a bag order back by courier on their own and apply for a refund, with up to
 * three photo slots and a form for the tracking number and payee details. On start it loads the
 * return address and subsidy text for the order id from the launching intent. Tapping a slot
 * records its number in imageIndex and opens an image picker. onActivityResult previews the chosen
 * file and uploads it, and the shared upload callback later reads imageIndex again to fill or
 * clear that slot. Submit posts the form with the uploaded image URLs joined by commas, then
 * closes the screen on success.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.entity.SelfOrderInfoBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.fresco.loadFile
import kotlinx.android.synthetic.main.activity_express_delivery_self.*
import java.io.File

class ExpressDeliverySelfActivity : CommonActivity() {

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "自行寄回"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_express_delivery_self
    }

    override fun registerEventbus(): Boolean {
        return false
    }


    /**
     * Slot number (1 to 3) of the photo being picked or uploaded; the picker result and the upload
     * callback both read it, so it must still hold the tapped slot when they run.
     */
    var imageIndex = 0
    /**
     * Request code passed to the picker and checked again in onActivityResult, so only that
     * picker's results are handled.
     */
    val RESULT_LOAD_IMAGE = 1001
    /**
     * Slot paths: empty means no photo; a local file path while an upload runs; the image domain
     * plus the stored object key after a successful upload.
     */
    var firstImagePath = ""
    var secondImagePath = ""
    var thirdImagePath = ""
    /**
     * Created on first use from the application context, so the client holds no reference to this
     * activity.
     */
    private val ossClient by lazy { AliYunPutClient(applicationContext) }
    /**
     * Falls back to 0 when the launching intent carries no "id" extra; the same value is sent both
     * to load the order info and to submit.
     */
    private val bagOrderId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Click listeners are attached to the three photo frames, their delete buttons, the copy text
     * and the submit button; all taps go to onClick, and the order info is requested once when the
     * screen is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fl_first_img.setOnClickListener(this)
        fl_second_img.setOnClickListener(this)
        fl_third_img.setOnClickListener(this)
        tv_copy.setOnClickListener(this)
        btn.setOnClickListener(this)
        ll_first_img_delete.setOnClickListener(this)
        ll_second_img_delete.setOnClickListener(this)
        ll_third_img_delete.setOnClickListener(this)
        getSelfOrderInfo(bagOrderId)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.fl_first_img -> {
                // Each photo frame saves its slot number before opening the picker for a single
                // image, because the result arrives later in onActivityResult without saying which
                // slot it belongs to.
                imageIndex = 1
                Constants.showChooseImagesActivity(this, 1, false, RESULT_LOAD_IMAGE)
            }
            R.id.fl_second_img -> {
                imageIndex = 2
                Constants.showChooseImagesActivity(this, 1, false, RESULT_LOAD_IMAGE)
            }
            R.id.fl_third_img -> {
                imageIndex = 3
                Constants.showChooseImagesActivity(this, 1, false, RESULT_LOAD_IMAGE)
            }
            R.id.btn -> {
                // Submit needs a tracking number, both payee fields and a first photo; the second
                // and third photos are optional. If any required part is missing, control falls
                // through to the warning toast below.
                if (tv_track_no.text.toString().length > 0) {
                    if (tv_alipay_account.text.toString().length > 0) {
                        if (tv_alipay_name.text.toString().length > 0) {
                            if (firstImagePath.length > 0) {
                                addSelfReturnNew()
                                return
                            }
                        }
                    }
                }
                AppUtil.showShort("请先完善自寄信息")
            }
            R.id.tv_copy -> {
                AppUtil.copyString(applicationContext, tv_address.text.toString())
                AppUtil.showShort("已复制")
            }
            // Deleting a slot empties its path, so getPicList skips it. The view returns to the
            // gray placeholder with the add icon.
            R.id.ll_first_img_delete -> {
                firstImagePath = ""
                ll_first_img_delete.visibility = View.GONE
                icon_add_first.visibility = View.VISIBLE
                sd_first_img.setActualImageResource(R.color.gray)
            }
            R.id.ll_second_img_delete -> {
                secondImagePath = ""
                ll_second_img_delete.visibility = View.GONE
                icon_add_second.visibility = View.VISIBLE
                sd_second_img.setActualImageResource(R.color.gray)
            }
            R.id.ll_third_img_delete -> {
                thirdImagePath = ""
                ll_third_img_delete.visibility = View.GONE
                icon_add_third.visibility = View.VISIBLE
                sd_third_img.setActualImageResource(R.color.gray)
            }

        }
    }

    /**
     * One lazily built callback serves all three slots; the slot is chosen from imageIndex when
     * the upload finishes, not when it starts.
     */
    private val completedCallback by lazy {
        object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                request?.apply {
                    // On success the slot's local path is replaced by the image domain plus the
                    // request's object key, which is the value later sent in picList.
                    when (imageIndex) {
                        1 -> {
                            firstImagePath = Constants.getImageDomain() + objectKey
                        }
                        2 -> {
                            secondImagePath = Constants.getImageDomain() + objectKey
                        }
                        3 -> {
                            thirdImagePath = Constants.getImageDomain() + objectKey
                        }
                    }

                    // Views may only be changed on the main thread, so the dialog is closed and
                    // the delete button shown through runOnUiThread.
                    runOnUiThread {
                        dismissProgressDialog()
                        when (imageIndex) {
                            1 -> {
                                ll_first_img_delete.visibility = View.VISIBLE
                            }
                            2 -> {
                                ll_second_img_delete.visibility = View.VISIBLE
                            }
                            3 -> {
                                ll_third_img_delete.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }

            /**
             * On failure the slot is cleared and its add icon shown again, so the slot no longer
             * counts as filled for the submit check.
             */
            override fun onFailure(request: PutObjectRequest?, ce: ClientException?, se: ServiceException?) {
                runOnUiThread {
                    dismissProgressDialog()
                    when (imageIndex) {
                        1 -> {
                            firstImagePath = ""
                            icon_add_first.visibility = View.VISIBLE
                            sd_first_img.setActualImageResource(R.color.gray)
                        }
                        2 -> {
                            secondImagePath = ""
                            icon_add_second.visibility = View.VISIBLE
                            sd_second_img.setActualImageResource(R.color.gray)
                        }
                        3 -> {
                            thirdImagePath = ""
                            icon_add_third.visibility = View.VISIBLE
                            sd_third_img.setActualImageResource(R.color.gray)
                        }
                    }
                    AppUtil.showShort("图片上传失败")
                }
            }
        }
    }

    /**
     * Shows a progress dialog and requests the order's self-return info. On data, fills the
     * contact, address and header text; on failure, shows the server message if there is one. The
     * dialog is closed on both paths.
     */
    private fun getSelfOrderInfo(bagOrderId: Int) {
        showProgressDialog()
        val map: ArrayMap<String, Any> = ArrayMap()
        map["bagOrderId"] = bagOrderId
        RequestHelper.doBaseRequest(this@ExpressDeliverySelfActivity, 0, map, null, Urls.GET_SELF_ORDER_INFO, object : RequestHelper.OnDataBack<SelfOrderInfoBean> {
            override fun onData(pData: SelfOrderInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.apply {
                    tv_name.text = contactUserInfo
                    tv_address.text = contactAddress
                    // The header is the send province and city followed by the subsidy amount,
                    // with the amount first passed through AppUtil.subZeroAndDot.
                    tv_header_time.text = sendPro + sendCity + "可补贴¥" + AppUtil.subZeroAndDot(money)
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
     * Builds the submit body from the order id, the three text fields and the comma-joined image
     * list. On success it shows a toast and calls finish(); on failure the screen stays open with
     * its fields filled so the user can try again.
     */
    private fun addSelfReturnNew() {
        showProgressDialog()
        val map: ArrayMap<String, Any> = ArrayMap()
        map["bagOrderId"] = bagOrderId
        map["trackingNo"] = tv_track_no.text.toString()
        map["alipayId"] = tv_alipay_account.text.toString()
        map["alipayName"] = tv_alipay_name.text.toString()
        // picList is one string, not a list; empty slots are left out.
        map["picList"] = getPicList()
        RequestHelper.doBaseRequest(this@ExpressDeliverySelfActivity, 1, map, null, Urls.ADD_SELF_RETURN_NEW, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                AppUtil.showShort("提交成功")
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
     * Joins the filled slots in slot order with commas and no comma at the end. For example, with
     * the first and third slots set to "a" and "c", the list is [a, c] and the result is "a,c";
     * with no slot set, the result is "".
     */
    private fun getPicList(): String {
        var picList = ""
        val imageList = arrayListOf<String>()
        if (firstImagePath.length > 0) imageList.add(firstImagePath)
        if (secondImagePath.length > 0) imageList.add(secondImagePath)
        if (thirdImagePath.length > 0) imageList.add(thirdImagePath)
        for (imagePath: String in imageList) {
            picList += imagePath
            // A comma is added after every entry whose value differs from the last entry's value,
            // which leaves the final entry without one.
            if (imagePath != imageList[imageList.size - 1]) picList += ","
        }

        return picList
    }

    /**
     * Handles the single-image picker result: checks the file, stores its path in the current
     * slot, shows a 90dp preview and starts the upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, other request codes and a null intent are ignored, so the slot keeps
        // what it had.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_LOAD_IMAGE && null != data) {
            val ls = data.getStringArrayListExtra("result")
            if (ls != null && !ls.isEmpty()) {
                // The picker is opened for one image, so only the first path is used.
                val purePath = ls[0]
                if (AppUtil.isLegalImage(purePath)) {
                    // Any slot number other than 1 or 2 is stored in the third slot.
                    when (imageIndex) {
                        1 -> {
                            firstImagePath = purePath
                        }
                        2 -> {
                            secondImagePath = purePath
                        }
                        else -> {
                            thirdImagePath = purePath
                        }
                    }

                    // The preview, upload and progress dialog only happen when the file exists on
                    // disk; the slot path has already been set before this check.
                    val file = File(purePath)
                    if (file.exists()) {
                        showProgressDialog()
                        // The preview is decoded at 90dp by 90dp, converted to pixels for this
                        // device.
                        val h = ConvertUtils.dp2px(90f)
                        val w = ConvertUtils.dp2px(90f)
                        val asvImage: SimpleDraweeView = when (imageIndex) {
                            1 -> {
                                sd_first_img
                            }
                            2 -> {
                                sd_second_img
                            }
                            3 -> {
                                sd_third_img
                            }
                            else -> {
                                sd_third_img
                            }
                        }
                        loadFile(asvImage, purePath, w, h)
                        // Uploads the local path just stored for the slot under the
                        // "resource/selfreturnorder/" prefix. completedCallback later overwrites
                        // that slot's path with the remote URL or clears it on failure.
                        ossClient.putImage(when (imageIndex) {
                            1 -> {
                                firstImagePath
                            }
                            2 -> {
                                secondImagePath
                            }
                            3 -> {
                                thirdImagePath
                            }
                            else -> {
                                thirdImagePath
                            }
                        }, "resource/selfreturnorder/", completedCallback)
                        // The add icon is hidden as soon as the upload starts. onFailure shows it
                        // again, and onSuccess shows the delete button instead.
                        when (imageIndex) {
                            1 -> {
                                icon_add_first.visibility = View.GONE
                            }
                            2 -> {
                                icon_add_second.visibility = View.GONE
                            }
                            3 -> {
                                icon_add_third.visibility = View.GONE
                            }
                        }
                    }
                } else {
                    AppUtil.showShort("请上传正确的图片文件")
                }
            }
        }
    }
}
