/*
 * Holds the details of one camp as a Serializable bean with mutable fields and defaults, plus
 * getters that decode globalStatus one character at a time. Each decoder takes a substring at a
 * fixed index on every call, so globalStatus must hold at least eight characters first; a shorter
 * string throws StringIndexOutOfBoundsException. configStatus combines the decoded digits with
 * maxCount and curCount to pick one integer code.
 */
package com.ixtanex.kangarooread.get_campain.entity

import java.io.Serializable

class GetDetailBean : Serializable {

    var accessTest: Int = 0

    var authorId: Int = 0

    var cerealPercent: String = "0%"

    var useCerealAmount: Float = 0f

    var certificationPrice: Float = 0.toFloat()

    var classCount: Int = 0

    var clockInCount: Int = 0

    var clockInDays: Int = 0

    var completeCourseTime: Long = 0

    var contentType: Int = 0

    var courseId: Int = 0

    var courseNum: Int = 0

    var courseType: Int = 0

    var curCount: Int = 0

    var id: Int = 0

    var invitationCount: Int = 0

    var joinCount: Int = 0

    var leftChangeClassCount: Int = 0

    var makeupExamStatus: Int = 0

    var dataStatus: Int = -2

    var makeupExamTime: Long = 0

    var marketPrice: Float = 0.toFloat()

    var maxClockInDays: Int = 0

    var maxCount: Int = 0

    var nextClassStartTime: Long = 0

    var orderId: Int = 0

    var overCommitDataTime: Long = 0

    var payCertification: Boolean = false

    var postCount: Int = 0

    var salePrice: Float = 0.toFloat()

    var startNow: Boolean = false

    var startTime: Long = 0

    var publishResultTime: Long = 0

    /**
     * With this default of 2, hasPaid() returns false until buyStatus is set to another value.
     */
    var buyStatus: Int = 2

    var status: Int = 1

    var applyEndTime: String = "0"

    var applyStartTime: String = "0"

    var certificateUrl: String = ""

    var certificateStr: String = ""

    var courseDetail: List<String> = ArrayList()

    var coverPicture: String = ""

    var part: String = ""

    var ruleContentMax: String = ""

    var ruleContentMin: String = ""

    var subClassList: List<SubClassBean> = ArrayList()

    var title: String = ""

    var shareImage: String = ""

    var content: String = ""

    var ruleContentSlogan: String = ""

    var stageList: List<StageBean> = ArrayList()

    var imgUrls: List<String> = ArrayList()

    var circleTitle: String = ""

    var descStrList: List<String> = ArrayList()

    var courseDescList: List<String> = ArrayList()

    var preifDescList: List<String> = ArrayList()

    var author: String = ""

    var authorImg: String = ""

    var authorDesc: String = ""

    var description: String = ""

    // Each character position encodes one status digit (camp, apply, course, sub class, discount, points, group, cereal)
    var globalStatus: String = ""

    var authorTitle: String = ""

    var haveStage: Boolean = false
    var hasSubCourse: Boolean = false
    var hasCampTool: Boolean = false
    var needAgreeProtocol: Boolean = false
    var haveAssistant: Boolean = false
    var needCommitData: Boolean = false
    var haveCertificate: Boolean = false
    var haveMemberPrice: Boolean = false
    var haveMemberFree: Boolean = false
    /**
     * Unlike the other have/has/need flags, this one defaults to true.
     */
    var haveNoClass: Boolean = true

    var campToolList: List<ToolSkuBean> = ArrayList()
    var awardRoleDesc: String = ""
    var awardTimeDesc: String = ""

    var protocolUrl: String = ""
    var protocolTitle: String = ""

    var currentDetailVo: CurrentDetailBean = CurrentDetailBean()

    /**
     * Parses the first character with Integer.parseInt, so a non-digit there throws
     * NumberFormatException. For example, "21221122" gives campStatus 2 and applyStatus 1.
     */
    val campStatus: Int
        get() {
            val s = globalStatus.substring(0, 1)
            return Integer.parseInt(s)
        }

    val applyStatus: Int
        get() {
            val s = globalStatus.substring(1, 2)
            return Integer.parseInt(s)
        }

    /**
     * True for any applyStatus other than 1, so 0, 2 and 3 all count as applied.
     */
    val isApplied:Boolean get() {
        return applyStatus != 1
    }

