/*
 * Serializable holder for a user's real-name identity details, photo and OCR result.
 */
package com.ixtanex.kangarooread.member.entity

import java.io.Serializable

class IdentityBean : Serializable {
    var userId = 0
    var realName = ""
    var address = ""
    var identity = ""//身份证
    var gender = ""//性别
    var authImg = ""//身份证照片
    var ocrIdentity=""//OCR识别结果

}
