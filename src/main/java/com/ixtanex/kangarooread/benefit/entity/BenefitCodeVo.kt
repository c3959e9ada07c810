/*
 * One benefit code and its creation time, both plain strings.
 */
package com.ixtanex.kangarooread.benefit.entity

class BenefitCodeVo {
    var code: String = ""
    /**
     * 创建时间
     */
    var createTime: String = ""
}
