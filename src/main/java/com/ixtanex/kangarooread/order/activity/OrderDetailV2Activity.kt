/*
 * Shows the detail of one order, whose kind is the integer type passed in the launching intent
 * together with the order id and optional bag and damage order ids. On every onResume,
 * getOrderDetail fetches the detail from a type-specific endpoint, stores it in item and hands it
 * to setView, which fills the shared layout and shows or hides sections for that type. If the
 * order has cancelLeftSeconds left, a one-second Timer counts them down on the UI thread and, when
 * they run out, calls cancelOrder, which refreshes the page; onPause and onDestroy stop that
 * timer. Click handlers read item for free or paid checkout, cancellation, logistics, bag, card
 * binding, activity QR code, customer service and pickup cancellation, so most of them do nothing
 * until a fetch has succeeded.
 */
package com.ixtanex.kangarooread.order.activity

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.components.Address
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.order.entity.OrderDetailBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import com.ixtanex.kangarooread.utils.popup.ActivityApplyCodePopup
import java.util.Timer
import java.util.TimerTask
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

/**
 * Lifecycle order matters here: onCreate wires the click listeners once, onResume loads the data,
 * and the countdown lives only between a successful fetch and the next onPause or onDestroy.
 */
class OrderDetailV2Activity : CommonActivity() {
    /**
     * Holds the running countdown. Null means no countdown is scheduled: startTimer relies on this
     * to avoid scheduling a second one, and stopTimer sets it back to null after cancelling.
     */
    private var timer: Timer? = null
    /**
     * Read once from the launch intent. When true, back navigation opens the main screen instead
     * of using the default back behaviour.
     */
    private val showMainActivity:Boolean by lazy { intent.getBooleanExtra("show",false) }
    /**
     * Order kind that picks the detail endpoint, the setView branch and the cancel, pay and
     * pay-free URLs. It defaults to 0 when the extra is absent, and 0 matches none of the listed
     * types, so every URL choice takes its else branch.
     */
    private val type:Int by lazy { intent.getIntExtra("TYPE",0) }
    /**
     * Sent as the order id by every request on this screen except cancelAppointment, which sends
     * item.orderCode instead; it is 0 if the extra is missing.
     */
    private val orderId:Int by lazy { intent.getIntExtra("id",0) }
    /**
     * Added to the detail request map only when non-zero, and only for types that send the map
     * rather than a path argument.
     */
    private val bagOrderId:Int by lazy { intent.getIntExtra("BAG_ORDER_ID",0) }
    /**
     * Same rule as bagOrderId: it goes into the detail map only when non-zero and only for
     * map-based types.
     */
    private val damageOrderId:Int by lazy { intent.getIntExtra("DAMAGE_ORDER_ID",0) }
    /**
     * When true, setView opens the QR code popup for type 28 orders that carry a qrCode, on every
     * refresh, because setView runs again on each resume.
     */
    private val showActivityQrcode by lazy { intent.getBooleanExtra("show_qrcode",false) }
    /**
     * Each adapter is built by its initializer on first access and then reused, so a refresh only
     * swaps its data. This one lists the sub-orders of type 5 orders.
     */
    private val adapter by lazy(BuyBookAdapterFactory)
    /**
     * Lists damageSubOrderVoList for type 10 orders.
     */
    private val damageAdapter by lazy(DamageBookAdapterFactory)
    /**
     * Lists campToolList for types 22 and 27.
     */
    private val courseToolAdapter by lazy(CourseToolAdapterFactory)
    /**
     * Lists subOrderDetailVos for type 37 orders.
     */
    private val pointGoodsAdapter by lazy(PointGoodsAdapterFactory)
    /**
     * Latest detail from getOrderDetail. It stays null until the first successful fetch and keeps
     * its old value when a later fetch fails or returns null; the timer and the click handlers
     * read it.
     */
    private var item:OrderDetailBean? = null

    override fun getActionBarTitle(): String ="订单详情"

    override fun getLayoutId(): Int = R.layout.activity_order_detail_v2

    override fun showBackBtn(): Boolean = true

    override fun showActionBar(): Boolean  =true

    override fun isImmerse(): Boolean =true

    override fun getActionBarBackgroundColor(): Int = Color.parseColor("#FFD556")

    override fun registerEventbus(): Boolean = false

