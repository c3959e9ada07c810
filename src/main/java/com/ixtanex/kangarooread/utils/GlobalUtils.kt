package com.ixtanex.kangarooread.utils

import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.utils.ContextUtil

/**
 * Every event goes to the log and to the Umeng counter; the map carries the event attributes as
 * strings.
 */
private fun onEvent(eventName: String, map: Map<String, String>) {
    Logs.loge("DEBUG", eventName)
    // The context comes from Umeng's ContextUtil, so the share SDK must be initialised before any
    // event fires.
    MobclickAgent.onEvent(ContextUtil.getContext(), eventName, map)
}

/**
 * Used for events without attributes; the event name string is the key that appears in the Umeng
 * dashboard, so renaming it splits the statistics.
 */
private fun onEvent(eventName: String) {
    Logs.loge("DEBUG", eventName)
    MobclickAgent.onEvent(ContextUtil.getContext(), eventName)
}

//******Tab
/** Tab 首页*/
fun eventTabHome() = onEvent("tab_home")

/** Tab 发现*/
fun eventTabFind() = onEvent("tab_find")

/**Tab 成长*/
fun eventTabGrowUp() = onEvent("tab_growup")

/**Tab 我的*/
fun eventTabMine() = onEvent("tab_mine")

//*********首页事件****************************
/**首页 搜索按钮点击事件*/
fun eventHomeSearchBtnClick() = onEvent("home_search_btn_click")

/**首页 信息按钮点击事件*/
fun eventHomeMessageBtnClick() = onEvent("home_message_btn_click")

/**首页 打卡按钮点击事件*/
fun eventClockInBtnClick() = onEvent("home_clock_in_btn_click")

/**首页 下拉刷新事件*/
fun eventHomeRefresh() = onEvent("home_refresh")

/**首页 文章 上拉加载更多 */
fun eventHomeArticleLoadMore(loadCount: Int, tagId: Int) =
    onEvent("home_article_load_more", mapOf("loadCount" to loadCount.toString(), "tagId" to tagId.toString()))

/**首页 视频 上拉加载更多*/
fun eventHomeVideoLoadMore(loadCount: Int, tagId: Int) =
    onEvent("home_video_load_more", mapOf("loadCount" to loadCount.toString(), "tagId" to tagId.toString()))

/**首页 我们推荐的人物 切换文章*/
fun eventHomeWriterArticle() = onEvent("home_writer_article")

/**首页 我们推荐的人物 切换视频*/
fun eventHomeWriterVideo() = onEvent("home_writer_video")


//*********发现页事件****************************
/**发现 加入圈子按钮点击事件*/
fun eventFindCircleBtnClick() = onEvent("find_circle_click")

/**发现 全部我的圈子按钮点击事件*/
fun eventFindMyCircleBtnClick() = onEvent("find_all_my_circle_click")

/**发现 下拉刷新*/
fun eventFindRefresh() = onEvent("find_refresh")

/**发现 上拉加载更多*/
fun eventFindLoadMore(loadCount: Int) = onEvent("find_load_more", mapOf("loadCount" to loadCount.toString()))

/**发现 推荐圈子点击事件*/
fun eventFindRecommendCircleClick(index: Int, circleId: Int) =
    onEvent("find_recommend_circle_click", mapOf("index" to index.toString(), "circleId" to circleId.toString()))

/**圈子 点击无权限*/
fun eventUnjoinedCircleClick(circleId: Int) =
    onEvent("circle_click_unjoined", mapOf("circleId" to circleId.toString()))

/**圈子 点击加入*/
fun eventJoinedCircleClick(circleId: Int) =
    onEvent("circle_click_joined", mapOf("circleId" to circleId.toString()))


//*********我的事件****************************
/**我的 用户头像点击事件*/
fun eventMineAvatarClick() = onEvent("mine_avatar_click")

/**我的 个人主页点击事件*/
fun eventMinePersonalHomepageClick() = onEvent("mine_personal_homepage_click")

/**我的 我的订阅点击事件*/
fun eventMineMySubscriptionClick() = onEvent("mine_subscription_click")

/**我的 订单列表事件*/
fun eventEntryOrderList() = onEvent("mine_order_list")

/**我的 服务介绍点击事件*/
fun eventMineServiceIntroductionClick() = onEvent("mine_service_introduction_click")

/**我的 邀请他人点击事件*/
fun eventMineInviteOthersClick() = onEvent("mine_invite_others_click")

/**我的 新人专享任务点击事件*/
fun eventMineNewMemberTaskClick() = onEvent("mine_new_member_task_click")

/**首页 新人专享任务点击事件*/
fun eventHomeNewMemberTaskClick() = onEvent("home_new_member_task_click")
/**我的 通知点击事件*/
fun eventMineNotificationClick() = onEvent("mine_notification_click")

/**工具 我的地址事件*/
fun eventToolAddressClick() = onEvent("tool_my_address_click")

/**工具 宝宝信息点击事件*/
fun eventToolBabyInfoClick() = onEvent("tool_baby_info_click")

/**点击 兑换码*/
fun eventToolExchangeCodeClick() = onEvent("tool_exchange_code_click")

/**工具 保证金点击事件*/
fun eventToolMyDepositClick() = onEvent("tool_deposit_click")

/**工具 帮助中心点击事件*/
fun eventToolHelpCenterClick() = onEvent("tool_help_center_click")

/**工具 在线客服点击事件*/
fun eventToolCustomServiceClick() = onEvent("tool_custom_service_click")

/**工具 2680点击事件*/
fun eventTool2680Click() = onEvent("tool_2680_click")

/**工具 上级点击事件*/
fun eventToolSuperiorClick() = onEvent("tool_superior_click")

/**工具  升级身份点击事件*/
fun eventToolUpgradeRoleClick() = onEvent("tool_upgrade_role_click")

/**工具  26800点击事件*/
fun eventTool26800Click() = onEvent("tool_26800_click")

//*********成长事件****************************
/** 成长 点击作家id*/
fun eventWriterClick(id: Int) = onEvent("home_writer_click", mapOf("id" to id.toString()))

/**成长 打卡点击事件*/
fun eventClockInClick() = onEvent("clock_in_click")
