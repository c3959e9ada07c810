/*
 * Keeps the relative endpoint paths that request code on the client joins to a server address, one
 * public static String per endpoint, grouped loosely by feature. Each path begins with a version
 * segment, v1 or v2, followed by a service segment such as user, order, goods, distribution,
 * thirdparty, datacenter, logistics or payment. Paths that contain %s are templates and need
 * exactly one value filled in before use. All other paths are used as they stand. The class has no
 * methods, and because no field is final, any code may reassign a path at run time, and every
 * later reader then sees the new value.
 */
package com.ixtanex.kangarooread.net;

/**
 * The fields are static and not final, so the compiler does not inline them into callers as
 * constants. Each read fetches the current value of the field, and callers reach the fields
 * through the class itself without creating an instance of Urls.
 */
public class Urls {
    
    /**
     * The circle paths under v1/user/circle carry no path placeholder, so any circle identifier
     * has to travel outside the path, in the query or the body of the request.
     */
    public static String CIRCLE_DETAIL = "v1/user/circle/circle_detail";  //圈子详情
    public static String ALL_CIRCLE_LIST = "v1/user/circle/all_circle_list";  //论坛圈子列表

    /**
     * Both feature paths share the v1/user/user_feature prefix, so a change to that server prefix
     * means editing both fields together.
     */
    public static String USER_FEATURE_TAGS = "v1/user/user_feature/user_feature_tags";  //获取个人特征标签
    public static String COMMIT_MY_FEATURE = "v1/user/user_feature/commit_my_feature";  //提交我的个人特征



    /**
     * These reply paths sit under v1/user/create_write/reply, next to REPLY and REPLY_LIST further
     * down. The post-side equivalents, REPLY_DETAIL_TALK and POST_SECOND_REPLY, live under
     * v1/user/post/reply, so the two families are separate endpoints even where their field names
     * look alike.
     */
    public static String REPLY_DETAIL_CREATOR = "v1/user/create_write/reply/detail";  //帖子下回复详情（创作者留言）
    /**
     * Unlike POST_LIKE_V2 and POST_REPLY_LIKE, this path has no %s, so the target of the like is
     * not part of the path.
     */
    public static String REPLY_LIKE = "v1/user/create_write/like_writer_post_reply";  //点赞创作者的留言
    public static String SECOND_LIST = "v1/user/create_write/reply/second_list";  //楼中楼回复列表


    public static String COUPON_LIST = "v2/order/coupon/list";  //获取会员中心优惠券模块   获取优惠券列表
    /**
     * The single %s is the last segment. For example, String.format(COUPON_BOOK_LIST, 1024) gives
     * v2/order/coupon/book_list/1024. Formatting it with no argument throws
     * MissingFormatArgumentException, and a null argument produces the literal text null in the
     * path.
     */
    public static String COUPON_BOOK_LIST = "v2/order/coupon/book_list/%s";  //查询绘本是否能使用优惠券 目标值:book_id(绘本ID)



    /**
     * Here the placeholder sits in the middle of the path. For example,
     * String.format(MEMBER_MANAGER_LIST, 2) gives v2/user/member_page_info/2/list. String.format
     * does no URL encoding, so a value that contains a slash would add extra path segments.
     */
    public static String MEMBER_MANAGER_LIST = "v2/user/member_page_info/%s/list"; //金刚会员独立成员列表 0 - 全部  1 - 完成读物服务  2 - 待开通  3 - 服务到期
    public static String MEMBER_CHILDREN_LIST = "v2/user/member_page_info/children_list"; //孩子中心

    /**
     * BIND_REFER is a v2 path that takes its value in the last segment, while CHECK_REFER is a v1
     * path that takes none. The version differs within one feature, so each path must be kept
     * exactly as written.
     */
    public static String BIND_REFER = "v2/user/p/my_info/bind_refer/%s";  //绑定推荐人
    public static String CHECK_REFER = "v1/user/p/my_info/check_refer";  //检查推荐人是否存在
    /**
     * The placeholder is the final segment under v1/distribution/mp/my_group. MY_GROUP_INFO,
     * further down, shares the same prefix but takes no value.
     */
    public static String MEMBER_LIST = "v1/distribution/mp/my_group/member_list/%s";  //我的团队列表
    public static String SUPER_INFO = "v2/user/user_service/superior_info";  //推荐人信息
    /**
     * The value fills the last segment after check_refer_user. This is a different endpoint from
     * CHECK_REFER, which is a v1 path with no placeholder.
     */
    public static String CHECK_REFER_CODE = "v2/user/user_service/check_refer_user/%s";  //获取用户信息是否存在
    /**
     * The single-transfer, cancel and confirm paths share the prefix v2/user/user_service.
     * BATCH_TRANSFER_CARD below uses v1/user/service instead, so a prefix change for one does not
     * carry over to the other.
     */
    public static String TRANSFER_CODE = "v2/user/user_service/transfer_card";  //兑换码赠送
    public static String CANCEL_TRANSFER_CODE = "v2/user/user_service/transfer/cancel";  //取消兑换码赠送
    public static String CONFIRM_TRANSFER_CODE = "v2/user/user_service/transfer/confirm";  //确认赠送兑换码
    public static String BATCH_TRANSFER_CARD = "v1/user/service/batch_transfer_card";  //多张兑换码赠送
    public static String IDENTITY_INFORMATION = "v2/user/accompany_home/identity_information";  //绘本天使证编号
    /**
     * This path uses the v1/goods/mp segment, the same prefix as the bookshelf, book feature and
     * book context paths further down.
     */
    public static String BOOK_OPERATE = "v1/goods/mp/book_operate";  //绘本阅读记录过程和结果



    /**
     * The value fills the last segment after notify_superior. GET_SUPERIOR and
     * DIRECTLY_UNDER_COMPANY share the affiliation prefix but take no value.
     */
    public static String NOTIFY_SUPERIOR = "v1/distribution/mp/affiliation/notify_superior/%s";  //提醒上级拉人
    /**
     * The older and newer topic-creation paths differ in their service segment, circle versus
     * circle_activity, and not only in the name suffix. Both are present, so choosing one is up to
     * the caller.
     */
    public static String ADD_CIRCLE_TOPIC = "v1/user/circle/add_circle_topic";  //添加圈子话题
    public static String ADD_CIRCLE_TOPIC_V2 = "v1/user/circle_activity/add_circle_topic_v2";  //添加圈子话题 （新版本）
    public static String DEL_CIRCLE_TOPIC = "v1/user/circle/del_circle_topic";  //删除圈子话题
    public static String EDIT_CIRCLE_TOPIC_ORDER = "v1/user/circle/edit_circle_topic_order";  //编辑圈子话题
    public static String GET_CIRCLE_TOPIC_LIST = "v1/user/circle/get_circle_topic_list";  // 获取圈子话题列表
    public static String USER_HOME_POST_LIST = "v1/user/user_homepage/post_list";  // 获取动态帖子列表
    /**
     * This path sits under v1/thirdparty, not under v1/user/app_login with the login and
     * password-reset paths.
     */
    public static String SMS_CODE_SEND = "v1/thirdparty/ali/sms/code/send";  //获取票据SMS


    /**
     * This path opens an order and is followed by two payment paths. Those two differ only in
     * their last segment, alipay or wxpay. The same create-then-pay shape appears later for camp,
     * circle, register, physical, overdue, damage, deposit and cereal orders.
     */
    public static String ACTIVITY_CREATE_ORDER = "v1/order/app/activity_order/create_order";  //活动报名 创建订单
    public static String ACTIVITY_PAY_ALIPAY = "v1/order/app/activity_order/pay/alipay";  //点击活动报名后，支付宝支付
    public static String ACTIVITY_PAY_WXPAY = "v1/order/app/activity_order/pay/wxpay";  //点击活动报名后，微信支付

    /**
     * This is a fixed path with no placeholder. TOPIC_DETAIL and TOPIC_LIKE, under the same
     * v1/user/topic prefix, take the topic in the path instead.
     */
    public static String ATTEND_TOPIC = "v1/user/topic/attend_topic";  // 提交用户参与主题最终的赛季


    /**
     * This is one of the few paths under v1/thirdparty. Like the others here, it carries no
     * placeholder.
     */
    public static String CHECK_CONTRACT_STATUS = "v1/thirdparty/gongmall/check_contract_status";  //检查工商签署状态

