/*
 * Holds one user's profile, role, card counts and wallet data as mutable fields with non-null
 * defaults, plus one nullable card status. Several read-only values are derived from these fields:
 * a role label, a share id, card checks and a button-state code. subStatus also reads the login
 * state from BaseApplication, so it depends on that singleton as well as the fields. clone uses
 * Object.clone, so the copy shares the same accountVo instance with the original.
 */
package com.ixtanex.kangarooread.home.entity

import com.ixtanex.kangarooread.base.BaseApplication
import java.io.Serializable

class UserBean : Cloneable, Serializable {

    var role:Int = 0//1：会员；2：推广人；3：阅读分会；4：服务中心
    var serviceId: Int = 0 //服务中心id
    var serviceStatus: Int = 0 //服务中心状态
    var overStopTime = 0L
    var expireTime: Long = 0
    var exp: Float = 0f
    var id: Int = 0
    var membersCount: Int = 0 //分享量
    var totalAward: Int = 0 //总分享返利
    var serviceCardCount: Int = 0  //服务中心阅读卡
    var totalCardStocks: Int = 0 //阅读卡
    var token: String = ""

    var accountVo = AccountBean() //钱包
    var agentDiscount: String = ""//邀请奖励
    var avatar: String = "" //头像
    var bindPublic: Boolean = false//是否已关注公众号
    var bindQQ: Boolean = false//是否绑定QQ
    var bindWechat: Boolean = false//是否绑定微信
    var bindWeibo: Boolean = false//是否绑定微博
    var birthday: String = "" //生日
    var city: String = ""
    var county: String = ""
    var couponCount: Int = 0
    var collectCount: Int = 0
    var detailAddress: String = ""//详细收货地址
    var email: String = "" //邮箱
    var hasActive: Boolean = false //是否已激活
    var jsOpenId: String = ""
    var merchantId: String = ""
    var nickname: String = ""
    var phone: String = ""
    var points: Int = 0
    var province: String = ""
    var sex: String = ""
    var town: String = ""
    var type: Int = 0
    var unionId: String = ""
    var wechatAvatar: String = ""
    var wechatNo: String = ""
    var wechatQrCode: String = ""
    var zone: String = ""
    var equalAward: String = ""//邀请奖励
    var identity: String = ""//身份证号
    var realName: String = ""//真实姓名
    var otherId: String = ""

    var haveApply = 0//是否有进行中退款申请
    var authentication: Int = 0//经销商认证
    var upgradeStatus = 0//进阶申请状态
    var defaultManagePage: Boolean = false
    var showBranch2680Popup: Boolean = false
    var hasMission:Boolean = false //是否有阅读任务
    var haveSuperior: Boolean = false
    var abFlag: Int = 0
    var canApplyCircle: Boolean = false
    var presentAmount: Int = 0
    var tutor: Boolean = false
    var honourAgreement: Boolean = false
    var cereal: Int = 0
    var cardStatus: Int = 0
    var allowUpdateSubscription: Boolean = false
    var allowSubscription: Boolean = false
    var level: Int = 0
    var familyMember: Boolean = false

    var companyQrCode:String = ""//企业微信 群码二维码地址
    var isWorthy = false //荐书人资质是否达标

    var managerDes:String = "" //管理员介绍
    var writerDes:String = ""//荐书人介绍

    /**
     * Only upgradeStatus 7 makes this true; every other value, including the default 0, gives
     * false.
     */
    val isReadLeader: Boolean
        get() = upgradeStatus == 7

    /**
     * True only when serviceId is 2 or higher; the default 0 and the value 1 both give false.
     */
    val isNewService: Boolean
        get() = serviceId > 1


    /**
     * Roles outside 1 to 4, such as the default 0, fall back to the same label as role 1.
     */
    val roleName: String get() {
        var roleName = "会员"
        when (role) {
            1-> roleName = "会员"
            2 -> roleName = "推广人"
            3 -> roleName = "阅读分会"
            4 -> roleName = "服务中心"
        }
        return roleName
    }

