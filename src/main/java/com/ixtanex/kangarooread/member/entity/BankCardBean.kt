/*
 * Holds one bank card's holder, number, banks and holder ID number for an account.
 */
package com.ixtanex.kangarooread.member.entity

class BankCardBean {
    var accountId = 0
    var id = 0
    var cardHolder: String = ""//持卡人姓名
    var cardNo: String = ""//银行卡号
    var depositBank: String = ""//开户行
    var idCard: String = ""//身份证号码
    var issuingBank: String = ""//发卡行
}
