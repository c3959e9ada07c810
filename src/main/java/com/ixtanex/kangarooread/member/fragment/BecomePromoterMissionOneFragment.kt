/*
 * Shows one promoter mission: it loads the mission's details, fills in its expiry date, rules and
 * up to three user slots, and offers two share buttons. The mission id and a scroll-binding flag
 * come from the fragment arguments. initView starts the detail request. Only once the detail
 * arrives does it request the two mini-program QR codes, because the camp QR code needs the campId
 * from that response. Each share button does nothing until its QR URL has been stored. It then
 * shares a mini-program card, or downloads images in the background and shows a poster built from
 * them on the main thread.
 */
package com.ixtanex.kangarooread.member.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_fragment.BaseFragment
import com.ixtanex.kangarooread.components.share.GetDetailShareView
import com.ixtanex.kangarooread.components.share.InvitationShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.member.activity.BecomePromoterActivity
import com.ixtanex.kangarooread.member.entity.MissionDetailBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BecomePromoterMissionOneFragment : BaseFragment() {
    /**
     * When true, and the host is a BecomePromoterActivity, the scroll view is handed to the host
     * in initView.
     */
    private var bindScrollView = false
    /**
     * Stays 0 when the arguments lack "id", since Bundle.getInt defaults to 0. It is sent with the
     * mission detail request.
     */
    private var missionId = 0
    /**
     * Starts as an empty bean and is replaced by each successful detail response. getQrCode and
     * both share actions read campId and the invite images from whatever bean is current.
     */
    private var missionDetailBean = MissionDetailBean()
    /**
     * Camp QR code URL. It stays empty until getQrCode succeeds, and while it is empty the
     * tv_share_2680 button returns without acting.
     */
    private var qrCode = ""
    /**
     * Member invitation QR code URL. While it is empty the tv_share_buy_card button returns
     * without acting.
     */
    private var qrCodeInvited = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without arguments, missionId stays 0 and bindScrollView stays false.
        arguments?.also {
            missionId = it.getInt("id")
            bindScrollView = it.getBoolean("FLAG")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mission_one
    }

    override fun initView(view: View) {
        // getScrollView needs the inflated view, which initView receives, so this call is placed
        // here rather than in onCreateView.
        if (bindScrollView && activity is BecomePromoterActivity)
            (activity as BecomePromoterActivity).setScrollableView(getScrollView())
        // 获取活动
        getMissionDetail()
        // Both buttons route to onClick below, which dispatches on the view id. The !! throws if
        // the layout lacks either id.
        this.view?.findViewById<TextView>(R.id.tv_share_2680)!!.setOnClickListener(this)
        this.view?.findViewById<TextView>(R.id.tv_share_buy_card)!!.setOnClickListener(this)
    }

    /**
     * Requests the member invitation QR code with the current user's id in the scene. Nothing is
     * sent when no user is logged in, so qrCodeInvited stays empty and the member invite button
     * stays inert.
     */
    private fun getQrCodeInvited() {
        if (activity == null) {
            return
        }
        if (BaseApplication.getInstance().isLogin) {
            val params = ArrayMap<String, Any>().apply {
                put("path", "subPkg/extend/pages/publicity-webview/index")
                put(
                    "scene",
                    "a;publicity;${BaseApplication.getInstance().user.id}"
                )
                // The type value is passed to GET_QR_CODE unchanged, as is 15 in getQrCode.
                put("type", 4)
            }
            RequestHelper.doBaseRequest(
                activity!!, 0, params,
                null, Urls.GET_QR_CODE,
                object : RequestHelper.OnDataBack<QrCodeBean> {
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.also {
                            AppUtil.showShort(it.message)
                        }
                    }

                    override fun onData(
                        pData: QrCodeBean?,
                        hasMore: Boolean?,
                        dataCount: String?
                    ) {
                        pData?.also {
                            // Only cdnUrl is kept. A null payload leaves the field unchanged, so a
                            // later detail response can retry.
                            qrCodeInvited = it.cdnUrl
                        }
                    }

                })
        }
    }

    /**
     * Requests the camp QR code for missionDetailBean.campId, so it is only called from the detail
     * response. For campId 7 and user id 12 the scene is "a;7;12;CAMP;7".
     */
    private fun getQrCode() {
        if (activity == null) {
            return
        }
        if (BaseApplication.getInstance().isLogin) {
            val params = ArrayMap<String, Any>().apply {
                put("path", "subPkg/main/pages/price-get-detail/index")
                put(
                    "scene",
                    "a;${missionDetailBean.campId};${BaseApplication.getInstance().user.id};CAMP;${missionDetailBean.campId}"
                )
                put("type", 15)
            }
            RequestHelper.doBaseRequest(
                activity!!, 0, params,
                null, Urls.GET_QR_CODE,
                object : RequestHelper.OnDataBack<QrCodeBean> {
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.also {
                            AppUtil.showShort(it.message)
                        }
                    }

                    override fun onData(
                        pData: QrCodeBean?,
                        hasMore: Boolean?,
                        dataCount: String?
                    ) {
                        pData?.also {
                            qrCode = it.cdnUrl
                        }
                    }

                })
        }
    }

    /**
     *  获取活动详情
     */
    fun getMissionDetail() {
        // The activity check guards the activity!! passed to the request helper. With no activity,
        // nothing is requested and the page stays unfilled.
        if (activity == null) {
            return
        }
        // missionId goes in the string array argument rather than the params map, which is null
        // here.
        RequestHelper.doBaseRequest(
            activity!!, 0, null,
            arrayOf(missionId.toString()), Urls.GET_MISSION_DETAIL,
            object : RequestHelper.OnDataBack<MissionDetailBean> {
                override fun onData(
                    pData: MissionDetailBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.also {
                        missionDetailBean = it
                        // 获取小程序码
                        if (qrCode.isEmpty()) {
                            getQrCode()
                        }
                        if (qrCodeInvited.isEmpty()) {
                            getQrCodeInvited()
                        }
                        // The fold, the avatar slots and these lookups all use the fragment's
                        // view, and they are skipped if the response arrives after that view
                        // has been destroyed.
                        val view = view ?: return@also
                        // Formats expiredTime with a Chinese year-month-day pattern followed by
                        // the deadline suffix.
                        view?.findViewById<TextView>(R.id.tv_expired_time)!!.text =
                            DateUtils.getDate2String(it.expiredTime, "yyyy年MM月dd日截止")
                        // Joins the rule lines with newlines but none after the last, so
                        // ["A","B","C"] becomes "A\nB\nC". An empty list yields "" because fold
                        // never calls the lambda.
                        view?.findViewById<TextView>(R.id.tv_rule)!!.text =
                            it.contextList.fold("") { acc, any ->
                                acc +
                                        if (any == it.contextList[it.contextList.size - 1]) {
                                            any
                                        } else {
                                            "$any\n"
                                        }
                            }

                        // Fills the first N avatar, name and role slots for N from 1 to 3. Any
                        // other size, including 0 or more than 3, leaves every slot as the layout
                        // defines it.
                        when (it.userList.size) {
                            1 -> {
                                view?.findViewById<SimpleDraweeView>(R.id.sd_avatar_1)!!.setImageURI(
                                    it.userList[0].avatar
                                )
                                view?.findViewById<TextView>(R.id.tv_name_1)!!.text =
                                    it.userList[0].nickname
                                view?.findViewById<TextView>(R.id.tv_auth_1)!!.text =
                                    it.userList[0].roleStr
                            }
                            2 -> {
                                view?.findViewById<SimpleDraweeView>(R.id.sd_avatar_1)!!.setImageURI(
                                    it.userList[0].avatar
                                )
                                view?.findViewById<TextView>(R.id.tv_name_1)!!.text =
                                    it.userList[0].nickname
                                view?.findViewById<TextView>(R.id.tv_auth_1)!!.text =
                                    it.userList[0].roleStr

                                view?.findViewById<SimpleDraweeView>(R.id.sd_avatar_2)!!.setImageURI(
                                    it.userList[1].avatar
                                )
                                view?.findViewById<TextView>(R.id.tv_name_2)!!.text =
                                    it.userList[1].nickname
                                view?.findViewById<TextView>(R.id.tv_auth_2)!!.text =
                                    it.userList[1].roleStr
                            }
                            3 -> {
                                view?.findViewById<SimpleDraweeView>(R.id.sd_avatar_1)!!.setImageURI(
                                    it.userList[0].avatar
                                )
                                view?.findViewById<TextView>(R.id.tv_name_1)!!.text =
                                    it.userList[0].nickname
                                view?.findViewById<TextView>(R.id.tv_auth_1)!!.text =
                                    it.userList[0].roleStr

                                view?.findViewById<SimpleDraweeView>(R.id.sd_avatar_2)!!.setImageURI(
                                    it.userList[1].avatar
                                )
                                view?.findViewById<TextView>(R.id.tv_name_2)!!.text =
                                    it.userList[1].nickname
                                view?.findViewById<TextView>(R.id.tv_auth_2)!!.text =
                                    it.userList[1].roleStr

                                view?.findViewById<SimpleDraweeView>(R.id.sd_avatar_3)!!.setImageURI(
                                    it.userList[2].avatar
                                )
                                view?.findViewById<TextView>(R.id.tv_name_3)!!.text =
                                    it.userList[2].nickname
                                view?.findViewById<TextView>(R.id.tv_auth_3)!!.text =
                                    it.userList[2].roleStr
                            }
                        }

                    }
                }

                // A failed detail request only shows the server message. The fields keep their
                // earlier values, and no QR code is requested.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.also {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }


    /**
     * Precondition: the fragment's view exists and contains scroll_view, otherwise the !! throws.
     */
    fun getScrollView(): View {
        return view?.findViewById<View>(R.id.scroll_view)!!
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        // The base class handles the click first, then the id decides which share flow runs.
        super.onClick(v)
        when (v?.id) {
            // 生成赋能营报名海报
            R.id.tv_share_2680 -> {
                if (activity == null) {
                    return
                }
                val context = context ?: return
                // Until the camp QR code has arrived, the click is ignored without any message.
                if (qrCode.isEmpty()) {
                    return
                }
                // Position 0 shares a mini-program card and position 1 builds a poster. Other
                // positions do nothing.
                SharePopup(context, object : OnItemClickListener {
                    override fun OnItemClick(position: Int) {
                        when (position) {
                            0 -> {
                                // 分享小程序
                                Share2WX.Builder().apply {
                                    // A WeakReference keeps the share builder from holding the
                                    // activity alive. activity!! throws if the fragment has been
                                    // detached by the time the item is picked.
                                    mActivity = WeakReference(activity!!)
                                    thumb = missionDetailBean.tutorInviteImg
                                    title = "邀请你报名30天故事妈妈赋能营"
                                    description = ""
                                    // The camp id is sent as both id and goodsId, and the current
                                    // user's id is sent as shareId.
                                    path = "/subPkg/main/pages/price-get-detail/index?id=${missionDetailBean.campId}&shareId=${BaseApplication.getInstance().user.id}&source=CAMP&goodsId=${missionDetailBean.campId}"
                                }.build().share()
                            }
                            1 -> {
                                // 生成海报
                                showProgressDialog()
                                // Order matters: index 0 is the top image and index 1 is the QR
                                // code, and the builder below reads them back by those indices.
                                val list = mutableListOf(
                                    ImageBean(missionDetailBean.tutorInviteImg),
                                    ImageBean(qrCode)
                                )
                                // The downloads and the view build run off the main thread. After
                                // downloadMultiImages returns, the builder reads each bitmap from
                                // the same ImageBean objects.
                                GlobalScope.launch {
                                    downloadMultiImages(list)
                                    val st = GetDetailShareView.Builder().apply {
                                        userName = BaseApplication.getInstance().user.accountVo.nickname
                                        qrCodeBitmap = list[1].bitmap
                                        topBitmap = list[0].bitmap
                                    }.build()
                                    // Showing the popup needs the main thread. The dialog is
                                    // dismissed before the activity check, so it closes even when
                                    // the popup is skipped.
                                    GlobalScope.launch(Dispatchers.Main) {
                                        dismissProgressDialog()
                                        // The popup is not shown if the fragment is detached while
                                        // the images are downloading.
                                        val act = activity ?: return@launch
                                        ShareImageShowPopup(act, st).showPopupWindow()
                                    }
                                }

                            }
                        }
                    }

                }).showPopupWindow()
            }
            // 生成会员邀请海报
            R.id.tv_share_buy_card -> {
                if (activity == null) {
                    return
                }
                val context = context ?: return
                // Ignored until getQrCodeInvited has stored a URL, which needs a logged-in user.
                if (qrCodeInvited.isEmpty()) {
                    return
                }
                SharePopup(context, object : OnItemClickListener {
                    override fun OnItemClick(position: Int) {
                        when (position) {
                            0 -> {
                                // 分享小程序
                                Share2WX.Builder().apply {
                                    mActivity = WeakReference(activity!!)
                                    thumb = missionDetailBean.memberInviteImg
                                    title = "邀请你购买好奇说绘本订阅服务"
                                    description = ""
                                    // The web-view domain from Constants is prefixed to
                                    // "publicity", and the current user's id is added as shareId.
                                    path = "/subPkg/extend/pages/publicity-webview/index?src=${Constants.getWebViewDomain()}publicity&shareId=${BaseApplication.getInstance().user.id}"
                                }.build().share()
                            }
                            1 -> {
                                // 生成海报
                                showProgressDialog()
                                // Index 0 is the QR code, 1 is the user's avatar and 2 is the
                                // invitation image. InvitationShareView reads them back by these
                                // indices.
                                val list = mutableListOf(
                                    ImageBean(qrCodeInvited),
                                    ImageBean(BaseApplication.getInstance().user.accountVo.avatar),
                                    ImageBean(missionDetailBean.memberInviteImg),
                                )
                                // Works like the camp poster flow: download and build in the
                                // background, then dismiss the dialog and show the popup on the
                                // main thread.
                                GlobalScope.launch {
                                    downloadMultiImages(list)
                                    val st = InvitationShareView.Builder().apply {
                                        userName = BaseApplication.getInstance().user.accountVo.nickname
                                        invitationBitmap = list[2].bitmap
                                        qrCodeBitmap = list[0].bitmap
                                        userAvatarBitmap = list[1].bitmap
                                    }.build()
                                    GlobalScope.launch(Dispatchers.Main) {
                                        dismissProgressDialog()
                                        val act = activity ?: return@launch
                                        ShareImageShowPopup(act, st).showPopupWindow()
                                    }
                                }

                            }

                        }
                    }

                }).showPopupWindow()
            }
        }
    }
}
