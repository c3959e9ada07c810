/*
 * Receives the answer to the QR code request for a points goods item and turns it into a share
 * poster. The goods image, the returned QR code and the signed-in user's avatar are downloaded on
 * an IO coroutine. They are then drawn into a GoodsDetailShareView with the prices, points, title
 * and tag given at construction. The poster is shown in a ShareImageShowPopup on the main thread.
 * Null data and failure dismiss the progress dialog at once; otherwise it is dismissed only after
 * the download, and only if the activity is still alive.
 */
package com.ixtanex.kangarooread.flutter.activity

import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.components.share.GoodsDetailShareView
import com.ixtanex.kangarooread.components.share.entity.ImageBean
import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.fresco.downloadMultiImages
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//积分商城，积分商品详情
class PointsGoodsSharePosterCallback(
    private val image: String,
    private val mPrice: Double,
    private val mOriginPrice: Double,
    private val mPoints: Int,
    private val goodsTitleStr: String,
    private val tagStr: String,
    private val activity: ConfirmOrderActivity
) : RequestHelper.OnDataBack<QrCodeBean> {
    override fun onData(
        pData: QrCodeBean?,
        hasMore: Boolean?,
        dataCount: String?
    ) {
        // With null data only the progress dialog opened before the request is dismissed.
        if (pData == null) activity.dismissProgressDialog()
        // Only non-null data builds a poster, and the dialog stays up until the main-thread block
        // below runs.
        pData?.let {
            // Indices are fixed: 0 is the top image, 1 the QR code, 2 the user avatar.
            val list = mutableListOf(
                ImageBean(image), ImageBean(it.cdnUrl),
                ImageBean(BaseApplication.getInstance().user.accountVo.avatar),
            )
            // A new scope is created for each call and is not bound to the activity, so the
            // download goes on after the activity closes; the finishing check below then skips the
            // UI step.
            CoroutineScope(Dispatchers.IO).launch {
                // Fills each ImageBean's bitmap, which the builder reads by index right after.
                downloadMultiImages(list)
                val v = GoodsDetailShareView.build {
                    topBitmap = list[0].bitmap
                    qrCodeBitmap = list[1].bitmap
                    userAvatarBitmap = list[2].bitmap
                    userName = BaseApplication.getInstance().user.accountVo.nickname
                    price = mPrice
                    originPrice = mOriginPrice
                    points = mPoints
                    title = goodsTitleStr
                    tag = tagStr
                }

                // UI work is done back on the main thread after the downloads on IO.
                withContext(Dispatchers.Main) {
                    if (activity.isFinishing || activity.isDestroyed) return@withContext
                    activity.dismissProgressDialog()
                    ShareImageShowPopup(activity, v).showPopupWindow()
                }
            }
        }
    }

    override fun onFail(resultStatus: ResultStatusBean?) {
        activity.dismissProgressDialog()
        // A null status dismisses the dialog without a toast.
        resultStatus?.let { AppUtil.showShort(it.message) }

    }
}
