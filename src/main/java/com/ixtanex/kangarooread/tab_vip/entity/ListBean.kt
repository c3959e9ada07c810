/*
 * One row of a multi-type list: getItemType hands the adapter the type field, which is matched
 * against the TYPE_ constants to pick the row's layout and the payload field it reads.
 */
package com.ixtanex.kangarooread.tab_vip.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ixtanex.kangarooread.home.entity.BannerBean

/**
 * Description:会员
 */
class ListBean : MultiItemEntity {
    override fun getItemType(): Int = type

    companion object {

        val TYPE_BANNER = 1
        val TYPE_ACCOMPANY = 2
        val TYPE_BAG_DETAIL = 3
        val TYPE_COURSE_LIST = 4
        val TYPE_TALK_SHOW = 5
        val TYPE_BANNER_VIEW = 6
    }

    /**
     * Defaults to 0, which matches none of the TYPE_ constants (they run 1 to 6).
     */
    var type: Int = 0
    var memberBannerVos: List<BannerBean> = ArrayList()
    var accompanyVo: VipAccompanyBean = VipAccompanyBean()
    var memberCenterBagDetail: VipBagBean = VipBagBean()
    var recentStudyCampaign: List<VipCourseBean> = ArrayList()
    var onlyMemberStudy: List<VipCourseBean> = ArrayList()
    var talkShowVo: TalkShowBean = TalkShowBean()
    var memberBannerEnterVos: List<BannerBean> = ArrayList()
}
