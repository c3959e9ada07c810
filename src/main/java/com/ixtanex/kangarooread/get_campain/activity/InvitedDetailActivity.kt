/*
 * Shows a campaign's invite-friends page: the invite steps, the friends already invited, and the
 * discount and points earned. Every onResume fetches campaign info, and only when that succeeds
 * does it fetch the invitation detail; the QR code is fetched until one has been received.
 * `detailBean` and `qrCode` are filled by those responses, and sharing does nothing until both are
 * set. `isPayIntent` and `showDialog` together make sure the success dialog appears at most once
 * per activity instance, and they also decide which bottom bars are visible. Clicks lead either to
 * the share popup or to the join-group flow.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.GetDetailShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.entity.InvitationBean
import com.ixtanex.kangarooread.get_campain.entity.InvitationDetailBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.BindWechatFragment
import com.ixtanex.kangarooread.utils.dialog.GetApplyContent
import com.ixtanex.kangarooread.utils.dialog.GetApplySuccessFragment
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import com.lihang.ShadowLayout
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InvitedDetailActivity : CommonActivity() {
    /**
     * Set only by a successful getCampaignInfo response; the share popup and the invitation-detail
     * callback both dereference it with `!!`.
     */
    private var detailBean: GetDetailBean? = null
    /**
     * CDN URL of the share QR code; it stays null until getQrCode succeeds, so onResume keeps
     * requesting it while it is null.
     */
    private var qrCode: String? = null
    /**
     * Campaign id from the "id" extra, 0 if absent; it is sent as campId and embedded in every
     * share path and QR scene.
     */
    private val id: Int by lazy { intent.getIntExtra("id", 0) }
    /**
     * Recomputed on each campaign-info response and cleared by showDialog(), so the success dialog
     * can appear only once.
     */
    private var showDialog = true
    /**
     * Starts from the "FLAG" extra (default true) and is set false once the dialog has shown, so
     * later responses compute `showDialog` as false and hide the double-button row.
     */
    private var isPayIntent = true

    /**
     * Starts with three empty strings so three placeholder rows, numbered 01 to 03, render before
     * getInvitationDetail replaces them with ruleContentList.
     */
    private val stepAdapter by lazy {
        object : CommonAdapter<String>(R.layout.item_invited_step, mutableListOf("", "", "")) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                item?.let {
                    // The connector line is visible on every row except the last; the number is
                    // zero-padded below 10, so position 0 shows "01" and position 9 shows "10".
                    helper.setGone(R.id.bottom_line, helper.adapterPosition != data.size - 1)
                        .setText(R.id.tv_content, item)
                        .setText(
                            R.id.tv_position,
                            if (helper.adapterPosition + 1 < 10) {
                                "0${helper.adapterPosition + 1}"
                            } else {
                                "${helper.adapterPosition + 1}"
                            }
                        )
                }
            }
        }
    }
    private val invitedAdapter by lazy {
        object : CommonAdapter<InvitationBean>(
            R.layout.item_invited_member,
            arrayListOf<InvitationBean>()
        ) {
            /**
             * Binds avatar URI, name and createTime; createTime is converted to Long and formatted
             * as "yyyy-MM-dd HH:mm" by DateUtils.
             */
            override fun convert(helper: BaseViewHolder, item: InvitationBean?) {
                item?.let {
                    helper.getView<SimpleDraweeView>(R.id.iv_freind_avatar).setImageURI(item.avatar)
                    helper.setText(R.id.tv_invited_name, item.name)
                        .setText(
                            R.id.tv_invited_time,
                            DateUtils.getDate2String(item.createTime.toLong(), "yyyy-MM-dd HH:mm")
                        )
                }
            }
        }
    }

    private val emptyView by lazy {
        // Inflated against the list's parent with attachToRoot false, so it gets that parent's
        // layout params without being added; lazy, so the same instance is reused each time the
        // list empties.
        layoutInflater.inflate(
            R.layout.empty_get_course_invited_member,
            findViewById<RecyclerView>(R.id.rv_invited_list).parent as ViewGroup, false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        track(18, "${this.actionBarTitle}", "")

        isPayIntent = intent.getBooleanExtra("FLAG", true)

        // Listeners and adapters are bound here, before onResume starts the requests, so the
        // response callbacks always find the adapters in place.
        setOnClick()
        initInvitedMembers()
        initInvitedStep()
    }

    private fun showSharePopup() {
        // Returns silently until both the campaign info and the QR code have arrived. Position 0
        // shares a mini-program card to WeChat, and position 1 builds a shareable image.
        if (null == qrCode || null == detailBean) return
        SharePopup(applicationContext, object : OnItemClickListener {
            override fun OnItemClick(position: Int) {
                when (position) {
                    0 -> {
                        track(21, "分享弹窗-分享给好友", "")
                        Share2WX.Builder().apply {
                            // Held weakly so the sharing builder does not keep the activity alive.
                            mActivity = WeakReference(this@InvitedDetailActivity)
                            thumb = detailBean!!.coverPicture
                            title = "一起报名吧!我已报名${detailBean!!.title}"
                            description = ""
                            // Carries the campaign id as both id and goodsId, plus the current
                            // user id as shareId; this matches the scene built in getQrCode.
                            path = "/subPkg/extend/pages/keep-detail/index?id=${id}&shareId=${BaseApplication.getInstance().user.id}&source=CAMP&goodsId=${id}"
                        }
                            .build()
                            .share()
                    }
                    1 -> {
                        track(22, "分享弹窗-生成成长图", "")
                        showProgressDialog()
                        // Index 0 is the campaign share image and index 1 is the QR code; the
                        // builder below reads the bitmaps back by those same indices.
                        val imageBeans = mutableListOf(
                            ImageBean(detailBean!!.shareImage),
                            ImageBean(qrCode!!)
                        )
                        val activityRef = WeakReference(this@InvitedDetailActivity)
                        // The download and the view building run off the main thread; the progress
                        // dialog shown above is dismissed only in the main-thread block below.
                        GlobalScope.launch {
                            downloadMultiImages(imageBeans)
                            val mShareView = GetDetailShareView.Builder().apply {
                                userName = BaseApplication.getInstance().user.accountVo.nickname
                                qrCodeBitmap = imageBeans[1].bitmap
                                topBitmap = imageBeans[0].bitmap
                            }.build()
                            GlobalScope.launch(Dispatchers.Main) {
                                val activity = activityRef.get()
                                // The activity may have finished while the images downloaded; in
                                // that case the popup is skipped and nothing is touched.
                                if (activity == null || activity.isFinishing || activity.isDestroyed) return@launch
                                activity.dismissProgressDialog()
                                ShareImageShowPopup(
                                    activity,
                                    mShareView
                                ).showPopupWindow()
                            }
                        }
                    }
                }
            }
        }).showPopupWindow()
    }

    private fun showDialog(ruleContentMax: String?, ruleContentMin: String?) {
        // Clears both flags before showing, so a repeated call returns here and the next
        // campaign-info response computes `showDialog` as false.
        if (!showDialog) {
            return
        }
        isPayIntent = false
        showDialog = false
        GetApplySuccessFragment.newInstance(GetApplyContent().apply {
            // Null rule texts become empty strings before they reach the fragment.
            this.ruleContentMax = ruleContentMax ?: ""
            this.ruleContentMin = ruleContentMin ?: ""
        }).setOnEnterListener(object :
            GetApplySuccessFragment.OnEnterListener {
            override fun onClickInvite() {
                track(19, "弹窗-马上邀请", "")
                // Opens the share popup, which does nothing if the QR code or the campaign info
                // has not loaded yet.
                showSharePopup()
            }

            override fun onClickClose() {
            }
        }).show(supportFragmentManager, "")
    }

    private fun setOnClick() {
        // All three views route to onClick below.
        findViewById<LinearLayout>(R.id.ll_prepare_btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tv_invited_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_invited_btn_single).setOnClickListener(this)
    }

    private fun initInvitedMembers() {
        findViewById<RecyclerView>(R.id.rv_invited_list).layoutManager =
            LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv_invited_list).adapter = invitedAdapter
        invitedAdapter.emptyView = emptyView
    }

    private fun initInvitedStep() {
        findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv).adapter = stepAdapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the page refreshes after returning from sharing or from WeChat;
        // the invitation detail follows from this call's success.
        getCampaignInfo()
        if (null == qrCode)
            getQrCode()
    }

    //获取详情
    private fun getInvitationDetail() {
        // Only called from getCampaignInfo's success callback, so `detailBean` is already set when
        // the `!!` below is reached.
        RequestHelper.doBaseRequest(this,
            0,
            ArrayMap<String, Any?>().apply {
                put("campId", id)
            }, null, Urls.GET_INVITATION_DETAIL, object :
                RequestHelper.OnDataBack<InvitationDetailBean> {
                override fun onData(
                    pData: InvitationDetailBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let {
                        // Called on every response but has an effect only the first time it is
                        // allowed.
                        showDialog(it.ruleContentMax, it.ruleContentMin)

                        //icon
                        findViewById<ShadowLayout>(R.id.sl_money).visibility =
                            if (detailBean!!.hasDiscountAward() && it.ruleContentList.isNotEmpty()) View.VISIBLE else View.GONE
                        // The points badge needs both the campaign's points award and a non-empty
                        // award title; the money badge above likewise needs a discount award and a
                        // non-empty step list.
                        findViewById<ShadowLayout>(R.id.sl_points).visibility =
                            if (detailBean!!.hasPointsAward() && it.awardPointTitle.isNotEmpty()) View.VISIBLE else View.GONE

                        //地图
                        stepAdapter.setNewData(it.ruleContentList)
                        //积分奖励
                        findViewById<TextView>(R.id.tv_award_point_title).text =
                            it.awardPointTitle
                        findViewById<TextView>(R.id.tv_award_point_des).text = it.awardPointDesc
                        //按钮
                        findViewById<LinearLayout>(R.id.tv_invited_btn).visibility =
                            if (it.invitationList.isEmpty()) View.VISIBLE else View.GONE

                        //列表
                        if (it.invitationList.isEmpty()) {
                            // With no invitations, the data is cleared and the empty view is
                            // reattached; the bottom invite button is visible only in this case.
                            invitedAdapter.setNewData(arrayListOf())
                            invitedAdapter.emptyView = emptyView
                        } else {
                            invitedAdapter.setNewData(it.invitationList)
                        }

                        //返学费
                        if (it.refundMoney == 0f) {
                            // An exact 0f refund shows the no-discount text and hides the amount;
                            // any other value shows the amount after a yen sign.
                            findViewById<TextView>(R.id.tv_has_discount_text).text = "你暂无减免"
                            findViewById<TextView>(R.id.tv_has_discount).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_has_discount_text).text = "你已享受减免"
                            findViewById<TextView>(R.id.tv_has_discount).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_has_discount).text =
                                "\u00A5${AppUtil.subZeroAndDot(it.refundMoney.toString())}"
                        }

                        //积分
                        if (it.awardPoint == 0) {
                            // Zero points hides the points count; otherwise the count is shown
                            // followed by the points label.
                            findViewById<TextView>(R.id.tv_has_discount_text_point).text =
                                "你暂无积分奖励"
                            findViewById<TextView>(R.id.tv_has_discount_point).visibility =
                                View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_has_discount_text_point).text =
                                "你已获得积分奖励"
                            findViewById<TextView>(R.id.tv_has_discount_point).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.tv_has_discount_point).text =
                                "${it.awardPoint}积分"
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // Failures only toast the message, and the views keep their previous content.
                    resultStatus?.let {
                        Toast.makeText(
                            applicationContext,
                            resultStatus.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    private fun getQrCode() {
        // Without login no request is made, `qrCode` stays null, and the share popup keeps
        // returning early.
        if (BaseApplication.getInstance().isLogin) {
            RequestHelper.doBaseRequest(this,
                0,
                ArrayMap<String, Any?>().apply {
                    put(
                        "path",
                        "subPkg/extend/pages/keep-detail/index"
                    )
                    // Semicolon-separated fields that mirror the share path query: for id 5 and
                    // user 9 this gives "a;5;9;CAMP;5".
                    put(
                        "scene",
                        "a;${id};${BaseApplication.getInstance().user.id};CAMP;${id}"
                    )
                    put("type", 13)
                }, null, Urls.GET_QR_CODE, object :
                    RequestHelper.OnDataBack<QrCodeBean> {
                    override fun onData(
                        pData: QrCodeBean?,
                        hasMore: Boolean?,
                        dataCount: String?
                    ) {
                        pData?.let {
                            // Stored only; it is read when the share popup opens.
                            qrCode = pData.cdnUrl
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.let {
                            Toast.makeText(
                                applicationContext,
                                resultStatus.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })
        }
    }

    private fun getCampaignInfo() {
        RequestHelper.doBaseRequest(this,
            0,
            ArrayMap<String, Any?>().apply {
                put("campId", id)
                put("type", 2)
            }, null, Urls.CAMPAIGN_INFO_V2, object :
                RequestHelper.OnDataBack<GetDetailBean> {
                override fun onData(pData: GetDetailBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        detailBean = pData
                        // For example, if FLAG is true and the campaign wants the dialog, this
                        // gives true and the bottom bar is hidden; after the dialog has shown,
                        // `isPayIntent` is false, so the next resume gives false and the bar
                        // reappears.
                        showDialog = isPayIntent && pData.shouldShowInvitedDialog()

                        findViewById<RelativeLayout>(R.id.bottom).visibility =
                            if (showDialog) View.GONE else View.VISIBLE
                        // The double-button row needs a group and an unconsumed `isPayIntent`.
                        findViewById<ShadowLayout>(R.id.ll_double_btns).visibility =
                            if (pData.hasGroup() && isPayIntent) View.VISIBLE else View.GONE
                        // Chained here so that the invitation detail always sees a non-null
                        // `detailBean`.
                        getInvitationDetail()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // Uses the app's own short-message helper instead of a direct Toast.
                    resultStatus?.let { AppUtil.showShort(resultStatus.message) }
                }
            })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Both invite buttons share the same tracking and the same share popup.
            R.id.tv_invited_btn_single, R.id.tv_invited_btn -> {
                track(20, "底部按钮-邀请好友报名", "")
                showSharePopup()
            }
            R.id.ll_prepare_btn -> {
                // A logged-out user goes to login; a logged-in user without WeChat bound gets the
                // bind dialog; otherwise the group mini-program opens with this campaign id.
                if (BaseApplication.getInstance().isLogin) {
                    if (!BaseApplication.getInstance().user.accountVo.hasBindWechat()) {
                        track(27, "绑定微信", "")
                        BindWechatFragment.newInstance().show(supportFragmentManager, "")
                    } else {
                        track(25, "立即进群", "")
                        IntentHelper.showMiniProgram(
                            "YOUR_WX_APP_ID",
                            "YOUR_MINI_PROGRAM_ORIGINAL_ID",
                            "/subPkg/extend/pages/keep-add-group/index?id=${id}"
                        )
                    }
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
        }
    }

    /**
     * Transparent together with the immersive mode below, so the page content shows behind the
     * action bar.
     */
    override fun getActionBarBackgroundColor() = Color.TRANSPARENT

    override fun showActionBar() = true
    override fun getLayoutId() = R.layout.activity_invited_detail
    override fun showBackBtn() = true
    override fun registerEventbus() = false
    override fun getActionBarTitle(): String {
        return "邀请好友报名"
    }

    override fun isImmerse() = true
}
