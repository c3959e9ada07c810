package com.ixtanex.kangarooread.score.entity

import java.io.Serializable

/**
 * A book of the bag being rated; isSelected marks it as unsatisfying.
 */
class BagBookBean : Serializable {
    /**
     * Serializable so that a list of these can travel in an Intent or Bundle.
     */
    var id = 0
    var saleTitle = ""
    var isSelected = false
}
