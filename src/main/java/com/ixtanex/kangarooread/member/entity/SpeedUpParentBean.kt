/*
 * Wraps one SpeedUpBean, created eagerly so speedUp starts non-null.
 */
package com.ixtanex.kangarooread.member.entity

class SpeedUpParentBean {
    var speedUp = SpeedUpBean()
}
