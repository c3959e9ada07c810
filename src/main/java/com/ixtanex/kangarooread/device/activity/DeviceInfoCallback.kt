/*
 * Pushes one fetched DeviceInfoBean into DeviceManagerActivity's views and caches it on the
 * activity as mDeviceInfoBean, where LanguageCallback later reads it. Null data changes nothing,
 * and a failure only passes the status message to AppUtil.showShort.
 */
package com.ixtanex.kangarooread.device.activity

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.device.entity.DeviceInfoBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import kotlinx.android.synthetic.main.activity_device_manager.*

internal class DeviceInfoCallback(private val activity: DeviceManagerActivity) : RequestHelper.OnDataBack<DeviceInfoBean> {
    override fun onData(pData: DeviceInfoBean?, hasMore: Boolean?, dataCount: String?) {
        pData?.let {
            activity.mDeviceInfoBean = pData
            // The image URI is kept in the view's tag, so a later poll that returns the same URI
            // skips reloading the image.
            if (activity.ivDevice.tag != pData.deviceImg) {
                activity.ivDevice.setImageURI(pData.deviceImg)
                activity.ivDevice.tag = pData.deviceImg
            }
            activity.iv_change_language.visibility = if (it.readingBook.showSwapButton) View.VISIBLE else View.GONE
            activity.setLanguageIcon(it.readingBook.currentLanguage)

            activity.tvName.text = it.deviceNickname
            activity.tvStatus.text = if (it.online) "在线" else "离线"
            activity.ivStatusPoint.setImageResource(if (it.online) R.drawable.selector_step_text else R.drawable.selector_rerecord)

            // The battery group shows only for an online device that reports more than 0; an
            // offline device or a level of 0 hides it. Levels up to 20 and up to 40 each get their
            // own drawable, and anything above 40 gets the third.
            if (it.online && it.electricQuantity > 0) {
                activity.tvPower.text = "${it.electricQuantity}%"
                if (it.electricQuantity <= 20) {
                    activity.ivPower.setBackgroundResource(R.drawable.send_post_audio_play_v2_selector)
                } else if (it.electricQuantity <= 40) {
                    activity.ivPower.setBackgroundResource(R.drawable.send_post_audio_play_selector)
                } else {
                    activity.ivPower.setBackgroundResource(R.drawable.selector_yellow_btn)
                }
                // The bar width scales 18dp by the percentage and is capped at 18dp: with 18dp at
                // 54px, 50% gives 54*50/100 = 27px, while 120% would give 64 and is cut back to
                // 54.
                activity.ivPower.layoutParams.width = Math.min(ConvertUtils.dp2px(18F), (ConvertUtils.dp2px(18F) * it.electricQuantity / 100f).toInt())
                activity.ivPower.requestLayout()
                activity.groupPower.visibility = View.VISIBLE
            } else {
                activity.groupPower.visibility = View.GONE
            }

            // An id above 0 means a book is being read; otherwise the book card is hidden.
            if (it.readingBook.id > 0) {
                val bookBean = it.readingBook
                activity.ivBook.setBookImage(bookBean.coverPicture)
                activity.tvBook.text = bookBean.saleTitle
                activity.clBook.visibility = View.VISIBLE
            } else {
                activity.clBook.visibility = View.GONE
            }
        }
    }

    override fun onFail(resultStatus: ResultStatusBean?) {
        resultStatus?.let { AppUtil.showShort(it.message) }
    }
}
