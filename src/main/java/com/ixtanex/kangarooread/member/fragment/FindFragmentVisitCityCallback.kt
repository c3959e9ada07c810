/*
 * Callback for a boolean request whose success and failure handlers both do nothing, so the result
 * is discarded.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean

class FindFragmentVisitCityCallback : RequestHelper.OnDataBack<Boolean> {
    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

    }

    override fun onFail(resultStatus: ResultStatusBean?) {

    }
}
