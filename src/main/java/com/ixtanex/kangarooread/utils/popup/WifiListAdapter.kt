/*
 * Binds each Wi-Fi entry to a row with its name and a signal icon picked from its RSSI.
 */
package com.ixtanex.kangarooread.utils.popup

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.dravaren.vtxtdevicesdk.Bean.WifiItem

class WifiListAdapter(list: List<WifiItem>) :
    CommonAdapter<WifiItem>(R.layout.item_wifi, list) {
    override fun convert(helper: BaseViewHolder, item: WifiItem?) {
        // A null item sets nothing, leaving the row's previous content.
        if (item != null) {
            // Signal strength icon chosen by RSSI (dBm)
            val icon = when {
                // E.g. -50 gives ic_wifi_1, -70 gives ic_wifi_2, -71 gives ic_wifi_3.
                item.rssi >= -55L -> R.mipmap.ic_wifi_1
                item.rssi >= -70 && item.rssi < -55 -> R.mipmap.ic_wifi_2
                else -> R.mipmap.ic_wifi_3
            }
            helper.setText(R.id.tv_ssid, item.name)
                .setImageResource(R.id.iv_rssi, icon)
        }
    }
}
