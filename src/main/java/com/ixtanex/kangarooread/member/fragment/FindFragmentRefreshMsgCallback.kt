/*
 * Callback for a boolean request result that ignores successful data. On failure it shows the
 * status message through AppUtil.showShort, but only when a status is given.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil

class FindFragmentRefreshMsgCallback : RequestHelper.OnDataBack<Boolean> {
    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

    }

    override fun onFail(resultStatus: ResultStatusBean?) {
        resultStatus?.let { AppUtil.showShort(it.message) }
    }
}