    public static String CIRCLE_ENROLL_DETAIL = "v1/user/circle/circle_enroll_detail";  // 获取用户我的报名帖信息
    public static String CIRCLE_ENROLL_RESULT = "v1/user/circle/get_circle_enroll_result";  // 获取用户报名家的审核信息
    /**
     * This is the only path under the v1/datacenter service. INSERT_EVENT_TRACK, further down,
     * sends event records to a separate path under v1/goods.
     */
    public static String DATA_TRACKING_STORAGE = "v1/datacenter/base/data_tracking_storage";  // APP内的点击数据收集
    public static String ACTIVE_GET_LIST = "v1/distribution/mp/active/get/list";  // 获取活动列表
    /**
     * This path adds a card, and GET_USER_BANK_CARD_LIST, APPLY_WITHDRAW, PRE_AUDIT_TIME and
     * USER_WITHDRAW_LIST share its v1/distribution/mp/withdraw prefix. A server move of that group
     * touches all five fields.
     */
    public static String ADD_USER_BANK_CARD = "v1/distribution/mp/withdraw/add_user_bank_card";  // 添加用户银行卡
    public static String APP_AN_VERSION = "v1/user/home/app_an_version";  //获取最新安卓版本信息
    public static String ASSISTANT_HOME_PAGE_INFO = "v1/goods/assistant/assistant_home_page_info";  //获取管家首页信息
    /**
     * This path reads under authentication/get, while USER_REAL_INFO, further down, writes under
     * authentication/bind. The two field names differ only by the GET_ prefix.
     */
    public static String GET_USER_REAL_INFO = "v1/distribution/mp/authentication/get/user_real_info";  // 首次绑定的时候融入用户的真实姓名
    public static String COMMIT_CIRCLE = "v1/user/circle/commit_circle";  //创建圈子  老版本
    public static String COMMIT_CLASS_DATA = "v1/goods/camp/commit_class_data";  //录制课程
    
    
    /**
     * The two list paths differ only by the _v2 suffix on their last segment. Both stay under
     * v2/goods/app/book_list, so the older one remains reachable while callers move to the newer
     * one.
     */
    public static String APPARISE_LIST = "v2/goods/app/book_list/appraise_list";  //获取书单评论列表
    public static String APPARISE_LIST_V2 = "v2/goods/app/book_list/appraise_list_v2";  //获取书单评论列表
    /**
     * This path uses v2/goods/app/appointment_book, the same prefix as ADD_PREFER_BOKSHELF,
     * REMOVE_PREFER_BOKSHELF, CANCEL_WAIT and CHANGE_QUEUE_TO_WAIT.
     */
    public static String BOOK_APPOINTMENT_LIST = "v2/goods/app/appointment_book/get_appointment_book_list";  //获取用户预约，等待或者排队中的绘本列表
    public static String BOOK_APPRAISE_LIKE = "v2/goods/appraise/book_apprise_like";  //点赞书单评论
    public static String BOOK_INFO = "v2/goods/app/book_list/book_info";  //获取书单中绘本信息
    /**
     * Despite covering book lists, this path lives under the v1/order service in bag_order, not
     * under goods.
     */
    public static String BOOK_JOURNEY = "v1/order/mp/bag_order/book_journey";  //历趟绘本书单列表
    /**
     * The add, set-top, sort and delete paths share v2/goods/app/self_book_list with
     * CREATE_BOOK_LIST, EDIT_BOOK_LIST, DELETE_BOOK_LIST, GET_My_BOOK_LIST and
     * SEARCH_BOOK_LIST_BOOK. None of them carries a placeholder.
     */
    public static String BOOK_LIST_ADD_BOOK = "v2/goods/app/self_book_list/self_book_list_add_book";  // 往自定义书单中添加绘本
    public static String BOOK_LIST_BOOK_SET_TOP = "v2/goods/app/self_book_list/self_book_list_book_top";  // 往自定义书单中的绘本置顶
    public static String BOOK_LIST_BOOK_SORT = "v2/goods/app/self_book_list/self_book_list_book_sort";  // 自定义书单的绘本排序
    /**
     * The value becomes the last segment. For example, String.format(BOOK_LIST_CUSTOMIZED, 5)
     * gives v1/goods/app/book/list/customized/5.
     */
    public static String BOOK_LIST_CUSTOMIZED = "v1/goods/app/book/list/customized/%s";  //分类、主题获取自定义书单
    public static String BOOK_LIST_DELETE_BOOK = "v2/goods/app/self_book_list/self_book_list_del_book";  // 往自定义书单中删除绘本
    /**
     * The placeholder is the last segment after book_list_detail. This differs from
     * BOOK_LIST_TAG_DETAIL and BOOK_LIST_TITLE_DETAIL, which take no value in the path.
     */
    public static String BOOK_LIST_DETAIL = "v1/goods/app/book/list/book_list_detail/%s";
    public static String BOOK_PAGES_THUMBNAIL = "v2/goods/app/book_list/book_pages_thumbnail";  //获取绘本缩略图
    /**
     * The field name and the path's last segment use different words, check_is_manager in the
     * path. Search by the path text when matching server routes.
     */
    public static String IS_CIRCLE_HOST = "v1/user/circle/check_is_manager";  // 查看用户是否是圈子的主理人

    public static String USER_NOTIFICATION_LIST = "v1/user/post/user_notification/list";  //帖子消息
    public static String READ_BOOK_LIST = "v2/goods/book_house/parent_offspring/study";  //读过的书列表
    public static String HAVE_APPRAISE_LIST = "v1/order/appraise/have_appraise_list";  //用户所有的已评价书单列表
    public static String WIATE_APPRAISE_LIST = "v1/order/appraise/wait_appraise_list";  //用户所有的待评价书单列表
    public static String MY_AUDIOS = "v2/goods/app/page_audio/get_user_rec_list";  //我的阅读录音书单
    /**
     * This string is identical to POST_REPLY_LIKE further down. Reassigning one field does not
     * change the other, so both must be edited if the route moves.
     */
    public static String POST_LIKE_V2 = "v1/user/post/like_post_reply/%s";  // 点赞评论V2
    public static String PUSH_BOOK_LIST = "v2/goods/app/book_list/push_book_list";  //首页点击后的页面（主题，分类图标）
    /**
     * The parent-tag, child-tag and tag-book-list paths share v2/goods/home_page_info with no
     * placeholder, so any tag identifier travels outside the path.
     */
    public static String BOOK_PARENT_TAG = "v2/goods/home_page_info/homepage_tag_list";
    public static String BOOK_CHILD_TAG = "v2/goods/home_page_info/homepage_second_tag_list";
    public static String HOMEPAGE_TAG_BOOK_LIST = "v2/goods/home_page_info/get_book_list_by_tag_id";
    public static String INSERT_EVENT_TRACK = "v1/goods/app/book/event_tarck/insert_event_track";  // 更新事件埋点
    /**
     * Both camp paths sit under v1/goods/camp. This one adds a campaign segment before
     * list_by_type, while GET_CAMP_BY_TAG does not.
     */
    public static String GET_CAMP_LIST_BY_TYPE = "v1/goods/camp/campaign/list_by_type";  // 大学期课会员权益层
    public static String GET_CAMP_BY_TAG = "v1/goods/camp/get_camp_by_tag";  // 获取大学期课根据分类tag


    /**
     * The field name and the path differ. The path is under v1/order/mp/bag_order and ends in
     * go_on_bag_order_lock_stock_time, so trace it on the server by that text.
     */
    public static String HEARTBEAT = "v1/order/mp/bag_order/go_on_bag_order_lock_stock_time";  //确认设备存活
    public static String HOMEPAGE_FIRST_PAGE_TYPE = "v2/user/home_page_info/first_page_type";
    public static String USE_BOOK_VOUCHER = "v2/order/coupon/use_book_voucher";

    /**
     * The value fills the final segment after detail. With no argument, String.format throws
     * MissingFormatArgumentException rather than leaving %s in place.
     */
    public static String POST_DETAIL = "v2/user/post/detail/%s";  //获取帖子详情

    /**
     * The code value becomes the last segment as-is. String.format does no percent-encoding, so
     * any reserved URL characters in it reach the path unchanged.
     */
    public static String VALIDATE_EXCHANGE_CODE = "v2/order/app/exchange_code/validate_exchange_code/%s";  //兑换码信息和服务信息
    public static String EXCHANGE_SERVICE_INFO = "v2/order/app/exchange_code/exchange_service_info";  // 兑换服务信息

