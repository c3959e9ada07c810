/*
 * Deposit record whose two date strings are computed from raw millisecond timestamps each time
 * they are read, with zero meaning not yet set.
 */
package com.ixtanex.kangarooread.member.entity

import com.ixtanex.kangarooread.utils.date.DateUtils

class DepositBean {
    var payTime:Long=0
    var statusStr=""
    var cardName=""
    var completeTime:Long=0
    var id=0
    var amount=0f
    var status=0
    /**
     * The getter ignores the backing field, so assigning this property has no visible effect; a
     * completeTime of 0 gives the fixed placeholder text, otherwise DateUtils formats it as
     * yyyy.MM.dd.
     */
    var completeTimeStr=""
        get() {
            return if(completeTime==0L){
                "未确认"
            }else{
                DateUtils.getDate2String(completeTime,"yyyy.MM.dd")
            }
        }
    /**
     * Same rule as completeTimeStr, driven by payTime.
     */
    var payTimeStr=""
        get() {
            return if(payTime==0L){
                "未确认"
            }else{
                DateUtils.getDate2String(payTime,"yyyy.MM.dd")
            }
        }
}
