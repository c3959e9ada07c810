package com.ixtanex.kangarooread.course.entity

class CourseProcessBean {
    /**实践分*/
    var practiceScore = ""
    /**手写分*/
    var handwritingScore = ""

    /**开营时间*/
    var startTime = ""

    /**结营时间*/
    var endTime = ""
    /**考察结论*/
    var finalResult = ""

    /**证书链接*/
    var certificationUrl = ""
    /**寄语*/
    var userRemark = ""

    /**提交状态*/
    var submissionStatus = 0
}