    /**
     * The segments returnOrder and add_Self_Return_New are mixed-case. URL paths are
     * case-sensitive, so the case must be kept exactly.
     */
    public static String ADD_SELF_RETURN_NEW = "v1/order/mp/returnOrder/add_Self_Return_New";  //直接邮寄还书带邮寄地址
    /**
     * This is the Alipay half of a pair whose WeChat half is WECHAT_EDU_PAY further down. Both are
     * under v2/order/app/edu/order/pay.
     */
    public static String ALI_EDU_PAY = "v2/order/app/edu/order/pay/alipay";
    public static String APPOINTMENT_BAG_RETURN_NOTIFY = "v2/order/bag_order_page_info/appointment_bag_return_notify";
    public static String BOOK_DETAIL_CREATOR_LIST = "v1/user/create_write/about_goods_create_writer_list";
    public static String BOOK_TALK_LIST = "v1/user/post/book_talk_talk/%s/list";
    public static String BUY_NEW_SERVICE_DETAIL = "v2/user/user_service/subscription_order_detail";
    public static String BUY_POINTS_DETAIL = "v1/order/mp/points_goods_order/buy_points_detail";
    /**
     * Unbinding takes the device in the path, while BIND_DEVICE, under the same page_audio prefix,
     * takes no value.
     */
    public static String CANCEL_BIND_DEVICE = "v2/goods/app/page_audio/device_unbind/%s";
    public static String CANCEL_TRANSFER_COUPON = "v2/user/transfer_coupon/cancel_transfer_coupon";
    /**
     * The v1/order/mp paths spell this segment both as bagOrder and as bag_order. Each must be
     * copied exactly as it stands.
     */
    public static String CHECK_COULD_CHANGE_BOOK = "v1/order/mp/bagOrder/is_allow_replace";
    /**
     * This v2 path and CHECK_CONFIRM, the v1 path under v1/order/mp/bagOrder, each take one
     * trailing value. They are separate endpoints.
     */
    public static String CHECK_CONFIRM_V2 = "v2/order/bag_order_page_info/check_confirm/%s";
    public static String CIRCLE_TOPIC_TALK_TALK = "v1/user/post/circle_topic_talk_talk";
    public static String COLLECT_BOOK = "v2/goods/app/user_self_collect_list/collect";
    public static String COMMIT_BAG_ORDER_APPRAISE = "v1/order/appraise/commit_bag_order_appraise";
    public static String COMMIT_SIM_EXAM_AUDIO = "v1/goods/camp/commit_sim_exam_audio";
    /**
     * The field name does not match the path, which ends in get_banner_list under
     * v2/goods/member_page_info. BANNERS is a different path under home_page_info.
     */
    public static String COMMON_TOOLS = "v2/goods/member_page_info/get_banner_list";
    public static String CONFIRM_BAG_ORDER = "v2/order/bag_order_page_info/confirm_bag_order";
    /**
     * The value fills the final segment after confirm_info. CONFIRM_BAG_ORDER is the v2 path with
     * no placeholder.
     */
    public static String CONFIRM_INFO = "v1/order/mp/bagOrder/confirm_info/%s";
    public static String CONFIRM_TRANSFER_COUPON = "v2/user/transfer_coupon/confirm_transfer";
    public static String CONFIRM_USER_DETAIL_V2 = "v1/user/service/confirm_user_detail_v2";
    public static String CONTINUE_CARD = "v1/user/card_service/continuation_card";
    public static String CONTINUE_CARD_LIMIT = "v1/user/card_service/continuation_card_limit";
    /**
     * The placeholder sits between course and is_allowed, so formatting with 12 gives
     * v1/goods/app/course/12/is_allowed. COURSE_DETAIL, COURSE_ENROLL and COURSE_LIKE share this
     * shape.
     */
    public static String COURSE_IS_ALLOWED = "v1/goods/app/course/%s/is_allowed";
    public static String CREATE_HOME_RELATION = "v1/user/user_homepage/create_home_relation";
    public static String CREATE_ORDER_CIRCLE = "v1/order/app/circle_order/create_order";
    public static String CREATE_PHYSICAL_ORDER = "v1/order/app/physical_order/create_physical_order";
    public static String CUSTOMER_HELP_INFO = "v1/user/p/my_info/customerHelpInfo";
    /**
     * The field name refers to a circle, but the path lives under v1/user/card_store, not under
     * v1/user/circle.
     */
    public static String DEL_CIRCLE = "v1/user/card_store/delete_check_circle";
    public static String DELETE_BOOK_LIST = "v2/goods/app/self_book_list/del_self_book_list";
    /**
     * The placeholder is the last segment after has_paid. The deposit paths in this file split
     * between v1/order/mp and v2/order/deposit_order prefixes.
     */
    public static String DEPOSIT_HAS_PAID = "v2/order/deposit_order/has_paid/%s";
    public static String DEVICE_EDIT = "v2/goods/app/page_audio/device_edit";
    public static String DEVICE_MANAGER = "v2/goods/app/page_audio/device_manage";
    public static String EDIT_BOOK_LIST = "v2/goods/app/self_book_list/edit_self_book_list";
    public static String EXCELLENT_COMMENT_LIST = "v1/order/appraise/course_appraise_list";
    public static String EXCHANGE_POINTS_GOODS_ORDER = "v1/order/mp/points_goods_order/exchange";
    public static String GET_ALL_POST_DRAFTS_LIST = "v1/user/post_drafts/get_all_post_drafts_list";
    public static String GET_ALL_SPLEND_MOMENT = "v1/user/splendid_moment/getAllSplendidMoment";
    public static String GET_APPLY_TIPS = "v1/goods/assistant/get_apply_tips";
    public static String GET_BABY_AGE_RANGE = "v1/user/experience/plan/get_baby_age_range";
    public static String GET_BABY_COURSE_LIST = "v2/user/user_service/choose_baby_course";
    public static String GET_BAG_APPRISE_DETAIL = "v1/order/appraise/get_bag_appraise_detail";
    public static String GET_BAG_ORDER_DETAIL = "v2/order/member_page_info/get_bag_order_detail";
    public static String GET_BOOK_BOX = "v2/goods/book_house/get_book_box";
    public static String GET_BOOK_COLLECT_LIST = "v2/goods/app/user_self_collect_list/get_book_collect_list";
    public static String GET_BOOKS = "v2/goods/app/book_list/get_books_by_book_list";
    /**
     * This string is identical to DAMAGE_ORDER_DETAIL further down. The two fields are
     * independent, so editing one leaves the other on the old path.
     */
    public static String GET_DAMAGE = "v2/order/app/damage_order/get_damage";
    public static String GET_DEVICE_RETURN = "v2/user/user_service/get_device_return";
    public static String GET_LAST_NEWS = "v1/user/official/notification/get_last_news";
    /**
     * The field name does not match the path, which ends in user_service_detail under
     * v2/user/user_service.
     */
    public static String GET_LEFT_BAG_INFO = "v2/user/user_service/user_service_detail";
    public static String GET_ORGANIZATION_INFO = "v1/user/circle/get_organization_info";
    public static String GET_PAYMENT_EXCEPTION = "v2/user/user_service/deduct_error_msg";
    /**
     * The value becomes the last segment after get_physical_order_bind_detail.
     * PHYSICAL_ORDER_DETAIL has the same trailing-value shape.
     */
    public static String GET_PHYSICAL_ORDER_BIND_DETAIL = "v1/order/app/physical_order/get_physical_order_bind_detail/%s";
    public static String GET_PUSH_TAH_LIST = "v1/goods/app/book/list/get_push_tag_list";
    /**
     * This path and SERVICE_APPLY and SERVICE_RECOVER all sit under v1/user/pause/service and end
     * with one value. For example, String.format(SERVICE_APPLY, 3) gives
     * v1/user/pause/service/apply/3.
     */
    public static String GET_SERVICE_PAUSE_LEFT = "v1/user/pause/service/service_pause_left/%s";
    public static String GET_SIGUN_URL = "v2/user/auth_check/get_sign_url";
    public static String GET_STORY_TIME = "v1/user/story_time/get_story_time";
    public static String GET_TUTOR_LIST_BY_TAGID = "v2/user/create_write_info/create_write_post_list";
    public static String GET_TUTOR_TAG_LIST = "v2/user/create_write_info/create_write_tag_list";
    public static String GET_USER_BANK_CARD_LIST = "v1/distribution/mp/withdraw/get_user_bank_card_list";
    /**
     * The value fills the last segment. GET_USER_CLASS_INFO and REGISTER_RESULT use the same
     * college_register_item prefix and shape.
     */
    public static String GET_USER_COURSE_PROCESS = "v1/goods/mp/college_register_item/get_user_course_process/%s";
    public static String INVITATION_RECORDS = "v1/user/share/invitation_records";
    public static String LEARNING_DETAIL = "v1/order/app/camp_order/learning_detail";
    public static String LESSON_RECORD = "v1/goods/camp/campaign/lesson_record";
    public static String LESSON_RECORD_V2 = "v1/goods/camp/campaign/lesson_record_v2";
    public static String LIBRARY_CONTENT_UPLOAD = "v2/user/crm/library/library_content_upload";
    public static String LIBRARY_TAG_TREE = "v2/user/crm/library/library_tag_tree";
    /**
     * Phone and WeChat login share v1/user/app_login with RESET_PASSWORD, CHECK_USER and
     * CHECK_USER_WECHAT. Only CHECK_USER carries a placeholder.
     */
    public static String LOGIN_BY_PHONE = "v1/user/app_login/by_phone";
    public static String LOGIN_BY_WECHAT = "v1/user/app_login/by_wechat";
    public static String MY_READ_BOOK_LIST = "v1/order/mp/bagOrder/read_book_list";
    /**
     * This string is identical to ACCOUNT_NOTIFICATION_COUNT. The two fields are edited
     * independently.
     */
    public static String NOTIFICATION_COUNT = "v1/user/post/account_notification_count";
    public static String ONLINE_TOPIC_RESULT = "v1/user/circle_activity/online_topic_verification_result";
    public static String ORDER_LIST_ALL = "v2/order/app/order/list/all";
    public static String ORDER_PUSH_BOOK_LIST = "v2/goods/home_page_info/order_push_book_list";
    public static String ORDER_PUSH_PREFIX_RECOMMEND = "v2/goods/home_page_info/order_push_prefix_recommend";
    public static String ORGANIZATION_SEARCH_NAME = "v1/user/circle/organization/search_name";
    /**
     * The value is the last segment after rec_beginning. Other page_audio paths such as
     * UPLOAD_BOOK_AUDIO take no path value.
     */
    public static String PAGE_AUDIO_INFO = "v2/goods/app/page_audio/rec_beginning/%s";
    /**
     * APPOINTMENT_FETCH is the base path. This path and the alipay, wxpay, freight and gdd paths
     * append one more segment to it, so a change to the base must be repeated in all of them.
     */
    public static String PAY_CONFIRM = "v2/order/app/return_order/appointment_fetch/pay_confirm";
    /**
     * These v1 points payments use points_goods_order. ALI_POINTS_PAY and WECHAT_POINTS_PAY use v2
     * sale_order, which is a different route despite the similar names.
     */
    public static String POINTS_ALIPAY = "v1/order/app/points_goods_order/pay/alipay";
    public static String POINTS_WECHAT = "v1/order/app/points_goods_order/pay/wxpay";
    public static String POST_REPLY_LIKE = "v1/user/post/like_post_reply/%s";
    public static String POST_SECOND_REPLY = "v1/user/post/reply/second_list";
    public static String PRE_CREATE_ENTITY_CARD_ORDER = "v1/order/app/physical_order/get_pre_physical_order_info";
    public static String PUBLISH_CIRCLE_POST = "v1/user/post/publish/circle_post";
    public static String PUBLISH_V2 = "v2/user/post/publishV2";
    /**
     * The value fills the final segment after purchase_card_by_exchange_code. CREATE_EXCHANGE_CODE
     * takes no value.
     */
    public static String PURCHASE_CARD_BY_EXCHANGE_CODE = "v1/order/mp/exchange_code/purchase_card_by_exchange_code/%s";
    /**
     * The placeholder sits before detail. For example, formatting with 88 gives
     * v1/order/mp/purchase_order/88/detail.
     */
    public static String PURCHASE_ORDER_DETAIL = "v1/order/mp/purchase_order/%s/detail";
    public static String REFER_AWARD = "v1/distribution/mp/award/homepage";
    public static String REFRESH_MSG_FLAG = "v1/user/post/refresh_msg_flag";
    public static String REMOVE_PREFER_BOKSHELF = "v2/goods/app/appointment_book/cancel_appointment";
    public static String REPLACE_BOOK = "v2/order/bag_order_page_info/replace_book";
    public static String RESET_PASSWORD = "v1/user/app_login/reset_password";
    public static String REGISTER_ITEM_LIST_BY_ROLE = "v1/goods/mp/college_register_item/register_item_list_by_role";  // 获取报名项目列表

    /**
     * Both pause actions end in one value, matching GET_SERVICE_PAUSE_LEFT. A missing argument
     * throws at format time instead of sending a bare %s.
     */
    public static String SERVICE_APPLY = "v1/user/pause/service/apply/%s";
    public static String SERVICE_RECOVER = "v1/user/pause/service/recover/%s";



    public static String SET_USER_CENTER_PIC = "v2/user/member_page_info/set_user_center_pic";
    public static String SHOW_BENEFIT_HOME_PAGE = "v1/user/benefit/show_benefit_home_page";
    public static String SHOW_CREATE_WRITE_DETAIL = "v2/user/create_write_info/show_create_writer_detail";
    public static String SPLENDID_MOMENT_SUBMIT = "v1/user/splendid_moment/submit";
    public static String START_AUTH_CHECK = "v2/user/auth_check/start_auth_check";
    public static String SUBMIT_EXCELLENT_POST = "v1/user/post/set_good_homework";
    public static String SUPPORT_TOPIC_OPTION = "v1/user/topic/support_topic_option";
    /**
     * The topic and plain variants share v1/user/post/publish and differ only in their last
     * segment.
     */
    public static String TOPIC_TOP_POST = "v1/user/post/publish/topic_top_post";
    public static String TOP_POST = "v1/user/post/publish/top_post";
    /**
     * This v1 order path and TRANSFER_COUPON_CODE, a v2 user path, both move coupons but are
     * distinct routes under different services.
     */
    public static String TRANSFER_USER_COUPON = "v1/order/mp/coupon/transfer_user_coupon";
    public static String TRANSFER_COUPON_CODE = "v2/user/transfer_coupon/transfer";
    public static String TRANSFER_POINTS = "v2/order/app/points_shop/transfer_points";
    public static String UPDATE_ADDRESS = "v1/user/p/my_info/update_user_address";
    public static String UPDATE_BABY_INFO = "v2/user/p/my_info/update_baby";
    public static String UPDATE_CIRCLE_ENROLL = "v1/user/circle/update_circle_enroll_v2";
    /**
     * The v2 in the last segment is separate from the v2 version prefix. The value follows it, so
     * formatting with 9 gives v2/user/app/clock/in/clock_in/update_end_time_v2/9.
     */
    public static String UPDATE_END_TIME = "v2/user/app/clock/in/clock_in/update_end_time_v2/%s";
    public static String UPDATE_PROTOCOL = "v2/user/update_role/update_protocol";
    public static String UPLOAD_BOOK_AUDIO = "v2/goods/app/page_audio/rec_upload";
    public static String USE_BAG_VOUCHER = "v1/order/mp/coupon/use_bag_voucher";
    public static String USER_ADD_LIST = "v1/user/circle/user_add_list";
    public static String USER_BOOK_LIST_TITLE_DETAIL = "v2/goods/app/book_list/user_book_list_title_detail";


