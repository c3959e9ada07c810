/*
 * Describes one benefit with its stock, prices, times and owning role, plus read-only values the
 * UI shows from them. Claimed stock is allStock minus activeStock, and the claimed percentage
 * divides that by allStock to four decimals, then multiplies by 100 to two decimals. The role
 * string picks an icon, and btnStatus picks the button label, background and text colour, so only
 * these two fields need to be set for the button to change.
 */
package com.ixtanex.kangarooread.benefit.entity

import android.graphics.Color
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.UtilsBigDecimal

class CurPageBean {
    var activeStock: Int = 0
    /**
     * Worked case: allStock 200 and activeStock 50 give 150 claimed; 150 / 200 = 0.7500, times 100
     * gives 75.0 percent.
     */
    var allStock: Int = 0
    var btnStatus: Int = 0
    var id: Int = 0
    var marketPrice: Float = 0f
    var ownTimes: Int = 0
    var price: Float = 0f

    var createTime: String = ""
    var description: String = ""
    var expireTime: String = ""
    /**
     * 图标地址
     */
    var imgurl: String = ""
    /**
     * 权益名称
     */
    var name: String = ""
    var role: String = ""
    var sendTimes: String = ""
    var status: String = ""
    var type: String = ""
    var updateTime: String = ""

    /**
     * 返回领取百分比
     */
    val gainedStocksPercentage: Double
        get() = UtilsBigDecimal.mul(AppUtil.div(gainedStocks, allStock, 4).toString(), "100", 2)

    /**
     * 已领数量
     */
    val gainedStocks: Int
        get() = allStock - activeStock

    val roleImage: Int
        get() {
            // Role "2" maps to ic_role_3 and "3" to ic_role_2 as written; any other value,
            // including the empty default, falls back to ic_role_4.
            return when (role) {
                "1" -> R.mipmap.ic_role_1
                "2" -> R.mipmap.ic_role_3
                "3" -> R.mipmap.ic_role_2
                else -> R.mipmap.ic_role_4
            }
        }

    val btnText: String
        get() {
            // Status 1 means the benefit can be claimed now, 2 already claimed, 3 none left; 0 and
            // any other value show the ended label.
            return when (btnStatus) {
                1 -> "马上领取"
                2 -> "已领取"
                3 -> "已领完"
                else -> "已结束"
            }
        }

    /**
     * Only status 1 gets the active background; every other status shares the unselected one.
     */
    val btnBackground: Int
        get() = when (btnStatus) {
            1 -> R.drawable.layout_btn_bg
            else -> R.drawable.bg_btn_unselected
        }

    /**
     * Matches the background: status 1 uses the dark accent text colour, all other statuses a grey
     * one.
     */
    val btnTextColor: Int
        get() = when (btnStatus) {
            1 -> Color.parseColor("#692B02")
            else -> Color.parseColor("#666666")
        }
}
