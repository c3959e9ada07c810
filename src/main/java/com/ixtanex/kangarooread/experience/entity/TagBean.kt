/*
 * TagBean is Serializable, matching its use inside AssignedBookBean.
 */
package com.ixtanex.kangarooread.experience.entity

import java.io.Serializable

class TagBean : Serializable {
    var id = 0
    var img = ""
    var name = ""
    var tagId = 0
    var type = 0//0：图片，1：纯文字（是否选中为颜色判断）
    var tagImg = 0
}