    /**
     * This path writes under authentication/bind, paired with GET_USER_REAL_INFO, which reads
     * under authentication/get.
     */
    public static String USER_REAL_INFO = "v1/distribution/mp/authentication/bind/user_real_info";




    /**
     * The accompany paths mix versions: this one is v2, while ACCOMPANY_INFORMATION below is v1.
     * Keep each prefix as written.
     */
    public static String ACCOMPANY_ALL_RELATIVES = "v2/user/accompany_home/accompany_all_relatives"; //陪伴详情 所有亲戚星球-亲戚成长报告页

    public static String ACCOMPANY_INFORMATION = "v1/user/accompany_home/accompany_information"; // 陪伴详情个人
    public static String ACCOUNT_NOTIFICATION_COUNT = "v1/user/post/account_notification_count";  // 获取帖子的未读消息
    public static String ACHIEVE_PROCESS = "v1/user/crm/user/achieve_process";

    /**
     * The last segment activateCard is camelCase. Paths are case-sensitive, so it must not be
     * rewritten to snake case.
     */
    public static String ACTIVATE_CARD = "v1/user/service/activateCard";





    /**
     * This online-topic path is under circle_activity. RESUBMIT_ONLINE_TOPIC and
     * ONLINE_TOPIC_RESULT share that prefix.
     */
    public static String ADD_ONLINE_TOPIC = "v1/user/circle_activity/add_online_circle_topic";

    public static String ADD_POST_DRAFTS = "v1/user/post_drafts/add_post_drafts";
    /**
     * This path is a v2 appointment_book route with no value. ADD_READ_BOKSHELF below is a v1
     * goods/mp route that takes one trailing value, paired with REMOVE_READ_BOKSHELF.
     */
    public static String ADD_PREFER_BOKSHELF = "v2/goods/app/appointment_book/add_appointment";

    public static String ADD_READ_BOKSHELF = "v1/goods/mp/add_read_bookshelf/%s";

    public static String ADD_BABY_INFO = "v2/user/p/my_info/add_baby";
    public static String ADD_DAMAGE_REPORT = "v1/order/mp/damageReport/addDamageReport";
    public static String ADD_DYNAMIC_REPLY = "v2/user/user_homepage/add_dynamic_reply";
    public static String ADD_FOLLOW_USER = "v1/user/user_homepage/add_follow_user";

    /**
     * Address paths mix camelCase and snake_case segments: addUserAddress, delUserAddress and
     * setDefaultAddress versus update_user_address. Each spelling must be kept.
     */
    public static String ADD_ADDRESS = "v1/user/p/my_info/addUserAddress";



    /**
     * This is the card-order payment pair with WECHAT further down. The batch_buy and buy_card_pay
     * pairs add one more segment under the same card_order prefix.
     */
    public static String ALIPAY = "v1/order/app/card_order/pay/alipay"; // 支付宝支付
    /**
     * This annual-fee Alipay path pairs with WECHAT_ANNUAL_PAY. CREATE_ORDER_ANNUAL_FEE and
     * PRE_ORDER share the v2/order/app/annual_fee/order prefix.
     */
    public static String ALIPAY_ANNUAL_PAY = "v2/order/app/annual_fee/order/pay/alipay";
    public static String ALIPAY_BATCH_BUY = "v1/order/app/card_order/batch_buy/alipay";
    public static String ALIPAY_BUY_CARD_PAY = "v1/order/app/card_order/buy_card_pay/alipay";
    public static String ALI_PHYSICAL_PAY = "v1/order/app/physical_order/pay/alipay";
    public static String ALI_POINTS_PAY = "v2/order/app/sale_order/pay/alipay";
    /**
     * This path shares v1/user/location with HISTORY_CITY_LOCATION, HOT_CITY_LOCATION and
     * VISIT_CITY, and none of them takes a path value.
     */
    public static String ALL_CITY_LOCATION = "v1/user/location/all_city_location";

    public static String ALL_NOTIFICATION = "v2/user/notification/all_notification";
    public static String APPLY_ASSISTANT_RE_SUBMIT = "v1/goods/assistant/apply_assistant_re_submit";
    public static String APPLY_ASSISTANT_SUBMIT = "v1/goods/assistant/apply_assistant_submit";
    public static String APPLY_DEPOSIT = "v2/order/deposit_order/apply_deposit";
    /**
     * The three variants below append alipay, gdd or wxpay to this base path.
     */
    public static String APPOINTMENT_FETCH = "v2/order/app/return_order/appointment_fetch";
    public static String APPOINTMENT_FETCH_ALIPAY = "v2/order/app/return_order/appointment_fetch/alipay";  // 预约取书 阿里支付接口
    public static String APPOINTMENT_FETCH_GDD = "v2/order/app/return_order/appointment_fetch/gdd";  // 乖当当 预约取书接口
    public static String APPOINTMENT_FETCH_WECHAT = "v2/order/app/return_order/appointment_fetch/wxpay";  // 预约取书 微信支付接口
    public static String APPOINTMENT_WISH_LIST = "v1/goods/app/book_appointment/operate_appointment_book";
    public static String APPLY_INTERNSHIP_READER = "v2/user/app/internship/apply_internship_reader";
    public static String APPLY_WITHDRAW = "v1/distribution/mp/withdraw/apply_withdraw";
    public static String ACTIVITY_ORDER_DETAIL = "v1/order/app/activity_order/get_my_order";  // 活动订单详情
    public static String CHECK_USER_WECHAT = "v1/user/app_login/check_user_wechat";  // 检查微信用户是否存在接口
    public static String GET_AWARD_INFO = "v2/user/app/clock/in/clock_in/get_award_info";  //获取每日打卡完成领取福利信息
    public static String GET_QR_CODE = "v1/thirdparty/wechat/get_qr_code_v2";
    public static String GDD_RETURN_INFO = "v2/order/app/return_order/gdd_return_info";  //乖当当预约取书信息
    public static String GDD_RETURN_ORDER_DETAIL = "v2/order/app/return_order/gdd_return_order_detail";  // 乖当当退书信息
    public static String GDD_SELL_ENTER = "v2/user/app/sub/gdd_sell_enter";  //退书状态获取是否乖当当售卖



    /**
     * The v1 question list and the v2 question detail use different versions under the same helper
     * segment. GET_HELPER_QUESTION_TYPE and SEARCH_QUESTION are also v2.
     */
    public static String GET_ALL_HELPER_QUESTION = "v1/user/helper/get_all_helper_question";  //   获取所有特征下所有问题
    public static String GET_ALL_HELPER_QUESTION_DETAIL = "v2/user/helper/get_helper_question_detail";  // 获取所有问题及helper_id
    /**
     * The value is the last segment. For example, String.format(GET_ANNUAL_FEE_DETAIL, 7) gives
     * v2/order/app/annual_fee/order/order/detail/7, with the order segment repeated exactly as in
     * the template.
     */
    public static String GET_ANNUAL_FEE_DETAIL = "v2/order/app/annual_fee/order/order/detail/%s";  //获取个人年费详情
    public static String GET_ASSISTANT_APPLY = "v1/goods/assistant/get_assistant_apply";
    public static String HAS_BEEN_INTERN = "v2/user/app/internship/has_been_intern";
    public static String HISTORY_CITY_LOCATION = "v1/user/location/history_city_location";
    public static String HOT_CITY_LOCATION = "v1/user/location/hot_city_location";


