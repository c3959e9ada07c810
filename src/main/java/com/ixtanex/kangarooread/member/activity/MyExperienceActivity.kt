/*
 * Shows the user's experience score screen: a progress bar toward two server-given thresholds, a
 * discounted batch card purchase offer, an upgrade button and a list of recommended courses.
 * onCreate sets up the layout and the course list, then starts three independent requests whose
 * callbacks fill the views: score data goes to setView, the offer to setSpeedUpView, and courses
 * to the adapter. Tapping pay chains createOrder into wechatpay or alipay, and the upgrade button
 * goes through getUserUpdateInfo to one of several upgrade screens. Widths that depend on layout
 * are read inside post blocks, because views have no size until they are laid out.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.get_campain.entity.CampaignBean
import com.ixtanex.kangarooread.member.entity.ExperienceBean
import com.ixtanex.kangarooread.member.entity.SpeedUpBean
import com.ixtanex.kangarooread.member.entity.SpeedUpParentBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.UpgradeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import kotlinx.android.synthetic.main.activity_my_experience.*

class MyExperienceActivity : CommonActivity() {

    // Built on first access in onCreate with an empty backing list; getCourseList replaces its
    // contents through setNewData once the list arrives.
    private val adapter by lazy {
        val mData = mutableListOf<CampaignBean>()
        object : CommonAdapter<CampaignBean>(R.layout.item_recommend_class, mData) {
            override fun convert(helper: BaseViewHolder, item: CampaignBean?) {
                if (item != null) {
                    // The item's coverImage string is handed to the view as its image URI; the
                    // number line appends a fixed suffix to enrollNum.
                    helper.getView<SimpleDraweeView>(R.id.iv).setImageURI(item.coverImage)
                    helper.setText(R.id.tv_title, item.title)
                        .setText(R.id.tv_number, item.enrollNum.toString() + "人已学过")
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_my_experience

    override fun isImmerse(): Boolean = true

    override fun showActionBar(): Boolean = false

    override fun getActionBarTitle(): String = ""

    override fun getActionBarBackgroundColor(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before any data loads, so the top background's alpha follows the scroll
        // position from the first scroll.
        addScrollView()

        // The top area is sized to status bar height plus 54dp so its content sits below the
        // status bar on this immersive, action-bar-less screen.
        AppUtil.resizeView(
            this.findViewById(R.id.top),
            BaseActivity.screenWidth,
            (BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(54f)).toInt()
        )

        AppUtil.resizeView(
            this.findViewById(R.id.view),
            BaseActivity.screenWidth,
            BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(44f).toInt()
        )

        // The width is only known after layout. The negative right margin of half that width
        // pushes rl_end half past the right edge, e.g. a 40px-wide view gets -20.
        rl_end.post {
            AppUtil.setViewMargin(rl_end, 0, 0, -rl_end.width / 2, 0)
        }

        rv.layoutManager = LinearLayoutManager(applicationContext)
        rv.adapter = adapter
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter!!.data[position] as CampaignBean
            // courseType 1 opens one detail screen and any other value opens the other; both get
            // the campaign id and the constant 2.
            if (bean.courseType == 1) {
                IntentHelper.showGetDetailActivity(applicationContext, bean.id, 2)
            } else {
                IntentHelper.show2680GetDetailActivity(applicationContext, bean.id, 2)
            }
        }

        // The three requests are independent and may finish in any order, since each callback
        // fills only its own views.
        getAchieveProcess()
        getConfigDetailInfo()
        getCourseList()
    }

    override fun registerEventbus(): Boolean = false

    override fun showBackBtn(): Boolean = false

    // Coming back to this screen refreshes the score and the offer, which a purchase or upgrade
    // may have changed; the course list is not reloaded.
    override fun onRestart() {
        super.onRestart()
        getAchieveProcess()
        getConfigDetailInfo()
    }

    private fun setView(pData: ExperienceBean) {
        // The explanatory text puts both thresholds into the message, truncated to whole numbers:
        // gasStation for unlocking the speed-up offer and amount for the invitation.
        tv_tips.text =
            "经验值是根据您在好奇说的账户价值、消费价值计算出的分值，每日更新。\n用户在好奇说的每一次消费行为，都会提升经验值，包括领取好奇说服务卡、在线购买好奇说内容产品、购买好奇说的绘本等。\n经验值达到${pData.gasStation.toInt()}后，您可以获得加速包-批量购买好奇说订阅年卡的权益。\n经验值达到${pData.amount.toInt()}后，我们会向您发出成为好奇说推广人的邀请，按系统展示完成入驻步骤即可。"
        actionbar.setTitleText("我是" + BaseApplication.getInstance().user.accountVo.nickname)
        // The end icon switches to its full image once presentAmount reaches amount.
        iv_end.setImageResource(if (pData.presentAmount >= pData.amount) R.mipmap.ic_experience_end_full else R.mipmap.ic_experience_end)

        // The marker for the gasStation threshold is shown only while the score is non-negative
        // and still below it. Its position is the threshold's share of the bar width: for a 600px
        // bar, gasStation 300 and amount 1000, result is 180, and a 40px-wide marker gets a left
        // margin of 160 so its center sits on the threshold.
        if (pData.presentAmount >= 0 && pData.presentAmount < pData.gasStation) {
            rl_speed_bag.visibility = View.VISIBLE
            progress_background.post {
                val result = progress_background.width * (pData.gasStation / pData.amount)
                // A second post is needed because rl_speed_bag has just become visible and its own
                // width is not measured yet.
                rl_speed_bag.post {
                    val marginLeft = result.toInt() - rl_speed_bag.width / 2
                    AppUtil.setViewMargin(rl_speed_bag, marginLeft, 0, 0, 0)
                }
            }
        } else {
            rl_speed_bag.visibility = View.GONE
        }


        // Three bands decide what shows. Below gasStation the speed-up panel is hidden; from
        // gasStation up to but not including amount it is visible; at or above amount it is hidden
        // again, the upgrade button appears and the total text becomes invisible while still
        // keeping its space.
        ll_speed_up.visibility =
            if (pData.presentAmount < pData.gasStation || pData.presentAmount >= pData.amount) View.GONE else View.VISIBLE
        tv_btn.visibility =
            if (pData.presentAmount >= pData.amount) View.VISIBLE else View.GONE
        tv_total_amount_text.visibility =
            if (pData.presentAmount >= pData.amount) View.INVISIBLE else View.VISIBLE

        // The filled part of the bar is the score's share of the bar width, capped at the full
        // width. Example: presentAmount 500, amount 1000 and width 600 give 300px; a score of 1200
        // gives the full 600px. A zero width skips the resize.
        progress_background.post {

            val width = progress_background.width
            val height = progress_background.height
            if (width != 0) {
                val result = pData.presentAmount / pData.amount * width
                AppUtil.resizeView(
                    foreground_background,
                    if (pData.presentAmount > pData.amount) width else result.toInt(),
                    height
                )
            }
        }

        // The current score is shown truncated to an integer, while the total goes through
        // subZeroAndDot to format it.
        tv_current_amount.text = pData.presentAmount.toInt().toString()
        tv_total_amount.text = AppUtil.subZeroAndDot(pData.amount.toString())

        tv_show_detail.setOnClickListener {
            IntentHelper.showExperienceDetailActivity(applicationContext)
        }

        // The button is only visible once the score reaches amount; it asks the server which
        // upgrade step comes next.
        tv_btn.setOnClickListener {
            getUserUpdateInfo()
        }
    }

    private fun setSpeedUpView(speedUp: SpeedUpBean) {
        // The card line joins the card name and count with "*"; both money fields are formatted
        // with subZeroAndDot.
        tv_card_name.text = speedUp.cardName + "*" + speedUp.cardNum
        tv_card_amount.text = AppUtil.subZeroAndDot(speedUp.cardAmount.toString())
        tv_bag_count.text = speedUp.bagNum.toString() + "个书袋"
        tv_service_duration.text = speedUp.monthNum.toString() + "个月服务期"
        tv_pay_amount.text = AppUtil.subZeroAndDot(speedUp.payAmount.toString())

        // The listener captures this speedUp, so a later getConfigDetailInfo response replaces it
        // with the new offer's ids and count.
        payBtn.setOnClickListener {
            createOrder(speedUp.activityId, speedUp.stageId, speedUp.cardNum)
        }
    }

    private fun addScrollView() {
        // Fade in the top bar background as the page scrolls
        scroll_view.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            actionbar.post {
                // Alpha is the scroll distance as a fraction of the action bar height, clamped to
                // 1: a 60px scroll under a 120px bar gives 0.5, and any scroll of 120px or more
                // gives full opacity.
                var alpha = scrollY.toFloat() / actionbar.height
                if (alpha.toDouble() >= 1) {
                    alpha = 1f
                }
                if (alpha <= 1.0f) {
                    view.alpha = alpha
                }
            }
        }
    }

    // Only this request shows the blocking progress dialog; both callbacks dismiss it. A null
    // payload leaves the views unchanged, and a failure shows the server message if there is one.
    private fun getAchieveProcess() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.ACHIEVE_PROCESS, object : RequestHelper.OnDataBack<ExperienceBean> {
            override fun onData(
                pData: ExperienceBean?,
                hasMore: Boolean?,
                dataCount: String?
            ) {
                dismissProgressDialog()
                if (pData != null) {
                    this@MyExperienceActivity.setView(pData)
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

    // queryType 6 selects which configuration is fetched; the speedUp part of the reply feeds the
    // purchase panel. No progress dialog is shown, and a null payload is ignored.
    private fun getConfigDetailInfo() {
        val map = ArrayMap<String, Any>()
        map["queryType"] = 6

        RequestHelper.doBaseRequest(this,
            0,
            map,
            null,
            Urls.CONFIG_DETAIL_INFO,
            object : RequestHelper.OnDataBack<SpeedUpParentBean> {
                override fun onData(
                    pData: SpeedUpParentBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null) {
                        setSpeedUpView(pData.speedUp)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            })
    }

    // Orders quantity cards of the given activity and stage with useCereal set to false.
    private fun createOrder(activityId: Int, stageId: Int, quantity: Int){
        val map = ArrayMap<String, Any>()
        map["activityId"] = activityId
        map["stageId"] = stageId
        map["quantity"] = quantity
        map["useCereal"] = false

        showProgressDialog()
        RequestHelper.doBaseRequest(this,
            1,
            map,
            null,
            Urls.CARD_ORDER_BATCH_CREATE,
            object : RequestHelper.OnDataBack<CreateOrderBean> {
                override fun onData(
                    pData: CreateOrderBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    // A paid order opens the payment type choice, and each choice starts its own
                    // payment request with the order id and type. A free order skips payment: it
                    // records the payment type and order id on the application instance before the
                    // success jump. A null payload only dismisses the dialog.
                    if (pData != null && !pData.free) {
                        PaymentTypeDialog(applicationContext,
                            object : PaymentTypeDialog.OnPayClickListener {
                                override fun onWechatPay() {
                                    wechatpay(pData.orderId, pData.orderType.toInt())
                                }

                                override fun onAliPay() {
                                    alipay(pData.orderId, pData.orderType.toInt())
                                }
                            }).showPopupWindow()
                    } else if (pData != null && pData.free) {
                        AppUtil.showShort("支付成功")
                        BaseApplication.getInstance().paymentType =
                            Constants.PAYMENT.BUY_MULTI_CARD_PAY
                        BaseApplication.getInstance().orderId = pData.orderId

                        IntentHelper.paymentSuccessJump(this@MyExperienceActivity.applicationContext)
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

    // Requests payment parameters for the order; the response goes to WechatPayOnDataBack with the
    // batch card payment type, which handles what follows. The progress dialog shown here is not
    // dismissed in this method.
    private fun wechatpay(orderId: Int, orderType: Int) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        this@MyExperienceActivity.showProgressDialog()
        RequestHelper.doBaseRequest(
            this@MyExperienceActivity,
            1,
            map,
            null,
            Urls.WECHAT,
            WechatPayOnDataBack(
                this@MyExperienceActivity,
                Constants.PAYMENT.BUY_MULTI_CARD_PAY,
                orderId,
                orderType
            )
        )
    }

    // Same flow as wechatpay, but sends the request to the Alipay endpoint and uses
    // AliPayOnDataBack for the response.
    private fun alipay(orderId: Int, orderType: Int) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        this@MyExperienceActivity.showProgressDialog()
        RequestHelper.doBaseRequest(
            this@MyExperienceActivity,
            1,
            map,
            null,
            Urls.ALIPAY,
            AliPayOnDataBack(
                this@MyExperienceActivity,
                Constants.PAYMENT.BUY_MULTI_CARD_PAY,
                orderId,
                orderType
            )
        )
    }

    // Sends the user to the screen for their current upgrade state. Once any non-null answer
    // arrives, this screen closes, even if status or step matches no branch. A failure keeps the
    // screen open and shows the message.
    private fun getUserUpdateInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_UPDATE_INFO, object : RequestHelper.OnDataBack<UpgradeInfoBean> {
            override fun onData(
                upgradeInfoBean: UpgradeInfoBean?,
                hasMore: Boolean?,
                dataCount: String?
            ) {
                dismissProgressDialog()

                if (upgradeInfoBean != null) {
                    // Status 1 starts the question screen with the flag set to false. Status 2
                    // resumes at the recorded step: 1 the question screen with the flag set to
                    // true, 2 identification, 3 signing the protocol. Status 3 opens the finished
                    // screen.
                    when (upgradeInfoBean.status) {
                        1 -> {
                            IntentHelper.showStartAnswerQuestionActivity(
                                applicationContext,
                                upgradeInfoBean.toRole,
                                false
                            )
                        }
                        2 -> {
                            when (upgradeInfoBean.step) {
                                1 -> {
                                    IntentHelper.showStartAnswerQuestionActivity(
                                        applicationContext,
                                        upgradeInfoBean.toRole,
                                        true
                                    )
                                }
                                2 -> {
                                    IntentHelper.showIdentificationActivity(
                                        applicationContext,
                                        true,
                                        upgradeInfoBean.toRole
                                    )
                                }
                                3 -> {
                                    IntentHelper.showSignUpgradeProtocolActivity(
                                        applicationContext,
                                        upgradeInfoBean.toRole
                                    )
                                }
                            }
                        }
                        3 -> {
                            IntentHelper.showFinishUpgradeActivity(applicationContext)
                        }
                    }

                    this@MyExperienceActivity.finish()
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

    // Loads the recommended courses without a progress dialog; a null list keeps whatever the
    // adapter already holds.
    private fun getCourseList() {
        RequestHelper.doBaseRequest(this,
                0,
                null,
                null,
                Urls.EVERYONE_STUDY_LIST,
                object : RequestHelper.OnDataBack<MutableList<CampaignBean>> {
                    override fun onData(
                            pData: MutableList<CampaignBean>?,
                            hasMore: Boolean?,
                            dataCount: String?
                    ) {
                        if (pData != null) {
                            adapter.setNewData(pData)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null) {
                            AppUtil.showShort(resultStatus.message)
                        }
                    }

                })
    }
}
