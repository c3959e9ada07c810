/*
 * Response handler for the profile update request that ignores both success and failure, so the
 * result never reaches the user.
 */
package com.ixtanex.kangarooread.login.activity

import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean

class UpdateUserInfoCallback : RequestHelper.OnDataBack<Boolean> {

    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
    }

    override fun onFail(resultStatus: ResultStatusBean?) {
    }

}
