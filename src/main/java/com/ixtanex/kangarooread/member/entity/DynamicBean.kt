/*
 * One activity entry: user identity, description, integer role and type codes, and a Long time.
 */
package com.ixtanex.kangarooread.member.entity

class DynamicBean {
    var avatar=""
    var des=""
    var role = 0
    var time:Long=0
    var type = 0
    var nickname=""
    var userId = 0
}