    val courseStatus: Int
        get() {
            val s = globalStatus.substring(2, 3)
            return Integer.parseInt(s)
        }

    /**
     * This and the flag methods below read a single character and compare it with "2". Any other
     * character, digits or not, gives false without throwing.
     */
    fun hasSubClass(): Boolean {
        val s = globalStatus.substring(3, 4)
        return s == "2"
    }

    fun hasDiscountAward(): Boolean {
        val s = globalStatus.substring(4, 5)
        return s == "2"
    }

    fun hasPointsAward(): Boolean {
        val s = globalStatus.substring(5, 6)
        return s == "2"
    }

    fun hasGroup(): Boolean {
        val s = globalStatus.substring(6, 7)
        return s == "2"
    }

    /**
     * Gives the same answer as hasDiscountAward().
     */
    fun shouldShowInvitedDialog(): Boolean = hasDiscountAward()

    fun hasPaid(): Boolean = buyStatus != 2


    fun canUseCereal(): Boolean {
        val s = globalStatus.substring(7, 8)
        return s == "2"
    }

    /**
     * Looks only at the amount and never checks canUseCereal().
     */
    fun shouldUseCereal(): Boolean = useCerealAmount > 0

    /**
     * The order of checks decides the code. applyStatus 3 wins over every other digit, and
     * campStatus is tested before courseStatus.
     */
    val configStatus: Int
        get() {
            if (applyStatus == 3) {
                return 12
            }
            if (campStatus == 1) {
                return 1
            }
            // Every path in this branch returns, so the courseStatus checks below never run when
            // campStatus is 2.
            if (campStatus == 2) {
                if (applyStatus == 1) {
                    if (hasDiscountAward()) {
                        // maxCount 0 means no cap is checked. With maxCount 50 and curCount 50,
                        // the result is 24 instead of 2.
                        if (maxCount != 0 && maxCount <= curCount) {
                            return 24
                        }
                        return 2
                    } else {
                        // Without a discount award, a points award still gives 2 or 24, while
                        // having neither gives 3 or 25.
                        if (hasPointsAward()) {
                            if (maxCount != 0 && maxCount <= curCount) {
                                return 24
                            }
                            return 2
                        }
                        if (maxCount != 0 && maxCount <= curCount) {
                            return 25
                        }
                        return 3
                    }
                } else {
                    // Here applyStatus is neither 1 nor 3. The code is picked by discount, then
                    // group, then points. Points is tested before isLessonStarted, so a points
                    // award hides whether the lesson has started. For example, a discount award
                    // with no group, no points and courseStatus 2 gives 9.
                    if (hasDiscountAward()) {
                        if (hasGroup()) {
                            if (hasPointsAward()) {
                                return 19
                            }
                            if (isLessonStarted) {
                                return 8
                            }
                            return 4
                        } else {
                            if (hasPointsAward()) {
                                return 20
                            }
                            if (isLessonStarted) {
                                return 9
                            }
                            return 5
                        }
                    } else {
                        if (hasGroup()) {
                            if (hasPointsAward()) {
                                return 21
                            }
                            if (isLessonStarted) {
                                return 10
                            }
                            return 6
                        } else {
                            if (hasPointsAward()) {
                                return 22
                            }
                            if (isLessonStarted) {
                                return 11
                            }
                            return 7
                        }
                    }
                }
            } else {
                // For a campStatus other than 1 or 2, an applyStatus of 1 gives 12. Any other
                // applyStatus falls through to the courseStatus checks.
                if (applyStatus == 1) {
                    return 12
                }
            }
            if (courseStatus == 2) {
                if (hasGroup()) {
                    return 15
                } else {
                    return 16
                }
            }
            if (courseStatus == 1) {
                if (hasGroup()) {
                    return 13
                } else {
                    return 14
                }
            }

            // Reached only when courseStatus is neither 1 nor 2. Points is checked before
            // discount, so having both awards gives 17.
            if (hasPointsAward()) {
                return 17
            }
            return if (hasDiscountAward()) {
                23
            } else 18
        }

    /**
     * True for every courseStatus except 1, including 0. configStatus reads this getter again each
     * time it is evaluated.
     */
    val isLessonStarted: Boolean
        get() = courseStatus != 1

}
