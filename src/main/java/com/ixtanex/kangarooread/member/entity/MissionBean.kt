package com.ixtanex.kangarooread.member.entity

/**
 * An upgrade mission; only its id is read.
 */
class MissionBean {
    /**
     * Stays 0 when the parsed data carries no id.
     */
    var id = 0
}
