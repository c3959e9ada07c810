/*
 * Mutable points-purchase data whose fields all start at zero or empty values.
 */
package com.ixtanex.kangarooread.member.entity

class BuyPointsDetailBean {

    var ruleContent = ""

    var allowPoints = 0

    var moneyToPoints = 0

    var ruleJson: List<String> = arrayListOf()
}
