/*
 * Shows the member's assigned contact person, with name, phone and optional QR code, loaded from
 * the server once when the screen opens. onCreate clears a stored flag, positions the bottom image
 * and starts the request, and a non-null response is passed to setView. One check, logged in and
 * the user's isNewService set, picks both the action bar title and which of two layouts setView
 * fills in, each with its own wording and QR block. Tapping the phone number opens a call popup,
 * and tapping the QR area opens an image preview when a QR URL is present. setBottomImage can run
 * twice, once at creation and again after the older layout is filled.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.member.entity.SuperiorBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.popup.CallPhonePopup
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import kotlinx.android.synthetic.main.activity_superior.*

/*
 * 专属故事妈妈
 */
class SuperiorActivity : CommonActivity() {

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FFD556")
    }

    override fun getActionBarTitle(): String {
        // Uses the same login and isNewService test as setView, so the title and the layout shown
        // always agree.
        return if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.isNewService){
            "专属领读者"
        }else{
            "专属故事妈妈"
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_superior
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Resets this stored flag to false every time the screen is created, before any data
        // arrives.
        SpUtils.putBoolean(this,"SUPERIOR_FLAG",false)

        setBottomImage()
        getSuperInfo()
    }

    private fun setBottomImage(){
        // Posting waits until layout has run, so iv_bottom.bottom and the action bar height are
        // measured values and not 0.
        iv_bottom.post {

            Logs.loge("debug","screenHeight:${ScreenUtils.getScreenHeight()}")
            Logs.loge("debug","actionbar:${mActionBar.height}")
            Logs.loge("debug","iv_bottom:${iv_bottom.bottom}")

            // For example, a 1920 screen height, a bottom of 1600 and a 160 action bar leave 160,
            // which becomes the top margin.
            val height = ScreenUtils.getScreenHeight() - iv_bottom.bottom - mActionBar.height
            Logs.loge("debug","height:$height")
            // A gap of exactly 0 leaves the margin unchanged, while any overflow uses a fixed
            // negative 54dp margin instead of the computed amount.
            if (height > 0){
                AppUtil.setViewMarginTop(iv_bottom,height)
            } else if (height < 0){

                AppUtil.setViewMarginTop(iv_bottom,-ConvertUtils.dp2px(54f))

            }
        }
    }

    private fun setView(pData: SuperiorBean){
        tv_name.text = pData.superiorName
        tv_phone.text = pData.superiorPhone
        // Assigning flags replaces all paint flags, including anti-aliasing, which is why it is
        // switched back on right after.
        tv_phone.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_phone.paint.isAntiAlias = true

        tv_phone.setOnClickListener{
            // The popup is created with the application context and the phone number from this
            // response.
            CallPhonePopup(applicationContext,pData.superiorPhone).showPopupWindow()
        }

        //根据登录状态和是否为新服务进行判断
        if (BaseApplication.getInstance().isLogin &&
            BaseApplication.getInstance().user.isNewService){
            //已登录且为新服务，显示领读者
            iv_bottom.visibility = View.GONE
            // The new-service layout hides the image-based elements that the other branch uses.
            iv_air.visibility  = View.GONE
            sd_pic.visibility  = View.GONE

            leader_layout.visibility  = View.VISIBLE
            // The QR block appears only when the URL is non-empty, although the image URI below is
            // set in either case.
            ll_has_qr_code_new_service.visibility  = if (pData.superiorQrCode.isNotEmpty()) View.VISIBLE else View.GONE

            tv_level.text  = pData.superiorLevelStr
            tv_superior_name.text  = pData.superiorName

            tv_superior_title.text = "很高兴认识你，我是服务你的领读者："
            tv_content_1.text = "我将为你答疑解惑，"
            tv_content_2.text = "让我们在好奇说共同成长。"

            qrcode.setImageURI(pData.superiorQrCode)

            // The whole leader layout acts as the tap target, and it opens a one-item preview
            // starting at index 0 only when a QR URL exists.
            leader_layout.setOnClickListener {
                if (pData.superiorQrCode.isNotEmpty()) {
                    val urls = mutableListOf<String>()
                    urls.add(pData.superiorQrCode)
                    IntentHelper.showImagePreviewActivity(
                        applicationContext,
                        urls,
                        0
                    )
                }
            }


        } else {
            //未登录或非新服务
            ll_has_qr_code.visibility  = if (pData.superiorQrCode.isNotEmpty()) View.VISIBLE else View.GONE

            tv_superior_title.text = "很高兴认识你，我是陪伴你的故事妈妈："
            tv_content_1.text = "有任何育儿问题都可以找我，"
            tv_content_2.text = "希望大家在好奇说共同成长。"

            // The QR image is hidden when the URL is empty, and its tap handler also checks for an
            // empty URL, so nothing opens.
            sd_pic.visibility  = if (pData.superiorQrCode.isNotEmpty()) View.VISIBLE else View.GONE
            sd_pic.setImageURI(pData.superiorQrCode)

            // Pulls iv_air up by 75dp to overlap the QR image when one is shown, and resets it to
            // 0 otherwise.
            AppUtil.setViewMarginTop(iv_air,if (pData.superiorQrCode.isNotEmpty()) -ConvertUtils.dp2px(75f) else 0)

            // Runs again because the filled content changes where iv_bottom ends, and the posted
            // measurement picks up the new layout.
            setBottomImage()

            sd_pic.setOnClickListener {
                if (pData.superiorQrCode.isNotEmpty()){
                    val urls = mutableListOf<String>()
                    urls.add(pData.superiorQrCode)
                    IntentHelper.showImagePreviewActivity(
                        applicationContext,
                        urls,
                        0
                    )
                }
            }

        }
    }

    /**
     * 获取专属信息
     */
    private fun getSuperInfo(){
        // Both callbacks dismiss the dialog, and a null response leaves the views without data.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.SUPER_INFO,
            object : RequestHelper.OnDataBack<SuperiorBean>{
                override fun onData(pData: SuperiorBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        setView(it)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // A null status closes the progress dialog with no message.
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }


}
