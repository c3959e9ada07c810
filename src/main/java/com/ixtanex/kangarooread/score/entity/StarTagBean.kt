/*
 * A tag choice whose isSelected flag is flipped in place by taps.
 */
package com.ixtanex.kangarooread.score.entity

import java.io.Serializable

class StarTagBean : Serializable {
    var id = 0
    var isSelected = false
    var tag = ""
}
