/*
 * Request callback that discards the Int result and, on failure, shows the returned status message
 * as a short toast.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil

internal class Branch2680RecordCallback : RequestHelper.OnDataBack<Int> {

    override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {}

    override fun onFail(resultStatus: ResultStatusBean?) {
        // A null status shows nothing.
        resultStatus?.let {
            AppUtil.showShort(resultStatus.message)
        }
    }

}
