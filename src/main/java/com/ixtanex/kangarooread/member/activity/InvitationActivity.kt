/*
 * Shows an invitation screen with a pager of share images, the points and cash earned for each
 * subscribed friend, and the user's current points, and lets a logged-in user share to WeChat or
 * compose a share image. onCreate starts three asynchronous requests. The selling-card request
 * chains into a points-rule request keyed by the first card's id. The shop-info and share-list
 * requests each fill their own view or field, and onResume requests the QR code while none is
 * held. shareList and qrCode are the shared state: the share button and the QR preview stay inert
 * until they are set. Image composition runs in a MainScope that onDestroy cancels.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.entity.CardBean
import com.ixtanex.kangarooread.components.share.InvitationShareView
import com.ixtanex.kangarooread.components.share.ShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.member.entity.InvitationPointsBean
import com.ixtanex.kangarooread.member.entity.PointsInfoBean
import com.ixtanex.kangarooread.member.entity.ShareBean
import com.ixtanex.kangarooread.member.fragment.InvitationFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import java.io.Serializable
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InvitationActivity : CommonActivity() {

    /**
     * Holds one InvitationFragment per ShareBean, in server order, so a pager index is also a
     * valid shareList index.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Set only when the share-list request returns a non-empty list; the share actions read it by
     * the pager's current index.
     */
    var shareList: List<ShareBean>? = null
    /**
     * CDN URL of the user's invitation QR image; stays null until getQrCode succeeds, and both the
     * preview and the share button check it.
     */
    var qrCode: String? = null
    /**
     * Main-dispatcher scope for the share-image job; cancelling it in onDestroy abandons a
     * download still in flight.
     */
    private val scope = MainScope()

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Click handlers are attached before the requests start; the callbacks of the three requests
     * may arrive in any order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnClick()
        getSallingCardList()
        getInfo()
        getShareInfoList()
        setRightText("分享码", 16f)
    }

    /**
     * Requesting here rather than in onCreate means a user who logs in from the login screen the
     * share button opens gets a QR code on returning. A failed request is also retried on each
     * resume.
     */
    override fun onResume() {
        super.onResume()
        if (qrCode == null) {
            getQrCode()
        }
    }

    override fun onDestroy() {
        // Cancelled before super so no coroutine resumes on the main thread against a destroyed
        // activity.
        scope.cancel()
        super.onDestroy()
    }

    private fun setOnClick() {
        // 预览分享码
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            // Without a QR code the tap does nothing and gives no feedback.
            if (qrCode != null) {
                IntentHelper.showImagePreviewActivity(
                    applicationContext,
                    mutableListOf(qrCode!!),
                    0
                )
            }
        }

        // 邀请记录
        findViewById<LinearLayout>(R.id.ll_invite_record).setOnClickListener {
            IntentHelper.showInvitationRecordActivity(applicationContext)
        }

        // 积分礼品兑换
        findViewById<LinearLayout>(R.id.ll_invite_gift).setOnClickListener {
            IntentHelper.showPointsExchangeActivity(applicationContext)
        }

        // 分享：0 分享到微信，1 生成分享图片
        findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            // A logged-out user is sent to login instead of seeing the share popup.
            if (BaseApplication.getInstance().isLogin) {
                // Both the share list and the QR code must have loaded; otherwise the tap is
                // silently ignored.
                if (shareList != null && qrCode != null) {
                    val listener: OnItemClickListener = object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            if (position == 0) {
                                Share2WX.Builder().apply {
                                    // The mini-program link carries the logged-in user's id as
                                    // shareId, and the thumbnail is the image of the page
                                    // currently shown.
                                    mActivity = WeakReference(this@InvitationActivity)
                                    // currentItem indexes shareList directly, which holds because
                                    // initViewPager built one page per entry of the same list.
                                    thumb = shareList!![findViewById<ViewPager>(R.id.viewpager).currentItem].img
                                    title = "一起亲子阅读，陪伴点亮成长"
                                    description = ""
                                    path = "/subPkg/main/pages/new-subscribe-detail/index?shareId=" +
                                            "${BaseApplication.getInstance().user.id}&channelId=1"
                                }
                                    .build()
                                    .share()
                            } else if (position == 1) {
                                // The dialog stays up until the composed view is ready; it is
                                // dismissed on the main thread below.
                                showProgressDialog()
                                val avatar =
                                    BaseApplication.getInstance().user.accountVo.avatar
                                val img = shareList!![findViewById<ViewPager>(R.id.viewpager).currentItem].img
                                // The order is fixed: index 0 is the QR code, 1 the avatar and 2
                                // the invitation image, and those indexes are read back when
                                // building the view.
                                val list = mutableListOf(
                                    ImageBean(qrCode!!),
                                    ImageBean(avatar),
                                    ImageBean(img)
                                )
                                scope.launch(Dispatchers.IO) {
                                    // Downloading and building the view both run off the main
                                    // thread. The bitmaps are read from these same ImageBean
                                    // objects after the call returns.
                                    downloadMultiImages(list)
                                    val shareView = InvitationShareView.Builder().apply {
                                        userName = BaseApplication.getInstance().user
                                            .accountVo.nickname
                                        invitationBitmap = list[2].bitmap
                                        qrCodeBitmap = list[0].bitmap
                                        userAvatarBitmap = list[1].bitmap
                                    }
                                        .build()
                                    // Switches back to the main thread for UI work. If the scope
                                    // was cancelled meanwhile, this block does not run.
                                    withContext(Dispatchers.Main) {
                                        dismissProgressDialog()
                                        ShareImageShowPopup(
                                            this@InvitationActivity,
                                            shareView as ShareView
                                        ).showPopupWindow()
                                    }
                                }
                            }
                        }
                    }
                    // The popup reports the chosen row through the listener, and the position
                    // selects the branch above.
                    SharePopup(applicationContext, listener).showPopupWindow()
                }
            } else {
                IntentHelper.showLoginActivity(applicationContext)
            }
        }
    }

    private fun initViewPager(pData: List<ShareBean>) {
        pData.forEach {
            val fragment = InvitationFragment()
            fragment.arguments = Bundle().apply {
                // Each page gets its ShareBean under the key "bean".
                putSerializable("bean", it as Serializable)
            }
            fragments.add(fragment)
        }
        // Every page is added before the adapter is set, so the adapter sees the full list.
        findViewById<ViewPager>(R.id.viewpager).adapter =
            BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        // pageMargin takes pixels, so the 15dp gap is converted first.
        findViewById<ViewPager>(R.id.viewpager).pageMargin = ConvertUtils.dp2px(15f)
        // Keeping every page offscreen means no fragment is destroyed and recreated while swiping.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = fragments.size
    }

    /**
     * 拉取当前在售的卡
     */
    private fun getSallingCardList() {
        // Takes no parameters; it only serves to find a card id for the points rule.
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.SELLING_CARD,
            object : RequestHelper.OnDataBack<List<CardBean>> {

                override fun onData(
                    pData: List<CardBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // Only the first card is used. With a null or empty list, getPoints is never
                    // called and the title keeps its layout text.
                    if (pData != null && pData.size > 0) {
                        // 1.拉取积分信息
                        getPoints(pData[0].id)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null)
                        AppUtil.showShort(resultStatus.message)
                    // 1.当前卡拉取失败,那么积分也拉取不了了
                }
            }
        )

    }

    /**
     * 拉取积分
     */
    private fun getPoints(cardId: Int) {
        val params = ArrayMap<String, Any>()
        // The points rule is requested per card, using the id from getSallingCardList.
        params["cardId"] = cardId
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.GET_POINTS_SYS_CONSTANT_V2,
            object : RequestHelper.OnDataBack<InvitationPointsBean> {

                override fun onData(
                    pData: InvitationPointsBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // 显示积分
                    if (pData != null)
                        // The sentence drops whichever part is zero. For example, points 10 and
                        // award 5 give "…获得10积分和¥5奖励", points 10 and award 0 give "…获得10积分", and
                        // both zero leave it ending at "获得".
                        findViewById<TextView>(R.id.tv_top_title).text = StringBuilder()
                            .append("每邀请1位好友订阅，您将获得")
                            .append(
                                if (pData.pointsConstant > 0) {
                                    "${pData.pointsConstant}积分"
                                } else {
                                    ""
                                }
                            )
                            .append(
                                if (pData.pointsConstant > 0 && pData.awardConstant > 0) "和" else ""
                            )
                            .append(
                                if (pData.awardConstant > 0) {
                                    "¥${pData.awardConstant}奖励"
                                } else {
                                    ""
                                }
                            )
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    // 1.积分拉取失败,那么不显示积分
                    if (resultStatus != null)
                        // On failure the title keeps its layout text, so no points are shown.
                        AppUtil.showShort(resultStatus.message)
                }
            }
        )
    }


    /**
     * 拉取积分信息
     */
    private fun getInfo() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.POINTS_SHOP_INFO,
            object : RequestHelper.OnDataBack<PointsInfoBean> {
                override fun onData(
                    pData: PointsInfoBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // A null result or zero points hides the line instead of showing "我的积分：0".
                    if (pData != null && pData.availablePoints > 0) {
                        findViewById<TextView>(R.id.tv_my_points).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_my_points).text =
                            "我的积分：${pData.availablePoints}"
                    } else {
                        findViewById<TextView>(R.id.tv_my_points).visibility = View.GONE
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null)
                        AppUtil.showShort(resultStatus.message)
                }
            }
        )
    }

    private fun getShareInfoList() {
        // Dismissed in both callbacks, so a failure does not leave the dialog on screen.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.GET_SHARE_LIST,
            object : RequestHelper.OnDataBack<List<ShareBean>> {
                override fun onData(
                    pData: List<ShareBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    // With an empty list the pager has no adapter and shareList stays null, so the
                    // share button remains inert.
                    if (pData != null && pData.isNotEmpty()) {
                        shareList = pData
                        initViewPager(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null)
                        AppUtil.showShort(resultStatus.message)
                }
            }
        )
    }

    private fun getQrCode() {
        // Logged-out users get no request; qrCode stays null and onResume tries again later.
        if (BaseApplication.getInstance().isLogin) {
            val params = ArrayMap<String, Any>()
            params["path"] = "subPkg/main/pages/new-subscribe-detail/index"
            // The scene string embeds the current user's id between fixed fields and goes with the
            // page path, so the code leads to that user's subscribe page.
            params["scene"] = "a;;;${BaseApplication.getInstance()
                .user.id
            };1;101"
            params["type"] = 23
            RequestHelper.doBaseRequest(
                this,
                0,
                params,
                null,
                Urls.GET_QR_CODE,
                object : RequestHelper.OnDataBack<QrCodeBean> {
                    override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null)
                            // A null result leaves qrCode null, which makes the next onResume
                            // request again.
                            qrCode = pData.cdnUrl
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (resultStatus != null)
                            AppUtil.showShort(resultStatus.message)
                    }
                }
            )
        }
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "每日好心情"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0;
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invitination
    }
}
