/*
 * Serializable holder for two rule strings, both empty by default.
 */
package com.ixtanex.kangarooread.utils.dialog

import java.io.Serializable

class GetApplyContent : Serializable {
    var ruleContentMin: String = ""
    var ruleContentMax: String = ""
}
