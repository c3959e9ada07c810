/*
 * Holds the profile returned by WeChat authorisation as serializable string fields, with gender
 * stored as raw text and read back only as a numeric code.
 */
package com.ixtanex.kangarooread.login.entity

import java.io.Serializable

/**
 * 微信授权返回Bean
 */
class WXAuthBean : Serializable {

    /**
     * 城市
     */
    var city: String = ""

    /**
     * 国家
     */
    var country: String = ""

    /**
     * 性别
     */
    private var gender: String = ""

    /**
     * 省份
     */
    var province: String = ""

    /**
     * 微信头像地址
     */
    var iconurl: String = ""

    /**
     * unionId
     */
    var unionid: String = ""

    /**
     * 本人在当前应用内的用户标识
     */
    var openid: String = ""

    /**
     * 调用凭证
     */
    var accessToken: String = ""

    /**
     * 微信昵称
     */
    var name: String = ""


    /**
     * 性别,0-无性别，1-男，2-女
     */
    fun getGender(): Int = when (gender) {
        "男" -> 1
        "女" -> 2
        else -> 0
    }

    /**
     * Stores the raw text, and getGender converts it on each read: setGender("女") reads back as 2,
     * and any unmatched text, including the empty default, reads back as 0.
     */
    fun setGender(gender: String) {
        this.gender = gender
    }

}