    /**
     * This path uses home_page_info/banner/list. COMMON_TOOLS points at a separate get_banner_list
     * route under member_page_info.
     */
    public static String BANNERS = "v2/goods/home_page_info/banner/list";
    public static String BATCH_BUY_WXPAY = "v1/order/app/card_order/batch_buy/wxpay";
    public static String BENEFIT_DETAIL_LIST = "v1/user/benefit/benefit_detail_list";
    public static String BENEFIT_GET_CODE_LIST = "v1/user/benefit/benefit_code_getList";
    public static String BENEFIT_GET_EXCHANGE_CODE = "v1/user/benefit/benefit_get_exchange_code";
    public static String BENEFIT_LOG_LIST = "v1/user/benefit/benefit_log_list";
    public static String BIND_DEVICE = "v2/goods/app/page_audio/bind_device";
    public static String BIND_PHYSICAL_CARD = "v1/order/app/physical_order/bind_physical_card";
    public static String BIND_WECHAT_INFO = "v1/user/p/my_info/bind_wechat_info";
    public static String BLOCK_LIST = "v1/goods/home/block/list";
    public static String BLOCK_MISSION_ALERT = "v2/user/update_role/block_mission_alert";
    /**
     * Both book paths end with one value. BOOK_AUDIOS is v2 under book_house, while BOOK_CONTENT
     * is v1 under goods/mp.
     */
    public static String BOOK_AUDIOS = "v2/goods/book_house/book_audios/%s";
    public static String BOOK_CONTENT = "v1/goods/mp/book_context/%s";
    public static String BOOK_LIST_TAG_DETAIL = "v2/goods/app/book_list/book_list_tag_detail";
    public static String BOOK_LIST_TITLE_DETAIL = "v1/goods/app/book/list/book_list_title_detail";
    public static String BOOK_RECOMMEND = "v2/goods/home_page_info/book_recommend";
    public static String BOOK_SHELF_LIST = "v1/goods/mp/book_shelf/list";
    public static String BOOK_SHELF_READ_LIST = "v1/goods/mp/book_shelf_read/list";
    public static String BUY_POINTS = "v1/order/mp/points_goods_order/buy_points";
    /**
     * The placeholder sits before buy_point_detail, so formatting with 4 gives
     * v1/order/mp/points_goods_order/4/buy_point_detail. BUY_POINTS_DETAIL takes no value.
     */
    public static String BUY_POINT_DETAIL = "v1/order/mp/points_goods_order/%s/buy_point_detail";
    public static String CAMPAIGN_INFO_V2 = "v2/goods/camp/campaign_info_v2";
    public static String CAMPAIGN_LIST = "v1/goods/camp/campaign/list_v2";
    public static String CAMP_OPERATE = "v1/goods/camp/camp_operate";
    /**
     * This camp-order payment pair uses the same alipay and wxpay last segments as the other order
     * types.
     */
    public static String CAMP_ORDER_ALI_PAY = "v1/order/app/camp_order/pay/alipay";
    public static String CAMP_ORDER_WX_PAY = "v1/order/app/camp_order/pay/wxpay";
    public static String CAMP_TAG_LIST = "v1/goods/camp/campaign/tag_list";
    public static String CAMP_TALK_LIST = "v1/user/post/camp_talk_talk";
    public static String CAMP_TOOL_ORDER_DETAIL = "v1/order/app/camp_order/camp_tool_order_detail";
    public static String CANCEL_APPOINTMENT_WISH_LIST = "v1/goods/app/book_appointment/cancel_appointment_book";
    public static String CANCEL_COLLECT_BOOK = "v2/goods/app/user_self_collect_list/cancel_collect";
    public static String CANCEL_CONFIRM = "v2/order/bag_order_page_info/cancel_confirm";
    public static String CANCEL_FOLLOW_USER = "v1/user/user_homepage/cancel_follow_user";
    /**
     * The value fills the last segment after cancel. CREATE_REGISTER_ORDER and the register pay
     * paths take none.
     */
    public static String CANCEL_REGISTER_ORDER = "v1/order/mp/registerOrder/cancel/%s";
    public static String CANCEL_USER_ADMIN = "v1/user/circle/cancel_user_damin";
    public static String CANCEL_USER_INFO = "v1/user/p/my_info/cancel_user_info";
    public static String CANCEL_WAIT = "v2/goods/app/appointment_book/cancel_wait";
    public static String CANCEL_WISH_LIST = "v1/goods/app/book_appointment/cancel_all_appointment_book";
    public static String CANEL_APPOINTMENT = "v2/order/app/return_order/cancel_appointment";
    /**
     * Batch and single creation of card orders share v1/order/app/card_order.
     * CARD_ORDER_PURCHASE_CREATE uses purchase_order instead.
     */
    public static String CARD_ORDER_BATCH_CREATE = "v1/order/app/card_order/batch_create";
    public static String CARD_ORDER_CREATE = "v1/order/app/card_order/create";
    public static String CARD_ORDER_PAY_FREE = "v1/order/app/card_order/pay/free";
    public static String CARD_ORDER_PURCHASE_CREATE = "v1/order/app/purchase_order/create";
    public static String CARD_STOCK_LIST = "v2/user/user_service/card_stock/list";
    public static String CATCH_NEXT_BAG = "v1/order/mp/bagOrder/bagOrder/manual_catch_next_bag";
    public static String CEREAL_DETAIL = "v1/order/mp/cereal/detail";
    public static String CEREAL_ORDER_CANCEL = "v1/order/mp/cereal/cancel";
    /**
     * This path puts the value before detail, while CEREAL_DETAIL has no placeholder.
     */
    public static String CEREAL_ORDER_DETAIL = "v1/order/mp/cereal/%s/detail";
    public static String CEREAL_ORDER_PAY_ALI = "v1/order/app/cereal_order/pay/alipay";
    public static String CEREAL_ORDER_PAY_WX = "v1/order/app/cereal_order/pay/wxpay";
    public static String CEREAL_RECORD = "v1/order/mp/cereal/record";
    public static String CHANGE_MY_AUDIOS_STATUS = "v2/goods/app/page_audio/user_rec_status_update";
    public static String CHANGE_QUEUE_TO_WAIT = "v2/goods/app/appointment_book/change_queue_to_wait";
    public static String CHANGE_SHARE = "v2/user/app/clock/in/change/share";
    public static String CHANGE_USER_CLASS = "v2/goods/camp/change_user_class";
    public static String CHANNELS = "v1/goods/home/channel/list";
    public static String CHECK_BIRTHDAY_CONDITION = "v1/user/p/my_info/check_birthday_condition";
    /**
     * The value becomes the last segment after check_book_media_auth.
     */
    public static String CHECK_BOOK_AUTH = "v1/goods/mp/check_book_media_auth/%s";
    public static String CHECK_BOOK_IN_BABY_AGES = "v1/goods/app/book_appointment/get_book_age_condition";
    public static String CHECK_CARD_ORDER = "v1/order/app/physical_order/check_physical_card_order";
    public static String CHECK_CONFIRM = "v1/order/mp/bagOrder/check_confirm/%s";
    public static String CHECK_IDENTITY_INFO = "v1/distribution/mp/authentication/check_identity_info";
    public static String CHECK_INVITE = "v2/user/invite_activity/have_invite_page";
    /**
     * The value fills the final segment of this bagOrder path.
     */
    public static String CHECK_LOGISTICS = "v1/order/mp/bagOrder/check_logistics/%s";
    public static String CHECK_ORDER_STOCK = "v2/order/bag_order_page_info/check_order_stock";
    public static String CHECK_READER = "v2/user/user_service/check_reader";
    /**
     * The value becomes the last segment after check_user. CHECK_USER_WECHAT takes no value.
     */
    public static String CHECK_USER = "v1/user/app_login/check_user/%s";
    public static String CIRCLE_ALIPAY = "v1/order/app/circle_order/pay/alipay";
    /**
     * The placeholder sits before detail, in the same way as ORDER_DETAIL and
     * OVERDUE_ORDER_DETAIL.
     */
    public static String CIRCLE_ORDER_DETAIL = "v1/order/app/circle_order/%s/detail";
    public static String CIRCLE_OUT = "v1/user/circle/user_out_circle";
    public static String CIRCLE_TALK_TALK = "v1/user/post/circle_talk_talk";
    public static String CIRCLE_TOPIC_RESULT = "v1/user/circle_activity/circle_topic_verification_result";
    public static String CIRCLE_USER_DETAIL = "v1/user/circle/circle_user_detail";
    public static String CIRCLE_WECHAT_PAY = "v1/order/app/circle_order/pay/wxpay";
    public static String CLEAR_ALL_CIRCLE_MSG = "v1/user/circle/clear_all_circle_msg";
    public static String CLOCK_IN_BEGIN = "v2/user/app/clock/in/clock_in/begin";
    /**
     * Only cancellation among the clock_in paths takes a trailing value. CLOCK_IN_BEGIN and
     * CLOCK_IN_COMPLETE do not.
     */
    public static String CLOCK_IN_CANCEL = "v2/user/app/clock/in/clock_in/cancel_v2/%s";
    public static String CLOCK_IN_COMPLETE = "v2/user/app/clock/in/clock_in/complete";
    public static String CLOCK_IN_MISSION_VISIBLE = "v1/user/p/my_info/clock_in_mission_visibility";
    public static String CLOCK_IN_READ_HOME_PAGE = "v2/user/app/clock/in/read/home_page";
    /**
     * Both college paths take one trailing value and differ by all_list versus list.
     */
    public static String COLLEGE_ALL_LIST = "v1/goods/app/business/college/all_list/%s";
    public static String COLLEGE_LIST = "v1/goods/app/business/college/list/%s";
    public static String COMMIT_BAG_BOOK_APPRAISE = "v1/goods/appraise/commit_bag_book_appraise";
    public static String COMMIT_BOOK_APPRAISE = "v1/goods/appraise/commit_book_appraise";
    public static String COMMIT_CAMP_APPRAISE = "v1/order/appraise/commit_camp_appraise";
    public static String COMMIT_EXAM_AUDIO = "v1/goods/camp/commit_exam_audio";
    public static String COMMIT_QUESTION_RESULT = "v2/user/update_role/commit_question_result";
    public static String COMMIT_USER_WISH = "v1/goods/assistant/commit_user_wish";
    public static String CONFIG_DETAIL_INFO = "v2/user/system_info/config_detail_info";
    public static String CONFIRM_PURCHASE_ORDER = "v1/order/app/purchase_order/confirm_purchase_order";
    public static String CONTINUE_CLOCKIN_MISSION = "v1/user/points_mission/continue_clock_in_mission";
    /**
     * The course detail, enroll and like paths all put the value between course and the action
     * segment.
     */
    public static String COURSE_DETAIL = "v1/goods/app/course/%s/detail";
    public static String COURSE_ENROLL = "v1/goods/app/course/%s/enroll";
    public static String COURSE_LIKE = "v1/goods/app/course/%s/like";
    public static String COURSE_LIST = "v1/goods/app/course/list";
    public static String CREATE_BOOK_LIST = "v2/goods/app/self_book_list/create_self_book_list";
    public static String CREATE_BRANCH_CEREAL_ORDER = "v1/order/mp/cereal/create_branch_cereal_order";
    public static String CREATE_EXCHANGE_CODE = "v1/order/app/card_order/pay/exchange_code";
    public static String CREATE_MAKEUP_EXAM_ORDER = "v1/order/app/make_up_order/create_order";
    public static String CREATE_ORDER_ANNUAL_FEE = "v2/order/app/annual_fee/order/create_order";
    public static String CREATE_ORDER_V2 = "v1/order/app/camp_order/create_order_v2";
    public static String CREATE_REGISTER_ORDER = "v1/order/mp/registerOrder/create_register_order";
    public static String CREATE_WRITE_SEARCH = "v1/user/create_write/create_write_search";
    public static String CREDDIT_PAY_FREE = "v2/order/app/damage_order/pay/free/credit";
    /**
     * The value fills the last segment after daily_records.
     */
    public static String DAILY_RECORDS = "v2/user/app/clock/in/clock_in/daily_records/%s";
    public static String DAMAGE_CREDIT_QUESTION = "v2/order/app/damage_order/damage_credit_question";
    public static String DAMAGE_ORDER_DETAIL = "v2/order/app/damage_order/get_damage";
    public static String DAMAGE_ORDER_PAY_ALIPAY = "v2/order/app/damage_order/pay/alipay";
    public static String DAMAGE_ORDER_PAY_WECHAT = "v2/order/app/damage_order/pay/wxpay";
    public static String DEDUCT_ORDER_DETAIL = "v2/order/app/order/get_education_deduct_order_detail";
    public static String DELETE_ADDRESS = "v1/user/p/my_info/delUserAddress";
    /**
     * Each delete path ends with one value. The creator-reply path is under create_write, while
     * the others are under v1/user/post or v1/user/topic.
     */
    public static String DELETE_CREATOR_REPLY = "v1/user/create_write/delete/reply/%s";
    public static String DELETE_MY_POST = "v1/user/post/delete/%s";
    public static String DELETE_MY_TOPIC = "v1/user/topic/delete/%s";
    public static String DELETE_POST_REPLY = "v1/user/post/delete/reply/%s";
    public static String DEL_ALL_POST_DRAFTS_LIST = "v1/user/post_drafts/del_all_post_drafts";
    public static String DEL_HOME_RELATION = "v1/user/user_homepage/del_home_relation_remember";
    public static String DEL_POST_DRAFTS_LIST = "v1/user/post_drafts/batch_delete_post_drafts";
    /**
     * The value becomes the last segment after complete_deposit.
     */
    public static String DEPOSIT_ORDER_COMPELETE = "v2/order/deposit_order/complete_deposit/%s";
    public static String DEPOSIT_ORDER_CREATE = "v2/order/deposit_order/create";
    /**
     * The v1 list sits under order/mp/deposit_order and the V2 list under order/deposit_order.
     * Callers choose between them by field.
     */
    public static String DEPOSIT_ORDER_LIST = "v1/order/mp/deposit_order/list";
    public static String DEPOSIT_ORDER_LIST_V2 = "v2/order/deposit_order/list";
    public static String DEPOSIT_PAY_ALIPAY = "v2/order/deposit_order/pay/alipay";
    public static String DEPOSIT_PAY_WECHAT = "v2/order/deposit_order/pay/wxpay";
    public static String DEVICE_LIST = "v2/goods/app/page_audio/device_list";
    public static String DIRECTLY_UNDER_COMPANY = "v1/distribution/mp/affiliation/directly_under_company";
    public static String DISCOVERY_TALK_LIST = "v1/user/post/discovery_talk_talk";
    public static String DISCOVERY_TALK_MSG = "v1/user/post/discovery_talk_talk_msg_flag";



