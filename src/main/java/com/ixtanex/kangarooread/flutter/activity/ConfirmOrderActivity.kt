/*
 * Hosts a Flutter confirm-order screen and answers its method-channel calls using the launching
 * intent's extras, native navigation and payment requests. Intent extras are read lazily into
 * fields, or read directly, and returned to Flutter as fastjson strings. Payment calls post an
 * order id to a pay URL chosen by paymentType. Their results come back as EventBus notices, which
 * the @Subscribe handlers pass on to Flutter over methodChannel or addressMethodChannel. Share
 * calls open a SharePopup. Its first item shares a page path through Share2WX, and its second
 * requests a QR code, which is handed to a callback class that builds the poster.
 */
package com.ixtanex.kangarooread.flutter.activity

import android.os.Bundle
import android.util.ArrayMap
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ActivityUtils
import com.ixtanex.kangarooread.MainV3Activity
import com.ixtanex.kangarooread.activate_card.entity.TrackConfirmSucRecommendBean
import com.ixtanex.kangarooread.activate_card.entity.TrackShareBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseFlutterActivity
import com.ixtanex.kangarooread.buy_card.entity.ExchangeCodeBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.flutter.entity.DataBean
import com.ixtanex.kangarooread.flutter.entity.GoodsDetailBean
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.MethodChannelName
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.Routes
import com.ixtanex.kangarooread.utils.TrackingData
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import com.ixtanex.kangarooread.utils.popup.SharePopup
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConfirmOrderActivity : BaseFlutterActivity() {

    /**
     * Each lazy extra is read once on first access and then cached, so a later setIntent does not
     * change it. Absent Int extras give 0, and an absent code stays null.
     */
    private val exchangeCode: String? by lazy { intent.getStringExtra("code") }

    private val serviceId: Int by lazy { intent.getIntExtra("id", 0) }

    private val planId: Int by lazy { intent.getIntExtra("id_", 0) }

    private val goodsId: Int by lazy { intent.getIntExtra("id__", 0) }

    override fun isImmerse(): Boolean = false

    override fun registerEventbus(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tracking fires only when the route extra equals the subscribe choose-service route. A
        // missing route is null, so the comparison fails and nothing is recorded.
        if (intent.getStringExtra("route") == Routes.getSubscribeChooseServicePage()) {
            dataTrackingStorage("10", JSON.toJSONString(DataBean(3)))
        }

    }

    override fun tapQRCode(call: MethodCall, result: MethodChannel.Result) {
        super.tapQRCode(call, result)

        IntentHelper.showImagePreviewActivity(applicationContext, mutableListOf(call.arguments.toString()), 0)
        result.success("")
    }

    override fun getExchangeParams(call: MethodCall, result: MethodChannel.Result) {
        super.getExchangeParams(call, result)

        val exchangeCodeBean = ExchangeCodeBean()
        // An absent code is sent as an empty string, while planId and serviceId go as their cached
        // values, each 0 when missing.
        exchangeCodeBean.exchangeCode = exchangeCode ?: ""
        exchangeCodeBean.planId = planId
        exchangeCodeBean.serviceId = serviceId

        result.success(JSON.toJSONString(exchangeCodeBean))
    }

    override fun infoAndCourseParams(call: MethodCall, result: MethodChannel.Result) {
        super.infoAndCourseParams(call, result)

        val exchangeCodeBean = ExchangeCodeBean()
        // These four values are read as String extras, each defaulting to "0", instead of through
        // the Int fields above.
        exchangeCodeBean.bagOrderId = intent.getStringExtra("id") ?: "0"
        exchangeCodeBean.userServiceCardId = intent.getStringExtra("id_") ?: "0"
        exchangeCodeBean.needBabyInfo = intent.getStringExtra("FLAG") ?: "0"
        exchangeCodeBean.needCourse = intent.getStringExtra("FLAG_") ?: "0"

        result.success(JSON.toJSONString(exchangeCodeBean))
    }

    override fun payComplete(call: MethodCall, result: MethodChannel.Result) {
        super.payComplete(call, result)
        val paymentType = call.argument<Int>("paymentType")
        // Unwinding happens before any branch, so an order detail opened for types 2 and 3 lands
        // above MainV3Activity. The false argument keeps MainV3Activity itself open while the
        // activities above it finish.
        ActivityUtils.finishToActivity(MainV3Activity::class.java, false)
        // paymentType 1 posts ServicePaySuccess and records tracking, and 2 or 3 open the order
        // detail. A null or any other value only unwinds the stack.
        if (paymentType == 1) {
            EventBus.getDefault().post(EventBusNotice.ServicePaySuccess(""))
            //数据埋点--支付成功
            TrackingData.getInstance().dataTrackingStorage(applicationContext, TrackingData.getInstance().subSucFinish, "", "")
        } else if (paymentType == 2 || paymentType == 3) {
            val id = call.argument<Int>("orderId") ?: 0
            val type = call.argument<String>("orderType") ?: "0"
            // orderType arrives as a String and is parsed with toInt, which throws on non-numeric
            // text. orderId defaults to 0, so a missing id opens detail 0.
            IntentHelper.showOrderDetailActivity(applicationContext, type.toInt(), id)
        }
    }

    override fun redirect(call: MethodCall, result: MethodChannel.Result) {
        super.redirect(call, result)

        val type = call.argument<String>("redirectType") ?: "0"
        val url = call.argument<String>("redirectUrl") ?: ""
        // backHome defaults to "1", so a call without it still unwinds to MainV3Activity before
        // the jump.
        val backToHome = call.argument<String>("backHome") ?: "1"

        if (backToHome == "1") {
            ActivityUtils.finishToActivity(MainV3Activity::class.java, false)
        }
        // redirectType is parsed with toInt here too, and a missing one becomes 0.
        IntentHelper.jumpRedirectUrl(applicationContext, type.toInt(), url, "")
        // The tracking record carries the same type and url strings that were used for the jump.
        TrackingData.getInstance().dataTrackingStorage(applicationContext, TrackingData.getInstance().subSucEnter, "", JSON.toJSONString(TrackConfirmSucRecommendBean(type, url)))

        result.success("")
    }

    override fun createDepositOrder(call: MethodCall, result: MethodChannel.Result) {
        super.createDepositOrder(call, result)

        val orderId = call.argument<Int>("orderId") ?: 0
        val orderType = call.argument<String>("orderType") ?: "0"
        // orderType is parsed to Int before it is passed on, and the false flag and "subscribe"
        // source go to IntentHelper unchanged.
        IntentHelper.showPayDepositActivity(applicationContext, orderId, orderType.toInt(), false, "subscribe")
    }

    override fun onWechatPayStart(call: MethodCall, result: MethodChannel.Result) {
        super.onWechatPayStart(call, result)
        val id = call.argument<Int>("orderId") ?: 0
        val type = call.argument<String>("orderType") ?: "0"
        val orderType = type.toInt()
        // paymentType defaults to 1. A value of 1 selects the EDU pay URL and EDU_PAY, and any
        // other value selects the points URL and POINTS_V2_PAY, so the URL and the callback's
        // payment kind always match.
        val paymentType = call.argument<Int>("paymentType") ?: 1
        val paramMap = ArrayMap<String, Any>()
        paramMap["orderId"] = id
        // The progress dialog opens before the request, and only orderId is posted as a parameter.
        showProgressDialog()
        RequestHelper.doBaseRequest(
                this,
                1, paramMap, null,
                if (paymentType == 1) Urls.WECHAT_EDU_PAY else Urls.WECHAT_POINTS_PAY,
                WechatPayOnDataBack(
                    this,
                    if (paymentType == 1) Constants.PAYMENT.EDU_PAY
                    else Constants.PAYMENT.POINTS_V2_PAY,
                    id,
                    orderType
                )
        )
    }

    override fun onAliPayStart(call: MethodCall, result: MethodChannel.Result) {
        super.onAliPayStart(call, result)
        val id = call.argument<Int>("orderId") ?: 0
        val type = call.argument<String>("orderType") ?: "0"
        val orderType = type.toInt()
        // This mirrors onWechatPayStart with the Ali URLs and AliPayOnDataBack, using the same
        // default of 1 and the same mapping.
        val paymentType = call.argument<Int>("paymentType") ?: 1
        val paramMap = ArrayMap<String, Any>()
        paramMap["orderId"] = id
        showProgressDialog()
        RequestHelper.doBaseRequest(
                this,
                1, paramMap, null,
                if (paymentType == 1) Urls.ALI_EDU_PAY else Urls.ALI_POINTS_PAY,
                AliPayOnDataBack(
                    this,
                    if (paymentType == 1) Constants.PAYMENT.EDU_PAY
                    else Constants.PAYMENT.POINTS_V2_PAY,
                    id,
                    orderType
                )
        )
    }

    /**
     * ThreadMode.MAIN delivers these notices on the main thread, where the channel calls are made.
     * When a channel is null, the safe call drops the notice without error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseAddress(params: EventBusNotice.ChooseAddress) {
        // A null item still sends the JSON of a blank MyAddressBean, so Flutter always receives an
        // object.
        val addressBean = params.item ?: MyAddressBean()
        addressMethodChannel?.invokeMethod(MethodChannelName.setAddress, JSON.toJSONString(addressBean))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEduPaySuccess(params: EventBusNotice.EduPaySuccess) {
        // Both pay-success notices, EDU and points, produce the same paySuccess call with an empty
        // argument.
        methodChannel?.invokeMethod(MethodChannelName.paySuccess, "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPointsPayV2Success(params: EventBusNotice.PointsPayV2Success) {
        methodChannel?.invokeMethod(MethodChannelName.paySuccess, "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshFlutterDeposit(params: EventBusNotice.RefreshFlutterDeposit) {
        methodChannel?.invokeMethod(MethodChannelName.refreshPreOrder, "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSubscribeService(params: EventBusNotice.RefreshSubscribeService) {
        // shareId is sent as its string form, so the Flutter side must parse it back.
        methodChannel?.invokeMethod(MethodChannelName.refreshSubscribeService, params.shareId.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCoupon(params: EventBusNotice.SelectCoupon) {
        // couponId is likewise sent as its string form.
        methodChannel?.invokeMethod(MethodChannelName.setCouponId, params.couponId.toString())
    }

    override fun getGddPlanId(call: MethodCall, result: MethodChannel.Result) {
        super.getGddPlanId(call, result)
        // planId is returned as a decimal string, "0" when the extra was missing.
        result.success(planId.toString())
    }

    override fun shareImage(call: MethodCall, result: MethodChannel.Result) {
        super.shareImage(call, result)
        val image = call.argument<String>("url") ?: ""
        val shareUrl = call.argument<String>("cardUrl") ?: ""
        val shareId = call.argument<Int>("id") ?: 0
        share(image, shareUrl, shareId)
        result.success("")
    }

    override fun shareGoods(call: MethodCall, result: MethodChannel.Result) {
        super.shareGoods(call, result)
        val image = call.argument<String>("url") ?: ""
        // Each missing argument falls back to 0, 0.0 or an empty string, so the share popup always
        // opens.
        val price = call.argument<Double>("salePrice") ?: 0.0
        val originPrice = call.argument<Double>("marketPrice") ?: 0.0
        val points = call.argument<Int>("salePoint") ?: 0
        val goodsTitle = call.argument<String>("saleTitle") ?: ""
        val tag = call.argument<String>("subTitle") ?: ""
        val shareId = call.argument<Int>("id") ?: 0
        share(image, price, originPrice, points, goodsTitle, tag, shareId)
        result.success("")
    }

    override fun getGoodsDetailParams(call: MethodCall, result: MethodChannel.Result) {
        super.getGoodsDetailParams(call, result)
        val bean = GoodsDetailBean()
        // This reads the same "id__" extra that backs goodsId, so an absent extra yields
        // itemPointId 0.
        bean.itemPointId = intent.getIntExtra("id__", 0)
        result.success(JSON.toJSONString(bean))
    }


    //---------------------------------------------------------------------------------------------------分享--------------------------------------------------------------------------------------------

    //分享订阅详情
    private fun share(image: String, shareUrl: String, shareId: Int) {
        // One tracking record is written when the popup opens and another when the first item is
        // tapped, and the DataBean arguments differ only in the second value.
        dataTrackingStorage("5", JSON.toJSONString(DataBean(1, 1, shareId)))

        val sharePopup = SharePopup(applicationContext, object : OnItemClickListener {
            override fun OnItemClick(position: Int) {
                // Position 0 shares through Share2WX and position 1 requests a QR poster. Any
                // other position does nothing.
                when (position) {
                    0 -> {
                        dataTrackingStorage("5", JSON.toJSONString(DataBean(1, 2, shareId)))
                        // The activity is passed through a WeakReference, so the builder holds no
                        // strong reference to it. The thumbnail is cardUrl, not the image
                        // argument.
                        Share2WX.Builder().setMActivity(WeakReference(this@ConfirmOrderActivity))
                                .setThumb(shareUrl)
                                .setTitle("和我一起，让宝宝养成优秀阅读习惯！")
                                .setDescription("")
                                .setPath("/subPkg/main/pages/new-subscribe-detail/index?shareId=${BaseApplication.getInstance().user.id}&channelId=1")
                                .build().share()
                    }
                    1 -> {
                        // The image argument becomes the poster background once the QR code
                        // returns.
                        getQrCode(image, shareId)
                    }
                }
            }
        })
        sharePopup.showPopupWindow()
    }

    //生成二维码，type=23，订阅详情
    private fun getQrCode(mImage: String, shareId: Int) {
        showProgressDialog()
        val paramMap = ArrayMap<String, Any>()
        paramMap["path"] = "subPkg/main/pages/new-subscribe-detail/index"
        // The scene joins fields with ';'. For example, user id 42 and shareId 7 give
        // "a;;;42;1;7".
        paramMap["scene"] = "a;;;" + BaseApplication.getInstance().user.id + ";1;" + shareId
        paramMap["type"] = 23
        // The dialog opened above is dismissed by ConfirmOrderActivityGetQrCode on success, null
        // data or failure.
        RequestHelper.doBaseRequest(
                this,
                0, paramMap, null,
                Urls.GET_QR_CODE,
                ConfirmOrderActivityGetQrCode(
                        mImage,
                        this,
                        shareId
                )
        )
    }

    /**
     * This overload differs from the subscribe share: no tracking happens when the popup opens,
     * and the goods image serves both as the share thumbnail and as the poster background.
     */
    private fun share(image: String, price: Double, originPrice: Double, points: Int, goodsTitleStr: String, tagStr: String, id: Int) {
        val sharePopup = SharePopup(applicationContext, object : OnItemClickListener {
            override fun OnItemClick(position: Int) {
                when (position) {
                    0 -> {
                        Share2WX.Builder().setMActivity(WeakReference(this@ConfirmOrderActivity))
                                .setThumb(image)
                                .setTitle(goodsTitleStr)
                                .setDescription("")
                                .setPath("/subPkg/extend/pages/points-goods-item-detail/index?id=$id&shareId=${BaseApplication.getInstance().user.id}")
                                .build().share()

                        // Tracking is recorded after the share is built, and both items record the
                        // goods id with the current user's id.
                        TrackingData.getInstance().dataTrackingStorage(applicationContext, TrackingData.getInstance().pointItemDetailShare, TrackingData.getInstance().pointShopItemDetail, JSON.toJSONString(TrackShareBean(id, BaseApplication.getInstance().user.id)))
                    }
                    1 -> {
                        // For the QR item, tracking is recorded before the poster request starts.
                        TrackingData.getInstance().dataTrackingStorage(applicationContext, TrackingData.getInstance().pointItemDetailQrcode, TrackingData.getInstance().pointShopItemDetail, JSON.toJSONString(TrackShareBean(id, BaseApplication.getInstance().user.id)))
                        getQrCode25(image, price, originPrice, points, goodsTitleStr, tagStr, id)
                    }
                }
            }
        })
        sharePopup.showPopupWindow()
    }

    //生成二维码，type=25，积分商品详情
    private fun getQrCode25(mImage: String, mPrice: Double, mOriginPrice: Double, mPoints: Int, goodsTitleStr: String, tagStr: String, id: Int) {
        showProgressDialog()
        val paramMap = ArrayMap<String, Any>()
        paramMap["path"] = "subPkg/extend/pages/points-goods-item-detail/index"
        // For example, goods id 5 and user id 42 give the scene "a;5;42". The same ids appear in
        // the share path, in the opposite order.
        paramMap["scene"] = "a;$id;" + BaseApplication.getInstance().user.id
        paramMap["type"] = 25
        RequestHelper.doBaseRequest(
                this,
                0, paramMap, null,
                Urls.GET_QR_CODE,
                PointsGoodsSharePosterCallback(mImage, mPrice, mOriginPrice, mPoints, goodsTitleStr, tagStr, this)
        )
    }
}
