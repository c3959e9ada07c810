/*
 * Holds a user's card state, with one activated card, the unactivated cards and two counts, plus
 * helpers that derive the total and whether a card is active.
 */
package com.ixtanex.kangarooread.member.entity

/**
 * 我的讲义卡信息
 */
class MyCardBean {
    /**已激活，开始使用的卡*/
    var mpActivatedCardVo:ActivatedCardBean = ActivatedCardBean()
    /** 未激活的讲义卡列表*/
    var mpUnActivatedCardVos:MutableList<UnActivatedCardBean> = mutableListOf()
    /**未使用的讲义卡张数*/
    var unUseCount:Int = 0
    /**已使用的讲义卡张数*/
    var usedCount:Int = 0

    /**
     * 获取持有讲义卡总个数
     */
    fun getTotalCardCount():Int{
        return unUseCount + usedCount
    }

    /**
     * 是否拥有已激活的讲义卡
     */
    fun hasActivatedCard():Boolean{

        // A userServiceCardId of 0 counts as having no activated card.
        return mpActivatedCardVo.userServiceCardId != 0
    }
}
