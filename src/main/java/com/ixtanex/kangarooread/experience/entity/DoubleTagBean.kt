/*
 * Pairs a given top tag with a default empty bottom TagBean.
 */
package com.ixtanex.kangarooread.experience.entity

class DoubleTagBean (top:TagBean) {

    var top:TagBean = top
    var bottom:TagBean = TagBean()

}
