/*
 * Shows a generated share image in a popup and lets the user save it locally or send it to WeChat
 * friends or Moments through the Umeng share SDK. The bitmap is built lazily from the ShareView on
 * first use, with either the fixed or the height-varying renderer depending on isAutoHeight. That
 * one bitmap feeds the preview, the download helper and both share actions. When source is
 * "choose_service", each button first posts a tracking record and then acts. A successful
 * download, and any share result, cancel or error, dismisses the popup, and dismissal recycles
 * both the ShareView and the bitmap.
 */
package com.ixtanex.kangarooread.utils.popup

import android.app.Activity
import android.graphics.Bitmap
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.components.share.ShareView
import com.ixtanex.kangarooread.flutter.entity.DataBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.DownloadBitmap2LocalUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import razerdp.basepopup.BasePopupWindow

/**
 * Implements the download listener so that the save helper, created lazily with this popup as its
 * callback, can close the popup when saving succeeds.
 */
class ShareImageShowPopup(context: Activity, val shareView: ShareView) : BasePopupWindow(context), DownloadBitmap2LocalUtils.OnDownloadBitmapListener {
    private val downloadBitmapUtils: DownloadBitmap2LocalUtils by lazy {
        DownloadBitmap2LocalUtils(context, this)
    }
    /**
     * Lazy so that the secondary constructors can set isAutoHeight first: their bodies run after
     * the primary constructor and init, and init reads shareBitmap only inside click handlers, so
     * the choice between createImage and createChangeableImage sees the final flag.
     */
    private val shareBitmap: Bitmap by lazy {
        if (!isAutoHeight) {
            shareView.createImage()
        } else {
            shareView.createChangeableImage()
        }
    }
    private var isAutoHeight = false
    /**
     * Compared against "choose_service" in every click handler; any other value, including this
     * empty default, skips tracking.
     */
    private var source = ""
    private var supportWechatCircle=false
    /**
     * Passed as the third DataBean argument in each tracking record.
     */
    private var shareImageId=0
    /**
     * Sets only the height mode, so tracking stays off and the Moments row keeps the visibility
     * given in the layout.
     */
    constructor(context: Activity, shareView: ShareView, isAutoHeight: Boolean) : this(context, shareView) {
        this.isAutoHeight = isAutoHeight
    }

    constructor(context: Activity, shareView: ShareView, isAutoHeight: Boolean,
                supportWechatCircle:Boolean,source:String,shareImageId:Int)
            : this(context, shareView) {
        this.isAutoHeight = isAutoHeight
        this.supportWechatCircle=supportWechatCircle
        this.source=source
        this.shareImageId=shareImageId
        // Only this constructor changes the Moments row's visibility.
        findViewById<View>(R.id.rl_share_wechat_circle).visibility = if (supportWechatCircle) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    init {
        findViewById<View>(R.id.rl_root).setOnClickListener { this@ShareImageShowPopup.dismiss() }
        findViewById<View>(R.id.rl_download_img).setOnClickListener {
            if (source=="choose_service")
            {
                // The second DataBean argument tells the buttons apart: 5 here, 4 for WeChat and 3
                // for Moments. All three records are sent with type "5".
                var map= DataBean(1,5,shareImageId)
                var dataJson= JSON.toJSONString(map)
                dataTrackingStorage("5",dataJson)
            }
            // The helper reports back through onDownloadBitmapSuccess, which closes the popup.
            downloadBitmapUtils.downloadBitmap(shareBitmap)
        }

        findViewById<View>(R.id.rl_share_wechat).setOnClickListener {
            if (source=="choose_service")
            {
                var map= DataBean(1,4,shareImageId)
                var dataJson= JSON.toJSONString(map)
                dataTrackingStorage("5",dataJson)
            }
            val image = UMImage(context, shareBitmap)
            // SCALE compression is set only on this path, not on the Moments one.
            image.compressStyle = UMImage.CompressStyle.SCALE
            // The share image doubles as its own thumbnail.
            image.setThumb(image)
            ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(image)
                    .setCallback(object : UMShareListener {
                        override fun onStart(p0: SHARE_MEDIA?) {
                        }

                        // Result, cancel and error all close the popup, and closing recycles the
                        // bitmap.
                        override fun onResult(p0: SHARE_MEDIA?) {
                            dismiss()
                        }

                        override fun onCancel(p0: SHARE_MEDIA?) {
                            dismiss()
                        }

                        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                            dismiss()
                        }

                    })
                    .share()
        }

        findViewById<View>(R.id.rl_share_wechat_circle).setOnClickListener {
            if (source=="choose_service")
            {
                var map=DataBean(1,3,shareImageId)
                var dataJson=JSON.toJSONString(map)
                dataTrackingStorage("5",dataJson)
            }
            val image = UMImage(context, shareBitmap)
            // Same thumbnail setup as the WeChat path, but with the library's default compression.
            image.setThumb(image)
            ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(image)
                    .setCallback(object : UMShareListener {
                        override fun onStart(p0: SHARE_MEDIA?) {
                        }

                        override fun onResult(p0: SHARE_MEDIA?) {
                            dismiss()
                        }

                        override fun onCancel(p0: SHARE_MEDIA?) {
                            dismiss()
                        }

                        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                            dismiss()
                        }

                    })
                    .share()
        }
    }

    override fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.popup_share_image)
        return contentView
    }

    /**
     * Runs on every dismissal path, so the bitmap and the ShareView are unusable once the popup
     * closes, and sharing again needs a new popup.
     */
    override fun onDismiss() {
        super.onDismiss()
        shareView.recycle()
        shareBitmap.recycle()
    }

    override fun onDownloadBitmapSuccess() {
        dismiss()
    }

    /**
     * The content argument is already a JSON string. It is sent together with the type as a
     * two-entry map to the tracking URL.
     */
    private fun dataTrackingStorage(type:String,content:String)
    {
        val hashMap = ArrayMap<String, Any>()
        hashMap.put("content", content)
        hashMap.put("type", type)
        RequestHelper.doBaseRequest(context,1,hashMap,null,
                Urls.DATA_TRACKING_STORAGE,object : RequestHelper.OnDataBack<Boolean> {
            // A failure that carries a status shows its message as a short toast; a null status
            // fails silently.
            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus!=null)
                {
                    AppUtil.showShort(resultStatus.message)
                }
            }

            // The returned data is ignored, so a successful tracking call has no visible effect.
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
            }
        })
    }
    /**
     * The preview is set only after the window is shown, and this is normally where the lazy
     * shareBitmap is first built.
     */
    override fun showPopupWindow() {
        super.showPopupWindow()
        if (shareBitmap != null) {
            (findViewById<ImageView>(R.id.iv_img)).setImageBitmap(shareBitmap)
        }
    }

}
