/*
 * Shows one points-shop item passed in as the serialized "bean" extra and lets the user redeem it.
 * onCreate binds the item's image, texts and price, and styles the exchange button from
 * buttonStatus. Tapping the button always calls checkRefer first. If checkRefer gets a true
 * result, it branches on the "INDEX" extra and buttonStatus to either a confirmation dialog, an
 * entity-exchange screen or a count dialog. Otherwise it opens the code-input screen. Confirming
 * the dialog runs getPointsDetailList, which performs the exchange request and closes the
 * activity.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.member.entity.ExchangeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.CountEditDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.showResizeImg

import kotlinx.android.synthetic.main.activity_exchange_detail.*

class ExchangeDetailActivity : SimpleActivity() {

    // Null when the extra is absent, in which case onCreate skips all binding and only the back
    // button is wired.
    private val item: ExchangeBean? by lazy { intent.getSerializableExtra("bean") as ExchangeBean? }
    // Defaults to 0, which selects the confirm-dialog flow in checkRefer; any other value selects
    // the entity or count flow.
    private val index: Int by lazy { intent.getIntExtra("INDEX", 0) }

    override fun getLayoutId(): Int {
        return R.layout.activity_exchange_detail
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        item?.run {
            totalPoints = intent.getIntExtra("POINTS", 0)
            // The image is requested at screenWidth by screenWidth, so it is resized to a square.
            showResizeImg(Uri.parse(imgUrl), image, BaseActivity.screenWidth, BaseActivity.screenWidth)
            tv_title.text = title
            tv_des.text = serviceDes
            tv_points.text = points.toString()
            tv_rule.text = rule
            // buttonStatus 1 gets the active colours; every other value gets the muted ones.
            tv_exchange_btn.setBackgroundColor(Color.parseColor(if (buttonStatus == 1) "#FFCF05" else "#E5E5E5"))
            tv_exchange_btn.setTextColor(Color.parseColor(if (buttonStatus == 1) "#461c00" else "#9B9B9B"))
            // Three labels are used: one for status 1, one for status 2, and one for any other
            // value.
            tv_exchange_btn.text = if (buttonStatus == 1) "立即兑换" else if (buttonStatus == 2) "积分不足" else "已换完"
            // Example: salePrice 5 gives a unit text ending in "¥5"; a salePrice of 0 or below
            // gives the points-only text.
            tv_unit.text = if (salePrice > 0) "积分+¥$salePrice" else "积分兑换"
            // The listener is set whatever buttonStatus is; checkRefer then acts only on status 1.
            tv_exchange_btn.setOnClickListener {
                checkRefer()
            }
        }
        iv_actionbar_back.setOnClickListener { finish() }
    }

    private fun checkRefer() {
        RequestHelper.doBaseRequest(this, 1, null, null,
                Urls.CHECK_REFER, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                // A false or null result goes to the else branch. A true result with a
                // buttonStatus other than 1 does nothing. Example: index 0 with buttonStatus 2
                // shows no dialog and no screen.
                if (pData != null && pData && item != null) {
                    item?.apply {
                        if (index == 0) {
                            if (buttonStatus == 1) {
                                val content = DialogContent().also {
                                    it.title = "确认兑换？"
                                    // this.points is the item's points, because this is the
                                    // ExchangeBean inside apply.
                                    it.content = "兑换将消耗您的${this.points}积分"
                                }
                                CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                    override fun onClickOk() {
                                        getPointsDetailList()
                                    }

                                    override fun onClickCancel() {
                                    }

                                }).show(supportFragmentManager, "CommonDialogFragment")
                            }
                        } else if (buttonStatus == 1) {
                            // Goods id 25 opens the entity-exchange screen with 1; every other id
                            // shows the count dialog for the item.
                            if (pointsShopGoodsId == 25) {
                                IntentHelper.showExchangeEntityActivity(applicationContext, item, 1)
                            } else {
                                CountEditDialogFragment.newInstance(item).show(supportFragmentManager, "CountEditDialogFragment")
                            }
                        }
                    }
                } else {
                    IntentHelper.showInputCodeActivity(applicationContext)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.run {
                    AppUtil.showShort(message)
                }
            }
        })

    }

    // Despite its name, it posts the EXCHANGE_GOODS request with the goods id as its only string
    // argument.
    fun getPointsDetailList() {
        item?.run {
            showProgressDialog()
            // Needs the labelled this, because inside run the receiver is the ExchangeBean.
            RequestHelper.doBaseRequest(this@ExchangeDetailActivity, 0, null,
                    arrayOf(pointsShopGoodsId.toString()), Urls.EXCHANGE_GOODS, object : RequestHelper.OnDataBack<Boolean> {
                // The success message and finish() run whatever value pData holds.
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    AppUtil.showShort("兑换成功")
                    finish()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.run {
                        AppUtil.showShort(message)
                    }
                }
            })
        }
    }
}
