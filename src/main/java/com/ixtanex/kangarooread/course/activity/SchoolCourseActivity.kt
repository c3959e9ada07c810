/*
 * Drives a course-detail screen for a school programme. On every resume it fires two requests: one
 * stores whether the user was referred, and one loads the course list for the user's role. The
 * list response attaches a lazily built web view that shows the first course's image URL. If the
 * user is already enrolled, the screen also fetches the registration result before showing
 * buttons. setBottomBtn reads the shared courseList[0] and registerResultBean, so which buttons
 * show depends on which responses have arrived. Joining runs a referral check, a class check, a
 * price dialog, order creation, then a payment choice.
 */
package com.ixtanex.kangarooread.course.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.components.Tab
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.course.entity.RegisterResultBean
import com.ixtanex.kangarooread.course.entity.SchoolCourseBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.PayCourseContent
import com.ixtanex.kangarooread.utils.dialog.PayCoursesDialog
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import com.ixtanex.kangarooread.utils.webview.WebViewTool
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_school_course.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 好奇谷学院 课程详情页
 */


class SchoolCourseActivity : CommonActivity(), Tab.OnTabClickListener {
    /**
     * Null until hasCreateOrder gets an answer for the left (index 0) course; the senior flag
     * below does the same for the right (index 1) course.
     */
    var primaryCorseHasPaid: Boolean? = null
    var seniorCourseHasPaid: Boolean? = null
    /**
     * Null until checkRefer succeeds; while it stays null, taps on the join button are ignored.
     */
    private var hasRefer: Boolean? = null
    /**
     * Empty until a non-empty list arrives. Each onClick branch and the event handler read index 0
     * without a size check, so they need at least one course.
     */
    private var courseList: List<SchoolCourseBean> = arrayListOf()
    /**
     * This default instance is replaced only when registerResult returns data, so before enrolment
     * is known classHasStarted() is evaluated on the default object.
     */
    private var registerResultBean: RegisterResultBean = RegisterResultBean()

    override fun getLayoutId(): Int {
        return R.layout.activity_school_course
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

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "好奇谷学院"
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    /**
     * Lazy, so the WebViewTool is first built when the course list response touches it.
     */
    private val webview: WebViewTool by lazy {WebViewTool(this)}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All four buttons send their clicks to this activity's onClick, which dispatches on the
        // view id.
        btn_share.setOnClickListener(this)
        btn_join.setOnClickListener(this)
        btn_show_info.setOnClickListener(this)
        btn_show_my_course.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Both requests repeat on every resume, so coming back from the code input or payment
        // screens refreshes hasRefer and the button states.
        checkRefer()
        getCourseListByRole()
    }

    override fun onTabClick(isLeft: Boolean) {

    }

    /**
     * 设置底部按钮
     */
    internal fun setBottomBtn(){
        // Nothing is toggled until a course list has been stored, so the buttons keep their layout
        // visibility.
        if (courseList.size <= 0) return
        btn_share.visibility = if (courseList[0].showInvitationButton) View.VISIBLE else View.GONE
        btn_join.visibility = if (courseList[0].showRegisterButton) View.VISIBLE else View.GONE
        // The "my course" and "info" buttons split on classHasStarted(): with showClassInfoButton
        // true and the class started, only "my course" shows. If it has not started, only "info"
        // shows. If showClassInfoButton is false, both are hidden.
        btn_show_my_course.visibility = if (courseList[0].showClassInfoButton && registerResultBean.classHasStarted()) View.VISIBLE else View.GONE
        btn_show_info.visibility = if (courseList[0].showClassInfoButton && !registerResultBean.classHasStarted()) View.VISIBLE else View.GONE
    }

