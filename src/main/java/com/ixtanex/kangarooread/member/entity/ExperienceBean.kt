/*
 * Holds three Float amounts, each starting at zero.
 */
package com.ixtanex.kangarooread.member.entity

class ExperienceBean {
    var gasStation=0f
    var amount=0f
    var presentAmount=0f
}
