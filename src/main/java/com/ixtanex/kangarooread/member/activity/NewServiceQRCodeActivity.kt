/*
 * Shows the logged-in user's level, name and company QR code image, and lets the button save that
 * image to local storage. onCreate fills the labels and stores companyQrCode in qrCode only when
 * the user is logged in and the value is non-empty. The button handler reads qrCode and, on an IO
 * coroutine, loads a bitmap either from a local path or from Fresco's cache. It then hands the
 * bitmap to DownloadBitmap2LocalUtils, and the bitmap is recycled after a successful save.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.DownloadBitmap2LocalUtils
import com.ixtanex.kangarooread.utils.QRCodeUtil
import com.ixtanex.kangarooread.utils.fresco.getFrescoMainFile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewServiceQRCodeActivity: CommonActivity() {

    /**
     * An empty value means no QR code is available, and the button then only shows a failure
     * toast.
     */
    private var qrCode = ""

    override fun getActionBarTitle(): String {
        return "企业微信名片"
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the user is not logged in, the labels and image keep their layout defaults and
        // qrCode stays empty.
        if(BaseApplication.getInstance().isLogin()){
            findViewById<TextView>(R.id.tv_level).text = "好奇说" + AppUtil.getLevelName(BaseApplication.getInstance().user.level)
            findViewById<TextView>(R.id.tv_name).text = BaseApplication.getInstance().user.realName
            if(BaseApplication.getInstance().user.companyQrCode.isNotEmpty()){
                qrCode = BaseApplication.getInstance().user.companyQrCode
                findViewById<SimpleDraweeView>(R.id.qrcode).setImageURI(BaseApplication.getInstance().user.companyQrCode)
            }
        }

        //下载
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            // Stops before starting any background work when there is nothing to save.
            if(qrCode.isEmpty()){
                AppUtil.showShort("下载失败")
                return@setOnClickListener
            }
            //在IO线程获取本地的缓存文件，然后拷贝到指定的目录
            CoroutineScope(Dispatchers.IO).launch {
                var bitmap: Bitmap? = null
                // A value without the "http" prefix is treated as a local path and opened through
                // QRCodeUtil. Any other value is read from Fresco's cache.
                if(!qrCode.startsWith("http") && !qrCode.startsWith("https")){
                    bitmap = QRCodeUtil.openImage(qrCode)
                }else{
                    bitmap = getFrescoMainFile(qrCode)
                }

                // When no bitmap could be obtained, for example a missing file or an uncached
                // image, nothing is saved and no message is shown.
                bitmap?.let {
                    DownloadBitmap2LocalUtils(applicationContext, object: DownloadBitmap2LocalUtils.OnDownloadBitmapListener {
                        override fun onDownloadBitmapSuccess() {
                            // The bitmap is recycled only after the save succeeds, and the
                            // isRecycled check avoids recycling it twice.
                            if (!it.isRecycled) {
                                it.recycle()
                            }
                        }
                    }).downloadBitmap(it)
                }
            }
        }
    }

    /**
     * Provides the tv_level, tv_name, qrcode and btn views that onCreate looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_new_service_qrcode
    }
}
