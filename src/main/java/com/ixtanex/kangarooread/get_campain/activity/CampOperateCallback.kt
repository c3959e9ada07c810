/*
 * Implements RequestHelper.OnDataBack for QrCodeBean results, giving a request one handler for
 * returned data and one for a failure status.
 */
package com.ixtanex.kangarooread.get_campain.activity

import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean

class CampOperateCallback: RequestHelper.OnDataBack<QrCodeBean> {
    override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {

    }

    override fun onFail(resultStatus: ResultStatusBean?) {

    }

}
