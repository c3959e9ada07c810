/*
 * Contract status holder: signedContract starts at zero, needRealName at false.
 */
package com.ixtanex.kangarooread.member.entity

class ContractStatusBean {

    var signedContract = 0
    var needRealName = false
}
