/*
 * Pairs a redirect type with its redirect address, both set at construction.
 */
package com.ixtanex.kangarooread.activate_card.entity

class TrackConfirmSucRecommendBean(var redirectType: String,  //	跳转类型
                                   var redirectUrl: String)  //跳转地址
