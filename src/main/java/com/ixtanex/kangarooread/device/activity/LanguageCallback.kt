/*
 * Handles the result of a language request by closing the progress dialog and redrawing the
 * language icon from the activity's cached mDeviceInfoBean, using 1 when no language is known. A
 * failure also passes the message to AppUtil.showShort.
 */
package com.ixtanex.kangarooread.device.activity

import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil

class LanguageCallback (private val activity: DeviceManagerActivity) : RequestHelper.OnDataBack<TaskRuleBean> {
    override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
        activity.dismissProgressDialog()
        activity.setLanguageIcon(activity.mDeviceInfoBean?.readingBook?.currentLanguage ?: 1)
    }

    override fun onFail(resultStatus: ResultStatusBean?) {
        activity.dismissProgressDialog()
        resultStatus?.let { AppUtil.showShort(it.message) }
    }
}