    fun getShareUid(): String {
        // Example: role 1 with serviceCardCount 0 returns an empty string; role 1 with 3 cards, or
        // any role of 2 or more, returns the id as text.
        return if ((role == 1 && serviceCardCount > 0) || role >= 2) id.toString() else ""
    }

    /*
    * totalCardStocks  含有身份证卡  总阅读卡数目
    * serviceCardCount 服务中心阅读卡
    * */
    fun hasCard():Boolean{
        return totalCardStocks > 0 || serviceCardCount >0 //服务中心卡数目和普通卡数目
    }

    fun hasCardV2():Boolean{
        // Unlike hasCard, any non-null userServiceCardStatus counts, even when both card counts
        // are 0.
        return userServiceCardStatus != null || totalCardStocks > 0 || serviceCardCount >0 //服务中心卡数目和普通卡数目
    }

    /**
     * Null means no status has been set; hasCardV2 and subStatus treat null differently from any
     * value.
     */
    var userServiceCardStatus:Int? = null //服务中心卡状态

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): UserBean {
        // Fields are copied one by one, so accountVo is one object shared by both instances.
        return super.clone() as UserBean
    }

    /*
    * 订阅页按钮状态，未登录返回 -1
    * */
    val subStatus: Int get() {
        // The login check runs first, so a logged-out user gets -1 whatever the card fields hold.
        if (!BaseApplication.getInstance().isLogin()) {
            return -1
        }
        // Status 10 or 2 counts only with serviceCardCount above 0; for example, status 10 with 0
        // cards skips every branch and reaches the final return of 1.
        if (userServiceCardStatus != null && userServiceCardStatus == 10 && serviceCardCount > 0) {
            return 1

        } else if (userServiceCardStatus != null && userServiceCardStatus == 2 && serviceCardCount > 0) {
            return 2
        } else if (userServiceCardStatus != null && userServiceCardStatus == 45) {
            // Status 45 returns 3 whatever the card counts are.
            return 3
        } else if (userServiceCardStatus == null) {
            // Example: null status, serviceCardCount 0 and totalCardStocks 5 give 4.
            if (this.serviceCardCount == 0 && this.totalCardStocks > 0) {
                return 4
            }
            // With a null status, role 0 and both counts at 0 match neither branch, and
            // serviceCardCount above 0 skips all three, so both cases end at the fallback 1.
            if (role >= 2 && this.serviceCardCount == 0 && this.totalCardStocks == 0) {
                return 5
            } else if (role == 1 && this.serviceCardCount == 0 && this.totalCardStocks == 0) {
                return 6
            }
        }
        // Statuses other than 10, 2 and 45, such as 3, also land here.
        return 1
    }


    override fun toString(): String {
        // Only some fields are listed: for example, serviceId, expireTime and every field declared
        // after equalAward are left out.
        return "UserBean(id=$id, accountVo=$accountVo, agentDiscount='$agentDiscount', avatar='$avatar', bindPublic=$bindPublic, bindQQ=$bindQQ, bindWechat=$bindWechat, bindWeibo=$bindWeibo, birthday='$birthday', city='$city', county='$county', couponCount=$couponCount, detailAddress='$detailAddress', email='$email', hasActive=$hasActive, jsOpenId='$jsOpenId', membersCount=$membersCount, merchantId='$merchantId', nickname='$nickname', phone='$phone', points=$points, province='$province', role=$role, serviceCardCount=$serviceCardCount, sex='$sex', token='$token', totalAward=$totalAward, totalCardStocks=$totalCardStocks, town='$town', type=$type, unionId='$unionId', wechatAvatar='$wechatAvatar', wechatNo='$wechatNo', wechatQrCode='$wechatQrCode', zone='$zone', equalAward='$equalAward')"
    }

}