    /**
     * Only listener wiring happens here. Loading is left to onResume, so the page is also
     * refetched when the user comes back from a payment or detail screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnClick()
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, which also restarts the countdown that onPause stopped,
        // taking the remaining seconds fresh from the server.
        getOrderDetail()
    }

    override fun onPause() {
        super.onPause()
        // With the timer stopped, no tick updates views or sends a cancel request while the screen
        // is not in the foreground.
        stopTimer()
    }

    /**
     * Registers the activity as the click listener for each clickable view, and onClick dispatches
     * on the view id. Every one of these ids must exist in the layout, because the looked-up views
     * are used without a null check.
     */
    private fun setOnClick(){
        mActionBar.findViewById<View>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_logistics).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_to_bag).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_copy).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_question).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_bind).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_bind_detail).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_show_activity_qrcode).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_connect_to_service).setOnClickListener(this)
        findViewById<CustomButton>(R.id.tv_cancel_appointment_btn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_report_damage_info).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.bottom_cancel_layout).setOnClickListener(this)
    }

    /**
     * Starts a countdown with no initial delay and a one-second period, and only when a detail has
     * been loaded. If a timer already exists the call does nothing, so a refresh that calls
     * setView again does not start a second ticker.
     */
    private fun startTimer(){
        if(item==null){
            return
        }
        if(timer==null){
            timer = Timer()
            // Each tick hops to the UI thread, because both the TextView update and the cancel
            // request must run there.
            timer?.schedule(object:TimerTask(){
                override fun run() {
                    runOnUiThread {
                        // item is read again on every tick. After a refresh replaces item, the
                        // countdown continues from the new object's cancelLeftSeconds instead of
                        // the old one.
                        findViewById<TextView>(R.id.tv_cancel_dead_line).text = AppUtil.parseOrderCancelTime(item!!.cancelLeftSeconds)+"后自动取消"
                        // With cancelLeftSeconds = 3, the ticks show 3, 2, 1 and 0. The fourth
                        // tick drops the value to -1, which stops the timer and cancels the order
                        // with updateUI true, about three seconds after the first tick.
                        item!!.cancelLeftSeconds--
                        if(item!!.cancelLeftSeconds<0){
                            // The timer is stopped before the cancel request so no further tick
                            // can send a second cancel while the request is in flight.
                            stopTimer()
                            // Skips the cancel request when the activity is already finishing.
                            if(!isFinishing){
                                cancelOrder(true)
                            }
                        }
                    }
                }
            },0,1000)
        }
    }

    /**
     * Does nothing when no timer exists. After cancelling, it clears the field so a later
     * startTimer can schedule a new countdown.
     */
    private fun stopTimer(){
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    /**
     * Fills the layout from one detail. The common header, time rows, logistics, countdown, cereal
     * and reward rows come first, then one branch chosen by type shows the sections that kind of
     * order uses and writes its prices. Because type is fixed for the life of the activity, every
     * refresh runs the same branch. Each branch sets only the views it names, so other views keep
     * the state from the layout or from an earlier call. Types without a branch, such as 4, get
     * only the common part.
     */
    private fun setView(pData:OrderDetailBean){
        // The header colour is reset on every call because the type 34 branch may recolour it by
        // status. Resetting first means each refresh starts from the default before that branch
        // applies its status colour.
        setActionBarBackgroundColor(Color.parseColor("#FFD556"))
        findViewById<View>(R.id.header_color).setBackgroundColor(Color.parseColor("#FFD556"))
        // statusLabel takes priority; statusStr is shown only when the label is empty.
        findViewById<TextView>(R.id.tv_status).text =
            if(pData.statusLabel.isNotEmpty()) pData.statusLabel else pData.statusStr
        // The payment bar, the card binding bar and the binding history bar each follow their own
        // server flag. The type 28 branch later hides the payment bar whatever showPay says.
        findViewById<RelativeLayout>(R.id.bottom).visibility = if(pData.showPay) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.bottom_entity).visibility = if(pData.showBindBtn) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.bottom_entity_bind_detail).visibility = if(pData.showBindDetail) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_order_code).text =  "订单号："+pData.orderCode
        findViewById<TextView>(R.id.tv_create_time).text = "生成时间："+DateUtils.getDate2String(
            pData.createTime,"yyyy-MM-dd HH:mm:ss")
        // Because && binds tighter than ||, this reads as (type 20 and payTime 0) or (any other
        // type and paidTime 0). Type 20 orders carry payTime and the others carry paidTime; a 0 in
        // the relevant field hides the row.
        findViewById<TextView>(R.id.tv_pay_time).visibility = if(type==20&&pData.payTime==0L||type!=20&&pData.paidTime==0L) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_pay_time).text = if(type==20) "支付时间："+DateUtils.getDate2String(
            pData.payTime,"yyyy-MM-dd HH:mm:ss") else "支付时间："+DateUtils.getDate2String(
            pData.paidTime,"yyyy-MM-dd HH:mm:ss")
        // A cancelTime of 0 hides the cancel time row; any other value shows it, formatted the
        // same way as the creation time.
        findViewById<TextView>(R.id.tv_cancel_time).visibility = if(pData.cancelTime == 0L) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_cancel_time).text = "取消时间："+DateUtils.getDate2String(
            pData.cancelTime,"yyyy-MM-dd HH:mm:ss")

        // An empty expressCode hides the logistics row. Types 1, 9, 20 and 21 hide it again below,
        // and type 10 decides it again from trackingNo.
        findViewById<RelativeLayout>(R.id.rl_logistics).visibility = if(pData.expressCode.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_logistics).text = pData.expressCode
        // The countdown label is hidden only at exactly 0. A negative value leaves it visible, but
        // the timer starts only for positive values.
        findViewById<TextView>(R.id.tv_cancel_dead_line).visibility = if(pData.cancelLeftSeconds==0) View.GONE else View.VISIBLE

        if(pData.cancelLeftSeconds>0){
            //有剩余支付时间，开启定时器，到时间后取消订单
            startTimer()
        }else{
            // A refresh that reports zero or fewer seconds left ends any countdown still running
            // from an earlier fetch.
            stopTimer()
        }

        // The cereal deduction row shows only when cerealAmount is above 0. Types 25 and 26 hide
        // it again in their branches.
        findViewById<RelativeLayout>(R.id.ll_cereal_info).visibility = if(pData.cerealAmount>0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_cereal).text = "-¥"+AppUtil.subZeroAndDot(pData.cerealAmount.toString())

        //奖励明细展示判定
        findViewById<LinearLayout>(R.id.ll_reward_info).visibility = if(pData.orderReward==0f && pData.performanceReward==0f) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_order_reward).text  = "¥"+AppUtil.subZeroAndDot(pData.orderReward.toString())
        findViewById<TextView>(R.id.tv_performance_reward).text  = "¥"+AppUtil.subZeroAndDot(pData.performanceReward.toString())
        // With orderReward = 5 and performanceReward = 0, the reward section is visible, the order
        // reward row is visible, the performance row is hidden, and the divider between the two
        // rows is hidden, because the divider needs both values to be non-zero.
        findViewById<RelativeLayout>(R.id.ll_order_award).visibility =if(pData.orderReward==0f)View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.ll_performance_reward).visibility =if(pData.performanceReward==0f)View.GONE else View.VISIBLE
        findViewById<View>(R.id.view_reward).visibility =if(pData.orderReward==0f ||pData.performanceReward ==0f)View.GONE else View.VISIBLE
        // Book purchase order: shows the bag link, the book list and the discount row, and hides
        // the card, payment info and address sections.
        if(type==5){
            //购书卡
            findViewById<RelativeLayout>(R.id.rl_to_bag).visibility =  View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_books).visibility =  View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_card_info).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_payment_info).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_discount_layout).visibility = View.VISIBLE
            findViewById<Address>(R.id.address).visibility = View.GONE

            // Example: babyName "A" with sequence 2 gives "A的第2个书袋", i.e. "A's bag number 2".
            findViewById<TextView>(R.id.tv_bag_sequence).text = pData.bagOrder.babyName +"的第"+pData.bagOrder.sequence+"个书袋"
            // The layout manager and adapter are attached only on the first refresh. Later calls
            // only replace the list through setNewData, which keeps the same adapter instance on
            // the view.
            if (findViewById<RecyclerView>(R.id.rv_books).layoutManager == null) {
                findViewById<RecyclerView>(R.id.rv_books).layoutManager = LinearLayoutManager(applicationContext)
            }
            if (findViewById<RecyclerView>(R.id.rv_books).adapter == null) {
                findViewById<RecyclerView>(R.id.rv_books).adapter = adapter
            }
            adapter.setNewData(pData.subOrderList)

            // Total, discount and amount actually paid come from amount, discountAmount and
            // payAmount, each formatted through AppUtil.subZeroAndDot on its string form.
            findViewById<TextView>(R.id.tv_total_price).text = "¥"+AppUtil.subZeroAndDot(pData.amount.toString())
            findViewById<TextView>(R.id.tv_discount_price).text = "-¥"+AppUtil.subZeroAndDot(pData.discountAmount.toString())
            findViewById<TextView>(R.id.tv_real_price).text = "¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())

        }else if(type==14){
            //兑换中心实体订单
            findViewById<RelativeLayout>(R.id.rl_to_bag).visibility =  View.GONE
            // The address block shows only when the order has an address. The bean below is still
            // built and set when the block is hidden.
            findViewById<Address>(R.id.address).visibility =if(pData.address.isEmpty()) View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_card_info).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_books).visibility =  View.GONE
            findViewById<View>(R.id.line).visibility =  View.GONE
            findViewById<LinearLayout>(R.id.ll_pay_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_card_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cancel_time).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cancel_dead_line).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cancel_time).visibility = View.GONE
            findViewById<TextView>(R.id.tv_pay_time).visibility = View.GONE
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.goodsImgurl)
            findViewById<TextView>(R.id.tv_card_name).text = pData.goodsName
            // Example: payAmount 5.0 and payPoints 100 give "100积分+¥5.0", i.e. 100 points plus
            // ¥5.0, using the float's plain toString. When payAmount is 0 or less, only the points
            // field is shown, as in "300积分" for 300 points.
            findViewById<TextView>(R.id.tv_card_price).text = if(pData.payAmount>0f) pData.payPoints.toString()+"积分+¥"+pData.payAmount else pData.points.toString()+"积分"
            findViewById<TextView>(R.id.tv_count).text = "共"+pData.quantity+"件"
            findViewById<TextView>(R.id.tv_create_time).text = "兑换时间："+DateUtils.getDate2String(
                pData.createTime,"yyyy-MM-dd HH:mm:ss")
            //构造兑换中心实体订单地址
            val addressBean = MyAddressBean()
            // The bean is built from the order's own contact fields. Its id is a fixed constant
            // and is not read from the order.
            addressBean.id = 999
            addressBean.name = pData.contactName
            addressBean.phone = pData.contactPhone
            addressBean.province = pData.province
            addressBean.city = pData.city
            addressBean.county = pData.county
            addressBean.address = pData.address
            findViewById<Address>(R.id.address).setAddress(addressBean)

        } else if(type==1){
            //购卡订单
            findViewById<RelativeLayout>(R.id.rl_to_bag).visibility =  View.GONE
            // Overrides the logistics visibility set in the common part, so card orders never show
            // the logistics row.
            findViewById<RelativeLayout>(R.id.rl_logistics).visibility =  View.GONE
            findViewById<Address>(R.id.address).visibility = View.VISIBLE
            val addressBean = MyAddressBean()
            addressBean.id = 999
            addressBean.name = pData.contactName
            addressBean.phone = pData.contactPhone
            addressBean.province = pData.province
            addressBean.city = pData.city
            addressBean.county = pData.county
            addressBean.address = pData.address
            findViewById<Address>(R.id.address).setAddress(addressBean)
            findViewById<LinearLayout>(R.id.ll_card_info).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_books).visibility =  View.GONE
            findViewById<RelativeLayout>(R.id.rl_discount_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_payment_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_card_info).visibility = View.VISIBLE
            // The card's service description goes into the info line, which this branch makes
            // visible while the other card-style branches hide it.
            findViewById<TextView>(R.id.tv_card_info).text =pData.card.serviceDes
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.card.coverPictureUrl)
            findViewById<TextView>(R.id.tv_card_name).text =pData.card.name
            findViewById<TextView>(R.id.tv_card_price).text ="¥"+pData.card.price
            findViewById<TextView>(R.id.tv_total_price).text = "¥"+AppUtil.subZeroAndDot(pData.amount.toString())
            findViewById<TextView>(R.id.tv_real_price).text = "¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())
            findViewById<TextView>(R.id.tv_exchange_amount).text = "-¥"+AppUtil.subZeroAndDot(pData.deductAmount.toString())
            // The exchange deduction row shows only when an exchange code was used; its amount
            // comes from deductAmount.
            findViewById<RelativeLayout>(R.id.rl_exchange_amount).visibility = if(pData.exchangeCode.isEmpty()) View.GONE else View.VISIBLE

            findViewById<TextView>(R.id.tv_coupon_amount).text = "-¥"+AppUtil.subZeroAndDot(pData.discountAmount.toString())
            // The coupon row is hidden only when discountAmount is exactly 0f.
            findViewById<RelativeLayout>(R.id.rl_coupon_amount).visibility = if(pData.discountAmount==0f) View.GONE else View.VISIBLE

            // The deposit row shows when there is a description or a non-zero amount. With
            // depostDes "D" and depositAmount 99, the text is "D ¥99" after formatting; with
            // amount 0, only the description is shown.
            findViewById<RelativeLayout>(R.id.rl_deposit).visibility = if(pData.depostDes.isNotEmpty()||pData.depositAmount!=0f) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_deposit).text = if(pData.depositAmount==0f) pData.depostDes else  pData.depostDes+" ¥"+ AppUtil.subZeroAndDot(pData.depositAmount.toString())

        }else if(type==9||type==21){
            //卡片订单
            findViewById<RelativeLayout>(R.id.rl_to_bag).visibility =  View.GONE
            findViewById<RelativeLayout>(R.id.rl_logistics).visibility =  View.GONE
            findViewById<Address>(R.id.address).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_card_info).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_books).visibility =  View.GONE
            findViewById<RelativeLayout>(R.id.rl_discount_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_payment_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_card_info).visibility = View.GONE
            // The market price becomes visible only for type 9. For type 21 its text and
            // strike-through are still set, but its visibility stays as the layout or an earlier
            // call left it.
            if(type==9){
                findViewById<TextView>(R.id.tv_market_price).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_market_price).text = "¥"+AppUtil.subZeroAndDot(pData.card.marketPrice.toString())
            //文本中间画一条横线
            findViewById<TextView>(R.id.tv_market_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            findViewById<TextView>(R.id.tv_card_name).text =pData.card.name
            findViewById<TextView>(R.id.tv_card_price).text ="¥"+pData.card.price
            // Quantity comes from the card object here, while other branches read quantity from
            // the order itself.
            findViewById<TextView>(R.id.tv_count).text ="x"+pData.card.quantity
            findViewById<TextView>(R.id.tv_total_price).text ="¥"+AppUtil.subZeroAndDot(pData.amount.toString())
            findViewById<TextView>(R.id.tv_discount_price).text = "-¥"+AppUtil.subZeroAndDot(pData.discountAmount.toString())
            findViewById<TextView>(R.id.tv_real_price).text = "¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.card.coverPictureUrl)


        }else if(type==20){
            //报名订单
            findViewById<RelativeLayout>(R.id.rl_to_bag).visibility =  View.GONE
            findViewById<RelativeLayout>(R.id.rl_logistics).visibility =  View.GONE
            findViewById<Address>(R.id.address).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_card_info).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_books).visibility =  View.GONE
            findViewById<LinearLayout>(R.id.ll_payment_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_card_info).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_discount_layout).visibility = View.GONE
            findViewById<TextView>(R.id.tv_market_price).visibility = View.GONE
            findViewById<TextView>(R.id.tv_card_name).text =pData.name
            // The item price uses the raw float string of amount, while the total and paid rows
            // below go through subZeroAndDot.
            findViewById<TextView>(R.id.tv_card_price).text ="¥"+pData.amount
            findViewById<TextView>(R.id.tv_count).text ="x1"
            findViewById<TextView>(R.id.tv_total_price).text ="¥"+AppUtil.subZeroAndDot(pData.amount.toString())
            findViewById<TextView>(R.id.tv_real_price).text = "¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.thumbnailImageUrl)

            // Both the coupon row and the whole payment info section hide when couponAmount is 0f,
            // so the section appears only to show a coupon.
            findViewById<TextView>(R.id.tv_coupon_amount).text = "-¥"+AppUtil.subZeroAndDot(pData.couponAmount.toString())
            findViewById<RelativeLayout>(R.id.rl_coupon_amount).visibility = if(pData.couponAmount==0f) View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_payment_info).visibility = if(pData.couponAmount==0f) View.GONE else View.VISIBLE

            findViewById<RelativeLayout>(R.id.rl_exchange_amount).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_deposit).visibility = View.GONE

        }else if(type==23){
            //实体课订单
            findViewById<RelativeLayout>(R.id.rl_to_bag).visibility =  View.GONE
            // Physical course order: the address block is always shown, built from realName and
            // mobile rather than the contact fields the other branches use.
            findViewById<Address>(R.id.address).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_card_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_card_info).visibility = View.GONE
            // The postage row is always shown for this type, even when expressAmount is 0.
            findViewById<RelativeLayout>(R.id.rl_express_layout).visibility = View.VISIBLE
            //构造地址
            val addressBean = MyAddressBean()
            addressBean.id = 999
            addressBean.name = pData.realName
            addressBean.phone = pData.mobile
            addressBean.province = pData.province
            addressBean.city = pData.city
            addressBean.county = pData.county
            addressBean.address = pData.address
            findViewById<Address>(R.id.address).setAddress(addressBean)
            // 总价
            findViewById<TextView>(R.id.tv_total_price).text = "¥"+AppUtil.subZeroAndDot(pData.totalCardAmount.toString())
            // 实付款
            findViewById<TextView>(R.id.tv_real_price).text = "¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())
            // 商品图片
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.cardImg)
            // 商品名称
            findViewById<TextView>(R.id.tv_card_name).text =pData.cardName
            // 商品制卡费
            findViewById<TextView>(R.id.tv_card_price).text ="制卡费¥"+AppUtil.subZeroAndDot(pData.cardAmount.toString())
            // 商品数量
            findViewById<TextView>(R.id.tv_count).text ="x"+pData.quantity
            // 邮费
            findViewById<TextView>(R.id.tv_express_price).text ="¥"+AppUtil.subZeroAndDot(pData.expressAmount.toString())
            // 制卡费小计
            findViewById<TextView>(R.id.tv_xiaoji).text ="制卡费小记"

        }else if(type==24){
            // Type 24 shows payAmount as the item price, the total and the amount paid alike.
            findViewById<LinearLayout>(R.id.ll_card_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_card_info).visibility = View.GONE
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.coverPic)
            findViewById<TextView>(R.id.tv_card_name).text =pData.title
            findViewById<TextView>(R.id.tv_card_price).text ="¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())
            findViewById<TextView>(R.id.tv_total_price).text = "¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())
            findViewById<TextView>(R.id.tv_real_price).text = "¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())
        }else if(type==25){
            //谷粒订单
            findViewById<LinearLayout>(R.id.ll_card_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_card_info).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_cereal_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_count).visibility =  View.GONE
            findViewById<RelativeLayout>(R.id.rl_xiaoji).visibility = View.GONE
            findViewById<View>(R.id.line_pay_info).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_reward_info).visibility = View.GONE
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.coverPic)
            findViewById<TextView>(R.id.tv_card_name).text =pData.desc
            findViewById<TextView>(R.id.tv_card_price).text ="¥"+AppUtil.subZeroAndDot(pData.totalAmount.toString())
            findViewById<TextView>(R.id.tv_total_price).text = "¥"+AppUtil.subZeroAndDot(pData.totalAmount.toString())
            findViewById<TextView>(R.id.tv_real_price).text = "¥"+AppUtil.subZeroAndDot(pData.totalAmount.toString())
        }else if(type==26){
            //积分订单
            findViewById<LinearLayout>(R.id.ll_card_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_card_info).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_cereal_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_count).visibility =  View.GONE
            findViewById<RelativeLayout>(R.id.rl_xiaoji).visibility = View.GONE
            findViewById<View>(R.id.line_pay_info).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_reward_info).visibility = View.GONE
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.coverPic)
            findViewById<TextView>(R.id.tv_card_name).text =pData.desc
            findViewById<TextView>(R.id.tv_card_price).text ="¥"+AppUtil.subZeroAndDot(pData.totalAmount.toString())
            findViewById<TextView>(R.id.tv_total_price).text = "¥"+AppUtil.subZeroAndDot(pData.totalAmount.toString())
            findViewById<TextView>(R.id.tv_real_price).text = "¥"+AppUtil.subZeroAndDot(pData.totalAmount.toString())
        }else if(type==22||type==27){
            // The address block and its bean are used only when the order has an address;
            // otherwise the block is hidden and no bean is set.
            findViewById<Address>(R.id.address).visibility = if(pData.address.isNotEmpty()) View.VISIBLE else View.GONE
            if(pData.address.isNotEmpty()){
                val addressBean = MyAddressBean()
                addressBean.id = 999
                addressBean.name = pData.contactName
                addressBean.phone = pData.contactPhone
                addressBean.province = pData.province
                addressBean.city = pData.city
                addressBean.county = pData.county
                addressBean.address = pData.address
                findViewById<Address>(R.id.address).setAddress(addressBean)
            }

            // The list setup matches type 5 but uses the camp tool adapter. The adapter is
            // attached only when the RecyclerView has none yet.
            findViewById<RecyclerView>(R.id.rv_books).visibility = View.VISIBLE
            if (findViewById<RecyclerView>(R.id.rv_books).layoutManager == null) {
                findViewById<RecyclerView>(R.id.rv_books).layoutManager = LinearLayoutManager(applicationContext)
            }
            if (findViewById<RecyclerView>(R.id.rv_books).adapter == null) {
                findViewById<RecyclerView>(R.id.rv_books).adapter = courseToolAdapter
            }
            courseToolAdapter.setNewData(pData.campToolList)

            // The discount row is made visible only when discountAmount is above 0. Otherwise this
            // branch leaves the row as it was.
            if(pData.discountAmount>0f){
                findViewById<RelativeLayout>(R.id.rl_discount_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_discount_price).text = "¥"+ AppUtil.subZeroAndDot(pData.discountAmount.toString())
            }

            findViewById<TextView>(R.id.tv_total_price).text = "¥"+AppUtil.subZeroAndDot(pData.totalAmount.toString())
            // The postage row is shown only for a positive expressAmount and is otherwise left
            // untouched.
            if(pData.expressAmount>0f){
                findViewById<RelativeLayout>(R.id.rl_express_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_express_price).text = "¥" + AppUtil.subZeroAndDot(pData.expressAmount.toString())
            }
            findViewById<TextView>(R.id.tv_real_price).text = "¥" + AppUtil.subZeroAndDot(pData.payAmount.toString())
            findViewById<TextView>(R.id.tv_coupon_amount).text = "-¥"+AppUtil.subZeroAndDot(pData.couponAmount.toString())
            // As in type 20, a zero coupon hides both the coupon row and the payment info section.
            findViewById<RelativeLayout>(R.id.rl_coupon_amount).visibility = if(pData.couponAmount==0f) View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_payment_info).visibility = if(pData.couponAmount==0f) View.GONE else View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_exchange_amount).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_deposit).visibility = View.GONE

        }else if(type==10){
            //上报损坏订单
            findViewById<RelativeLayout>(R.id.ll_status_info).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_freight_fee).visibility = View.GONE
            // Replaces the common expressCode rule with trackingNo. The rl_logistics click handler
            // uses trackingNo for this type too, so the row and its click target agree.
            findViewById<RelativeLayout>(R.id.rl_logistics).visibility = if(pData.trackingNo.isEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_logistics).text = pData.trackingNo
            if(pData.address.isNotEmpty()){
                // When creditPayFree is set, the address is hidden even if the order has one.
                // Otherwise the address is shown and filled from the contact fields.
                if(pData.creditPayFree){
                    findViewById<Address>(R.id.address).visibility = View.GONE
                }else{
                    findViewById<Address>(R.id.address).visibility = View.VISIBLE
                    val addressBean = MyAddressBean()
                    addressBean.id = 999
                    addressBean.name = pData.contactName
                    addressBean.phone = pData.contactPhone
                    addressBean.province = pData.province
                    addressBean.city = pData.city
                    addressBean.county = pData.county
                    addressBean.address = pData.address
                    findViewById<Address>(R.id.address).setAddress(addressBean)
                }
            }else{
                findViewById<Address>(R.id.address).visibility = View.GONE
            }

            findViewById<RecyclerView>(R.id.rv_books).visibility = View.VISIBLE
            if (findViewById<RecyclerView>(R.id.rv_books).layoutManager == null) {
                findViewById<RecyclerView>(R.id.rv_books).layoutManager = LinearLayoutManager(applicationContext)
            }
            if (findViewById<RecyclerView>(R.id.rv_books).adapter == null) {
                findViewById<RecyclerView>(R.id.rv_books).adapter = damageAdapter
            }
            // The damage adapter lists damageSubOrderVoList; it is attached once and refilled on
            // each refresh.
            damageAdapter.setNewData(pData.damageSubOrderVoList)
            findViewById<TextView>(R.id.tv_total_price).text = "¥"+AppUtil.subZeroAndDot(pData.amount.toString())
            findViewById<TextView>(R.id.tv_real_price).text = "¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())
            if(pData.discountAmount>0f){
                findViewById<RelativeLayout>(R.id.rl_discount_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_discount_price).text = "-¥"+AppUtil.subZeroAndDot(pData.discountAmount.toString())
            }
            // The credit discount row is shown only for a positive creditDiscountAmount and is
            // otherwise left as it was.
            if(pData.creditDiscountAmount>0f){
                findViewById<RelativeLayout>(R.id.rl_credit_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_credit_price).text = "¥"+AppUtil.subZeroAndDot(pData.creditDiscountAmount.toString())
            }
        }else if(type==28){
            // activityType 3 shows the quantity and the offline amount, activityType 4 shows the
            // online amount, and any other value hides all three.
            findViewById<TextView>(R.id.tv_quantity).visibility = if(pData.activityType==3) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_online_activity_amount).visibility = if(pData.activityType==4) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_activity_amount).visibility = if(pData.activityType==3) View.VISIBLE else View.GONE

            // Activity orders never show the payment bar, whatever showPay says, and they swap the
            // price block for the activity info block.
            findViewById<RelativeLayout>(R.id.bottom).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_total_price_info).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_activity_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_show_activity_qrcode).visibility = View.VISIBLE
            // The button label depends on whether qrCode is empty. onClick uses the same test to
            // choose between the QR code popup and the topic screen.
            findViewById<TextView>(R.id.tv_show_activity_qrcode).text = if(pData.qrCode.isNotEmpty()) "查看活动联系方式" else "查看活动"
            findViewById<SimpleDraweeView>(R.id.sd_image).setImageURI(pData.image)
            findViewById<TextView>(R.id.tv_activity_title).text =pData.title
            findViewById<TextView>(R.id.tv_activity_amount).text ="¥ "+pData.amount
            findViewById<TextView>(R.id.tv_online_activity_amount).text ="¥ "+pData.amount
            findViewById<TextView>(R.id.tv_quantity).text ="X "+pData.quantity.toString()
            findViewById<TextView>(R.id.tv_remark).text = pData.desc
            findViewById<View>(R.id.activity_line).visibility = if(pData.desc.isNotEmpty()) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_remark).visibility = if(pData.desc.isNotEmpty()) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_activity_total_price).text ="¥ "+pData.payAmount
            findViewById<TextView>(R.id.tv_activity_real_price).text ="¥ "+pData.payAmount

            //要求展示且有联系方式二维码时，弹出二维码弹窗
            if(showActivityQrcode&&pData.qrCode.isNotEmpty()){
                // Opens each time setView runs with the flag set and a QR code present, which
                // includes every resume.
                ActivityApplyCodePopup(this@OrderDetailV2Activity,pData).showPopupWindow()
            }
        }else if(type==29){
            // Type 29 shows the card section with thumbnail, title, amount and description, hides
            // the subtotal and divider, and shows payAmount as paid.
            findViewById<LinearLayout>(R.id.ll_card_info).visibility = View.VISIBLE
            findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI(pData.thumbnailImageUrl)
            findViewById<TextView>(R.id.tv_card_name).text =pData.title
            findViewById<TextView>(R.id.tv_card_price).text ="¥"+AppUtil.subZeroAndDot(pData.amount.toString())
            findViewById<TextView>(R.id.tv_card_info).text =pData.desc
            findViewById<RelativeLayout>(R.id.rl_xiaoji).visibility = View.GONE
            findViewById<View>(R.id.line_pay_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_real_price).text ="¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())

        }else if(type==31){
            // Type 31 reuses the activity block but hides the remark and its divider, since this
            // branch sets no remark text.
            findViewById<LinearLayout>(R.id.ll_activity_info).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_total_price_info).visibility = View.GONE
            findViewById<SimpleDraweeView>(R.id.sd_image).setImageURI(pData.thumbnailImageUrl)
            findViewById<TextView>(R.id.tv_activity_title).text = pData.title
            findViewById<TextView>(R.id.tv_activity_amount).text ="¥ "+pData.amount
            findViewById<TextView>(R.id.tv_quantity).text ="X "+pData.quantity.toString()
            findViewById<TextView>(R.id.tv_activity_total_price).text ="¥ "+pData.payAmount
            findViewById<TextView>(R.id.tv_activity_real_price).text ="¥ "+pData.payAmount
            findViewById<TextView>(R.id.tv_remark).visibility = View.GONE
            findViewById<View>(R.id.activity_line).visibility = View.GONE

        }else if(type==32){
            //扣费成功订单
            findViewById<LinearLayout>(R.id.ll_activity_info).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_total_price_info).visibility = View.GONE
            findViewById<SimpleDraweeView>(R.id.sd_image).setImageURI(pData.thumbnailImageUrl)
            findViewById<TextView>(R.id.tv_activity_title).text = pData.title
            findViewById<TextView>(R.id.tv_activity_amount).text ="¥ "+pData.amount
            findViewById<TextView>(R.id.tv_quantity).text ="X "+pData.quantity.toString()
            findViewById<TextView>(R.id.tv_activity_total_price).text ="¥ "+pData.payAmount
            findViewById<TextView>(R.id.tv_activity_real_price).text ="¥ "+pData.payAmount
            findViewById<TextView>(R.id.tv_remark).visibility = View.GONE
            findViewById<View>(R.id.activity_line).visibility = View.GONE
            findViewById<TextView>(R.id.tv_online_activity_amount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_online_activity_amount).setTextColor(Color.parseColor("#ff828282"))
            findViewById<TextView>(R.id.tv_online_activity_amount).text = pData.desc
            // The signing time row shows only when signedTime is non-zero.
            findViewById<TextView>(R.id.tv_signed_time).visibility = if(pData.signedTime!=0L) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_signed_time).text ="签约时间："+DateUtils.getDate2String(
                pData.signedTime,"yyyy-MM-dd HH:mm:ss")

            findViewById<TextView>(R.id.tv_cancel_dead_line).visibility = if(pData.nextPaidTime.isNotEmpty()) View.VISIBLE else View.GONE

            findViewById<TextView>(R.id.tv_cancel_dead_line).text = pData.nextPaidTime
        }else if(type==34){
            //归还订单
            findViewById<LinearLayout>(R.id.ll_pay_info).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_total_price_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_status_des).visibility = View.VISIBLE
            //物品状态
            findViewById<TextView>(R.id.tv_status_des).text = pData.statusDesc
            findViewById<LinearLayout>(R.id.ll_gdd_layout).visibility = View.VISIBLE
            findViewById<SimpleDraweeView>(R.id.sd_gdd_img).setImageURI(pData.thumbnailImageUrl)
            findViewById<TextView>(R.id.sd_gdd_name).text =pData.deviceName
            // The cancel pickup button follows the server flag. Tapping it opens a confirmation
            // dialog whose OK button calls cancelAppointment.
            findViewById<CustomButton>(R.id.tv_cancel_appointment_btn).visibility = if(pData.showCancelReturnButton) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_freight_amount).visibility = View.VISIBLE
            // The return freight and the time it was paid are always shown for this type.
            findViewById<TextView>(R.id.tv_freight_amount).text = "寄回运费："+"¥"+AppUtil.subZeroAndDot(pData.freight.toString())
            findViewById<TextView>(R.id.tv_freight_paid_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_freight_paid_time).text = "运费支付时间："+ DateUtils.getDate2String(
                pData.freightPaidTime,"yyyy-MM-dd HH:mm:ss")
            // The refund time row shows only when refundTime is above 0.
            findViewById<TextView>(R.id.tv_freight_refund_time).visibility = if(pData.refundTime>0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_freight_refund_time).text = "运费退款时间："+ DateUtils.getDate2String(pData.refundTime,"yyyy-MM-dd HH:mm:ss")
           // Status 1 shows the booked pickup details. pickupInfo.time is converted with toLong so
           // it can be passed to the same date formatter as the other timestamps.
           if(pData.status==1){
               //展示预约取件信息
               findViewById<LinearLayout>(R.id.ll_return_back_address).visibility = View.VISIBLE
               findViewById<TextView>(R.id.tv_appointment_time).text = DateUtils.getDate2String(
                   pData.pickupInfo.time.toLong(),"yyyy-MM-dd HH:mm:ss")
               findViewById<TextView>(R.id.tv_shipping_name).text = pData.pickupInfo.name+" "+ pData.pickupInfo.phone
               findViewById<TextView>(R.id.tv_shipping_address).text = pData.pickupInfo.address
           }else{
               findViewById<LinearLayout>(R.id.ll_return_back_address).visibility = View.GONE
               // Status 3 turns the header red and shows the damage entry with the active button
               // style and the label "点击处理" (tap to handle). Status 6 turns it green with the
               // label "已处理" (handled) and the unselected style. Status 4 only turns it green. Any
               // other status keeps the default header set at the top.
               if(pData.status==3){
                   setActionBarBackgroundColor(Color.parseColor("#FF4141"))
                   findViewById<View>(R.id.header_color).setBackgroundColor(Color.parseColor("#FF4141"))
                   //展示物品损坏上报入口
                   findViewById<RelativeLayout>(R.id.rl_report_damage_info).visibility = View.VISIBLE
                   //物品已损坏，待处理
                   findViewById<CustomButton>(R.id.damage_result_btn).text = "点击处理"
                   findViewById<CustomButton>(R.id.damage_result_btn).setBackgroundRes(R.drawable.layout_btn_bg)

               }else if(pData.status==6){
                   setActionBarBackgroundColor(Color.parseColor("#26C27B"))
                   findViewById<View>(R.id.header_color).setBackgroundColor(Color.parseColor("#26C27B"))
                   //展示物品损坏上报入口
                   findViewById<RelativeLayout>(R.id.rl_report_damage_info).visibility = View.VISIBLE
                   //物品损坏已处理
                   findViewById<CustomButton>(R.id.damage_result_btn).text = "已处理"
                   findViewById<CustomButton>(R.id.damage_result_btn).setBackgroundRes(R.drawable.layout_btn_unselected_bg)

               }else if(pData.status==4){
                   setActionBarBackgroundColor(Color.parseColor("#26C27B"))
                   findViewById<View>(R.id.header_color).setBackgroundColor(Color.parseColor("#26C27B"))
               }


           }
        }else if(type==37){
            // 积分兑换商品
            findViewById<LinearLayout>(R.id.ll_total_price_info).visibility  = View.GONE
            findViewById<LinearLayout>(R.id.ll_point_goods_info).visibility  = View.VISIBLE
            // The points deduction row shows only when deductPointAmount is above 0. Example: 200
            // points worth ¥2 reads "200积分抵¥2" after formatting.
            findViewById<RelativeLayout>(R.id.rl_points_layout).visibility  = if (pData.deductPointAmount>0f) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_points_price).text  = AppUtil.subZeroAndDot(pData.deductPoint.toString())+"积分抵¥"+ AppUtil.subZeroAndDot(pData.deductPointAmount.toString())
            findViewById<RelativeLayout>(R.id.rl_delivery_layout).visibility  = if (pData.deliveryAddress.isNotEmpty()) View.VISIBLE else View.GONE
            // The cancel bar follows showCancelBtn; tapping it calls cancelOrder(true), which
            // refreshes the page.
            findViewById<RelativeLayout>(R.id.bottom_cancel_layout).visibility  = if (pData.showCancelBtn) View.VISIBLE else View.GONE

            // The layout manager is replaced on every refresh. The border decoration is added only
            // while none exists, so repeated refreshes do not stack several decorations.
            findViewById<RecyclerView>(R.id.rv_goods).layoutManager = LinearLayoutManager(applicationContext)
            if (findViewById<RecyclerView>(R.id.rv_goods).itemDecorationCount==0) {
                // The three spacing values are converted from dp to pixels before being passed to
                // the decoration.
                findViewById<RecyclerView>(R.id.rv_goods).addItemDecoration(
                    LinearItemWithBorderV2Decoration(
                        ConvertUtils.dp2px(10f),
                        ConvertUtils.dp2px(14f),
                        ConvertUtils.dp2px(17f)
                    )
                )
            }
            findViewById<RecyclerView>(R.id.rv_goods).adapter  = pointGoodsAdapter
            pointGoodsAdapter.setNewData(pData.subOrderDetailVos)
            // Cases are checked in order. Amount 0 and points 0 gives "¥0". Amount 12.5 and points
            // 100 gives the formatted "¥12.5 + 100积分" (amount plus points). Amount 12.5 and points
            // 0 gives only the amount. Amount 0 and points 50 falls to the last case and gives
            // "50积分" (points only).
            findViewById<TextView>(R.id.tv_goods_price).text = when {
                pData.productAmount==0f&&pData.productPoint==0 -> {
                    //价格为0
                    "¥0"
                }
                pData.productAmount>0&&pData.productPoint>0 ->{
                    //实付+积分
                    "¥"+AppUtil.subZeroAndDot(pData.productAmount.toString())+" + "+pData.productPoint+"积分"
                }
                pData.productAmount>0 -> {
                    //仅实付
                    "¥"+AppUtil.subZeroAndDot(pData.productAmount.toString())
                }
                else -> {
                    //仅积分
                    pData.productPoint.toString()+"积分"
                }

            }

            findViewById<TextView>(R.id.tv_delivery_price).text = "¥"+AppUtil.subZeroAndDot(pData.deliveryAmount.toString())
            // Shows the formatted coupon amount when it is above 0, and otherwise "无" (none).
            findViewById<TextView>(R.id.tv_coupon_price).text = if (pData.couponAmount>0f) "¥"+AppUtil.subZeroAndDot(pData.couponAmount.toString()) else "无"
            findViewById<RelativeLayout>(R.id.rl_cereal_layout).visibility = if (pData.cerealAmount>0f) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_cereal_price).text = AppUtil.subZeroAndDot(pData.cerealAmount.toString())+"谷粒抵¥"+AppUtil.subZeroAndDot(pData.cerealAmount.toString())

            // Uses the same four cases as the goods price, applied to payAmount and payPoint.
            // Example: payAmount 0 and payPoint 80 gives "80积分".
            findViewById<TextView>(R.id.tv_goods_pay_amount).text = when {
                pData.payAmount==0f&&pData.payPoint==0 -> {
                    //价格为0
                    "¥0"
                }
                pData.payAmount>0&&pData.payPoint>0 ->{
                    //实付+积分
                    "¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())+" + "+pData.payPoint+"积分"
                }
                pData.payAmount>0 -> {
                    //仅实付
                    "¥"+AppUtil.subZeroAndDot(pData.payAmount.toString())
                }
                else -> {
                    //仅积分
                    pData.payPoint.toString()+"积分"
                }

            }
            // The address block is shown only when deliveryAddress is non-empty. The bean is
            // filled from the delivery fields either way.
            findViewById<Address>(R.id.address).visibility = if (pData.deliveryAddress.isNotEmpty()) View.VISIBLE else View.GONE
            //地址处理
            val addressBean = MyAddressBean()
            addressBean.id = 999
            addressBean.name = pData.receiverName
            addressBean.phone = pData.receiverPhone
            addressBean.province = pData.deliveryProvince
            addressBean.city = pData.deliveryCity
            addressBean.county = pData.deliveryDistrict
            addressBean.address = pData.deliveryAddress
            findViewById<Address>(R.id.address).setAddress(addressBean)
        }
    }

    /**
     * Shows the progress dialog, builds the request parameters, picks the endpoint by type, and on
     * success stores the result in item before calling setView. Because item is stored first, the
     * timer and the click handlers work with the same object the screen shows. A null result or a
     * failure leaves item and the views as they were; a failure only shows the server message.
     */
    private fun getOrderDetail(){
        showProgressDialog()
        // The map always carries orderId and type. The extra ids below are added only for the
        // cases that need them.
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        map["type"] = type
        // Type 34 sends the same id a second time under the returnOrderId key.
        if(type==34){
            map["returnOrderId"] = orderId
        }
        if(bagOrderId!=0){
            map["bagOrderId"] = bagOrderId
        }
        if(damageOrderId!=0){
            map["damageOrderId"] = damageOrderId
        }
        // The eleven types listed send the order id as a single path argument and drop the map;
        // every other type sends the map and no path argument. The two lists must match so that
        // exactly one of arr and pMap is set. For example, type 5 sends
        // arrayOf(orderId.toString()) to PURCHASE_ORDER_DETAIL, while type 10 sends orderId, type
        // and any non-zero bagOrderId or damageOrderId in the map.
        val arr = if(type==1||
            type==4||
            type==5||
            type==9||
            type==20||
            type==21||
            type==23||
            type==24||
            type==25||
            type==26||
            type==31)arrayOf(orderId.toString()) else null
        val pMap = if(type==1||
            type==4||
            type==5||
            type==9||
            type==20||
            type==21||
            type==23||
            type==24||
            type==25||
            type==26||
            type==31)null else map
        // Any type not matched below falls to the points goods detail endpoint, the same one type
        // 14 uses.
        val url = when{
            type==1||type==9||type==21 -> {
                //购卡
                Urls.ORDER_DETAIL
            }
            type==20 -> {
                //报名订单
                Urls.REGISTER_ORDER
            }
            type==4 -> {
                //补交逾期费
                Urls.OVERDUE_ORDER_DETAIL
            }
            type==5 -> {
                Urls.PURCHASE_ORDER_DETAIL
            }
            type==10 -> {
                //袋子上报损坏
                Urls.DAMAGE_ORDER_DETAIL
            }

            type==14 -> {
                //积分商城订单
                Urls.POINTS_GOODS_ORDER_DETAIL
            }
            type==22||type==27 -> {
                //营地工具
                Urls.CAMP_TOOL_ORDER_DETAIL
            }
            type==23 -> {
                //实体课
                Urls.PHYSICAL_ORDER_DETAIL
            }
            type==24 -> {
                //圈子
                Urls.CIRCLE_ORDER_DETAIL
            }
            type==25 -> {
                //谷粒订单
                Urls.CEREAL_ORDER_DETAIL
            }
            type==26 -> {
                //购买积分
                Urls.BUY_POINT_DETAIL
            }
            type==28 -> {
                //线下活动
                Urls.ACTIVITY_ORDER_DETAIL
            }
            type==29 -> {
                Urls.GET_MAKEUP_EXAM_ORDER_DETAIL
            }
            type==31 -> {
                Urls.GET_ANNUAL_FEE_DETAIL
            }
            type==32 -> {
                //扣费成功
                Urls.DEDUCT_ORDER_DETAIL
            }
            type==34 -> {
                //归还订单详情
                Urls.GDD_RETURN_ORDER_DETAIL
            }
            type==37 -> {
                //积分兑换商品订单
                Urls.POINTS_ORDER_DETAIL
            }
            else -> {
                Urls.POINTS_GOODS_ORDER_DETAIL
            }
        }

        // The progress dialog is dismissed in both callbacks, so it closes on success, on a null
        // result and on failure.
        RequestHelper.doBaseRequest(this,0,pMap,arr,url, object : RequestHelper.OnDataBack<OrderDetailBean>{
            override fun onData(pData: OrderDetailBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if(pData!=null){
                    item = pData
                    setView(pData)
                }
            }

            override fun onFail(pStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if(pStatus!=null){
                    AppUtil.showShort(pStatus.message)
                }
            }

        })
    }

    /**
     * Cancels the order. updateUI true, used on timer expiry and by the points cancel bar,
     * refetches the detail so the page shows the cancelled state. updateUI false, used by the
     * bottom cancel button, shows "支付已取消" (payment cancelled) and closes the screen.
     */
    private fun cancelOrder(updateUI:Boolean){
        if(type==20){
            showProgressDialog()
            // Type 20 sends the order id as a path argument to the registration cancel endpoint,
            // unlike the other types, which send a map.
            RequestHelper.doBaseRequest(this,1,null, arrayOf(orderId.toString()), Urls.CANCEL_REGISTER_ORDER, object : RequestHelper.OnDataBack<Boolean>{
                override fun onData(
                    pData: Boolean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    // Stopping the timer here ends a countdown left running when the cancel came
                    // from a button instead of from expiry.
                    stopTimer()
                    if(updateUI){
                       getOrderDetail()
                    }else {
                        AppUtil.showShort("支付已取消")
                        finish()
                    }
                }

                override fun onFail(pStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if(pStatus!=null){
                        AppUtil.showShort(pStatus.message)
                    }
                }

            })
        }else{
            // The other types send orderId in a map. The URL is chosen from the card, purchase,
            // cereal and points endpoints, and any remaining type falls to CANCEL_REGISTER_ORDER.
            val map = ArrayMap<String, Any>()
            map["orderId"] = orderId
            showProgressDialog()
            val url = if(type==1||type==9||type==21){
                Urls.ORDER_CANCEL
            }else if(type==5){
                Urls.PURCHASE_ORDER_CANCEL
            }else if(type==25){
                //谷粒
                Urls.CEREAL_ORDER_CANCEL
            }else if(type==37){
                //积分兑换
                Urls.POINTS_ORDER_CANCEL
            } else{
                Urls.CANCEL_REGISTER_ORDER
            }
            RequestHelper.doBaseRequest(this,1,map,null,url, object : RequestHelper.OnDataBack<Boolean>{
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    stopTimer()
                    if(updateUI){
                        getOrderDetail()
                    }else {
                        AppUtil.showShort("支付已取消")
                        finish()
                    }
                }

                override fun onFail(pStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if(pStatus!=null){
                        AppUtil.showShort(pStatus.message)
                    }
                }

            })
        }

    }

    /**
     * Requests Alipay payment parameters from the endpoint for this type and passes the response
     * to AliPayOnDataBack together with the order id and type. Types not listed fall to the
     * registration endpoint. This method shows the progress dialog but does not dismiss it.
     */
    private fun alipay(){
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        val url = if(type==1||type==9||type==21){
            Urls.ALIPAY
        }else if(type==4){
            //逾期
            Urls.OVERDUE_PAY_ALIPAY
        }else if(type==5){
            Urls.PURCHASE_ORDER_PAY_ALIPAY
        }else if(type==10){
            Urls.DAMAGE_ORDER_PAY_ALIPAY
        }else if(type==25){
            //谷粒
            Urls.CEREAL_ORDER_PAY_ALI
        }
        else{
            Urls.REGISTER_ORDER_PAY_ALIPAY
        }
        RequestHelper.doBaseRequest(this,1,map,null,url, AliPayOnDataBack(this,Constants.PAYMENT.BUY_AGAIN,orderId,type))

    }

    /**
     * The WeChat Pay counterpart of alipay: it uses the same type-to-endpoint mapping and hands
     * the response to WechatPayOnDataBack.
     */
    private fun wechatpay(){
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        val url = if(type==1||type==9||type==21){
            Urls.WECHAT
        }else if(type==4){
            //逾期
            Urls.OVERDUE_PAY_WECHAT
        }else if(type==5){
            Urls.PURCHASE_ORDER_PAY_WECHAT
        }else if(type==10){
            Urls.DAMAGE_ORDER_PAY_WECHAT
        }else if(type==25){
            //谷粒
            Urls.CEREAL_ORDER_PAY_WX
        }
        else{
            Urls.REGISTER_ORDER_PAY_WECHAT
        }
        RequestHelper.doBaseRequest(this,1,map,null,url, WechatPayOnDataBack(this,Constants.PAYMENT.BUY_AGAIN,orderId,type))

    }

    /**
     * Reached from the pay button only when payAmount is exactly 0f. It sends orderId together
     * with the server-provided orderType, and does nothing before a detail has loaded. Type 5 uses
     * its own free-pay endpoint; every other type uses CARD_ORDER_PAY_FREE. On success it shows
     * "支付成功" (payment succeeded) and refetches the detail, so the status and bottom bars update.
     */
    private fun payFree(){
        if(item!=null){
            val map = ArrayMap<String, Any>()
            map["orderId"] = orderId
            map["orderType"] = item!!.orderType
            showProgressDialog()
            val url = if(type==1||type==9||type==21){
                Urls.CARD_ORDER_PAY_FREE
            }else if(type==5){
                Urls.PURCHASE_ORDER_PAY_FREE
            }else{
                Urls.CARD_ORDER_PAY_FREE
            }
            RequestHelper.doBaseRequest(this,1,map,null,url, object : RequestHelper.OnDataBack<Boolean>{
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    AppUtil.showShort("支付成功")
                    getOrderDetail()
                }

                override fun onFail(pStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if(pStatus!=null){
                        AppUtil.showShort(pStatus.message)
                    }
                }

            })
        }

    }

    /**
     * Cancels the booked pickup for a return order, identified by orderCode rather than the id. A
     * true result calls onResume again, which refetches the detail. A false or null result shows a
     * message that the courier is already on the way to collect the item.
     */
    private fun cancelAppointment(){
        if(item!=null){
            showProgressDialog()
            val map = ArrayMap<String, Any>()
            map["orderCode"] = item!!.orderCode
            RequestHelper.doBaseRequest(this,0,map,null,Urls.CANEL_APPOINTMENT,object : RequestHelper.OnDataBack<Boolean>{
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if(pData!=null&&pData){
                        onResume()
                    }else {
                        AppUtil.showShort("快递员正在上门取件中，无法取消预约")
                    }
                }

                override fun onFail(pStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if(pStatus!=null){
                        AppUtil.showShort(pStatus.message)
                    }
                }
            })
        }
    }

    /**
     * The base handler runs first; then the id decides the action. A null view is ignored.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        if(view!=null){
            when(view.id){
                R.id.iv_back->{
                    onBackPressed()
                }
                R.id.tv_cancel->{
                    // Cancels without refreshing, so on success the screen closes.
                    cancelOrder(false)
                }
                R.id.tv_pay->{
                    if(item!=null){
                        // This is an exact float comparison: only a payAmount of exactly 0f skips
                        // the payment method dialog.
                        if(item!!.payAmount==0f){
                            //价格为0，直接调用支付免费
                            payFree()
                        }else{
                            // The dialog offers Alipay and WeChat Pay, each sending its own
                            // request for this order.
                            PaymentTypeDialog(applicationContext,
                                object :
                                    PaymentTypeDialog.OnPayClickListener {
                                    override fun onAliPay() {
                                        alipay()
                                    }

                                    override fun onWechatPay() {
                                        wechatpay()
                                    }

                                }).showPopupWindow()
                        }

                    }
                }
                R.id.rl_logistics->{
                    // Type 10 opens logistics with trackingNo, matching how setView shows this
                    // row; other types use expressCode. An empty code does nothing.
                    if(type == 10){
                        item?.let {
                            if(!TextUtils.isEmpty(it.trackingNo)){
                                IntentHelper.showLogisticsInfoActivity(applicationContext,type, item!!.trackingNo)
                            }
                        }

                    }else{
                        item?.let {
                            if(!TextUtils.isEmpty(it.expressCode)){
                                IntentHelper.showLogisticsInfoActivity(applicationContext,type, item!!.expressCode)
                            }
                        }
                    }

                }
                R.id.rl_to_bag->{
                    //跳转到书袋页面
                    if(item!=null&&item!!.bagOrder.id!=0){
                        IntentHelper.showBagDetailActivity(applicationContext, item!!.bagOrder.id ,item!!.bagOrder.sequence)
                    }
                }
                R.id.tv_copy->{
                    if(item!=null){
                        AppUtil.copyString(applicationContext,item!!.orderCode)
                        AppUtil.showShort("已复制")
                    }
                }
                R.id.iv_question->{
                    // Shows the deposit explanation popup centred horizontally at the top of the
                    // tapped view, shifted up 20 pixels, with a transparent background.
                    QuickPopupBuilder.with(applicationContext).contentView(R.layout.popup_deposit)
                        .config(
                            QuickPopupConfig().gravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP)
                                .offsetY(-20).backgroundColor(0)
                        )
                        .show(view)
                }
                R.id.tv_bind->{
                    if(item!=null){
                        // Opens card scanning with the order's quantity and id, both taken from
                        // the loaded detail.
                        IntentHelper.showScanEntityCardActivity(applicationContext, item!!.quantity,item!!.id)
                    }
                }
                R.id.tv_bind_detail->{
                    // Uses the intent's orderId rather than item, so this works even before the
                    // detail has loaded.
                    IntentHelper.showEntityCardHistoryListActivity(applicationContext, orderId)
                }
                R.id.tv_show_activity_qrcode->{
                    //有联系方式二维码时弹出二维码，否则跳转到圈子话题详情
                    item?.let {
                        if(it.qrCode.isNotEmpty()){
                            ActivityApplyCodePopup(this@OrderDetailV2Activity,it).showPopupWindow()
                        }else{
                            IntentHelper.showCircleTopicDetailActivity(
                                applicationContext,
                                it.circleId,
                                it.circleTopicId,
                                null
                            )
                        }
                    }

                }
                R.id.ll_connect_to_service->{
                    // A non-empty customServiceTime makes a notice dialog with that text, a single
                    // OK button and start-aligned content show first; OK continues to the customer
                    // service screen. An empty value opens that screen directly.
                    val customServiceTime = BaseApplication.getInstance().customServiceTime
                    if(customServiceTime.isNotEmpty()){
                        val dialogContent = DialogContent()

                        dialogContent.title = "当前非服务时间段"
                        dialogContent.content = BaseApplication.getInstance().customServiceTime
                        dialogContent.ok = "知道了"
                        dialogContent.showCancelBtn = false
                        dialogContent.gravity = Gravity.START
                        CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object :
                            CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                IntentHelper.showQiyuActivity(applicationContext)
                            }

                            override fun onClickCancel() {
                            }

                        }).show(supportFragmentManager, "CommonDialogFragment")
                    }else{
                        IntentHelper.showQiyuActivity(applicationContext)
                    }
                }
                R.id.tv_cancel_appointment_btn->{
                    // Asks for confirmation before cancelling the pickup; OK runs
                    // cancelAppointment and the cancel button only closes the dialog.
                    val dialogContent = DialogContent()
                    dialogContent.title = "确认取消书袋取件预约？"
                    dialogContent.cancel = "暂不取消"
                    dialogContent.ok = "确认取消"
                    dialogContent.showCancelBtn = true
                    CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object :
                        CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {
                            cancelAppointment()
                        }

                        override fun onClickCancel() {
                        }

                    }).show(supportFragmentManager, "CommonDialogFragment")

                }
                R.id.rl_report_damage_info->{
                    item?.let {
                        // A damageOrderId of 0 means there is no damage report, so the tap does
                        // nothing.
                        if(it.damageOrderId!=0){
                            IntentHelper.showDamageReportDetailV2Activity(applicationContext,0,it.damageOrderId)
                        }
                    }
                }
                R.id.bottom_cancel_layout->{
                    // Cancels and refreshes the page, so the screen stays open showing the new
                    // status.
                    cancelOrder(true)
                }
            }

        }
    }

    override fun onBackPressed() {
        // When the flag is set, the main screen opens on tab argument 3. This path does not call
        // super, so the activity itself is not finished here.
        if(showMainActivity){
            IntentHelper.showMainActivity(applicationContext,3)
        }else{
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its thread cannot tick after the activity is gone, even if
        // onPause did not run.
        stopTimer()
    }


}
