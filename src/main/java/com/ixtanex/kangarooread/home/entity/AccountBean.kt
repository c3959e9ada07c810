/*
 * Holds a user's profile, skin settings and session token. Every string starts empty and every
 * number starts at 0, except type, which starts at 1. The only logic is the WeChat binding check
 * on unionId.
 */
package com.ixtanex.kangarooread.home.entity

import java.io.Serializable

class AccountBean : Serializable {

    /*---login需要字段---*/
    var avatar: String = ""
    var birthday: String = ""
    var city: String = ""
    var contactPhone: String = ""//用户联系电话
    var country: String = ""
    var id = 0
    var nickname: String = ""
    var parentTag = 0
    var province: String = ""
    var realName: String = ""//用户真实姓名
    var sex: String = ""
    var source: String = ""//2是长读
    var token: String = ""
    var type = 1//用户类型，1（普通用户），2（博主）
    var unionId = ""//用户微信unionId，有值证明已绑定微信
    var wechatNickname = ""//用户微信昵称
    var avatarAwardSkin: String = ""//奖杯皮肤
    var avatarCardSkin: String = ""//形象卡皮肤
    var avatarPendant: String = ""//挂件
    var avatarSkin: String = ""//形象皮肤
    var followPublic: Int = 0//是否关注公众号，0为未关注，1为关注
    var otherId: String = ""//用户三方id



    /**
     * 是否绑定微信
     */
    fun hasBindWechat(): Boolean {
        // Any non-empty unionId counts as bound, so the empty default reads as unbound.
        return unionId.isNotEmpty()
    }

}
