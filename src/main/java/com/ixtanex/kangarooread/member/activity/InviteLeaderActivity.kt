/*
 * Shows a vertical list of images from a reader-introduction request, adds a footer once that data
 * arrives, and offers a share button with two options. The QR code URL is fetched in onResume
 * while it is still empty, and only when logged in; the share button does nothing until the URL is
 * set. Option 0 shares a page path carrying the user id through Share2WX. Option 1 downloads the
 * QR image on an IO coroutine, builds a poster with the nickname and shows it in a popup.
 * posterJob keeps that coroutine so onDestroy can cancel it.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.InviteLeaderShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.ReadIntroductionBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.fresco.showImage
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import com.ixtanex.kangarooread.utils.popup.SharePopup
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_invite_leader.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InviteLeaderActivity : CommonActivity(){

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String? {
        return "邀请领读者"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_leader
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Each item is an image URL, drawn at the screen width minus 42dp; a null item is passed as an
     * empty string.
     */
    private val adapter by lazy {
        object :CommonAdapter<String>(R.layout.item_upgrade, mutableListOf()){
            override fun convert(helper: BaseViewHolder, item: String?) {
                showImage(helper.getView<SimpleDraweeView>(R.id.img), item?:"",
                        screenWidth-ConvertUtils.dp2px(42f))
            }
        }
    }

    /**
     * Inflated against the RecyclerView's parent so layout params resolve, but not attached,
     * because the adapter adds it as a footer; being lazy, it is only inflated once the first data
     * arrives.
     */
    private val footerView:View by lazy {
        layoutInflater.inflate(R.layout.footer_invite_leader,recyclerView.parent as ViewGroup,false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        btn.setOnClickListener {
            // qrCode stays empty until getQrCode succeeds, so both options are blocked until then,
            // including option 0, which never reads it.
            if (qrCode.isEmpty()) return@setOnClickListener
            SharePopup(applicationContext,object : OnItemClickListener{
                override fun OnItemClick(position: Int) {
                    // Position 0 shares a link and 1 builds the poster; any other position does
                    // nothing.
                    when(position){
                        0->{
                            Share2WX.Builder().apply {
                                mActivity = WeakReference(this@InviteLeaderActivity)
                                thumb = "https://cdn.app.example/resource/ic_read_leader_share.png"
                                title = "邀请你成为好奇说领读者"
                                description = ""
                                path = "/subPkg/extend/pages/reader-lead/index?shareId=${BaseApplication.instance.user.id}"
                            }.build().share()
                        }
                        1->{
                            showProgressDialog()
                            // The poster reads images[0].bitmap right after downloadMultiImages
                            // returns, so the bitmap must be in place by the end of that call.
                            val images = mutableListOf(ImageBean(qrCode))
                            // Each tap on option 1 replaces posterJob, so onDestroy cancels only
                            // the most recent poster job.
                            posterJob = CoroutineScope(Dispatchers.IO).launch {
                                downloadMultiImages(images)
                               val view= InviteLeaderShareView.Builder().apply {
                                   userName = BaseApplication.instance.user.accountVo.nickname
                                   qrCodeBitmap = images[0].bitmap
                               }.build()
                                // Dismissing the dialog and showing the popup touch views, so they
                                // switch back to the main dispatcher.
                                withContext(Dispatchers.Main){
                                    dismissProgressDialog()
                                    ShareImageShowPopup(this@InviteLeaderActivity,view).showPopupWindow()
                                }
                            }
                        }
                    }

                }
            }).showPopupWindow()
        }
        init()
        getUserUpdateInfo()
    }

    private fun init(){
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = adapter
    }

    private var posterJob: Job? = null

    /**
     * Cancels a pending poster job before teardown, so its main-thread block does not show a popup
     * on a destroyed activity.
     */
    override fun onDestroy() {
        posterJob?.cancel()
        super.onDestroy()
    }

    /**
     * An empty string means no QR code yet; onResume and the share button both test for that.
     */
    var qrCode = ""
    private fun getQrCode() {
        if (BaseApplication.instance.isLogin) {
            val map = ArrayMap<String, Any>()
            map["path"] = "subPkg/extend/pages/reader-lead/index"
            // The scene string is "a;" followed by the user id, for example "a;42" for user 42.
            map["scene"] = "a;" + if (BaseApplication.instance.isLogin) BaseApplication.instance.user.id else 0
            map["type"] = 24
            RequestHelper.doBaseRequest<QrCodeBean>(this, 0, map, null, Urls.GET_QR_CODE
                    , object : RequestHelper.OnDataBack<QrCodeBean> {
                override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {
                    // A null payload leaves qrCode empty, so the next onResume requests it again.
                    if (pData != null) {
                        qrCode = pData.cdnUrl
                    }
                }

                // On failure the server message is shown, if there is one, and qrCode stays empty
                // for a later retry.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if( resultStatus!=null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // The request is retried on every resume until one succeeds; a logged-out user never gets
        // a code, so the share button stays inert.
        if (qrCode.isEmpty()) {
            getQrCode()
        }
    }

    private fun getUserUpdateInfo(){
        showProgressDialog()
        // Fetches the introduction with the single path argument "3"; the progress dialog is
        // dismissed on both outcomes.
        RequestHelper.doBaseRequest<ReadIntroductionBean>(this, 0, null, arrayOf("3"),
                Urls.READER_INTRODUCTION, object : RequestHelper.OnDataBack<ReadIntroductionBean> {
            override fun onData(pData: ReadIntroductionBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    adapter.setNewData(pData.rightsImgList)
                    // Adds the footer only the first time, so a repeated successful response does
                    // not stack duplicate footers.
                    if(adapter.footerLayoutCount==0){
                        adapter.addFooterView(footerView)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if( resultStatus!=null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }
}
