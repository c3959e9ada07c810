/*
 * Plain holder for a cereal balance: expiry time plus available, total and soon-expiring amounts.
 */
package com.ixtanex.kangarooread.cereal.entity

class CerealDetailBean {

    /**失效时间*/
    var expiredTime: Long = 0

    /**剩余 */
    var availableCerealAmount: String = "0"


    /**总 */
    var totalCerealAmount: String = "0"

    /**即将过期 */
    var expiringCerealAmount: String = "0"

}
