/*
 * Holds one user's class enrolment record: personal and identity details, image fields, remarks
 * and scores. It offers two completeness checks, one over the text fields and one over the images.
 */
package com.ixtanex.kangarooread.course.entity

class UserClassInfoBean {
    var accessTest: Int = 0
    var campaignId: Int = 0
    var classInfoId: Int = 0
    var courseId: Int = 0
    var id: Int = 0
    var makeCertificateTime: Long = 0
    var userId: Int = 0
    var education: String = ""
    var email: String = ""
    var gender: Int = 2
    var identifyNo: String = "" //证件号
    var phone: String = ""
    var realName: String = ""
    var province: String = "" //省
    var city: String = "" //市
    var county: String = "" //县
    var idAddress: String = "" //证件地址
    var idFront: String = ""
    var idBack: String = ""
    var certificationAvatar: String = "" //头像
    var staffRemark: String = "" //运营备注
    var address: String = ""
    var hometown: String = "" //籍贯
    var certificationUrl: String = "" //证书
    var expressNo: String = ""
    var status: Int = -1
    var userRemark: String = "" //审核意见
    var certificateStatus: String = ""
    var handwritingScore: String = ""
    var practiceScore: String = ""
    var finalResult: String = ""


    /**
     * True when any of ten text fields is empty. County, gender, the image fields, remarks and
     * scores are not checked, so a record missing only county returns false.
     */
    fun hasEmptyValue(): Boolean {
        return idAddress.isEmpty() || identifyNo.isEmpty() || phone.isEmpty() || education.isEmpty() || hometown.isEmpty() ||
                realName.isEmpty() || address.isEmpty() || city.isEmpty() || province.isEmpty() || email.isEmpty()
    }

    /**
     * Checks the three image fields separately from the text fields. Returns true if any of them
     * is empty.
     */
    fun hasEmptyPic(): Boolean {
        return idFront.isEmpty() || idBack.isEmpty() || certificationAvatar.isEmpty()
    }
}
