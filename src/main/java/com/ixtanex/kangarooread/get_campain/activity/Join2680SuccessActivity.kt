/*
 * Shows the screen a user sees after joining a camp, with the camp's QR code, the next class date
 * and controls for changing class. On create it reads the camp id from the intent and calls
 * getQrCodeDetail, which fills the views and stores the response in qrCodeBean. The long-press
 * save and both popups read that stored bean, so they do nothing until a fetch has succeeded.
 * Changing class runs through getAllowClassList, then ChooseCourseTimePopup, then changeUserClass,
 * or through ChangeCourseTimePopup when the user has no class. A successful change calls
 * getQrCodeDetail again, which can reopen ChangeCourseTimePopup, and every request shows a
 * progress dialog that both callbacks dismiss.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.DownloadBitmap2LocalUtils
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClick2Listener
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.fresco.getFrescoMainFile
import com.ixtanex.kangarooread.utils.fresco.showImage
import com.ixtanex.kangarooread.utils.popup.ChangeCourseTimePopup
import com.ixtanex.kangarooread.utils.popup.ChooseCourseTimePopup

import kotlinx.android.synthetic.main.activity_join_school_success_v2.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import razerdp.basepopup.BasePopupWindow

class Join2680SuccessActivity : SimpleActivity() {
    /**
     * Starts as the intent extra "id", or 0 if it is absent. Each fetched detail overwrites it
     * with campaignId, and getAllowClassList and the "Y" class change send it.
     */
    private var campId : Int = 0
    /**
     * Read lazily from the "FLAG" extra and true when the extra is absent, so tv_detail stays
     * visible unless the caller passes false.
     */
    private val showTitle by lazy {
        intent.getBooleanExtra("FLAG", true)
    }
    /**
     * Stays null until the first successful getQrCodeDetail, and each later fetch replaces it.
     */
    internal var qrCodeBean : QrCodeBean? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        campId = intent.getIntExtra("id", 0)

        BarUtils.addMarginTopEqualStatusBarHeight(actionbar)
        // Keeps ll_detail below the bar. Its margin is the status bar height plus 44dp, so a 24px
        // status bar at density 3 gives 24 + 132 = 156px.
        AppUtil.setViewMarginTop(ll_detail, (BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(44f)))

        tv_detail.visibility = if(!showTitle){
            View.GONE
        }else {
            View.VISIBLE
        }

        scroll_actionbar.addScrollListener { offset ->

        }

        getQrCodeDetail()

        // Long press saves the QR code image locally
        sd_img.setOnLongClickListener {
            if (qrCodeBean != null) {
                // Launched in GlobalScope, so the save job is not tied to this activity's
                // lifecycle and can finish after the screen closes.
                GlobalScope.launch {
                    val img = getFrescoMainFile(qrCodeBean!!.qrCodeUrl)
                    // If no bitmap comes back, nothing is saved and the long press has no visible
                    // effect.
                    img?.let {
                        val listener = object : DownloadBitmap2LocalUtils.OnDownloadBitmapListener{
                            override fun onDownloadBitmapSuccess() {
                                if(!it.isRecycled) {
                                    it.recycle()
                                }
                            }
                        }
                        DownloadBitmap2LocalUtils(applicationContext, listener).downloadBitmap(it)
                    }
                }
            }
            // Returning true consumes the long press even when qrCodeBean is null.
            true
        }
    }

    private fun getQrCodeDetail(){
        showProgressDialog()
        val map = ArrayMap<String , Any>()
        map["campId"] = campId

        RequestHelper.doBaseRequest(this, 0, map, null
                ,  Urls.GET_QR_CODE_DETAIL
                , object : RequestHelper.OnDataBack<QrCodeBean> {
            override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.apply {
                    // Adopts the server's campaignId so that later class-list and class-change
                    // requests use the id the server reported.
                    campId = campaignId
                    qrCodeBean = this

                    tv_camp_title.text = "欢迎你加入${campaignTitle}"
                    // With leftChangeClassCount of 0 the change-class button is hidden; with 2 it
                    // is shown.
                    ll_change_class_btn.setVisibility(if(leftChangeClassCount > 0) View.VISIBLE else View.GONE)
                    ll_change_class_btn.setOnClickListener {
                        getAllowClassList()
                    }

                    // Only when startCourseTime is non-zero is the next class date written as
                    // yyyy-MM-dd; otherwise tv_time keeps whatever text it already had.
                    if (startCourseTime != 0L){
                        tv_time.setText(DateUtils.getDate2String(nextClassStartTime, "yyyy-MM-dd"))
                    }

                    // An empty URL skips loading, so sd_img keeps its previous image. Otherwise
                    // the image loads at 199dp.
                    if (qrCodeUrl.isNotEmpty()){
                        showImage(sd_img, qrCodeUrl, ConvertUtils.dp2px(199f))
                    }

                    // Opens ChangeCourseTimePopup straight away on every fetch that reports
                    // haveNoClass.
                    if (haveNoClass){
                        showDialog()
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // A null status closes the dialog without a message, and qrCodeBean keeps its
                // previous value.
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Called with "Y" and campId from ChangeCourseTimePopup, or with "N" and a selected class id
     * from ChooseCourseTimePopup. Any popup passed in is dismissed when data arrives, and on
     * failure it stays open.
     */
    private fun changeUserClass(enterNext : String, campaignId : Int, chooseCoursePopup : BasePopupWindow?){
        showProgressDialog()
        val map = ArrayMap<String , Any>()
        map["enterNext"] = enterNext
        map["campaignId"] = campaignId

        RequestHelper.doBaseRequest(this, 0, map, null
                ,  Urls.CHANGE_USER_CLASS
                , object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                chooseCoursePopup?.dismiss()
                // apply runs for any non-null Boolean, so the detail reloads even when the server
                // returns false.
                pData?.apply {
                    getQrCodeDetail()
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

    private fun getAllowClassList(){
        showProgressDialog()
        val map = ArrayMap<String , Any>()
        map["campaignId"] = campId

        RequestHelper.doBaseRequest(this, 0, map, null
                ,  Urls.GET_ALLOW_CLASS_LIST
                , object : RequestHelper.OnDataBack<List<GetDetailBean>> {
            override fun onData(pData: List<GetDetailBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null list shows nothing, while an empty list still opens the chooser.
                pData?.apply {
                    showChooseTimeDialog(pData)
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

    private fun showDialog(){
        qrCodeBean?.apply {
            ChangeCourseTimePopup(this@Join2680SuccessActivity, nextClassStartTime, object : OnItemClick2Listener{
                override fun OnItemClick(position: Int, popup: BasePopupWindow) {
                    // Position 0 opens the class list and position 1 sends a "Y" change with no
                    // popup to close. Every position, including any other value, then dismisses
                    // this popup.
                    when(position){
                        0 ->getAllowClassList()
                        1 ->changeUserClass("Y", campId, null)
                    }

                    popup.dismiss()
                }
            }).showPopupWindow()
        }
    }

    private fun showChooseTimeDialog(list : List<GetDetailBean>){
        qrCodeBean?.apply {
            ChooseCourseTimePopup(this@Join2680SuccessActivity, leftChangeClassCount, list, object : OnItemClick2Listener {
                override fun OnItemClick(position: Int, popup: BasePopupWindow) {
                    when (position) {
                        0 -> {
                            // Position 0 reopens ChangeCourseTimePopup while the user still has no
                            // class, then closes the chooser.
                            if (qrCodeBean!!.haveNoClass) {
                                showDialog()
                            }
                            popup.dismiss()
                        }

                        1 -> {
                            if (popup is ChooseCourseTimePopup) {
                                val position = popup.index
                                val getDetailBean = popup.selectedVo
                                Logs.loge("debug", "select index:$position")
                                // Without a selected class (index below 0 or selectedVo null),
                                // nothing is sent and the chooser stays open.
                                if (position >= 0 && getDetailBean != null) {
                                    changeUserClass("N", getDetailBean.id, popup)
                                }
                            }
                        }
                    }

                }
            }).showPopupWindow()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_join_school_success_v2

    override fun registerEventbus(): Boolean = false

    /**
     * Immersive layout is why onCreate pushes the action bar and ll_detail below the status bar.
     */
    override fun isImmerse(): Boolean {
        return true
    }
}
