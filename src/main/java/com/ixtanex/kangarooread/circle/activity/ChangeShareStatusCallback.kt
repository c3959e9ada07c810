/*
 * Receives the Boolean result of a request as a RequestHelper.OnDataBack, and ignores both failure
 * status and returned data.
 */
package com.ixtanex.kangarooread.circle.activity

import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean

class ChangeShareStatusCallback : RequestHelper.OnDataBack<Boolean> {
    override fun onFail(resultStatus: ResultStatusBean?) {
    }

    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
    }
}
