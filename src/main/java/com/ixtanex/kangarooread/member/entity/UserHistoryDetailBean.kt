/*
 * Holds a user's history page: its entries, user and baby info, a remark and nextTime, and works
 * out the baby's age in whole years.
 */
package com.ixtanex.kangarooread.member.entity

import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.utils.AppUtil

class UserHistoryDetailBean {
    var createWriter = false
    var nextTime: Long = 0
    var historyDetailVoList: MutableList<UserHomeBean> = ArrayList()
    var remark = ""
    var userVo: UserBean = UserBean()
    var babyVo: BabyInfoBean = BabyInfoBean()
    /**
     * Age is the time since babyVo.birthday divided by a 365-day year, with scale 0, so 6.3072E10
     * ms elapsed gives 2. Any exception thrown during conversion or division is swallowed, and 0
     * is returned.
     */
    fun getAge(): Int {
        var age = 0
        try {
            // 3.1536E10 ms = 365 days
            age = AppUtil.div(System.currentTimeMillis()-babyVo.birthday.toLong(), 3.1536E10, 0).toInt()
        }catch (e: Exception) {
        }
        return age
    }
}
