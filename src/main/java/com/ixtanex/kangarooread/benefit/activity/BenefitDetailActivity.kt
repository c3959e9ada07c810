/*
 * Shows one benefit's detail page, keyed by the integer id extra, and lets the user claim the
 * benefit and view their exchange codes. On create it loads the detail through benefitDetailList,
 * which stores the result in benefitDetailBean and renders it through setView; click handling and
 * the code-list dialog then branch on that stored bean. A claim runs confirm dialog, then
 * benefitGetExchangeCode, then benefitDetailList(true), which reloads the detail and then calls
 * benefitGetCodeList to show the codes in a PresentRecordDialog. Each request shows the progress
 * dialog and dismisses it in both its success and failure callbacks.
 */
package com.ixtanex.kangarooread.benefit.activity

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.benefit.adapter.BenefitDetailAdapter
import com.ixtanex.kangarooread.benefit.entity.BenefitCodeList
import com.ixtanex.kangarooread.benefit.entity.BenefitDetailBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.dialog.PresentListDialogContent
import com.ixtanex.kangarooread.utils.dialog.PresentRecordDialog
import kotlinx.android.synthetic.main.activity_benefit_detail.*

class BenefitDetailActivity : SimpleActivity() {
    // Read lazily because the intent is only reachable once the activity exists; a missing extra
    // gives 0, which is still sent as benefitId.
    private val id by lazy {
        intent.getIntExtra("id", 0)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_benefit_detail
    }

    private val adapter by lazy {
        BenefitDetailAdapter()
    }