    public static String ENLIST_ASSISTANT_APPLY = "v1/goods/assistant/enlist_assistant_apply";
    public static String ENLIST_ASSISTANT_INFO = "v1/goods/assistant/enlist_assistant_info";
    public static String EVERYONE_STUDY_LIST = "v1/goods/camp/campaign/everyone_study_list";
    public static String EXCELLENT_TALK_LIST = "v1/user/post/publish/good_homework_query";



    /**
     * Both points-shop paths end in one value after their action segment.
     */
    public static String EXCHANGE_GOODS = "v1/order/mp/points_shop/exchange_points_shop_goods/%s";
    public static String EXCHANGE_LIST = "v1/order/mp/points_shop/exchange_list_v2/%s";
    public static String EXIT_SIGN = "v2/user/auth_check/ext_sign";

    /**
     * The fans and follow lists both take one trailing value under v1/user/user_homepage.
     */
    public static String FANS_USER_LIST = "v1/user/user_homepage/fans_user/list/%s";
    public static String FILE_LIST_SUB_COURSE = "v1/goods/camp/campaign/file_list_sub_course";
    public static String FIRST_PAGE_TYPE = "v1/user/create_write/first_page_type";
    public static String FOLLOW_USER_LIST = "v1/user/user_homepage/follow_user/list/%s";



    public static String GET_ACTIVITY_DETAIL = "v1/user/circle/get_activity_detail";
    public static String GET_ACTIVITY_LIST = "v2/user/app/card_store/get_activity_list";
    public static String GET_ACTIVITY_LIST_BY_TIME = "v1/user/circle/get_activity_list_by_time";
    public static String GET_ALLOW_CLASS_LIST = "v1/goods/camp/get_allow_class_list";
    public static String GET_ALL_CAMP_ASSISTANT = "v1/goods/assistant/get_all_camp_assistant";
    public static String GET_BABY_INFO = "v2/user/home_page_info/get_baby_info";
    public static String GET_BAG_BOOK_LIST = "v2/order/bag_order_page_info/get_bag_book_list";
    public static String GET_BAG_ORDER_INFO = "v2/order/bag_order_page_info/get_bag_order_info";
    /**
     * These are two bag-order list routes under bag_order_page_info: get_bag_order_list and
     * get_user_bag_order.
     */
    public static String GET_BAG_ORDER_LIST = "v2/order/bag_order_page_info/get_bag_order_list";
    public static String GET_BAG_ORDER_LIST_V2 = "v2/order/bag_order_page_info/get_user_bag_order";
    /**
     * This string is identical to ORDER_LIST_RETURN further down. The fields are independent, so
     * both must be edited together.
     */
    public static String GET_BAG_RETURN_ORDER_LIST = "v2/order/bag_order_page_info/list/to_return";
    public static String GET_BOOK_APPRAISE_DETAIL = "v1/goods/appraise/get_book_appraise_detail";
    /**
     * The value is the last segment after get_book_list. GET_BOOK_LIST_INFO does the same under v2
     * book_list_info.
     */
    public static String GET_BOOK_LIST = "v1/goods/app/book/list/get_book_list/%s";
    public static String GET_BOOK_LIST_APPRAISE_DETAIL = "v1/goods/appraise/get_book_list_appraise_detail";
    public static String GET_BOOK_LIST_BY_TAGID = "v2/goods/app/book_list/get_book_list_by_tagid";
    public static String GET_BOOK_LIST_BY_TITLE = "v2/goods/app/book_list/get_book_list_by_title";
    public static String GET_BOOK_LIST_INFO = "v2/goods/app/book_list/book_list_info/%s";

    public static String GET_CAMP_APPRISE_DETAIL = "v1/order/appraise/get_camp_appraise_detail";
    public static String GET_CAMP_BUYS = "v1/order/app/camp_order/get_camp_buys";
    public static String GET_CAMP_SCHOOL_TAG_LIST = "v1/goods/camp/get_camp_school_tag_list";
    public static String GET_CAMP_SUB_CLASS_DETAIL_V2 = "v1/goods/camp/campaign/get_camp_sub_class_detail";
    public static String GET_CARD_SERVICE_LIST = "v1/user/p/my_info/getCardServiceList";
    public static String GET_CHANNEL_LIST = "v1/goods/camp/campaign/channel/list";
    public static String GET_CIRCLE_TOPIC_CLOCK_IN_INFO = "v1/user/circle/get_circle_topic_clock_in_info";



    public static String GET_CIRCLE_TOPIC_DETAIL = "v1/user/circle/get_circle_topic_detail";
    public static String GET_CLASS_DATA_DETAIL = "v1/goods/camp/get_class_data_detail";
    public static String GET_COMMIT_HOMEWORK_LIST = "v1/user/post/get_commit_homework_list";
    public static String GET_DAMAGE_ID = "v2/order/app/return_order/get_gdd_return_relevant_order";

    public static String GET_DAMAGE_REPORT_LIST = "v1/order/mp/damageReport/getDamageReportList";
    public static String GET_DEFAULT_COUPON_ID = "v2/order/coupon/default_user_coupon_id";
    public static String GET_DEVICE_RIGHTS = "v2/user/user_service/device_detail";
    public static String GET_DYNAMIC_LIST = "v1/distribution/mp/active/get/dynamic_list";
    public static String GET_DYNAMIC_REPLY = "v2/user/user_homepage/get_dynamic_reply";
    public static String GET_ENROLL_USER_LIST = "v1/order/app/activity_order/get_enroll_user_list";  // 已报名列表
    public static String GET_EXPRESS_FEE = "v2/order/app/return_order/appointment_fetch/freight";
    public static String GET_EXPRESS_INFO = "v2/order/app/return_order/appointment_page_info";
    /**
     * The value fills the last segment after get_goods_tag.
     */
    public static String GET_GOODS_TAG = "v1/goods/app/book/list/get_goods_tag/%s";
    public static String GET_HELPER_QUESTION_TYPE = "v2/user/helper/get_helper_question";
    public static String GET_HELP_LIST = "v1/user/p/my_info/customerHelpList";
    public static String GET_HOT_SEARCH_TAG = "v1/goods/camp/get_hot_search_tag";
    public static String GET_INVITATION_DETAIL = "v1/order/app/camp_order/get_invitation_detail";
    public static String GET_LAST_COURSE = "v1/goods/app/course/get_last_course";
    public static String GET_LATEST_CAMP = "v1/goods/camp/campaign/get_latest_camp";


    public static String GET_LEARNING_RATE = "v1/distribution/mp/active/get/learning_rate";
    public static String GET_MAKEUP_EXAM_INFO = "v1/goods/camp/get_make_up_info_list";
    public static String GET_MAKEUP_EXAM_ORDER_DETAIL = "v1/order/app/make_up_order/get_order_detail";
    public static String GET_MANAGE_CIRCLE_LIST = "v1/user/circle/my_manage_circle_list";
    /**
     * The value becomes the last segment of this camp-order list path.
     */
    public static String GET_MEMBER_ORDER_LIST = "v1/order/app/camp_order/get_member_campaign_order_list/%s";



    /**
     * The value fills the last segment after get_mission_detail. GET_MISSION_LIST takes none.
     */
    public static String GET_MISSION_DETAIL = "v1/user/app/user_upgrade_mission/get_mission_detail/%s";
    public static String GET_MISSION_LIST = "v1/user/app/user_upgrade_mission/get_mission_list";
    public static String GET_MOOD_LIST = "v2/user/user_homepage/get_mood_list";
    public static String GET_MY_GET_ORDER = "v1/order/app/camp_order/get_my_order";
    public static String GET_My_BOOK_LIST = "v2/goods/app/self_book_list/get_self_book_list";
    /**
     * The value becomes the last segment after get_news_info.
     */
    public static String GET_NEWS_INFO = "v1/user/official/notification/get_news_info/%s";
    public static String GET_NEWS_LIST = "v1/user/official/notification/get_news_list";
    public static String GET_NEW_SERVICE_RIGHTS = "v2/user/user_service/subscription_detail";
    public static String GET_NEXT_AUTO_CREATETIME = "v2/order/bag_order_page_info/get_next_auto_create_time";
    public static String GET_NOTIFICATION_BY_TYPE = "v2/user/notification/get_notification_by_type";
    public static String GET_ORGANIZATION_PIC = "v1/user/circle/get_organization_pic";
    public static String GET_OVERDUE_INFO = "v1/order/mp/overdueOrder/getOverdueInfo";
    public static String GET_OVER_CAMP_PIC = "v1/goods/camp/get_over_camp_pic";

    public static String GET_OVER_UPDATE_INFO = "v2/user/update_role/get_over_update_info";


    /**
     * The value fills the last segment of this experience-plan path.
     */
    public static String GET_PLAN_INFO = "v1/user/experience/plan/get_plan_info/%s";
    public static String GET_POINTS_SYS_CONSTANT_V2 = "v1/order/mp/points_shop/get_points_sys_constant_v2";
    public static String GET_POST_BY_BOOK = "v2/user/app/book_list/get_post_by_book";
    public static String GET_PRACTISES = "v1/goods/app/exercise/exercise_list";
    public static String GET_PRACTISES_ANSWERS = "v1/goods/app/exercise/submission_result";
    public static String GET_PUSH_CAMP_LIST = "v1/goods/camp/get_push_camp_list_banner";
    public static String GET_QR_CODE_DETAIL = "v1/order/app/camp_order/get_qr_code_detail";
    public static String GET_QUESTION_RESULT = "v1/user/app/questionaire/get_questionaire_result";
    /**
     * The value becomes the last path segment. String.format inserts it without encoding.
     */
    public static String GET_READER_BY_PHONE = "v2/user/update_role/get_reader_by_phone/%s";
    public static String GET_REPLACE_GOODS = "v2/order/bag_order_page_info/get_replace_goods";
    public static String GET_SEARCH_RECOMMEND = "v2/user/p/my_info/get_search_recommend";
    public static String GET_SELF_ORDER_INFO = "v1/order/mp/returnOrder/get_self_order_info";
    public static String GET_SHARE_LIST = "v1/user/share/get_share_list";
    /**
     * This is the only logistics path with a placeholder. QUERY_EXPRESS takes none.
     */
    public static String GET_SHIPPING_INFO = "v1/logistics/logistics_info/get_shipping_info/%s";
    public static String GET_SIGN_PLAN = "v2/user/user_service/get_sign_plan";

