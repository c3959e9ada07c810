package com.ixtanex.kangarooread.get_campain.activity

import com.ixtanex.kangarooread.home.entity.QrCodeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean

/**
 * Callback whose result and failure are both ignored.
 */
internal class CampOperateCallback : RequestHelper.OnDataBack<QrCodeBean> {
  /**
   * Used where the request only needs to be sent; the returned bean is never read and failures
   * stay silent.
   */
  override fun onData(pData: QrCodeBean?, hasMore: Boolean?, dataCount: String?) {

  }

  override fun onFail(resultStatus: ResultStatusBean?) {

  }
}
