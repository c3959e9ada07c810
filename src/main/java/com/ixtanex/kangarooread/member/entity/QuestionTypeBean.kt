package com.ixtanex.kangarooread.member.entity

/**
 * A help-centre question category.
 */
class QuestionTypeBean {
    /**
     * Empty strings and 0 are the defaults when a field is absent.
     */
    var id = 0
    var name = ""
    var coverPic = ""
}
