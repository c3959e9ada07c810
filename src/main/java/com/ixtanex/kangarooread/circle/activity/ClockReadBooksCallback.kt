/*
 * Serves as a RequestHelper.OnDataBack for a request with an untyped result, and discards both the
 * failure status and any returned data.
 */
package com.ixtanex.kangarooread.circle.activity

import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean

class ClockReadBooksCallback : RequestHelper.OnDataBack<Any> {
    override fun onFail(resultStatus: ResultStatusBean?) {
    }

    override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {
    }
}
