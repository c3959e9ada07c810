/*
 * Mutable holder with the sale price as a Float and the other current values as display strings.
 */
package com.ixtanex.kangarooread.get_campain.entity

class CurrentDetailBean {
    var currentSalePrice = 0f
    var currentCerealPercent = ""
    var currentAwardTimeDesc = ""
    var currentAwardRoleDesc = ""
    var currentPerformance = ""
}