    public static String GET_SIMPLE_DETAIL = "v2/order/bag_order_page_info/get_simple_detail";
    public static String GET_STARTED_SUB_CLASS = "v1/goods/camp/campaign/get_started_sub_class";
    public static String GET_STUDENT_LIST = "v1/distribution/mp/active/get/student_list";
    public static String GET_STUDENT_STUDY_STATUS = "v1/goods/assistant/get_student_study_status";
    public static String GET_SUPERIOR = "v1/distribution/mp/affiliation/get_superior";
    public static String GET_TAG_LIST = "v1/user/create_write/get_tag_list";
    public static String GET_TOAST_UNREAD_NEWS = "v1/user/official/notification/get_toast_un_read_news";
    public static String GET_TRANSFER_CARD_RECORD = "v1/user/p/my_info/get_transfer_card_record";
    public static String GET_TRANSFER_USER_NICKNAME = "v1/order/mp/coupon/get_transfer_user_nickname";
    public static String GET_UPDATE_PROTOCOL = "v2/user/update_role/get_update_protocol";
    public static String GET_USER_ADDRESS_LIST = "v2/user/p/my_info/get_user_address_list";
    public static String GET_USER_BAG_ORDER_LIST = "v1/order/mp/bagOrder/get_user_bag_order_list";
    public static String GET_USER_BUY_CARD_COUPONS = "v1/order/mp/coupon/get_user_buy_card_coupons";
    public static String GET_USER_BUY_GET_COUPONS = "v1/order/mp/coupon/get_user_buy_get_coupons";
    public static String GET_USER_CARD_SERVICE_LIST = "v1/user/p/my_info/getUserCardServiceList";
    /**
     * Both of these user paths end with one value.
     */
    public static String GET_USER_CLASS_INFO = "v1/goods/mp/college_register_item/get_user_class_info/%s";
    public static String GET_USER_DEFAULT_ADDRESS = "v2/user/p/my_info/get_user_default_address";
    public static String GET_USER_HOMEPAGE = "v2/user/user_homepage/get_user_homepage/%s";
    public static String GET_USER_INFO = "v2/user/member_page_info/get_user_info";
    public static String GET_USER_INTERNSHIP_APPLY = "v2/user/app/internship/get_user_internship_apply";
    public static String GET_USER_NEXT_QUESTION = "v2/user/update_role/get_user_next_question";
    public static String GET_USER_OPRATE_DETAIL = "v1/user/p/my_info/get_user_operate_detail";
    public static String GET_USER_PURCHASE_SCENARIO_COUPONS = "v2/order/coupon/get_user_purchase_scenario_coupons";
    /**
     * The name suffixes and path suffixes do not line up. GET_USER_UPDATE_INFO points at
     * get_user_update_info_v2, while GET_USER_UPDATE_INFO_V1 points at get_user_update_info.
     */
    public static String GET_USER_UPDATE_INFO = "v2/user/update_role/get_user_update_info_v2";
    public static String GET_USER_UPDATE_INFO_V1 = "v2/user/update_role/get_user_update_info";
    public static String GET_USER_WISH = "v1/goods/assistant/get_grow_foot_info";
    public static String GET_WAN_XUE = "v1/thirdparty/common/get_wan_xue_token";
    public static String GET_WARNING = "v1/order/mp/bagOrder/getWarning";
    public static String GET_WISH_INFO = "v1/goods/app/book_appointment/show_want_list";
    public static String GET_WISH_STATUS = "v1/goods/app/book_appointment/show_want_header";
    public static String GET_WRITER_COLLECT_LIST = "v2/goods/app/user_self_collect_list/get_create_write_post_collect_list";
    public static String GOODS_POST = "v1/user/post/publish/goods_post";
    public static String GOOD_POST_LIST = "v1/user/post/publish/good_post_query";



    public static String HAS_GIVING_STORY_CAMP = "v2/order/app/annual_fee/order/has_giving_story_camp";
    public static String HAVE_CHOOSE_COURSE = "v2/user/user_service/have_choose_course";
    public static String HAVE_PAY_ORDER = "v2/order/app/order/have_pay_order";
    public static String HAVE_TODAY_ALERT = "v2/user/update_role/have_today_alert";

    /**
     * The field name does not match the path, which ends in have_wait_confirm.
     */
    public static String HAVE_WAIT_BAG = "v2/order/bag_order_page_info/have_wait_confirm";
    public static String HOMEPAGE_BOOKLIST_BY_TYPE = "v2/goods/home_page_info/get_book_list_by_type";
    public static String HOMEPAGE_CHOSEN_BOOK = "v2/goods/home_page_info/get_push_book_list";
    public static String HOMEPAGE_GUESS_U_LIKE = "v2/goods/home_page_info/push_book_list";
    public static String HOMEPAGE_TAG_LIST = "v2/goods/home_page_info/get_home_page_tag_list";
    public static String HOME_PAGE_TOPIC = "v1/user/topic/homepage_topic";
    public static String HOME_RELATION_DETAIL = "v1/user/user_homepage/home_relation_detail";


    public static String LIKE_CREATE_POST = "v1/user/create_write/like_create_post";
    public static String MAKEUP_EXAM_ALI_PAY = "v1/order/app/make_up_order/pay/alipay";
    public static String MAKEUP_EXAM_ORDER_WX_PAY = "v1/order/app/make_up_order/pay/wxpay";
    public static String MEMBER_DETAIL_INFO = "v2/user/member_page_info/member_detail_info";
    public static String MEMBER_PAGE_DETAIL = "v2/goods/member_page_info/member_page_detail";
    public static String MEMBER_TEMP_REFER_LIST = "v2/user/member_page_info/temp_refer_list";
    public static String MISSION_LIST = "v2/user/app/clock/in/mission/list";
    public static String MY_CARD_SERVICE = "v2/user/user_service/my_card_service";
    public static String MY_CARD_SERVICE_HISTORY = "v1/user/card_service/history";
    public static String MY_CIRCLE_LIST = "v1/user/circle/my_circle_list";
    public static String MY_CIRCLE_TOPIC_LIST = "v1/user/circle_activity/my_circle_topic_list";



    public static String MY_GROUP_INFO = "v1/distribution/mp/my_group/info";  // 我的团队信息
    /**
     * The placeholder sits before list, so formatting with 2 gives
     * v1/user/post/my_talk_talk/2/list. BOOK_TALK_LIST and TALK_LIST share this shape.
     */
    public static String MY_TALK_LIST = "v1/user/post/my_talk_talk/%s/list";




    public static String ORDER_CANCEL = "v1/order/mp/card_order/cancel";
    /**
     * The value goes before detail in this card-order path.
     */
    public static String ORDER_DETAIL = "v1/order/mp/card_order/%s/detail";
    /**
     * The order-list variants mix v1 order/mp routes with v2 routes, so each field keeps its own
     * version prefix.
     */
    public static String ORDER_LIST_CONFIRM = "v1/order/mp/order/list/confirm";
    public static String ORDER_LIST_PAYING = "v2/order/app/order/list/paying";
    public static String ORDER_LIST_RECEIVING = "v1/order/mp/order/list/receiving";
    public static String ORDER_LIST_RETURN = "v2/order/bag_order_page_info/list/to_return";
    public static String ORDER_NUMBERS = "v2/order/app/order/count_order_numbers";
    /**
     * The value sits before detail in this overdue-order path.
     */
    public static String OVERDUE_ORDER_DETAIL = "v1/order/mp/overdueOrder/%s/detail";
    public static String OVERDUE_PAY_ALIPAY = "v1/order/app/overdue_order/pay/alipay";
    public static String OVERDUE_PAY_WECHAT = "v1/order/app/overdue_order/pay/wxpay";
    public static String PHYSICAL_ORDER_DETAIL = "v1/order/app/physical_order/get_physical_order_detail/%s";


    public static String POINTS_DETAIL_LIST = "v1/order/mp/points_shop/points_detail_list";
    public static String CHECK_POINTS_TRANSFER = "v2/order/app/points_shop/check_points_transferable";
    public static String POINTS_GOODS_ORDER_DETAIL = "v2/order/app/points_goods_order/detail";
    public static String POINTS_ORDER_CANCEL = "v2/order/app/sale_order/cancel_order";
    public static String POINTS_ORDER_DETAIL = "v2/order/app/sale_order/order_detail";
    public static String POINTS_SHOP_INFO = "v2/order/app/points_shop/info";
    public static String POST_DRAFTS_DETAIL = "v1/user/post_drafts/detail";
    /**
     * This path likes a post via like_post. POST_REPLY_LIKE and POST_LIKE_V2 use like_post_reply
     * instead.
     */
    public static String POST_LIKE = "v1/user/post/like_post/%s";

    public static String POST_LIST_V2 = "v2/user/user_homepage/post_list_v2";
    public static String POST_REPLY = "v1/user/post/post/reply";
    public static String POST_REPLY_LIST = "v1/user/post/reply/list";

    /**
     * Despite the name, this path is v1, not v2. POST_REPLY is a different route ending in
     * post/reply.
     */
    public static String POST_REPLY_V2 = "v1/user/post/reply_post";

    public static String PRE_AUDIT_TIME = "v1/distribution/mp/withdraw/pre_audit_time";
    public static String PRE_EXPRESS_TIME = "v1/order/mp/bagOrder/pre_express_time";
    /**
     * This path takes one trailing value, while PRE_ORDER_V2 takes none.
     */
    public static String PRE_ORDER = "v2/order/app/annual_fee/order/pre_order/%s";
    public static String PRE_ORDER_V2 = "v2/order/app/annual_fee/order/pre_order_v2";
    /**
     * The publish paths share v1/user/post/publish. PUBLISH_ACTIVITY_POST is the exception and
     * sits under v1/user/festival.
     */
    public static String PUBLISH = "v1/user/post/publish";
    public static String PUBLISH_ACTIVITY_POST = "v1/user/festival/activity_post";
    public static String PUBLISH_HOMEWORK = "v1/user/post/publish/homework";
    public static String PUBLISH_HOMEWORK_V2 = "v1/user/post/publish/homeworkV2";