    /**
     * 判断当前用户是否是被邀请者
     */
    private fun checkRefer(){
        RequestHelper.doBaseRequest(this, 1, null, null, Urls.CHECK_REFER, object : RequestHelper.OnDataBack<Boolean?>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                // A null result keeps any earlier value, so a failed parse does not clear a known
                // referral state.
                if (pData != null)
                    hasRefer = pData
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * 根据user_role获取课程列表(好奇谷学院)
     */
    private fun getCourseListByRole(){
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.REGISTER_ITEM_LIST_BY_ROLE, object: RequestHelper.OnDataBack<List<SchoolCourseBean>>{
            override fun onData(pData: List<SchoolCourseBean>?, hasMore: Boolean?, dataCount: String?) {
                // A null or empty list leaves courseList untouched and only dismisses the progress
                // dialog; otherwise the dialog is dismissed in the branches below or in onFail.
                if (pData != null && pData.isNotEmpty()){
                    courseList = pData
                    // Because onResume reloads the list, this parent check stops the web view
                    // being added twice. It also means the image URL is loaded only on first
                    // attach, not on each resume.
                    if (webview.webview.parent == null) {
                        webview_parent.addView(webview.webview, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                        webview.loadUrl(pData[0].img)
                    }
                    // When the user is enrolled, the progress dialog stays up until registerResult
                    // dismisses it, and buttons are set only after the result arrives.
                    if (pData[0].hasEnrolled){
                        //已经报名当前课程
                        registerResult(pData[0].id)
                    }else {
                        setBottomBtn()
                        dismissProgressDialog()
                    }
                } else {
                    dismissProgressDialog()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * 查询当前报名结果
     */
    private fun registerResult(collegeRegisterItemId: Int){
        // The course id is sent as the single string argument; the result decides between the
        // "info" and "my course" buttons.
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(collegeRegisterItemId.toString()), Urls.REGISTER_RESULT, object: RequestHelper.OnDataBack<RegisterResultBean>{
            override fun onData(pData: RegisterResultBean?, hasMore: Boolean?, dataCount: String?) {
                // The dialog is dismissed before the null check, so an empty response still closes
                // it and leaves the buttons as they were.
                dismissProgressDialog()
                if (pData != null){
                    registerResultBean = pData
                    setBottomBtn()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * 查询课程是否已存在订单
     */
    private fun hasCreateOrder(isLeft: Boolean){
        // isLeft picks course 0, otherwise course 1, so a false call needs at least two courses in
        // the list.
        RequestHelper.doBaseRequest(this, 0, null, arrayOf((if (isLeft) courseList[0] else courseList[1]).id.toString()), Urls.REGISTER_ORDER_HAS_CREATE, object: RequestHelper.OnDataBack<Boolean?>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null){
                    if (isLeft) primaryCorseHasPaid = pData
                    else seniorCourseHasPaid = pData
                    setBottomBtn()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * 分享
     */
    private fun share(){
        val builder = Share2WX.Builder()
        // The activity is handed over wrapped in a WeakReference rather than as a direct
        // reference.
        builder.setMActivity(WeakReference(this))
        builder.setThumb("")
        builder.setTitle("报名参加好奇谷学院")
        builder.setDescription("")
        // The mini-program path carries the current user's id as the shareId query parameter.
        builder.setPath("/subPkg/extend/pages/school/index?shareId=${BaseApplication.getInstance().user.id}")
        builder.build().share()
    }

    /**
     * 创建报名订单
     */
    private fun createRegisterOrder(){
        val map: MutableMap<String, Any> = ArrayMap()
        // Both ids come from the first course, matching the course shown and checked in onClick.
        map["collegeRegisterItemId"] = courseList[0].id
        map["classInfoId"] = courseList[0].classInfoId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.CREATE_REGISTER_ORDER, object: RequestHelper.OnDataBack<CreateOrderBean>{
            override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A paid order opens the payment type popup. A free order shows the success toast
                // and closes the screen. A null order only dismisses the progress dialog.
                if (pData != null && !pData.free){
                    PaymentTypeDialog(applicationContext, object : PaymentTypeDialog.OnPayClickListener{
                        override fun onAliPay() {
                            //支付宝支付
                            alipay(pData.orderId, pData.orderType.toInt())
                        }

                        override fun onWechatPay() {
                            /*微信支付*/
                            wechatpay(pData.orderId, pData.orderType.toInt())
                        }

                    }).showPopupWindow()
                }else if (pData != null && pData.free){
                    AppUtil.showShort("支付成功")
                    finish()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * 支付宝支付
     * @param orderId 订单id
     * @param orderType 订单类型
     */
    internal fun alipay(orderId: Int, orderType: Int){
        val map: MutableMap<String, Any> = ArrayMap()
        map["orderId"] = orderId
        showProgressDialog()
        // The response goes to AliPayOnDataBack with the school-course payment constant, order id
        // and type. This activity shows the progress dialog here but does not dismiss it itself.
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.REGISTER_ORDER_PAY_ALIPAY, AliPayOnDataBack(this, Constants.PAYMENT.SCHOOL_COURSE_PAY, orderId, orderType))
    }

    /**
     * 微信支付
     * @param orderId 订单id
     * @param orderType 订单类型
     */
    internal fun wechatpay(orderId: Int, orderType: Int){
        val map: MutableMap<String, Any> = ArrayMap()
        map["orderId"] = orderId
        showProgressDialog()
        // Same flow as alipay, but the request goes to the WeChat pay endpoint with
        // WechatPayOnDataBack.
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.REGISTER_ORDER_PAY_WECHAT, WechatPayOnDataBack(this, Constants.PAYMENT.SCHOOL_COURSE_PAY, orderId, orderType))
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.btn_share -> {
                //分享
                share()
            }
            R.id.btn_join -> {
                //报名
                if (hasRefer == null) return
                // Users who are not referred are sent to the code input screen instead of the
                // order flow. The flag is re-read on resume when they return.
                if (!hasRefer!!){
                    //非被邀请者
                    IntentHelper.showInputCodeActivity(applicationContext)
                    return
                }
                //判断是否有开课班级
                if (courseList[0].classInfoId == 0){
                    AppUtil.showShort("暂无开课班级")
                    return
                }
                val content = PayCourseContent()
                // The price is converted to a string for the confirmation dialog; confirming it
                // starts createRegisterOrder.
                content.amount = courseList[0].price.toString()
                PayCoursesDialog.newInstance(content).setOnEnterListener {
                    //报名
                    createRegisterOrder()
                }.show(supportFragmentManager, "CommonDialogFragment")
            }
            R.id.btn_show_info -> {
                //查看课程相关信息 报名结果页
                IntentHelper.showJoinSchoolSuccessActivity(applicationContext, courseList[0].id)
            }
            R.id.btn_show_my_course -> {
                //我的课程
                IntentHelper.showSchoolDetailActivity(applicationContext, registerResultBean.classInfoId, registerResultBean.courseId, registerResultBean.submitStatus)
            }
        }
    }

    /**
     * Delivered on the main thread so it can start an activity; it uses courseList[0], so the list
     * must already be loaded when the event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJoinSchoolSuccess(params: EventBusNotice.JoinSchoolSuccess){
        IntentHelper.showJoinSchoolSuccessActivity(applicationContext, courseList[0].id)
    }
}
