/*
 * Handles the QR-code response for the subscribe-detail share. On success it downloads the share
 * image and the returned QR image together on the IO dispatcher and combines them into a
 * ChooseServiceShareView. It then shows that view in a ShareImageShowPopup on the main thread. The
 * activity's progress dialog is dismissed on null data, on failure, and after the images load,
 * unless the activity is finishing or destroyed by then.
 */
package com.ixtanex.kangarooread.flutter.activity

import com.ixtanex.kangarooread.components.share.ChooseServiceShareView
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

class ConfirmOrderActivityGetQrCode(
        private val image: String,
        private val activity: ConfirmOrderActivity,
        private val id: Int
) : RequestHelper.OnDataBack<QrCodeBean> {
    override fun onData(
            pData: QrCodeBean?,
            hasMore: Boolean?,
            dataCount: String?
    ) {
        // With null data only the progress dialog opened before the request is dismissed.
        if (pData == null) activity.dismissProgressDialog()
        pData?.let {
            // List order matters: index 0 is the background and index 1 is the QR code in the
            // build block below.
            val list = mutableListOf(ImageBean(image), ImageBean(it.cdnUrl))
            // This scope is not tied to the activity's lifecycle and keeps running after the
            // activity closes, so the main-thread block checks the activity's state before
            // touching the UI.
            CoroutineScope(Dispatchers.IO).launch {
                downloadMultiImages(list)
                val v = ChooseServiceShareView.build {
                        backgroundBitmap = list[0].bitmap
                        qrCodeBitmap = list[1].bitmap
                }

                withContext(Dispatchers.Main) {
                    if (activity.isFinishing || activity.isDestroyed) return@withContext
                    activity.dismissProgressDialog()
                    ShareImageShowPopup(activity, v, false, true, "choose_service", id).showPopupWindow()
                }
            }
        }
    }

    override fun onFail(resultStatus: ResultStatusBean?) {
        activity.dismissProgressDialog()
        // A null status only dismisses the dialog and shows no message.
        resultStatus?.let { AppUtil.showShort(it.message) }

    }
}