    /**
     * Purchase orders have two payment pairs: purchase/alipay with purchase/wxpay, and pay/alipay
     * with pay/wxpay, plus pay/free.
     */
    public static String PURCHASE_ORDER_ALIPAY = "v1/order/app/purchase_order/purchase/alipay";
    public static String PURCHASE_ORDER_CANCEL = "v1/order/mp/purchase_order/cancel";
    public static String PURCHASE_ORDER_PAY_ALIPAY = "v1/order/app/purchase_order/pay/alipay";
    public static String PURCHASE_ORDER_PAY_FREE = "v1/order/app/purchase_order/pay/free";
    public static String PURCHASE_ORDER_PAY_WECHAT = "v1/order/app/purchase_order/pay/wxpay";
    public static String PURCHASE_ORDER_WECHAT = "v1/order/app/purchase_order/purchase/wxpay";
    public static String PUSH_CAMP_DISCOVERY = "v1/goods/camp/campaign/push_camp_discovery";

    public static String QUERY_EXPRESS = "v1/logistics/logistics_info/query_express_v2";
    /**
     * The value fills the last segment after reader_introduction.
     */
    public static String READER_INTRODUCTION = "v2/order/app/annual_fee/order/reader_introduction/%s";
    public static String READ_NOTIFICATION = "v2/user/notification/read_notification";



    public static String RECEIVE_BAG = "v2/order/bag_order_page_info/receive_bag";
    public static String RECOMMEND_LIST = "v1/user/circle/recommend_list";
    public static String RECOMMEND_LIST_CITY = "v1/user/circle/recommend_list_city";


    public static String RECORD_FILE_STARTED = "v1/goods/camp/campaign/record_file_started";
    public static String RECREATE_UNCONFIRM_ORDER = "v1/order/mp/bagOrder/bagOrder/recreate_un_confirm_order";
    /**
     * The value becomes the last segment of this transfer-card path.
     */
    public static String RECYCLE_TRANSFER_CARD_RECORD = "v1/user/p/my_info/recycle_transfer_card_record/%s";

    public static String REFER_AWARD_INFO_LIST = "v1/distribution/mp/award/award_info_list";

    /**
     * The whole last segment is the value. REGISTER_ORDER_HAS_CREATE appends it after
     * has_created_order.
     */
    public static String REGISTER_ORDER = "v1/order/mp/registerOrder/%s";

    public static String REGISTER_ORDER_HAS_CREATE = "v1/order/mp/registerOrder/has_created_order/%s";
    public static String REGISTER_ORDER_PAY_ALIPAY = "v1/order/app/register_order/pay/alipay";
    public static String REGISTER_ORDER_PAY_WECHAT = "v1/order/app/register_order/pay/wxpay";
    public static String REGISTER_RESULT = "v1/goods/mp/college_register_item/register_result/%s";
    public static String REMOVE_READ_BOKSHELF = "v1/goods/mp/remove_read_bookshelf/%s";
    public static String REPLY = "v1/user/create_write/reply";
    public static String REPLY_DETAIL_TALK = "v1/user/post/reply/detail";
    public static String REPLY_LIST = "v1/user/create_write/reply/list";
    public static String RESUBMIT_CIRCLE_TOPIC = "v1/user/circle_activity/resubmit_circle_topic";
    public static String RESUBMIT_ONLINE_TOPIC = "v1/user/circle_activity/resubmit_online_circle_topic";


    public static String SCHEDULE = "v1/goods/app/course/schedule";
    /**
     * The v2 at the end of search_all_data_v2 is part of the last segment, separate from the v2
     * version prefix.
     */
    public static String SEARCH_ALL_DATA = "v2/user/p/my_info/search_all_data_v2";
    public static String SEARCH_ALL_DATA_BY_TYPE = "v2/user/p/my_info/search_all_data_by_type";
    public static String SEARCH_BOOK_LIST_BOOK = "v2/goods/app/self_book_list/search_book_into_book_list";
    public static String SEARCH_CIRCLE_USER = "v1/user/circle/search_circle_user";
    public static String SEARCH_CREATE_WRITE_POST_BY_BOOK = "v2/user/create_write_info/search_create_write_post_by_book";
    public static String SEARCH_NAME = "v1/goods/camp/campaign/search_name";
    public static String SEARCH_NAME_CIRCLE = "v1/user/p/my_info/circle/search_name";
    public static String SEARCH_NEAR_ACTIVITY = "v1/user/circle/search_near_activity";
    public static String SEARCH_NEAR_CIRCLE = "v1/user/circle/search_near_circle";
    public static String SEARCH_NEAR_ORGANIZATION = "v1/user/circle/search_near_organization";
    public static String SEARCH_QUESTION = "v2/user/helper/search_question";
    public static String SELECT_ACTIVITY_TEACHER = "v1/user/circle/select_activity_teacher";


    public static String SELLING_CARD = "v1/user/p/my_info/selling_card";
    public static String SEND_EQUAL_NOTIFY = "v1/user/service/send_equal_notify";
    public static String SEND_UN_COMPLETE_CLOCK_MSG = "v2/user/notification/send_un_complete_clock_msg";
    public static String SET_BOOK_LANGUAGE = "v2/goods/app/page_audio/set_book_language_v2";
    public static String SET_CIRCLE_VISIBLE = "v1/user/circle/set_circle_post_show";
    public static String SET_DEFAULT_ADDRESS = "v1/user/p/my_info/setDefaultAddress";
    public static String SET_REMIND = "v2/user/app/clock/in/clock_in/set/remind";
    public static String SET_USER_ADMIN = "v1/user/circle/set_user_damin";
    public static String SET_USER_BOOK_FEATURE = "v1/goods/mp/set_user_book_feature";

    public static String SHOW_BRANCH_2680_RECORD = "v1/user/p/my_info/show_branch_2680_record";
    public static String SHOW_CREATE_WRITE_HOMEPAGE = "v1/user/create_write/show_create_writer_homepage";

    public static String SHOW_FIRST_PAGE = "v1/user/create_write/show_first_page";
    public static String SHOW_NEW_USER_ACTIVE = "v1/user/new_user_activity/show_new_user_active";
    public static String STUDENT_INFO_LIST = "v1/goods/assistant/student_info_list";
    public static String SUBMIT_PRACTISES = "v1/goods/app/exercise/submit_exercise";
    public static String SUBMIT_STUDENT_REMARK = "v1/goods/assistant/submit_student_remark";
    public static String SUBMIT_USER_CLASS_INFO = "v1/goods/mp/college_register_item/submit_user_class_info";
    /**
     * The placeholder sits before list under v1/user/home/talk_talk.
     */
    public static String TALK_LIST = "v1/user/home/talk_talk/%s/list";
    public static String TALK_SLOGAN = "v1/user/home/talk_talk_slogan";
    public static String TEACHER_CLASS = "v1/goods/assistant/teacher_class";
    public static String TEACHER_DETAIL = "v1/goods/assistant/teacher_detail";
    public static String TODAY_RECORD = "v2/user/app/clock/in/clock_in/today/record";
    /**
     * Both topic paths end with one value after detail or like.
     */
    public static String TOPIC_DETAIL = "v1/user/topic/detail/%s";
    public static String TOPIC_LIKE = "v1/user/topic/like/%s";
    public static String TOPIC_REPLY_LIST = "v1/user/topic/reply_list_v2";
    public static String TOPIC_SQUARE_ALL = "v1/user/topic/topic_square/all";
    public static String TOPIC_SQUARE_RECOMMEND_LIST = "v1/user/topic/topic_square/recommend_list";


    /**
     * The to-buy paths split across card_order, activity_order and camp_order under different v1
     * prefixes.
     */
    public static String TO_BATCH_BUY = "v1/order/mp/card_order/to_batch_buy";
    public static String TO_BUY_BRANCH_SHOW = "v1/order/mp/card_order/branch_713_activity_show";
    public static String TO_BUY_CAMPAIGN_ACTIVITY = "v1/order/app/activity_order/to_buy_campaign";
    public static String TO_BUY_CAMPAIGN = "v1/order/app/camp_order/to_buy_campaign";

    public static String TO_BUY_BRANCH = "v1/order/mp/card_order/to_buy_branch_713_activity";
    public static String TO_BUY_CARD = "v1/order/mp/card_order/to_buy_card_v2";


    public static String TRAFFIC_SHARE_ID = "v2/user/user_service/public_domain_traffic_share_id";
    public static String UNBIND_WECHAT_INFO = "v1/user/p/my_info/unbind_wechat_info";
    public static String UN_COMMIT_HOMEWORK_LIST = "v1/goods/assistant/un_commit_homework_list";
    public static String UN_COMMIT_HOMEWORK_TIP = "v1/goods/assistant/un_commit_homework_user_tip";
    public static String UPDATE_MY_INFO = "v1/user/p/my_info/update_my_info";



    public static String UPDATE_STORY_TIME = "v1/user/story_time/update_story_time";
    public static String UPDATE_STORY_TIME_STATUS = "v1/user/story_time/update_story_time_status";
    public static String UPDATE_USER_ADMIN_TITLE = "v1/user/circle/update_user_damin_title";

    public static String UPGRADE_MISSIN_RECORD = "v1/user/crm/user/upgrade_mission_record";
    public static String UPGRADE_NEW_SERVICE_DETAIL = "v2/user/user_service/subscription_order_detail_for_old_customer";

    public static String USER_ADD_CIRCLE_FREE = "v1/user/circle/user_add_circle";
    public static String USER_READ_BOOKS = "v2/user/app/clock/in/count/user/read/books";

    /**
     * The value becomes the last segment of this card-order path.
     */
    public static String USER_UPGRAGE_MISSION_BUY_CARD = "v1/order/app/card_order/user_upgrade_mission_buy_card/%s";
    public static String USER_WITHDRAW_LIST = "v1/distribution/mp/withdraw/user_withdraw_list";
    public static String USER_WRITER_POST_LIST = "v1/user/user_homepage/writer_post_list";
    public static String VISIT_CITY = "v1/user/location/visit_city";

    /**
     * This path pairs with ALIPAY as the WeChat route for card orders.
     */
    public static String WECHAT = "v1/order/app/card_order/pay/wxpay"; // 微信支付
    public static String WECHAT_ANNUAL_PAY = "v2/order/app/annual_fee/order/pay/wxpay";
    public static String WECHAT_BUY_CARD_PAY = "v1/order/app/card_order/buy_card_pay/wxpay";
    public static String WECHAT_EDU_PAY = "v2/order/app/edu/order/pay/wxpay";
    public static String WECHAT_PHYSICAL_PAY = "v1/order/app/physical_order/pay/wxpay";
    public static String WECHAT_POINTS_PAY = "v2/order/app/sale_order/pay/wxpay";


    /**
     * This score payment is under v2/order/deposit_order. Its query path is the only path under
     * v1/payment.
     */
    public static String WX_SCORE_PAY = "v2/order/deposit_order/pay/wx_score_pay";
    public static String WX_SCORE_PAY_QUERY = "v1/payment/wxpay/wx_score_pay/query";


}