    // Latest detail from the server; it starts as an empty bean and is replaced on each successful
    // load, and onClick and showListDialog branch on its btnStatus and ownTimes.
    private var benefitDetailBean = BenefitDetailBean()

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pushes the action bar below the status bar, since the activity is immersive (isImmerse
        // returns true) and content draws underneath.
        AppUtil.setViewMarginTop(actionbar, BarUtils.getStatusBarHeight())
        // The background strip covers status bar height plus a 44dp bar, so its fade also tints
        // behind the status bar.
        AppUtil.resizeView(ll_actionbar, screenWidth, BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(44f))
        btn.setOnClickListener(this)

        // false: the first load only renders the page and does not open the code list.
        benefitDetailList(false)

        // Fades the bar in as the page scrolls: alpha is scroll offset over the action bar height,
        // e.g. height 132 and scrollY 66 give 0.5, and any scrollY from 132 up is clamped to 1,
        // fully opaque.
        scroll_view.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            var alpha = scrollY.toFloat() / actionbar.height
            Logs.loge("debug", "alpha:$alpha")
            if (alpha >= 1f) {
                alpha = 1f
            }
            //ll_actionbar的颜色渐变
            if (alpha <= 1f) {
                ll_actionbar.alpha = alpha
            }
            //actionbar标题的颜色渐变
            if (alpha <= 1f) {
                actionbar.setTitleTextAlpha(alpha)
            }
        }
    }

    // Confirmation before claiming; only OK goes on to benefitGetExchangeCode, and cancel does
    // nothing.
    private fun showDialog() {
        val dialogContent = DialogContent()
        dialogContent.title = "确认现在领取？"
        dialogContent.content = ""
        dialogContent.cancel = "取消"
        dialogContent.ok = "确认"
        CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                benefitGetExchangeCode()
            }

            override fun onClickCancel() {
            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun showListDialog(presentList: MutableList<String>) {
        val content = PresentListDialogContent<String>()
        content.list = presentList
        // The list dialog offers OK and cancel only while another claim is possible (status 5 with
        // ownTimes above 0), otherwise only a close button; OK reopens the claim confirmation.
        content.showCancelBtn = benefitDetailBean.btnStatus == 5 && benefitDetailBean.ownTimes > 0
        content.showOkBtn = benefitDetailBean.btnStatus == 5 && benefitDetailBean.ownTimes > 0
        content.showCloseBtn = !(benefitDetailBean.btnStatus == 5 && benefitDetailBean.ownTimes > 0)
        PresentRecordDialog.newInstance(content).setOnEnterListener(object : PresentRecordDialog.OnEnterListener {
            override fun onClickOk() {
                showDialog()
            }

            override fun onClose() {

            }

            override fun onClickCancel() {

            }
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    // Renders every view from one detail bean; it runs again after each reload, so each step must
    // be safe to repeat.
    private fun setView(pData: BenefitDetailBean) {
        sd_img.setImageURI(pData.benefitVo.imgurl)
        tv_benefit_title.text = pData.benefitVo.name
        tv_all_stocks.text = "限" + pData.benefitVo.allStock + "件"
        ll_left_count.visibility = if (pData.btnStatus == 5) View.VISIBLE else View.GONE
        // An active stock of 0 shows the sold-out text instead of the gained count.
        tv_active_stocks.text = if (pData.benefitVo.activeStock == 0) "已领完" else "已领取" + pData.benefitVo.gainedStocks + "件"
        tv_percentage.text = AppUtil.subZeroAndDot(pData.benefitVo.gainedStocksPercentage.toString()) + "%"
        tv_price.text = AppUtil.subZeroAndDot(pData.benefitVo.marketPrice.toString())
        // Hidden when price is 0; otherwise it is struck through by the paint flag set below.
        tv_market_price.visibility = if (pData.benefitVo.price == 0f) View.GONE else View.VISIBLE
        tv_market_price.text = "¥" + AppUtil.subZeroAndDot(pData.benefitVo.price.toString())
        tv_market_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        iv_role.setImageResource(pData.benefitVo.roleImage)
        tv_end_time.text = DateUtils.getDate2String(pData.benefitVo.expireTime.toLong(), "yyyy-MM-dd HH:mm") + "结束"
        // a non-zero percentage is shown with at least 12 so the bar stays visible
        progress.progress = if (pData.benefitVo.gainedStocksPercentage == 0.toDouble()) {
            0
        } else {
            if (pData.benefitVo.gainedStocksPercentage < 12) {
                12
            } else {
                pData.benefitVo.gainedStocksPercentage.toInt()
            }
        }
        // Label by status: 3 and 4 get fixed texts, 5 depends on whether ownTimes remain, and any
        // other status, 7 included, falls to the default text.
        btn.text = when (pData.btnStatus) {
            3 -> {
                "已领完"
            }
            4 -> {
                "已结束"
            }
            5 -> {
                if (pData.ownTimes > 0) "我要领取福利" else "我已领取免费福利"
            }
            else -> {
                "我已领取免费福利"
            }
        }
        // Status 5 with ownTimes above 0 is the only claimable state; it alone gets the active
        // text color, sub text and background, while every other state gets the greyed style.
        btn.setTextColor(if (pData.btnStatus == 5 && pData.ownTimes > 0) Color.parseColor("#75310E") else Color.parseColor("#666666"))
        // Sub text shows only for status 5 or 7; e.g. status 5 with ownTimes 2 shows the count of
        // chances, while status 5 with 0 or status 7 shows the view-codes text.
        btn.showSubText(pData.btnStatus == 5 || pData.btnStatus == 7)
        btn.setSubText(if (pData.btnStatus == 5 && pData.ownTimes > 0) "（" + pData.ownTimes + "次机会）" else "查看兑换码")
        btn.setSubTextColor(if (pData.btnStatus == 5 && pData.ownTimes > 0) Color.parseColor("#75310E") else Color.parseColor("#666666"))
        btn.setBackgroundRes(if (pData.btnStatus == 5 && pData.ownTimes > 0) R.drawable.layout_btn_bg else R.drawable.bg_btn_unselected)
        rl_btn.visibility = View.VISIBLE
        // Guarded so repeated setView calls neither replace the manager nor stack another 20dp
        // decoration on every reload.
        if (rv.layoutManager == null) {
            rv.layoutManager = LinearLayoutManager(applicationContext)
        }
        if (rv.itemDecorationCount == 0) {
            val linearItemDecoration = LinearItemDecoration(ConvertUtils.dp2px(20f))
            rv.addItemDecoration(linearItemDecoration)
        }
        rv.adapter = adapter
        adapter.setNewData(pData.benefitDetailVos)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btn -> {
                // Same claimable check as setView: a first application goes through the confirm
                // dialog, otherwise the existing codes are listed. Status 5 with no chances left
                // and status 7 only list codes; any other status ignores the tap.
                if (benefitDetailBean.btnStatus == 5 && benefitDetailBean.ownTimes > 0) {
                    if (benefitDetailBean.isFirstApply) {
                        showDialog()
                    } else {
                        benefitGetCodeList()
                    }

                } else if (benefitDetailBean.btnStatus == 5 && benefitDetailBean.ownTimes == 0) {
                    benefitGetCodeList()
                } else if (benefitDetailBean.btnStatus == 7) {
                    benefitGetCodeList()
                }
            }
        }
    }

    // getBenefitCodeList chains a code-list fetch after the view refresh, used after a claim so
    // the new code is shown against updated state. A null payload keeps the previous bean and
    // view, and a failure shows the server message.
    private fun benefitDetailList(getBenefitCodeList: Boolean) {
        showProgressDialog()
        val body = ArrayMap<String, Any>()
        body["benefitId"] = id
        RequestHelper.doBaseRequest(this, 0, body, null, Urls.BENEFIT_DETAIL_LIST, object : RequestHelper.OnDataBack<BenefitDetailBean> {
            override fun onData(pData: BenefitDetailBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    benefitDetailBean = pData
                    setView(pData)
                    if (getBenefitCodeList) {
                        benefitGetCodeList()
                    }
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

    // Claims a code for this benefit; the returned JSON is not read, and success reloads the
    // detail with the code list chained.
    private fun benefitGetExchangeCode() {
        showProgressDialog()
        val body = ArrayMap<String, Any>()
        body["benefitId"] = id
        RequestHelper.doBaseRequest(this, 0, body, null, Urls.BENEFIT_GET_EXCHANGE_CODE, object : RequestHelper.OnDataBack<JSONObject?> {
            override fun onData(pData: JSONObject?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                benefitDetailList(true)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    // Fetches this benefit's codes and passes only their code strings to the list dialog; nothing
    // opens on failure or null data.
    private fun benefitGetCodeList() {
        showProgressDialog()
        val body = ArrayMap<String, Any>()
        body["benefitId"] = id
        RequestHelper.doBaseRequest(this, 0, body, null, Urls.BENEFIT_GET_CODE_LIST, object : RequestHelper.OnDataBack<BenefitCodeList> {
            override fun onData(pData: BenefitCodeList?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    showListDialog(pData.benefitCodeVoList.map { it.code } as MutableList<String>)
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
}
