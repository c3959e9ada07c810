/*
 * Shows the result report of one questionnaire. On create it asks for a QR code image address for
 * the logged-in user, and only when that succeeds does it fetch the report. The report fills the
 * header views, the bottom button and the block list, and the QR bitmap is downloaded once on a
 * background coroutine. The qrCode and qrCodeBitmap fields carry data between these steps, so the
 * order is getQrCode, then getResult, then the download; later getResult calls from onRestart
 * reuse the cached bitmap. checkRefer relies on the giftRelatedId stored by an earlier report
 * load.
 */
package com.ixtanex.kangarooread

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.member.entity.QuestionaireResultVo
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareBitmapShowPopup
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_question_result.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuestionResultActivity : CommonActivity() {
    /**
     * CDN address of the QR image from getQrCode; it is empty until that request succeeds, and
     * getResult builds the download from it.
     */
    private var qrCode = ""
    /**
     * Downloaded once and reused on later report loads; it is recycled and cleared in onDestroy.
     */
    var qrCodeBitmap: Bitmap? = null
    /**
     * Set on each report load and placed in the web page path by checkRefer, so it is 0 before any
     * load.
     */
    private var giftRelatedId = 0
    /**
     * Holds the loaded scale animation; stopping goes through rl_end.clearAnimation rather than
     * through this field.
     */
    private var mAnimation: ScaleAnimation? = null


    /**
     * Starts empty; getResult swaps in each report's block list through setNewData.
     */
    private val adapter: ResultBlockAdapter by lazy {
        ResultBlockAdapter(this, mutableListOf())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_question_result
    }

    override fun getActionBarTitle(): String {
        return "亲子阅读报告"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    /**
     * The location extras are read on first access in getResult; a missing string extra becomes
     * empty and a missing double becomes 0.0, and getResult treats both as absent.
     */
    private val city: String by lazy {
        intent.getStringExtra("CITY") ?: ""
    }
    private val province: String by lazy {
        intent.getStringExtra("PROVINCE") ?: ""
    }
    private val longitude: Double by lazy {
        intent.getDoubleExtra("LOCATION_LONGITUDE", 0.0)
    }
    private val latitude: Double by lazy {
        intent.getDoubleExtra("LOCATION_LATITUDE", 0.0)
    }

    /**
     * A missing id extra gives 0, which is still sent as questionaireId.
     */
    private val questionaireId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rv.layoutManager = LinearLayoutManager(applicationContext)
        rv.addItemDecoration(LinearItemDecoration(ConvertUtils.dp2px(20f)))
        rv.adapter = adapter
        // Starts the chain that leads to getResult; if the user is not logged in, nothing is
        // requested here.
        getQrCode()
        btn_download.setOnClickListener {
            ShareBitmapShowPopup(
                this,
                body,
                "https://cdn.storyapp.example/mp-assets/questionnaire_result_share_img_pic.png"
            ).showPopupWindow()
        }
        scaleAnimation()
    }

    /**
     * Refetches the report each time the activity returns from being stopped, so the button and
     * blocks are rebuilt after screens opened by setBtn or checkRefer close.
     */
    override fun onRestart() {
        super.onRestart()
        getResult()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopAnimation()
        // Recycles the cached QR bitmap and nulls the field so it is not reused.
        qrCodeBitmap?.let {
            it.recycle()
            qrCodeBitmap = null
        }
    }

    private fun scaleAnimation() {
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.scale) as ScaleAnimation
        rl_end.startAnimation(mAnimation)
    }

    private fun stopAnimation() {
        rl_end.clearAnimation()
    }

    private fun getResult() {
        showProgressDialog()

        // Missing location data falls back to fixed default values
        val params: MutableMap<String, Any> = ArrayMap()
        params["questionaireId"] = questionaireId
        params["city"] = if (city.isNotEmpty()) city else "杭州市"
        // Only exactly 0.0 counts as missing. For example, with no LOCATION_LATITUDE extra the
        // value is 0.0 and the fixed latitude is sent instead; longitude works the same way.
        params["latitude"] = if (latitude == 0.0) 30.245853 else latitude
        params["longitude"] = if (longitude == 0.0) 120.209947 else longitude
        params["province"] = if (province.isNotEmpty()) province else "浙江省"

        RequestHelper.doBaseRequest(
            this,
            1,
            params,
            null,
            Urls.GET_QUESTION_RESULT,
            object : RequestHelper.OnDataBack<QuestionaireResultVo> {
                override fun onData(
                    pData: QuestionaireResultVo?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // A null body only closes the dialog; a non-null one fills the header, the
                    // button and the list before deciding about the QR image.
                    pData?.let {
                        giftRelatedId = it.giftRelatedId
                        tv_share_name.text = it.nickname
                        tv_name.text = it.nickname
                        tv_city_count.text = "${it.countyCount}"
                        tv_city.text = it.city
                        tv_parent.text = it.roleDes
                        setBtn(it)
                        adapter.setNewData(it.questionaireResultBlockVoList)
                        // The bitmap is already cached from an earlier load, for example after
                        // onRestart, so there is nothing to download and the dialog closes now.
                        qrCodeBitmap?.let {
                            dismissProgressDialog()
                        } ?: let {
                            val imageList = mutableListOf(ImageBean(qrCode))
                            // First load: the image is downloaded on an IO coroutine, and the code
                            // switches to Main before touching the view; the dialog stays up one
                            // more second after the image is set.
                            CoroutineScope(Dispatchers.IO).launch {
                                downloadMultiImages(imageList)
                                // Reads back the bitmap field of the single bean after
                                // downloadMultiImages returns.
                                qrCodeBitmap = imageList[0].bitmap
                                withContext(Dispatchers.Main) {
                                    sd_qrcode.setImageBitmap(qrCodeBitmap)
                                    sd_qrcode.postDelayed({
                                        dismissProgressDialog()
                                    }, 1000)
                                }
                            }
                        }
                    } ?: kotlin.run {
                        dismissProgressDialog()
                    }
                }

                // Failure closes the dialog and shows the server message if one came back; the
                // views keep their previous content.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.getMessage())
                    }
                }

            })

    }

    /**
     * Called from the free-course button. It opens the gift page for the current giftRelatedId
     * when the server answers true; on false or null data it opens the code input screen.
     */
    private fun checkRefer() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            null,
            null,
            Urls.CHECK_REFER,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(
                    pData: Boolean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    if (pData == true) {
                        IntentHelper.showWebViewActivity(applicationContext,
                            Constants.getWebViewDomain() + "event-course-gift/${giftRelatedId}")
                    } else {
                        IntentHelper.showInputCodeActivity(applicationContext)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.getMessage())
                    }
                }

            })
    }

    /**
     * Only logged-in users get a QR code request, and the scene string embeds the current user's
     * id. A successful non-null reply stores the address and triggers getResult; a null reply only
     * closes the dialog.
     */
    private fun getQrCode() {
        BaseApplication.getInstance().run {
            if (isLogin()) {
                showProgressDialog()
                val params: MutableMap<String, Any> = ArrayMap()
                params["path"] = "subPkg/extend/pages/web-link/index"
                params["scene"] = "a;2;${user_2.id};open"
                params["type"] = 20
                RequestHelper.doBaseRequest(
                    this@QuestionResultActivity,
                    0,
                    params,
                    null,
                    Urls.GET_QR_CODE,
                    object : RequestHelper.OnDataBack<QrCodeBean> {
                        override fun onData(
                            pData: QrCodeBean?,
                            hasMore: Boolean?,
                            dataCount: String?
                        ) {
                            dismissProgressDialog()
                            pData?.let {
                                qrCode = it.cdnUrl
                                getResult()
                            }
                        }

                        override fun onFail(resultStatus: ResultStatusBean?) {
                            dismissProgressDialog()
                            resultStatus?.let {
                                AppUtil.showShort(it.getMessage())
                            }
                        }

                    })
            }
        }
    }

    /**
     * Every branch sets the gift icon visibility, the sub text and the click listener, so
     * rebinding after a reload fully replaces the previous state. A shown course with a gift opens
     * the gift detail, a shown course without one runs checkRefer, and no course shares a fixed
     * page whose path carries the user's id.
     */
    private fun setBtn(pData: QuestionaireResultVo) {
        if (pData.showCourse) {
            if (pData.haveGift) {
                iv_gift.visibility = View.GONE
                btn_end.showSubText(false)
                btn_end.setText("查看赠送的课程")
                // Captures pData, so the listener uses the giftRelatedId from the load that set
                // it.
                btn_end.setOnClickListener {
                    IntentHelper.showGetDetailActivity(
                        applicationContext,
                        pData.giftRelatedId,
                        2
                    )
                }
            } else {
                iv_gift.visibility = View.VISIBLE
                btn_end.showSubText(false)
                btn_end.setText("免费领课 价值¥99")
                btn_end.setOnClickListener {
                    checkRefer()
                }
            }
        } else {
            iv_gift.visibility = View.GONE
            btn_end.showSubText(true)
            btn_end.setText("邀请好友参与")
            btn_end.setSubText("再送一次抽奖机会")
            btn_end.setOnClickListener {
                val builder = Share2WX.Builder()
                // The builder gets the activity only through a weak reference.
                builder.setMActivity(WeakReference(this))
                builder.setThumb("https://cdn.storyapp.example/mp-assets/questionnaire_result_share_img_pic.png")
                builder.setTitle("快来获取你的亲子阅读现状报告，有好礼")
                builder.setDescription("")
                builder.setPath("/subPkg/extend/pages/web-link/index?src=${Constants.getWebViewDomain()}event-story-day&shareType=open&shareId=${BaseApplication.getInstance().user_2.id}")
                builder.build().share()
            }
        }
    }

}
