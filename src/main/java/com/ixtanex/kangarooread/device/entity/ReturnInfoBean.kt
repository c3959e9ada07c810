/*
 * Groups the return rules, the ReturnGddTypeBean choices and the return bag ids.
 */
package com.ixtanex.kangarooread.device.entity

class ReturnInfoBean {
    var rules: List<String> = ArrayList()
    var typeList: MutableList<ReturnGddTypeBean> = ArrayList()
    var returnBagIds: List<Int> = ArrayList()
}
