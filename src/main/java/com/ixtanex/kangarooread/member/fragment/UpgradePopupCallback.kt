/*
 * Handles the upgrade-info request for the fragment. Both success and failure first dismiss the
 * fragment's progress dialog. On success it shows an upgrade invitation popup for the returned
 * toRole, with item taps routed through UpgradeItemClickListener. On failure it toasts the status
 * message.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.UpgradeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.popup.UpgradeInvitationPopup

internal class UpgradePopupCallback constructor(
        private val fragment: MeV2Fragment
) : RequestHelper.OnDataBack<UpgradeInfoBean> {

    override fun onData(pData: UpgradeInfoBean?, hasMore: Boolean?, dataCount: String?) {
        fragment.dismissProgressDialog()
        // Null data only dismisses the dialog and shows no popup.
        pData?.let {
            // activity!! throws if the fragment is detached when the data arrives.
            UpgradeInvitationPopup(
                    fragment.activity!!,
                    pData.toRole,
                    UpgradeItemClickListener(fragment)
            ).showPopupWindow()
        }
    }

    override fun onFail(resultStatus: ResultStatusBean?) {
        fragment.dismissProgressDialog()
        resultStatus?.let { AppUtil.showShort(resultStatus.message) }
    }
}
