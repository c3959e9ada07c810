/*
 * Central launcher for the app's screens: each public method builds an explicit Intent for one
 * Activity, puts its arguments in as extras under short string keys, and starts it, so those key
 * names are the contract with the receiving screens. Most launches add FLAG_ACTIVITY_NEW_TASK so
 * any Context can be passed, and a few also clear or reuse existing instances. Beyond direct
 * launches, it builds parameter maps for the post editor, turns numeric redirect types plus
 * query-like strings into launches through jumpRedirectUrl and parseRedirectUrl, opens WeChat mini
 * programs and the Unicorn customer-service screen, and routes a finished payment by the payment
 * type kept on BaseApplication. Login state, the current user, that payment type and the
 * service-hours text are all read from the BaseApplication singleton; the class itself holds no
 * fields.
 */
package com.ixtanex.kangarooread.utils;

import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.ixtanex.kangarooread.BridgeWebViewActivity;
import com.ixtanex.kangarooread.ChangeEnvironment;
import com.ixtanex.kangarooread.ImagePreviewActivity;
import com.ixtanex.kangarooread.MainV3Activity;
import com.ixtanex.kangarooread.NavigatorActivity;
import com.ixtanex.kangarooread.QuestionResultActivity;
import com.ixtanex.kangarooread.SuperiorFlutterActivity;
import com.ixtanex.kangarooread.WebViewActivity;
import com.ixtanex.kangarooread.activate_card.activity.ActivateStep1Activity;
import com.ixtanex.kangarooread.activate_card.activity.ActivateStep2Activity;
import com.ixtanex.kangarooread.activate_card.activity.ActivateSuccessActivity;
import com.ixtanex.kangarooread.activate_card.activity.ChangeReadBookActivity;
import com.ixtanex.kangarooread.activate_card.activity.ConfirmBagSuccessActivity;
import com.ixtanex.kangarooread.activate_card.activity.ConfirmBagV2Activity;
import com.ixtanex.kangarooread.activate_card.activity.ConfirmReceiveInfoV2Activity;
import com.ixtanex.kangarooread.activate_card.activity.PayDepositActivity;
import com.ixtanex.kangarooread.activate_card.activity.WXPaymentProtocolActivity;
import com.ixtanex.kangarooread.assistant_manager.activity.ApplyMonitorActivity;
import com.ixtanex.kangarooread.assistant_manager.activity.ApplyMonitorHomeActivity;
import com.ixtanex.kangarooread.assistant_manager.activity.ApplyResultActivity;
import com.ixtanex.kangarooread.assistant_manager.activity.ClassMemberHomeworkActivity;
import com.ixtanex.kangarooread.assistant_manager.activity.ClassMemberManagerActivity;
import com.ixtanex.kangarooread.assistant_manager.activity.ClassMonitorHomeActivity;
import com.ixtanex.kangarooread.assistant_manager.activity.SearchAssistantMemberActivity;
import com.ixtanex.kangarooread.assistant_manager.activity.WriteUpgradeFootprintActivity;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.base.base_activity.BaseActivity;
import com.ixtanex.kangarooread.benefit.activity.BenefitDetailActivity;
import com.ixtanex.kangarooread.benefit.activity.BenefitListActivity;
import com.ixtanex.kangarooread.benefit.activity.BenefitRecordListActivity;
import com.ixtanex.kangarooread.buy_card.activity.AppointmentFailActivity;
import com.ixtanex.kangarooread.buy_card.activity.AppointmentSuccessActivity;
import com.ixtanex.kangarooread.buy_card.activity.BagDetailV2Activity;
import com.ixtanex.kangarooread.buy_card.activity.BagOrderHistoryActivity;
import com.ixtanex.kangarooread.buy_card.activity.BookListActivity;
import com.ixtanex.kangarooread.buy_card.activity.BuyBookActivity;
import com.ixtanex.kangarooread.buy_card.activity.BuyCardDetailActivity;
import com.ixtanex.kangarooread.buy_card.activity.BuyCardProtocolActivity;
import com.ixtanex.kangarooread.buy_card.activity.CardDetailActivity;
import com.ixtanex.kangarooread.buy_card.activity.CardManagerV2Activity;
import com.ixtanex.kangarooread.buy_card.activity.CardShopV2Activity;
import com.ixtanex.kangarooread.buy_card.activity.ConfirmReturnActivity;
import com.ixtanex.kangarooread.buy_card.activity.ConfirmReturnShippingInfoActivity;
import com.ixtanex.kangarooread.buy_card.activity.CreateBuyBookOrderActivity;
import com.ixtanex.kangarooread.buy_card.activity.CreateEntityCardActivity;
import com.ixtanex.kangarooread.buy_card.activity.CreateMultiCardOrderActivity;
import com.ixtanex.kangarooread.buy_card.activity.CreateOrderActivity;
import com.ixtanex.kangarooread.buy_card.activity.EntityCardHistoryListActivity;
import com.ixtanex.kangarooread.buy_card.activity.ExpressDeliverySelfActivity;
import com.ixtanex.kangarooread.buy_card.activity.InputCodeActivity;
import com.ixtanex.kangarooread.buy_card.activity.LogisticsInfoActivity;
import com.ixtanex.kangarooread.buy_card.activity.PaymentResultActivity;
import com.ixtanex.kangarooread.buy_card.activity.ScanEntityCardActivity;
import com.ixtanex.kangarooread.buy_card.activity.SelectCouponListActivity;
import com.ixtanex.kangarooread.buy_card.activity.UseExchangeCodeActivity;
import com.ixtanex.kangarooread.cereal.activity.CerealDetailListActivity;
import com.ixtanex.kangarooread.circle.activity.ActivityListActivity;
import com.ixtanex.kangarooread.circle.activity.ActivityReportListActivity;
import com.ixtanex.kangarooread.circle.activity.AddManagerActivity;
import com.ixtanex.kangarooread.circle.activity.AddTopicActivity;
import com.ixtanex.kangarooread.circle.activity.AllTopicActivity;
import com.ixtanex.kangarooread.circle.activity.BookListEditActivity;
import com.ixtanex.kangarooread.circle.activity.BookListSearchActivity;
import com.ixtanex.kangarooread.circle.activity.BookListSortActivity;
import com.ixtanex.kangarooread.circle.activity.ChooseActivityTeacherActivity;
import com.ixtanex.kangarooread.circle.activity.ChooseActivityTypeActivity;
import com.ixtanex.kangarooread.circle.activity.CircleActivityManagerActivity;
import com.ixtanex.kangarooread.circle.activity.CircleActivityRejectActivity;
import com.ixtanex.kangarooread.circle.activity.CircleDataActivity;
import com.ixtanex.kangarooread.circle.activity.CircleDetailActivity;
import com.ixtanex.kangarooread.circle.activity.CircleTopicClockInMemberActivity;
import com.ixtanex.kangarooread.circle.activity.CircleTopicDetailActivity;
import com.ixtanex.kangarooread.circle.activity.CreateActivityOrderActivity;
import com.ixtanex.kangarooread.circle.activity.CreateCircleActivity;
import com.ixtanex.kangarooread.circle.activity.CreateCircleActivityActivity;
import com.ixtanex.kangarooread.circle.activity.CreateCircleResultActivity;
import com.ixtanex.kangarooread.circle.activity.CreateOnlineActivityActivity;
import com.ixtanex.kangarooread.circle.activity.EditCircleManagerTitleActivity;
import com.ixtanex.kangarooread.circle.activity.FindMoreCircleActivity;
import com.ixtanex.kangarooread.circle.activity.MyCircleV2Activity;
import com.ixtanex.kangarooread.circle.activity.MyLikedListActivity;
import com.ixtanex.kangarooread.circle.activity.OfflineActivityDetailActivity;
import com.ixtanex.kangarooread.circle.activity.SearchCircleMemberActivity;
import com.ixtanex.kangarooread.circle.activity.SelectCircleActivity;
import com.ixtanex.kangarooread.circle.activity.SendMaterialActivity;
import com.ixtanex.kangarooread.circle.activity.SendPostV2Activity;
import com.ixtanex.kangarooread.circle.activity.SetMoodActivity;
import com.ixtanex.kangarooread.circle.activity.StoryCornerDetailActivity;
import com.ixtanex.kangarooread.circle.activity.UserHomeV2Activity;
import com.ixtanex.kangarooread.circle.activity.UserPostListActivity;
import com.ixtanex.kangarooread.collect.activity.MyCollectionActivity;
import com.ixtanex.kangarooread.coupon.activity.CouponListV2Activity;
import com.ixtanex.kangarooread.course.activity.AllRecentCoursesActivity;
import com.ixtanex.kangarooread.course.activity.AudioDetailActivity;
import com.ixtanex.kangarooread.course.activity.ConfirmJoinInfoActivity;
import com.ixtanex.kangarooread.course.activity.CourseAllListActivity;
import com.ixtanex.kangarooread.course.activity.CourseBoughtActivity;
import com.ixtanex.kangarooread.course.activity.CourseDetailV2Activity;
import com.ixtanex.kangarooread.course.activity.CourseListActivity;
import com.ixtanex.kangarooread.course.activity.CourseUserInfoActivity;
import com.ixtanex.kangarooread.course.activity.DownloadCertificationActivity;
import com.ixtanex.kangarooread.course.activity.IxtanexCollegeActivity;
import com.ixtanex.kangarooread.course.activity.JoinSchoolActivity;
import com.ixtanex.kangarooread.course.activity.JoinSchoolSuccessActivity;
import com.ixtanex.kangarooread.course.activity.PicExamActivity;
import com.ixtanex.kangarooread.course.activity.SchoolCourseActivity;
import com.ixtanex.kangarooread.course.activity.SchoolDetailActivity;
import com.ixtanex.kangarooread.creator.activity.CreatorIdeaActivity;
import com.ixtanex.kangarooread.creator.activity.CreatorListActivity;
import com.ixtanex.kangarooread.creator.activity.CreatorViewPagerActivity;
import com.ixtanex.kangarooread.deposit.activity.ApplyReturnDepositActivity;
import com.ixtanex.kangarooread.deposit.activity.DepositListV2Activity;
import com.ixtanex.kangarooread.deposit.activity.DepositRuleActivity;
import com.ixtanex.kangarooread.device.activity.ChooseBookActivity;
import com.ixtanex.kangarooread.device.activity.ChooseReturnBagActivity;
import com.ixtanex.kangarooread.device.activity.DeviceChooseActivity;
import com.ixtanex.kangarooread.device.activity.DeviceInfoActivity;
import com.ixtanex.kangarooread.device.activity.DeviceManagerActivity;
import com.ixtanex.kangarooread.device.activity.DeviceStartActivity;
import com.ixtanex.kangarooread.device.activity.DeviceUseRuleActivity;
import com.ixtanex.kangarooread.device.activity.DeviceWifiSettingActivity;
import com.ixtanex.kangarooread.device.activity.MyRecordsActivity;
import com.ixtanex.kangarooread.device.activity.ReturnDeviceActivity;
import com.ixtanex.kangarooread.device.activity.SearchBookActivity;
import com.ixtanex.kangarooread.drafts.activity.DraftBoxActivity;
import com.ixtanex.kangarooread.experience.activity.AllBookHomeV2Activity;
import com.ixtanex.kangarooread.experience.activity.BookTopicActivity;
import com.ixtanex.kangarooread.experience.activity.BookTopicTagActivity;
import com.ixtanex.kangarooread.experience.activity.ChosenBookListV2Activity;
import com.ixtanex.kangarooread.experience.activity.ExperienceHomeActivity;
import com.ixtanex.kangarooread.experience.activity.TailorActivity;
import com.ixtanex.kangarooread.flutter.activity.ConfirmOrderActivity;
import com.ixtanex.kangarooread.get_campain.activity.CreateGetOrderActivity;
import com.ixtanex.kangarooread.get_campain.activity.ExamAudioTestActivity;
import com.ixtanex.kangarooread.get_campain.activity.ExamPrepareActivity;
import com.ixtanex.kangarooread.get_campain.activity.ExcellentCommentListActivity;
import com.ixtanex.kangarooread.get_campain.activity.ExcellentHomeworkListActivity;
import com.ixtanex.kangarooread.get_campain.activity.Get2680DetailActivity;
import com.ixtanex.kangarooread.get_campain.activity.Get2680ResultActivity;
import com.ixtanex.kangarooread.get_campain.activity.GetDetailActivity;
import com.ixtanex.kangarooread.get_campain.activity.GetHomeActivity;
import com.ixtanex.kangarooread.get_campain.activity.GetPrepareActivity;
import com.ixtanex.kangarooread.get_campain.activity.InvitedDetailActivity;
import com.ixtanex.kangarooread.get_campain.activity.Join2680SuccessActivity;
import com.ixtanex.kangarooread.get_campain.activity.MakeCertificationActivity;
import com.ixtanex.kangarooread.get_campain.activity.MyGetListActivity;
import com.ixtanex.kangarooread.get_campain.activity.NewCourseListActivity;
import com.ixtanex.kangarooread.get_campain.activity.SampleExamActivity;
import com.ixtanex.kangarooread.get_campain.activity.SearchCourseActivity;
import com.ixtanex.kangarooread.get_campain.activity.SearchSubClassItemActivity;
import com.ixtanex.kangarooread.get_campain.activity.SubClassActivity;
import com.ixtanex.kangarooread.get_campain.activity.SubClassPractiseActivity;
import com.ixtanex.kangarooread.home.activity.BookLibraryActivity;
import com.ixtanex.kangarooread.home.activity.CommentDetailActivity;
import com.ixtanex.kangarooread.home.activity.PostDetailAudioPlayerActivity;
import com.ixtanex.kangarooread.home.activity.SelectBookActivity;
import com.ixtanex.kangarooread.home.activity.TalkDetailV2Activity;
import com.ixtanex.kangarooread.home.activity.TalkListActivity;
import com.ixtanex.kangarooread.home.activity.TopicDetailActivity;
import com.ixtanex.kangarooread.home.activity.TopicSquareActivity;
import com.ixtanex.kangarooread.login.activity.BindPhoneActivity;
import com.ixtanex.kangarooread.login.activity.InputPasswordActivity;
import com.ixtanex.kangarooread.login.activity.InputPhoneNumActivity;
import com.ixtanex.kangarooread.login.activity.LoginV2Activity;
import com.ixtanex.kangarooread.login.activity.SetPasswordActivity;
import com.ixtanex.kangarooread.login.activity.VerifyCodeActivity;
import com.ixtanex.kangarooread.login.entity.WXAuthBean;
import com.ixtanex.kangarooread.map.activity.ChooseCityActivity;
import com.ixtanex.kangarooread.map.activity.LocationHomeActivity;
import com.ixtanex.kangarooread.map.activity.SearchStoryCornerActivity;
import com.ixtanex.kangarooread.member.activity.AddAddressActivity;
import com.ixtanex.kangarooread.member.activity.AllSubscribedCardActivity;
import com.ixtanex.kangarooread.member.activity.AwardManagerActivity;
import com.ixtanex.kangarooread.member.activity.BabyInfoActivity;
import com.ixtanex.kangarooread.member.activity.BabyNameActivity;
import com.ixtanex.kangarooread.member.activity.BagBookListActivity;
import com.ixtanex.kangarooread.member.activity.BecomePromoterActivity;
import com.ixtanex.kangarooread.member.activity.BuyCerealActivity;
import com.ixtanex.kangarooread.member.activity.BuyPointsActivity;
import com.ixtanex.kangarooread.member.activity.ChooseBabyCourseActivity;
import com.ixtanex.kangarooread.member.activity.ConfirmIdentificationActivity;
import com.ixtanex.kangarooread.member.activity.CreateDamagerOrderActivity;
import com.ixtanex.kangarooread.member.activity.DamageReportDetailActivity;
import com.ixtanex.kangarooread.member.activity.DamageReportDetailV2Activity;
import com.ixtanex.kangarooread.member.activity.DamageReportQuestionActivity;
import com.ixtanex.kangarooread.member.activity.EditBabyParentsInfoActivity;
import com.ixtanex.kangarooread.member.activity.EditQrCodeActivity;
import com.ixtanex.kangarooread.member.activity.EditUserNameActivity;
import com.ixtanex.kangarooread.member.activity.ExchangeDetailActivity;
import com.ixtanex.kangarooread.member.activity.ExchangeEntityActivity;
import com.ixtanex.kangarooread.member.activity.ExperienceDetailActivity;
import com.ixtanex.kangarooread.member.activity.GetCourseDetailActivity;
import com.ixtanex.kangarooread.member.activity.GetListActivity;
import com.ixtanex.kangarooread.member.activity.GetManagerActivity;
import com.ixtanex.kangarooread.member.activity.HelpDetailActivity;
import com.ixtanex.kangarooread.member.activity.HelperCenterV3Activity;
import com.ixtanex.kangarooread.member.activity.HelperListActivity;
import com.ixtanex.kangarooread.member.activity.IdentificationActivity;
import com.ixtanex.kangarooread.member.activity.IdentificationInfoActivity;
import com.ixtanex.kangarooread.member.activity.InvitationActivity;
import com.ixtanex.kangarooread.member.activity.InvitationRecordsActivity;
import com.ixtanex.kangarooread.member.activity.InviteLeaderActivity;
import com.ixtanex.kangarooread.member.activity.MyAddressListActivity;
import com.ixtanex.kangarooread.member.activity.MyExperienceActivity;
import com.ixtanex.kangarooread.member.activity.MyInteractionActivity;
import com.ixtanex.kangarooread.member.activity.MyRightsActivity;
import com.ixtanex.kangarooread.member.activity.MySubscribedCardV2Activity;
import com.ixtanex.kangarooread.member.activity.MyTalkActivity;
import com.ixtanex.kangarooread.member.activity.NewServiceAllBagActivity;
import com.ixtanex.kangarooread.member.activity.NewServiceQRCodeActivity;
import com.ixtanex.kangarooread.member.activity.NewServiceSubscribeActivity;
import com.ixtanex.kangarooread.member.activity.NotificationDetailActivity;
import com.ixtanex.kangarooread.member.activity.NotificationListActivity;
import com.ixtanex.kangarooread.member.activity.PointsDetailActivity;
import com.ixtanex.kangarooread.member.activity.ReceivableActivity;
import com.ixtanex.kangarooread.member.activity.ReportDamageActivity;
import com.ixtanex.kangarooread.member.activity.ReportDamageNoticeActivity;
import com.ixtanex.kangarooread.member.activity.SearchQuestionActivity;
import com.ixtanex.kangarooread.member.activity.TeamManagerActivity;
import com.ixtanex.kangarooread.member.activity.TeamManagerDetailActivity;
import com.ixtanex.kangarooread.member.activity.UseTicketActivity;
import com.ixtanex.kangarooread.member.activity.UserHomeActivity;
import com.ixtanex.kangarooread.member.activity.UserInfoActivity;
import com.ixtanex.kangarooread.member.activity.VipManagerActivity;
import com.ixtanex.kangarooread.member.activity.WithdrawActivity;
import com.ixtanex.kangarooread.member.activity.WithdrawRecordActivity;
import com.ixtanex.kangarooread.member.entity.ExchangeBean;
import com.ixtanex.kangarooread.member.entity.IdentityBean;
import com.ixtanex.kangarooread.member.entity.MyCircleBean;
import com.ixtanex.kangarooread.member.entity.ProtocolBean;
import com.ixtanex.kangarooread.member.fragment.GetMemberDetailActivity;
import com.ixtanex.kangarooread.message.activity.MessageAwardListActivity;
import com.ixtanex.kangarooread.message.activity.MessageCourseListActivity;
import com.ixtanex.kangarooread.message.activity.MessageHomeActivity;
import com.ixtanex.kangarooread.message.activity.MessageInteractionListActivity;
import com.ixtanex.kangarooread.message.activity.MessageNewsListActivity;
import com.ixtanex.kangarooread.message.activity.MessageSubscribeListActivity;
import com.ixtanex.kangarooread.net.RequestHelper;
import com.ixtanex.kangarooread.net.Urls;
import com.ixtanex.kangarooread.net.entity.ResultStatusBean;
import com.ixtanex.kangarooread.order.activity.OrderActivity;
import com.ixtanex.kangarooread.order.activity.OrderDetailV2Activity;
import com.ixtanex.kangarooread.order.activity.ShareJourneyActivity;
import com.ixtanex.kangarooread.payment.activity.BuyNewServiceActivity;
import com.ixtanex.kangarooread.payment.activity.UpgradeNewServiceActivity;
import com.ixtanex.kangarooread.read_book.activity.AccompanyActivity;
import com.ixtanex.kangarooread.read_book.activity.AddFamilyMemberActivity;
import com.ixtanex.kangarooread.read_book.activity.AllBookDesActivity;
import com.ixtanex.kangarooread.read_book.activity.BookAnalysisActivity;
import com.ixtanex.kangarooread.read_book.activity.BookDetailV3Activity;
import com.ixtanex.kangarooread.read_book.activity.BookHouseV2Activity;
import com.ixtanex.kangarooread.read_book.activity.BookPostListActivity;
import com.ixtanex.kangarooread.read_book.activity.ClockInSuccessActivity;
import com.ixtanex.kangarooread.read_book.activity.InviteFamilyMemberActivity;
import com.ixtanex.kangarooread.read_book.activity.ReadNotificationActivity;
import com.ixtanex.kangarooread.read_book.activity.ReadStatisticsV2Activity;
import com.ixtanex.kangarooread.read_book.activity.SelectClockInMissionActivity;
import com.ixtanex.kangarooread.read_book.activity.SelectClockInModeActivity;
import com.ixtanex.kangarooread.read_book.activity.SetStoryTimeActivity;
import com.ixtanex.kangarooread.read_book.activity.TutorAnalysisActivity;
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean;
import com.ixtanex.kangarooread.scan_qrcode.CaptureActivity;
import com.ixtanex.kangarooread.score.activity.BagOrderScoreActivity;
import com.ixtanex.kangarooread.score.activity.BookListScoreActivity;
import com.ixtanex.kangarooread.score.activity.BookScoreListActivity;
import com.ixtanex.kangarooread.score.activity.CourseScoreActivity;
import com.ixtanex.kangarooread.score.activity.MyScoreActivity;
import com.ixtanex.kangarooread.score.activity.ScoreRuleActivity;
import com.ixtanex.kangarooread.score.activity.SingleBookScoreActivity;
import com.ixtanex.kangarooread.search.activity.SearchActivity;
import com.ixtanex.kangarooread.search.activity.SearchBabyAgeRangeActivity;
import com.ixtanex.kangarooread.search.activity.SearchListActivity;
import com.ixtanex.kangarooread.search.activity.SearchListV2Activity;
import com.ixtanex.kangarooread.setting.activity.SettingActivity;
import com.ixtanex.kangarooread.setting.activity.WechatSettingActivity;
import com.ixtanex.kangarooread.tab_find.activity.BookDescriptionActivity;
import com.ixtanex.kangarooread.tab_find.activity.TutorHomeActivity;
import com.ixtanex.kangarooread.upgrade.activity.BecomeLeaderV2Activity;
import com.ixtanex.kangarooread.upgrade.activity.CreateLeaderOrderActivity;
import com.ixtanex.kangarooread.upgrade.activity.FinishUpgradeActivity;
import com.ixtanex.kangarooread.upgrade.activity.LeaderOrderCompleteActivity;
import com.ixtanex.kangarooread.upgrade.activity.SignUpgradeProtocolActivity;
import com.ixtanex.kangarooread.upgrade.activity.StartAnswerQuestionActivity;
import com.ixtanex.kangarooread.upgrade.activity.UpgradeExamActivity;
import com.ixtanex.kangarooread.upgrade.activity.UpgradeStep2Activity;
import com.ixtanex.kangarooread.upgrade.activity.UpgradeStep3Activity;
import com.ixtanex.kangarooread.upgrade.activity.UpgradeStep4Activity;
import com.ixtanex.kangarooread.upgrade.entity.UpgradeInfoBean;
import com.ixtanex.kangarooread.utils.dialog.BindWechatFragment;
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment;
import com.ixtanex.kangarooread.utils.dialog.DialogContent;
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice;
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager;
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.ContextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * A static-only holder: no method keeps anything between calls, so methods can be called in any
 * order and from any caller that has a Context. The pattern repeated below is new Intent, extras,
 * flags, startActivity, and the extras' keys (for example "id", "id_", "id__", "TYPE", "SOURCE",
 * "FLAG") are reused across many screens with different meanings, so each screen's meaning of a
 * key is fixed only by the method that launches it.
 */
public class IntentHelper {

    /**
     * Starting an Activity from a Context that is not itself an Activity throws
     * AndroidRuntimeException unless FLAG_ACTIVITY_NEW_TASK is set, which is why almost every
     * launcher in this class sets it; it lets callers pass an application context or a service.
     * From an Activity with the default task affinity the new screen still joins the current task.
     */
    public static void showNavigatorActivity(Context context) {
        Intent intent = new Intent(context, NavigatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the main screen on tab 0 with REFRESH_SESSION true; this is the only launcher here
     * that sets that extra to true, which is what separates it from showMainActivity.
     */
    public static void showMainActivityWithSession(Context context) {
        Intent intent = new Intent(context, MainV3Activity.class);
        intent.putExtra("INDEX", 0);
        intent.putExtra("REFRESH_SESSION", true);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK;
        // combined, every Activity already in the task is finished before the main screen starts,
        // so Back from it leaves the app instead of returning to the screen that called this.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Defaults to tab index 0 with no session refresh.
     */
    public static void showMainActivity(Context context) {
        showMainActivity(context, 0);
    }

    /**
     * The int is a tab index sent as "INDEX"; jumpRedirectUrl type 105 passes 1. The task is
     * cleared just as in the session variant, only REFRESH_SESSION is false.
     */
    public static void showMainActivity(Context context, int id) {
        Intent intent = new Intent(context, MainV3Activity.class);
        intent.putExtra("INDEX", id);
        intent.putExtra("REFRESH_SESSION", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The list is cast to Serializable for putExtra, so the caller must pass a list class that
     * implements it, such as ArrayList; a list that does not, such as one returned by
     * Collections.unmodifiableList wrapping nothing serializable, fails the cast with
     * ClassCastException before anything starts. "INDEX" is the position to show first.
     */
    public static void showImagePreviewActivity(Context context,List<String> imageList,int id) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("INDEX",id);
        intent.putExtra("IMAGE_LIST", (Serializable) imageList);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same launch as the three-argument overload plus a boolean under "FLAG"; showPosterActivity
     * uses this overload with true.
     */
    public static void showImagePreviewActivity(Context context,List<String> imageList,int id,boolean flag) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("INDEX",id);
        intent.putExtra("IMAGE_LIST", (Serializable) imageList);
        intent.putExtra("FLAG",flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showTopicSquareActivity(Context context) {
        Intent intent = new Intent(context, TopicSquareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The topic id travels as a String under "id", while the reply id is an int under
     * "TOPIC_REPLY_ID"; jumpRedirectUrl type 4 passes the first parsed value as the id and 0 as
     * the reply id.
     */
    public static void showTopicDetailActivity(Context context,String id,int topicReplyId) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("TOPIC_REPLY_ID",topicReplyId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Defaults the "FLAG" extra to false; jumpRedirectUrl type 20 arrives here with the first
     * parsed value as the id.
     */
    public static void showTalkDetailActivity(Context context,String id) {
        showTalkDetailActivity(context,id,false);
    }

    public static void showTalkDetailActivity(Context context,String id,boolean flag) {
        Intent intent = new Intent(context, TalkDetailV2Activity.class);
        intent.putExtra("id",id);
        intent.putExtra("FLAG",flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookHouseActivity(Context context) {
        showBookHouseActivity(context,0);
    }

    /**
     * The int is the tab index sent as "INDEX"; showBookLike passes 1 and the no-argument overload
     * passes 0.
     */
    public static void showBookHouseActivity(Context context,int id) {
        Intent intent = new Intent(context, BookHouseV2Activity.class);
        intent.putExtra("INDEX",id);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any screens stacked above an existing book-house
        // instance in the task, so repeated calls do not pile up copies; with the default launch
        // mode the existing instance itself is also recreated and reads the new INDEX.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    // wish list: the book house's second tab
    public static void showBookLike(Context context) {
        showBookHouseActivity(context, 1);
    }

    // my bags: the all-bags list
    public static void showMyBagListActivity(Context context) {
        // Delegates to the all-bags launcher, the same target jumpRedirectUrl type 135 reaches.
        showNewServiceAllBagActivityy(context);
    }

    // clock-in post on a book; mode 0 text, 1 voice
    public static void showAddPostActivity(Context context, int bookId, int mode) {
        // getBookDetailPostParams puts book_id, postSource 2 and TYPE mode into the map, and the
        // launch itself runs through showSendPostActivity(ArrayMap), which starts the editor from
        // ContextUtil's context with FLAG_ACTIVITY_NEW_TASK.
        showSendPostActivity(getBookDetailPostParams(bookId, mode));
    }

    // share poster: its images (picture, QR code) in the image preview, which can save them
    public static void showPosterActivity(Context context, String json) {
        // fastjson's parseObject yields a JSONObject, or null for null text; the null case is
        // handled inside the loop so a null or empty payload simply collects no images.
        com.alibaba.fastjson.JSONObject content = JSON.parseObject(json);
        java.util.List<String> images = new java.util.ArrayList<>();
        // The key array fixes the order of the preview pages: the picture first, the QR code
        // second. For {"imgUrl":"a.png","qrCode":""} only "a.png" is added, because the empty QR
        // value fails the isEmpty check.
        for (String key : new String[]{"imgUrl", "qrCode"}) {
            String url = content == null ? null : content.getString(key);
            if (url != null && !url.isEmpty()) images.add(url);
        }
        // If neither key yielded a URL nothing is opened at all; otherwise the preview starts on
        // page 0 with the FLAG extra true.
        if (!images.isEmpty()) showImagePreviewActivity(context, images, 0, true);
    }

    // WeChat share of the content, from the screen on top
    public static void showWxShareActivity(Context context, String json) {
        com.alibaba.fastjson.JSONObject content = JSON.parseObject(json);
        // The share builder is given the Activity currently on top, obtained from the utilcode
        // ActivityUtils helper, rather than the passed Context, so the share runs from whatever
        // screen is visible when this is called.
        android.app.Activity top = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        // Either a payload that did not parse or no resumed Activity ends the call silently, with
        // no share and no message.
        if (content == null || top == null) return;
        com.ixtanex.kangarooread.components.share.utils.Share2WX.Builder builder = new com.ixtanex.kangarooread.components.share.utils.Share2WX.Builder();
        // Wrapping the Activity in a WeakReference keeps the builder from holding the screen alive
        // if the share outlives it.
        builder.setMActivity(new java.lang.ref.WeakReference<>(top));
        // getString returns null for a missing key, and that null is handed to the builder as is;
        // the payload keys read here are imgUrl, title, desc and path.
        builder.setThumb(content.getString("imgUrl"));
        builder.setTitle(content.getString("title"));
        builder.setDescription(content.getString("desc"));
        builder.setPath(content.getString("path"));
        builder.build().share();
    }

    /**
     * The selected books go in as one Serializable extra under "selected_books", so the list class
     * must implement Serializable or the cast throws ClassCastException.
     */
    public static void showSelectBookActivity(Context context, List<ReadBookBean> selectedBooks) {
        Intent intent = new Intent(context, SelectBookActivity.class);
        intent.putExtra("selected_books", (Serializable) selectedBooks);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Points exchange and the points market are the same Flutter route; jumpRedirectUrl type 7
     * arrives here.
     */
    public static void showPointsExchangeActivity(Context context) {
        showPointsMarketActivity(context);
    }

    public static void showPointsDetailActivity(Context context,int type) {
        Intent intent = new Intent(context, PointsDetailActivity.class);
        intent.putExtra("TYPE",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Note the key mapping: the balance is stored under "INDEX" and the points under "POINTS",
     * with the exchange item under "bean"; the detail screen must read these exact keys.
     */
    public static void showExchangeDetailActivity(Context context,ExchangeBean bean,int balance,int points) {
        Intent intent = new Intent(context, ExchangeDetailActivity.class);
        intent.putExtra("bean",bean);
        intent.putExtra("INDEX",balance);
        intent.putExtra("POINTS",points);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBuyPointsActivity(Context context) {
        Intent intent = new Intent(context, BuyPointsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The item goes under "bean" and the quantity under "COUNT", the same "bean" key the detail
     * launcher uses.
     */
    public static void showExchangeEntityActivity(Context context,ExchangeBean bean,int count) {
        Intent intent = new Intent(context, ExchangeEntityActivity.class);
        intent.putExtra("bean",bean);
        intent.putExtra("COUNT",count);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The int is stored under "status", not under a position key; jumpRedirectUrl type 118 passes
     * 1.
     */
    public static void showCouponListActivity(Context context,int position) {
        Intent intent = new Intent(context, CouponListV2Activity.class);
        intent.putExtra("status",position);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The coupon id is sent as an int under the generic "id" key.
     */
    public static void showUseTicketActivity(Context context,int coupon_id) {
        Intent intent = new Intent(context, UseTicketActivity.class);
        intent.putExtra("id",coupon_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAwardManagerActivity(Context context) {
        Intent intent = new Intent(context, AwardManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMyTalkActivity(Context context) {
        Intent intent = new Intent(context, MyTalkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMyInteractionActivity(Context context) {
        Intent intent = new Intent(context, MyInteractionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The order id goes under "id" and the type under "position".
     */
    public static void showBagBookListActivity(Context context,int order_id,int type) {
        Intent intent = new Intent(context, BagBookListActivity.class);
        intent.putExtra("id",order_id);
        intent.putExtra("position",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showUserInfoActivity(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Three outcomes: not logged in opens the login screen; a logged-in user whose account reports
     * isNewService gets the new-service subscription screen; any other logged-in user gets the V2
     * subscribed-card screen. Both subscription screens use FLAG_ACTIVITY_CLEAR_TOP so an instance
     * already in the task is brought back with the screens above it removed.
     */
    public static void showMySubscribedCardActivity(Context context) {
        if(BaseApplication.getInstance().isLogin()){
            if(BaseApplication.getInstance().getUser_2().isNewService()){
                Intent intent = new Intent(context, NewServiceSubscribeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }else{
                Intent intent = new Intent(context, MySubscribedCardV2Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }else{
            showLoginActivity(context);
        }
    }

    /**
     * Plain launcher for the all-bags list with no extras; showMyBagListActivity and redirect type
     * 135 both end here.
     */
    public static void showNewServiceAllBagActivityy(Context context) {
        Intent intent = new Intent(context, NewServiceAllBagActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Step 1 receives the id under "id".
     */
    public static void showActivateStep1Activity(Context context,int id) {
        Intent intent = new Intent(context, ActivateStep1Activity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Step 2 can be opened two ways: this overload sends an int "id", the String overload below
     * sends a "SOURCE" instead.
     */
    public static void showActivateStep2Activity(Context context,int id) {
        Intent intent = new Intent(context, ActivateStep2Activity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Here "SOURCE" is an int, while the step 2 and baby-info launchers put a String under the
     * same key name, so each receiving screen must read "SOURCE" with the type its own launcher
     * uses.
     */
    public static void showActivateSuccessActivity(Context context, int code) {
        Intent intent = new Intent(context, ActivateSuccessActivity.class);
        intent.putExtra("SOURCE",code);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends only a String "SOURCE" and no "id", so step 2 opened this way has no id extra.
     */
    public static void showActivateStep2Activity(Context context,String source) {
        Intent intent = new Intent(context, ActivateStep2Activity.class);
        intent.putExtra("SOURCE",source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Defaults "SOURCE" to an empty String; jumpRedirectUrl type 17 instead passes the first
     * parsed value.
     */
    public static void showBabyInfoActivity(Context context) {
        showBabyInfoActivity(context,"");
    }

    public static void showBabyInfoActivity(Context context,String source) {
        Intent intent = new Intent(context, BabyInfoActivity.class);
        intent.putExtra("SOURCE",source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the Flutter choose-service route; redirect types 1 and 3 both end there.
     */
    public static void showBuyCardActivity(Context context) {
        showChooseServiceActivity(context);
    }

    public static void showBuyCardActivity(Context context,int position) {
        showChooseServiceActivity(context);
    }

    /**
     * The name goes under "name" and the type under "id".
     */
    public static void showBabyNameActivity(Context context,String name,int type) {
        Intent intent = new Intent(context, BabyNameActivity.class);
        intent.putExtra("name",name);
        intent.putExtra("id",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The image value is sent under "code" and the type under "id".
     */
    public static void showBuyCardDetailActivity(Context context,String img,int type) {
        Intent intent = new Intent(context, BuyCardDetailActivity.class);
        intent.putExtra("code",img);
        intent.putExtra("id",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showUseExchangeCodeActivity(Context context) {
        Intent intent = new Intent(context, UseExchangeCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The boolean is stored as "from_member"; jumpRedirectUrl type 121 passes the literal true,
     * which selects this overload rather than the int one.
     */
    public static void showMyAddressListActivity(Context context,boolean id) {
        Intent intent = new Intent(context, MyAddressListActivity.class);
        intent.putExtra("from_member",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The int overload always sends "from_member" false along with the id under "id", so the two
     * overloads never both set from_member true and an id.
     */
    public static void showMyAddressListActivity(Context context,int id) {
        Intent intent = new Intent(context, MyAddressListActivity.class);
        intent.putExtra("from_member",false);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAddAddressActivity(Context context,int id) {
        Intent intent = new Intent(context, AddAddressActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBuyCardProtocolActivity(Context context) {
        Intent intent = new Intent(context, BuyCardProtocolActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showHelpCenterActivity(Context context) {
        Intent intent = new Intent(context, HelperCenterV3Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the title under "name" and the body text under "content"; the int overload sends only
     * an "id" instead.
     */
    public static void showHelpDetailActivity(Context context,String title,String content) {
        Intent intent = new Intent(context, HelpDetailActivity.class);
        intent.putExtra("name",title);
        intent.putExtra("content",content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showHelpDetailActivity(Context context,int content) {
        Intent intent = new Intent(context, HelpDetailActivity.class);
        intent.putExtra("id",content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The int is the tab or position sent under "position".
     */
    public static void showOrderActivity(Context context,int i) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("position",i);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCardManagerActivity(Context context) {
        Intent intent = new Intent(context, CardManagerV2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showInvitationActivity(Context context) {
        Intent intent = new Intent(context, InvitationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showInvitationRecordActivity(Context context) {
        Intent intent = new Intent(context, InvitationRecordsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCardShopActivity(Context context) {
        Intent intent = new Intent(context, CardShopV2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Argument order differs from key order: id goes to "id", id3 to "id_", and id2 to "position".
     */
    public static void showConfirmBagActivity(Context context,int id,int id2,int id3) {
        Intent intent = new Intent(context, ConfirmBagV2Activity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",id3);
        intent.putExtra("position",id2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The order id goes under "id", the item id under "id_", the quick-mode int under "TYPE" and
     * the image under "image".
     */
    public static void showChangeReadBookActivity(Context context, int order_id,
                                                  int item_id,int is_quick_mode,String image) {
        Intent intent = new Intent(context, ChangeReadBookActivity.class);
        intent.putExtra("id",order_id);
        intent.putExtra("id_",item_id);
        intent.putExtra("TYPE",is_quick_mode);
        intent.putExtra("image",image);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showConfirmReceiveInfoActivity(Context context,int id,int id_,int type) {
        Intent intent = new Intent(context, ConfirmReceiveInfoV2Activity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",type);
        intent.putExtra("position",id_);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The id goes under "id" and the position under "position".
     */
    public static void showBagDetailActivity(Context context,int id,int position) {
        Intent intent = new Intent(context, BagDetailV2Activity.class);
        intent.putExtra("id",id);
        intent.putExtra("position",position);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The logistics type is sent as "TYPE" and the tracking value under "code".
     */
    public static void showLogisticsInfoActivity(Context context,int type,String code) {
        Intent intent = new Intent(context, LogisticsInfoActivity.class);
        intent.putExtra("TYPE",type);
        intent.putExtra("code",code);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookListActivity(Context context,int order_id) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra("id",order_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Defaults "SOURCE" to an empty String.
     */
    public static void showConfirmReturnActivity(Context context,int order_id) {
        showConfirmReturnActivity(context,order_id,"");
    }

    public static void showConfirmReturnActivity(Context context,int order_id,String source) {
        Intent intent = new Intent(context, ConfirmReturnActivity.class);
        intent.putExtra("id",order_id);
        intent.putExtra("SOURCE",source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Defaults "SOURCE" to an empty String.
     */
    public static void showConfirmReturnShippingInfoActivity(Context context,int id) {
        showConfirmReturnShippingInfoActivity(context,id,"");
    }

    public static void showConfirmReturnShippingInfoActivity(Context context,int order_id,String source) {
        Intent intent = new Intent(context, ConfirmReturnShippingInfoActivity.class);
        intent.putExtra("id",order_id);
        intent.putExtra("SOURCE",source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Defaults "SOURCE" to an empty String.
     */
    public static void showAppointmentSuccessActivity(Context context,String info,
                                                      String addr,String name) {
        showAppointmentSuccessActivity(context,info,addr,name,"");
    }

    /**
     * The appointment info is sent under "time", the address under "address" and the name under
     * "name".
     */
    public static void showAppointmentSuccessActivity(Context context,String info,
                                                      String addr,String name,String source) {
        Intent intent = new Intent(context, AppointmentSuccessActivity.class);
        intent.putExtra("time",info);
        intent.putExtra("address",addr);
        intent.putExtra("name",name);
        intent.putExtra("SOURCE",source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The failure reason travels under "content".
     */
    public static void showAppointmentFailActivity(Context context,String reason) {
        Intent intent = new Intent(context, AppointmentFailActivity.class);
        intent.putExtra("content",reason);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBuyBookActivity(Context context,int order_id) {
        Intent intent = new Intent(context, BuyBookActivity.class);
        intent.putExtra("id",order_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showReportDamageNoticeActivity(Context context, int order_id) {
        Intent intent = new Intent(context, ReportDamageNoticeActivity.class);
        intent.putExtra("id",order_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showReportDamageActivity(Context context, int order_id) {
        Intent intent = new Intent(context, ReportDamageActivity.class);
        intent.putExtra("id",order_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The type goes under "TYPE" and the report id under "id".
     */
    public static void showDamageReportDetailActivity(Context context, int type,int id) {
        Intent intent = new Intent(context, DamageReportDetailActivity.class);
        intent.putExtra("TYPE",type);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Passing the literal false resolves to the (int, int, boolean) overload, so this sends TYPE =
     * id, "id" = id_ and show = false. jumpRedirectUrl type 104 comes here: for "type=2&id=57" it
     * sends TYPE 2 and id 57.
     */
    public static void showOrderDetailActivity(Context context, int id,int id_) {
        showOrderDetailActivity(context,id,id_,false);
    }

    /**
     * Overloads are chosen by the last parameter's type: an int here sends BAG_ORDER_ID and
     * DAMAGE_ORDER_ID, while a boolean sends "id" and "show", so the int and boolean variants fill
     * entirely different keys of the same screen.
     */
    public static void showOrderDetailActivity(Context context, int id,int bag_id,int id_) {
        Intent intent = new Intent(context, OrderDetailV2Activity.class);
        intent.putExtra("TYPE",id);
        intent.putExtra("BAG_ORDER_ID",bag_id);
        intent.putExtra("DAMAGE_ORDER_ID",id_);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the order kind as TYPE, the bag id under "id" and the boolean as "show".
     */
    public static void showOrderDetailActivity(Context context, int id,int bag_id,boolean show) {
        Intent intent = new Intent(context, OrderDetailV2Activity.class);
        intent.putExtra("TYPE",id);
        intent.putExtra("id",bag_id);
        intent.putExtra("show",show);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same keys as the boolean overload with show forced to false, plus "show_qrcode" true.
     */
    public static void showOrderDetailActivityAndShowQrcode(Context context, int id,int bag_id) {
        Intent intent = new Intent(context, OrderDetailV2Activity.class);
        intent.putExtra("TYPE",id);
        intent.putExtra("id",bag_id);
        intent.putExtra("show",false);
        intent.putExtra("show_qrcode",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This and the next two overloads open WebViewActivity; the single-String overload below opens
     * BridgeWebViewActivity, so dropping the second argument changes which screen appears.
     */
    public static void showWebViewActivity(Context context, String url,String content) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("web_url",url);
        intent.putExtra("web_title",content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends an empty web_url together with "FLAG"; jumpRedirectUrl type 102 passes true.
     */
    public static void showWebViewActivity(Context context, boolean flag) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("web_url","");
        intent.putExtra("FLAG",flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The boolean travels as "web_inside_title", not as a page title.
     */
    public static void showWebViewActivity(Context context, String url,boolean titleFlag) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("web_url",url);
        intent.putExtra("web_inside_title",titleFlag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens BridgeWebViewActivity, not WebViewActivity; jumpRedirectUrl type 2 sends its
     * redirect_url here unchanged.
     */
    public static void showWebViewActivity(Context context, String url) {
        Intent intent = new Intent(context, BridgeWebViewActivity.class);
        intent.putExtra("web_url",url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The URL is sent under "PDF" and no "web_url" is set; getNewProtocol uses this when the
     * protocol type is not 1.
     */
    public static void showPdfWebViewActivity(Context context, String url) {
        Intent intent = new Intent(context, BridgeWebViewActivity.class);
        intent.putExtra("PDF",url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same bridge screen, with SHOW_ACTIONBAR and CAN_GO_BACK set true.
     */
    public static void showIdentifyWebViewActivity(Context context, String url) {
        Intent intent = new Intent(context, BridgeWebViewActivity.class);
        intent.putExtra("web_url",url);
        intent.putExtra("SHOW_ACTIONBAR",true);
        intent.putExtra("CAN_GO_BACK",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends HTML or rich text under "RICH_TEXT" instead of a URL.
     */
    public static void showRichTextWebViewActivity(Context context, String richText) {
        Intent intent = new Intent(context, BridgeWebViewActivity.class);
        intent.putExtra("RICH_TEXT",richText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showTeamManagerActivity(Context context) {
        Intent intent = new Intent(context, TeamManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The type travels under "TYPE".
     */
    public static void showTeamManagerDetailActivity(Context context,int type) {
        Intent intent = new Intent(context, TeamManagerDetailActivity.class);
        intent.putExtra("TYPE",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showVipManagerActivity(Context context) {
        Intent intent = new Intent(context, VipManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showGetListActivity(Context context) {
        Intent intent = new Intent(context, GetListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The target class is GetMemberDetailActivity from the member fragment package, and the int
     * goes under "id"; jumpRedirectUrl type 111 passes the first parsed value.
     */
    public static void showMemberManagerDetailActivity(Context context,int type) {
        Intent intent = new Intent(context, GetMemberDetailActivity.class);
        intent.putExtra("id",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showWithdrawRecordActivity(Context context) {
        Intent intent = new Intent(context, WithdrawRecordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The amount is sent as a float extra under "amount".
     */
    public static void showWithdrawActivity(Context context,float num) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra("amount",num);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showReceivableActivity(Context context) {
        Intent intent = new Intent(context, ReceivableActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCourseDetailActivity(Context context,int id) {
        Intent intent = new Intent(context, CourseDetailV2Activity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The course id goes under "id", the item id under "position" and the page under "TYPE".
     */
    public static void showAudioDetailActivity(Context context, int course_id,int id,int page) {
        Intent intent = new Intent(context, AudioDetailActivity.class);
        intent.putExtra("id",course_id);
        intent.putExtra("position",id);
        intent.putExtra("TYPE",page);
        // FLAG_ACTIVITY_SINGLE_TOP reuses the audio screen when it is already on top of the task
        // and delivers this Intent through onNewIntent instead of stacking a second player.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showReadStatisticsActivity(Context context) {
        Intent intent = new Intent(context, ReadStatisticsV2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP means a clock-in screen already in the task is brought back with everything above
     * it finished; redirect type 71 only reaches this after a login check.
     */
    public static void showClockInActivity(Context context) {
        Intent intent = new Intent(context, SelectClockInModeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The clock-in count is stored as "time", the record id as "RECORD_ID", and the post flag as
     * "has_post".
     */
    public static void showClockInSuccessActivity(Context context,int id, int clockInTimes,boolean hasPost,int recordId) {
        Intent intent = new Intent(context, ClockInSuccessActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("time",clockInTimes);
        intent.putExtra("RECORD_ID",recordId);
        intent.putExtra("has_post",hasPost);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookDetailActivity(Context context,int id) {
        Intent intent = new Intent(context, BookDetailV3Activity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookLibraryActivity(Context context) {
        Intent intent = new Intent(context, BookLibraryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The fallback for every login gate in this class, including the subscription, mini program
     * and redirect launchers.
     */
    public static void showLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginV2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showInputPhoneNumActivity(Context context) {
        Intent intent = new Intent(context, InputPhoneNumActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The account type goes under "user_type" and the WeChat auth bean under "bean".
     */
    public static void showInputPhoneNumActivity(Context context,int type,WXAuthBean bean) {
        Intent intent = new Intent(context, InputPhoneNumActivity.class);
        intent.putExtra("user_type",type);
        intent.putExtra("bean",bean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showInputPasswordActivity(Context context,String phone) {
        Intent intent = new Intent(context, InputPasswordActivity.class);
        intent.putExtra("phone",phone);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The bean may be null; the three-argument overload below passes null.
     */
    public static void showSetPasswordActivity(Context context,String phone,int type,WXAuthBean bean) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("phone",phone);
        intent.putExtra("user_type",type);
        intent.putExtra("bean",bean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSetPasswordActivity(Context context,String phone,int type) {
        showSetPasswordActivity(context,phone,type,null);
    }

    /**
     * The enum is stored as Serializable under "TYPE"; the other two overloads fix it to BIND_WX
     * or PHONE_LOGIN_INPUT_PASSWORD, so all three share that key.
     */
    public static void showBindPhoneActivity(Context context, BindPhoneActivity.TYPE from) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("TYPE",from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Always marks the screen as BIND_WX and forwards the account type and auth bean.
     */
    public static void showBindPhoneActivity(Context context,int type,WXAuthBean bean) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("TYPE", BindPhoneActivity.TYPE.BIND_WX);
        intent.putExtra("user_type",type);
        intent.putExtra("bean",bean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Always marks the screen as PHONE_LOGIN_INPUT_PASSWORD and forwards the phone.
     */
    public static void showBindPhoneActivity(Context context, String phone) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("phone",phone);
        intent.putExtra("TYPE", BindPhoneActivity.TYPE.PHONE_LOGIN_INPUT_PASSWORD);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends phone, auth bean and account type under "phone", "bean" and "user_type".
     */
    public static void showVerifyCodeActivity(Context context,WXAuthBean bean,int type,String phone) {
        Intent intent = new Intent(context, VerifyCodeActivity.class);
        intent.putExtra("phone",phone);
        intent.putExtra("bean",bean);
        intent.putExtra("user_type",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showWXPaymentProtocolActivity(Context context) {
        Intent intent = new Intent(context,WXPaymentProtocolActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The time text is sent under "time".
     */
    public static void showConfirmBagSuccessActivity(Context context, String time) {
        Intent intent = new Intent(context, ConfirmBagSuccessActivity.class);
        intent.putExtra("time",time);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookAnalysisActivity(Context context, int id) {
        Intent intent = new Intent(context, BookAnalysisActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Defaults FLAG to false and SOURCE to an empty String.
     */
    public static void showInputCodeActivity(Context context) {
        showInputCodeActivity(context,false,"");
    }

    public static void showInputCodeActivity(Context context,boolean flag,String source) {
        Intent intent = new Intent(context, InputCodeActivity.class);
        intent.putExtra("FLAG",flag);
        intent.putExtra("SOURCE",source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSchoolCourseActivity(Context context) {
        Intent intent = new Intent(context, SchoolCourseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showJoinSchoolActivity(Context context, IdentityBean bean) {
        Intent intent = new Intent(context, JoinSchoolActivity.class);
        intent.putExtra("bean",bean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The ids go under "id" and "id_", the status under "status".
     */
    public static void showSchoolDetailActivity(Context context, int id,int id_,int status) {
        Intent intent = new Intent(context, SchoolDetailActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",id_);
        intent.putExtra("status",status);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showJoinSchoolSuccessActivity(Context context, int id) {
        Intent intent = new Intent(context, JoinSchoolSuccessActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showConfirmJoinInfoActivity(Context context) {
        Intent intent = new Intent(context, JoinSchoolSuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showNotificationListActivity(Context context) {
        Intent intent = new Intent(context, NotificationListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showNotificationDetailActivity(Context context, int id) {
        Intent intent = new Intent(context, NotificationDetailActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Three overloads differ only in "show" and "SOURCE": this one fixes show true and SOURCE
     * "confirmBag", the next sets SOURCE "subscribe" with the caller's flag, and the last takes
     * both from the caller.
     */
    public static void showPayDepositActivity(Context context,int id,int type) {
        Intent intent = new Intent(context, PayDepositActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("TYPE",type);
        intent.putExtra("show",true);
        intent.putExtra("SOURCE","confirmBag");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showPayDepositActivity(Context context,int id,int type,boolean flag) {
        Intent intent = new Intent(context, PayDepositActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("TYPE",type);
        intent.putExtra("show",flag);
        intent.putExtra("SOURCE","subscribe");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showPayDepositActivity(Context context,int id,int type,boolean flag,String source) {
        Intent intent = new Intent(context, PayDepositActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("TYPE",type);
        intent.putExtra("show",flag);
        intent.putExtra("SOURCE",source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Private result-screen launcher; in this class it is reached from paymentSuccessJump, for
     * several payment types and for any type not matched there.
     */
    private static void showPaymentResultActivity(Context context) {
        Intent intent = new Intent(context, PaymentResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showDepositListActivity(Context context) {
        Intent intent = new Intent(context, DepositListV2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showApplyReturnDepositActivity(Context context, int id) {
        Intent intent = new Intent(context, ApplyReturnDepositActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showDepositRuleActivity(Context context) {
        Intent intent = new Intent(context, DepositRuleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * ConfirmOrderActivity is the host for several Flutter pages; the page shown is chosen by the
     * "route" extra taken from Routes, and other launchers below reuse this host with different
     * routes and extras.
     */
    public static void showDefaultFlutterActivity(Context context) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra("route", Routes.defaultPage());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same Flutter host with the point-present route.
     */
    public static void showSendPointsActivity(Context context) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra("route", Routes.pointPresentMainPage());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the environment switch screen with no extras.
     */
    public static void showChangeEnvironment(Context context) {
        Intent intent = new Intent(context, ChangeEnvironment.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showIdentificationActivity(Context context) {
        Intent intent = new Intent(context, IdentificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends FLAG and ROLE; jumpRedirectUrl type 130 passes true and the first parsed value as the
     * role.
     */
    public static void showIdentificationActivity(Context context, boolean flag,String role) {
        Intent intent = new Intent(context, IdentificationActivity.class);
        intent.putExtra("FLAG",flag);
        intent.putExtra("ROLE",role);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This overload sends only "id_", the int, and neither FLAG nor ROLE.
     */
    public static void showIdentificationActivity(Context context,int id) {
        Intent intent = new Intent(context, IdentificationActivity.class);
        intent.putExtra("id_",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The identity bean goes under "bean", the role under "ROLE" and the flag under "FLAG".
     */
    public static void showConfirmIdentificationActivity(Context context, IdentityBean bean,
                                                         boolean flag,String role) {
        Intent intent = new Intent(context, ConfirmIdentificationActivity.class);
        intent.putExtra("bean",bean);
        intent.putExtra("ROLE",role);
        intent.putExtra("FLAG",flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Both the name and the identity number are Strings, under "name" and "id"; redirect type 141
     * fills them from the current user.
     */
    public static void showIdentificationInfoActivity(Context context,String name,String id) {
        Intent intent = new Intent(context, IdentificationInfoActivity.class);
        intent.putExtra("name",name);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The id is an int under "id"; redirect type 16 parses it with Integer.valueOf, so a
     * non-numeric value there throws NumberFormatException.
     */
    public static void showExperienceHomeActivity(Context context,int id) {
        Intent intent = new Intent(context, ExperienceHomeActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The String is sent under "AGE"; redirect type 18 passes the first parsed value unchanged.
     */
    public static void showTailorActivity(Context context,String id) {
        Intent intent = new Intent(context, TailorActivity.class);
        intent.putExtra("AGE",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The topic id goes under "id" and the age id under "AGE"; the two-argument overload sends an
     * AGE of 0.
     */
    public static void showBookTopicActivity(Context context,int topic_id,int age_id) {
        Intent intent = new Intent(context, BookTopicActivity.class);
        intent.putExtra("id",topic_id);
        intent.putExtra("AGE",age_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookTopicActivity(Context context,int topic_id) {
        showBookTopicActivity(context,topic_id,0);
    }

    public static void showChosenBookListActivity(Context context,int id) {
        Intent intent = new Intent(context, ChosenBookListV2Activity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAllBookHomeActivity(Context context) {
        Intent intent = new Intent(context, AllBookHomeV2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAllBookHomeActivity(Context context,int id) {
        Intent intent = new Intent(context, AllBookHomeV2Activity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showTutorHomeActivity(Context context) {
        Intent intent = new Intent(context, TutorHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The tag id shares the "AGE" key that the topic screen uses for its age id.
     */
    public static void showBookTopicTagActivity(Context context,int id,int tag_id) {
        Intent intent = new Intent(context, BookTopicTagActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("AGE",tag_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The id goes under "id" and the code under "code".
     */
    public static void showCreateOrderActivity(Context context,int id,String code) {
        Intent intent = new Intent(context, CreateOrderActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("code",code);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Five coupon-selection launchers follow; each sends "id" plus one different second key (id_,
     * id__, id___, annualFeeId, ITEM_POINT_IDS), and the name of that key is the only difference
     * between them here.
     */
    public static void showSelectCouponListActivity(Context context,int id,int coupon_id) {
        Intent intent = new Intent(context, SelectCouponListActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",coupon_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSelectGetCouponListActivity(Context context,int id,int id2) {
        Intent intent = new Intent(context, SelectCouponListActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id__",id2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSelectGddCouponListActivity(Context context,int id,int type) {
        Intent intent = new Intent(context, SelectCouponListActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id___",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSelectUpgradeCouponListActivity(Context context,int id,int annualFeeId) {
        Intent intent = new Intent(context, SelectCouponListActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("annualFeeId",annualFeeId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The point item ids travel as a single String under ITEM_POINT_IDS.
     */
    public static void showSelectPointsCouponListActivity(Context context,int id,String itemPointIds) {
        Intent intent = new Intent(context, SelectCouponListActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("ITEM_POINT_IDS",itemPointIds);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBagOrderHistoryActivity(Context context,int id) {
        Intent intent = new Intent(context, BagOrderHistoryActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The first id goes under "id__", the second under "id_" and the role under "status"; the
     * one-id overload below sets only "id__".
     */
    public static void showCourseUserInfoActivity(Context context,int id,int id_,int role) {
        Intent intent = new Intent(context, CourseUserInfoActivity.class);
        intent.putExtra("id__",id);
        intent.putExtra("id_",id_);
        intent.putExtra("status",role);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCourseUserInfoActivity(Context context,int id) {
        Intent intent = new Intent(context, CourseUserInfoActivity.class);
        intent.putExtra("id__",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showExpressDeliverySelfActivity(Context context,int id) {
        Intent intent = new Intent(context, ExpressDeliverySelfActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The member id goes under "id" and the user id under "id_"; redirect type 23 passes 0 for the
     * user id.
     */
    public static void showCreatorDetailActivity(Context context,int member_id,int user_id) {
        Intent intent = new Intent(context, CreatorViewPagerActivity.class);
        intent.putExtra("id",member_id);
        intent.putExtra("id_",user_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCreatorListActivity(Context context) {
        Intent intent = new Intent(context, CreatorListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBenefitListActivity(Context context) {
        Intent intent = new Intent(context, BenefitListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBenefitRecordListActivity(Context context) {
        Intent intent = new Intent(context, BenefitRecordListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBenefitDetailActivity(Context context,int id) {
        Intent intent = new Intent(context, BenefitDetailActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAllSubscribedCardActivity(Context context) {
        Intent intent = new Intent(context, AllSubscribedCardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMyRightsActivity(Context context) {
        Intent intent = new Intent(context, MyRightsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Defaults SCROLL to false, the same value redirect type 101 passes explicitly.
     */
    public static void showCourseAllListActivity(Context context) {
        showCourseAllListActivity(context,false);
    }

    public static void showCardDetailActivity(Context context) {
        Intent intent = new Intent(context, CardDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCourseAllListActivity(Context context,boolean scroll) {
        Intent intent = new Intent(context, CourseAllListActivity.class);
        intent.putExtra("SCROLL",scroll);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the ids under "id" and "id_" and the position under "status".
     */
    public static void showConfirmJoinInfoActivity(Context context, int id,int id_,int position) {
        Intent intent = new Intent(context, ConfirmJoinInfoActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",id_);
        intent.putExtra("status",position);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showTalkListActivity(Context context) {
        Intent intent = new Intent(context, TalkListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The count goes under "COUNT", the batch id under "id" and the batch code under "id_".
     */
    public static void showCreateMultiCardOrderActivity(Context context, int count,int batch_id,int batch_code) {
        Intent intent = new Intent(context, CreateMultiCardOrderActivity.class);
        intent.putExtra("COUNT",count);
        intent.putExtra("id",batch_id);
        intent.putExtra("id_",batch_code);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The message-centre screens below are the targets of most redirect types from 30 to 79 in
     * jumpRedirectUrl.
     */
    public static void showMessageHomeActivity(Context context) {
        Intent intent = new Intent(context, MessageHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showNewsListActivity(Context context) {
        Intent intent = new Intent(context, MessageNewsListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMessageCourseListActivity(Context context) {
        Intent intent = new Intent(context, MessageCourseListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMessageSubscribeListActivity(Context context) {
        Intent intent = new Intent(context, MessageSubscribeListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMessageAwardListActivity(Context context) {
        Intent intent = new Intent(context, MessageAwardListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMessageInteractionListActivity(Context context) {
        Intent intent = new Intent(context, MessageInteractionListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSettingActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showWechatSettingActivity(Context context) {
        Intent intent = new Intent(context, WechatSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showEditUserNameActivity(Context context, String name) {
        Intent intent = new Intent(context, EditUserNameActivity.class);
        intent.putExtra("name",name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Logged-in users whose account reports isReadLeader get the new-service QR code screen;
     * everyone else, including users who are not logged in, gets the plain QR editing screen.
     */
    public static void showEditQrCodeActivity(Context context) {
        if(BaseApplication.getInstance().isLogin() && BaseApplication.getInstance().getUser_2().isReadLeader()){
            Intent intent = new Intent(context, NewServiceQRCodeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else{
            Intent intent = new Intent(context, EditQrCodeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The type is sent under "status" and the name under "name".
     */
    public static void showEditBabyParentsInfoActivity(Context context, int type,String name) {
        Intent intent = new Intent(context, EditBabyParentsInfoActivity.class);
        intent.putExtra("status",type);
        intent.putExtra("name",name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showUserHomeActivity(Context context) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showDamageReportDetailV2Activity(Context context, int id) {
        Intent intent = new Intent(context, DamageReportDetailV2Activity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The two-id overload sends "id_" as well; redirect type 142 passes the bag order id first and
     * the order id second.
     */
    public static void showDamageReportDetailV2Activity(Context context, int id, int id_) {
        Intent intent = new Intent(context, DamageReportDetailV2Activity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",id_);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Note the third value is a String under "id__", while the first two are ints.
     */
    public static void showShareJourneyActivity(Context context, int id,int id_,String id__) {
        Intent intent = new Intent(context, ShareJourneyActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",id_);
        intent.putExtra("id__",id__);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * SuperiorFlutterActivity is a separate Flutter host from ConfirmOrderActivity, given the
     * superior-page route; redirect type 124 comes here.
     */
    public static void showSuperiorActivity(Context context) {
        Intent intent = new Intent(context, SuperiorFlutterActivity.class);
        intent.putExtra("route", Routes.getSuperiorPage());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shared target for showBuyCardActivity and redirect type 1.
     */
    public static void showChooseServiceActivity(Context context) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra("route", Routes.getSubscribeChooseServicePage());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Argument names and keys differ: flutterId is sent under "code", create_time under "id" and
     * id under "id_".
     */
    public static void showConfirmOrderActivity(Context context, String flutterId,int create_time,int id) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra("route", Routes.subscribeConfirmOrderPage());
        intent.putExtra("code", flutterId);
        intent.putExtra("id", create_time);
        intent.putExtra("id_", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showPointsMarketActivity(Context context) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra("route", Routes.getPointsMarketHomePage());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The course and plan ids go under "id" and "id_", and the two String flags under "FLAG" and
     * "FLAG_", all to the info-and-course route.
     */
    public static void showBabyInfoAndCourseActivity(Context context, String babyInfo,String is_graduation,String course_id,String plan_id) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra("route", Routes.infoAndCoursePage());
        intent.putExtra("id",course_id);
        intent.putExtra("id_",plan_id);
        intent.putExtra("FLAG",babyInfo);
        intent.putExtra("FLAG_",is_graduation);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Redirect type 146 parses the first value into this id.
     */
    public static void showBuyGddActivity(Context context,int id_) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra("route", Routes.getBuyGddPage());
        intent.putExtra("id_", id_);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The goods id goes under "id__"; redirect type 147 parses it from the first value.
     */
    public static void showPointsMarketGoodsDetailActivity(Context context,int id) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra("route", Routes.getPointsMarketGoodsDetailPage());
        intent.putExtra("id__", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The list is cast to ArrayList<Integer> for putIntegerArrayListExtra, so the caller must pass
     * an actual ArrayList; any other List fails with ClassCastException.
     */
    public static void showCreateBuyBookOrderActivity(Context context,int order_id, List<Integer> bookListId) {
        Intent intent = new Intent(context, CreateBuyBookOrderActivity.class);
        intent.putExtra("id",order_id);
        intent.putIntegerArrayListExtra("book_id", (ArrayList<Integer>) bookListId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCreatorIdeaActivity(Context context) {
        Intent intent = new Intent(context, CreatorIdeaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showReadNotificationActivity(Context context) {
        Intent intent = new Intent(context, ReadNotificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSearchActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The search text travels under "content"; the no-argument overload sends no extra at all.
     */
    public static void showSearchActivity(Context context,String content) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("content",content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The search text goes under "content" and the type under "TYPE".
     */
    public static void showSearchListActivity(Context context,String content,int type) {
        Intent intent = new Intent(context, SearchListActivity.class);
        intent.putExtra("content",content);
        intent.putExtra("TYPE",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSearchBabyAgeRangeActivity(Context context, String age) {
        Intent intent = new Intent(context, SearchBabyAgeRangeActivity.class);
        intent.putExtra("AGE", age);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showGetCampaignListActivity(Context context) {
        Intent intent = new Intent(context, GetHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The id goes under "id" and the int source under "SOURCE"; redirect types 5 and 27 pass 2.
     */
    public static void showGetDetailActivity(Context context, int integer,int type) {
        Intent intent = new Intent(context, GetDetailActivity.class);
        intent.putExtra("id",integer);
        intent.putExtra("SOURCE",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showGetPrepareActivity(Context context, int integer) {
        Intent intent = new Intent(context, GetPrepareActivity.class);
        intent.putExtra("id",integer);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The course id goes under "id" with two booleans under "FLAG" and "status".
     */
    public static void showInvitedDetailActivity(Context context,boolean flag,int course_id,boolean status) {
        Intent intent = new Intent(context, InvitedDetailActivity.class);
        intent.putExtra("FLAG",flag);
        intent.putExtra("id",course_id);
        intent.putExtra("status",status);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMyGetListActivity(Context context) {
        Intent intent = new Intent(context, MyGetListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * SINGLE_TOP reuses an instance already on top and hands it this Intent through onNewIntent,
     * so a caller on that screen can jump to another index without stacking copies.
     */
    public static void showSubClassActivity(Context context, int course_id,int current_index,int class_type) {
        Intent intent = new Intent(context, SubClassActivity.class);
        intent.putExtra("id",course_id);
        intent.putExtra("id_",current_index);
        intent.putExtra("id__",class_type);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showGetManagerActivity(Context context, int class_id) {
        Intent intent = new Intent(context, GetManagerActivity.class);
        intent.putExtra("id",class_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showGetCourseDetailActivity(Context context, int id,int id_) {
        Intent intent = new Intent(context, GetCourseDetailActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",id_);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAllBookDesActivity(Context context,int id) {
        Intent intent = new Intent(context, AllBookDesActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The id goes under "id" and the count under "COUNT".
     */
    public static void showCreateEntityCardActivity(Context context,int id,int count) {
        Intent intent = new Intent(context, CreateEntityCardActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("COUNT",count);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Parameter order is count then id, the reverse of showCreateEntityCardActivity, though the
     * keys are the same.
     */
    public static void showScanEntityCardActivity(Context context,int count,int id) {
        Intent intent = new Intent(context, ScanEntityCardActivity.class);
        intent.putExtra("COUNT",count);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The from value is an int under "id" and the boolean goes under "FLAG".
     */
    public static void showJoin2680SuccessActivity(Context context,int from,boolean flag) {
        Intent intent = new Intent(context, Join2680SuccessActivity.class);
        intent.putExtra("id",from);
        intent.putExtra("FLAG",flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The from value goes under "id" and the second int under "SOURCE"; redirect type 107 passes 2
     * for it.
     */
    public static void show2680GetDetailActivity(Context context, int from,int id) {
        Intent intent = new Intent(context, Get2680DetailActivity.class);
        intent.putExtra("id",from);
        intent.putExtra("SOURCE",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showEntityCardHistoryListActivity(Context context, int id) {
        Intent intent = new Intent(context, EntityCardHistoryListActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showScanQRCode(Context context) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showPicExamActivity(Context context) {
        Intent intent = new Intent(context, PicExamActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The course id, certification id and type go under "id", "id_" and "id__".
     */
    public static void showDownloadCertificationActivity(Context context,int course_id,
                                                         int certification_id,int type) {
        Intent intent = new Intent(context, DownloadCertificationActivity.class);
        intent.putExtra("id",course_id);
        intent.putExtra("id_",certification_id);
        intent.putExtra("id__",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The boxed Long resolves to the putExtra(String, Serializable) overload, because widening to
     * Serializable is preferred over unboxing to long, so a null time is accepted and stored.
     */
    public static void showExamPrepareActivity(Context context, int course_id,
                                               int exam_id, int exam_status, Long time) {
        Intent intent = new Intent(context, ExamPrepareActivity.class);
        intent.putExtra("id",course_id);
        intent.putExtra("id_",exam_id);
        intent.putExtra("id__",exam_status);
        intent.putExtra("time",time);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same three keys as the exam-prepare launcher, without the time.
     */
    public static void showSampleExamActivity(Context context, int course_id,
                                              int exam_id, int exam_status) {
        Intent intent = new Intent(context, SampleExamActivity.class);
        intent.putExtra("id",course_id);
        intent.putExtra("id_",exam_id);
        intent.putExtra("id__",exam_status);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The course id goes under "id" and the certification id under "id_".
     */
    public static void showGet2680ResultActivity(Context context, int course_id,int certification_id) {
        Intent intent = new Intent(context, Get2680ResultActivity.class);
        intent.putExtra("id", course_id);
        intent.putExtra("id_", certification_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMakeCertificationActivity(Context context, int course_id) {
        Intent intent = new Intent(context, MakeCertificationActivity.class);
        intent.putExtra("id", course_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showExamAudioTestActivity(Context context) {
        Intent intent = new Intent(context, ExamAudioTestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBecomePromoterActivity(Context context) {
        Intent intent = new Intent(context, BecomePromoterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBuyCerealActivity(Context context) {
        Intent intent = new Intent(context, BuyCerealActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The course id goes under "id", the user id under "id_" and the type under "TYPE".
     */
    public static void showCommentDetailActivity(Context context, int course_id,
                                                 int user_id,int type) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("id",course_id);
        intent.putExtra("id_",user_id);
        intent.putExtra("TYPE",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reading opens AccompanyActivity with no extras; redirect type 15 comes here.
     */
    public static void showReadBookActivity(Context context) {
        Intent intent = new Intent(context, AccompanyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCircleDetailActivity(Context context, int id) {
        Intent intent = new Intent(context, CircleDetailActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The boolean is sent under "FLAG".
     */
    public static void showFindMoreCircleActivity(Context context, boolean id) {
        Intent intent = new Intent(context, FindMoreCircleActivity.class);
        intent.putExtra("FLAG",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMyCircleActivity(Context context) {
        Intent intent = new Intent(context, MyCircleV2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCircleDataActivity(Context context, int id) {
        Intent intent = new Intent(context, CircleDataActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Defaults to create mode with id 0.
     */
    public static void showCreateCircleActivity(Context context) {
        showCreateCircleActivity(context, CreateCircleActivity.MODE.CREATE_CIRCLE,0);
    }

    public static void showCreateCircleResultActivity(Context context,int id) {
        Intent intent = new Intent(context, CreateCircleResultActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The mode enum is stored as Serializable under "TYPE", with the circle id under "id".
     */
    public static void showCreateCircleActivity(Context context, CreateCircleActivity.MODE mode,int id) {
        Intent intent = new Intent(context, CreateCircleActivity.class);
        intent.putExtra("TYPE",mode);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The flag goes under "FLAG" and the circle id under "id".
     */
    public static void showMyLikedListActivity(Context context, boolean flag, int circle_id) {
        Intent intent = new Intent(context, MyLikedListActivity.class);
        intent.putExtra("FLAG",flag);
        intent.putExtra("id",circle_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showUserHomeV2Activity(Context context, int user_id) {
        Intent intent = new Intent(context, UserHomeV2Activity.class);
        intent.putExtra("id",user_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The circle bean goes under "bean".
     */
    public static void showSelectCircleActivity(Context context, MyCircleBean bean) {
        Intent intent = new Intent(context, SelectCircleActivity.class);
        intent.putExtra("bean",bean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the post editor from ContextUtil's context rather than a caller's, so it can be
     * driven by a parameter map alone; the maps come from the get...PostParams builders below.
     */
    public static void showSendPostActivity(ArrayMap<String,Object> params) {
        Intent intent = new Intent(ContextUtil.getContext(), SendPostV2Activity.class);
        // Every value is cast to Serializable so one putExtra overload covers ints, booleans and
        // Strings; a value that is not Serializable fails the cast with ClassCastException, and a
        // null value is stored as null.
        for(Map.Entry<String,Object> entry : params.entrySet()){
            intent.putExtra(entry.getKey(),(Serializable) entry.getValue());
        }
        // The flag is required here because ContextUtil's context is not an Activity; without it
        // startActivity would throw.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextUtil.getContext().startActivity(intent);
    }

    /**
     * Drafts send both FLAG and FLAG_ false and TYPE -1, with the server draft id under DRAFT_ID.
     */
    public static ArrayMap<String,Object> getDraftPostParams(int draft_id) {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("FLAG",false);
        params.put("FLAG_",false);
        params.put("DRAFT_ID",draft_id);
        params.put("TYPE",-1);
        return params;
    }

    /**
     * A local draft is told apart from a server draft by IS_LOCAL_DRAFT true and RECORD_ID in
     * place of DRAFT_ID, with the same FLAG values and TYPE -1.
     */
    public static ArrayMap<String,Object> getLocalDraftPostParams(int record_id) {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("FLAG",false);
        params.put("FLAG_",false);
        params.put("IS_LOCAL_DRAFT",true);
        params.put("RECORD_ID",record_id);
        params.put("TYPE",-1);
        return params;
    }

    /**
     * Audio clock-in posts carry postSource 13 and TYPE 2 with no ids.
     */
    public static ArrayMap<String,Object> getAudioClockInPostParams() {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("FLAG",false);
        params.put("FLAG_",false);
        params.put("postSource",13);
        params.put("TYPE",2);
        return params;
    }

    /**
     * H5-activity posts use postSource 11, the same value as getCircleTopicPostParams, with the
     * circle id under "id__" and the activity id under ACTIVITY_ID; redirect type 116 builds one
     * with TYPE 0.
     */
    public static ArrayMap<String,Object> getH5ActivityPostParams(int circle_id, String title,
                                                                  int activity_id,int type) {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("id__",circle_id);
        params.put("ACTIVITY_ID",activity_id);
        params.put("name",title);
        params.put("FLAG",false);
        params.put("FLAG_",false);
        params.put("postSource",11);
        params.put("TYPE",type);
        return params;
    }

    /**
     * The type decides two values: type 3 gives FLAG_ true and postSource 10, any other type gives
     * FLAG_ false and postSource 9. For example getCirclePostParams(5, "title", 3) yields id__ 5,
     * FLAG_ true, postSource 10, TYPE 3.
     */
    public static ArrayMap<String,Object> getCirclePostParams(int circle_id, String title,int type) {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("id__",circle_id);
        params.put("name",title);
        params.put("FLAG",false);
        params.put("FLAG_",type == 3 ? true : false);
        params.put("postSource",type == 3 ? 10 : 9);
        params.put("TYPE",type);
        return params;
    }

    /**
     * Maps activity_id to "id" and course_id to "id_", the opposite of getGetPostParams, and uses
     * postSource 7 with FLAG true and FLAG__ taken from the caller.
     */
    public static ArrayMap<String, Object> get2680PostParams(int camp_id, int course_id,int activity_id, String title,int type ,boolean flag) {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("id",activity_id);
        params.put("CAMP_ID",camp_id);
        params.put("id_",course_id);
        params.put("name",title);
        params.put("FLAG",true);
        params.put("FLAG__",flag);
        params.put("postSource",7);
        params.put("TYPE",type);
        return params;
    }

    /**
     * Maps course_id to "id", activity_id to "id_" and the circle id to CAMP_ID, with postSource 8
     * and FLAG true.
     */
    public static ArrayMap<String, Object> getGetPostParams(int circle_id, int activity_id,int course_id, String title,int type,boolean post_flag) {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("id",course_id);
        params.put("CAMP_ID",circle_id);
        params.put("id_",activity_id);
        params.put("name",title);
        params.put("FLAG",true);
        params.put("FLAG__",post_flag);
        params.put("postSource",8);
        params.put("TYPE",type);
        return params;
    }

    /**
     * The audio-report int is stored under "time" and the post source comes from the caller; no
     * FLAG keys are set here.
     */
    public static ArrayMap<String,Object> getReadStatisticsPostParams(int clock_in_daily_id,int has_audio_report, int type,int post_id,int record_id,int post_source) {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("CLOCK_IN_DAILY_ID",clock_in_daily_id);
        params.put("POST_ID",post_id);
        params.put("RECORD_ID",record_id);
        params.put("time",has_audio_report);
        params.put("postSource",post_source);
        params.put("TYPE",type);
        return params;
    }

    /**
     * Extends the previous map with HAVE_AUDIO_RECORD true, the DURATION and the recording name
     * under "audio_name".
     */
    public static ArrayMap<String,Object> getReadStatisticsRecordPostParams(int clock_in_daily_id,int has_audio_report, int type,
                                                                      int post_id,int record_id,
                                                                      int postSource,int duration,String name) {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("CLOCK_IN_DAILY_ID",clock_in_daily_id);
        params.put("POST_ID",post_id);
        params.put("RECORD_ID",record_id);
        params.put("HAVE_AUDIO_RECORD",true);
        params.put("time",has_audio_report);
        params.put("postSource",postSource);
        params.put("TYPE",type);
        params.put("DURATION",duration);
        params.put("audio_name",name);
        return params;
    }

    /**
     * Book-detail posts use postSource 2; showAddPostActivity builds its map here.
     */
    public static ArrayMap<String,Object> getBookDetailPostParams(int id, int type) {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("book_id",id);
        params.put("postSource",2);
        params.put("TYPE",type);
        return params;
    }

    /**
     * The minimal map: only postSource and TYPE.
     */
    public static ArrayMap<String,Object> getPostParams(int postSource,int type) {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("postSource",postSource);
        params.put("TYPE",type);
        return params;
    }

    /**
     * Circle-topic posts use postSource 11 with TOPIC_ID and FLAG false but no FLAG_ key.
     */
    public static ArrayMap<String,Object> getCircleTopicPostParams(int circle_id, String title,int topic_id,int type) {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("id__",circle_id);
        params.put("name",title);
        params.put("FLAG",false);
        params.put("postSource",11);
        params.put("TOPIC_ID",topic_id);
        params.put("TYPE",type);
        return params;
    }

    /**
     * These three overloads start the editor from the caller's Context with individual extras
     * instead of a map.
     */
    public static void showSendPostActivity(Context context, int post_source) {
        Intent intent = new Intent(context, SendPostV2Activity.class);
        intent.putExtra("postSource", post_source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds the book id under "book_id".
     */
    public static void showSendPostActivity(Context context, int post_source, int id) {
        Intent intent = new Intent(context, SendPostV2Activity.class);
        intent.putExtra("postSource", post_source);
        intent.putExtra("book_id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The second int goes under CLOCK_IN_DAILY_ID and the third under "time".
     */
    public static void showSendPostActivity(Context context, int post_source, int id, int page) {
        Intent intent = new Intent(context, SendPostV2Activity.class);
        intent.putExtra("postSource", post_source);
        intent.putExtra("CLOCK_IN_DAILY_ID", id);
        intent.putExtra("time", page);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showDamageReportQuestionActivity(Context context, int id) {
        Intent intent = new Intent(context, DamageReportQuestionActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The id goes under "id" and the order id under "id_"; the four-argument overload adds FLAG.
     */
    public static void showCreateDamagerOrderActivity(Context context, int id,int order_id) {
        Intent intent = new Intent(context, CreateDamagerOrderActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",order_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCreateDamagerOrderActivity(Context context, int id,int order_id,boolean flag) {
        Intent intent = new Intent(context, CreateDamagerOrderActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",order_id);
        intent.putExtra("FLAG",flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCourseBoughtActivity(Context context) {
        Intent intent = new Intent(context, CourseBoughtActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Defaults FLAG to false; redirect type 103 passes true.
     */
    public static void showCourseListActivity(Context context, int id) {
        showCourseListActivity(context,id,false);
    }

    public static void showCourseListActivity(Context context, int id,boolean goVideo) {
        Intent intent = new Intent(context, CourseListActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("FLAG",goVideo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSearchCourseActivity(Context context) {
        Intent intent = new Intent(context, SearchCourseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens CircleActivityManagerActivity with the circle id under "id".
     */
    public static void showSortTopicActivity(Context context, int circle_id) {
        Intent intent = new Intent(context, CircleActivityManagerActivity.class);
        intent.putExtra("id",circle_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAddTopicActivity(Context context, int circle_id) {
        Intent intent = new Intent(context, AddTopicActivity.class);
        intent.putExtra("id",circle_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAddManagerActivity(Context context, int circle_id) {
        Intent intent = new Intent(context, AddManagerActivity.class);
        intent.putExtra("id",circle_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSearchCircleMemberActivity(Context context, int circle_id) {
        Intent intent = new Intent(context, SearchCircleMemberActivity.class);
        intent.putExtra("id",circle_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The boolean overload sends the caller's FLAG and no name; the String overload below fixes
     * FLAG true and adds the title under "name".
     */
    public static void showEditCircleManagerTitleActivity(Context context, int circle_id, int member_id,
                                                          boolean edit_flag) {
        Intent intent = new Intent(context, EditCircleManagerTitleActivity.class);
        intent.putExtra("id",circle_id);
        intent.putExtra("id_",member_id);
        intent.putExtra("FLAG",edit_flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showEditCircleManagerTitleActivity(Context context, int circle_id, int member_id,
                                                          String title) {
        Intent intent = new Intent(context, EditCircleManagerTitleActivity.class);
        intent.putExtra("id",circle_id);
        intent.putExtra("id_",member_id);
        intent.putExtra("FLAG",true);
        intent.putExtra("name",title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The circle id goes under "id" and the topic text under "name".
     */
    public static void showAllTopicActivity(Context context, int circle_id, String circle_topic) {
        Intent intent = new Intent(context, AllTopicActivity.class);
        intent.putExtra("id",circle_id);
        intent.putExtra("name",circle_topic);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The topic id goes under "id", the circle id under "id_" and the circle type String under
     * "name".
     */
    public static void showCircleTopicDetailActivity(Context context, int circle_topic_id,int circle_id,
                                                     String circle_type) {
        Intent intent = new Intent(context, CircleTopicDetailActivity.class);
        intent.putExtra("id",circle_topic_id);
        intent.putExtra("id_",circle_id);
        intent.putExtra("name",circle_type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCerealDetailListActivity(Context context) {
        Intent intent = new Intent(context, CerealDetailListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The role goes under "id" and the title under "name".
     */
    public static void showHelperListActivity(Context context, int role,String title) {
        Intent intent = new Intent(context, HelperListActivity.class);
        intent.putExtra("id",role);
        intent.putExtra("name",title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSearchQuestionActivity(Context context) {
        Intent intent = new Intent(context, SearchQuestionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The type goes under "TYPE" and the search name under "name".
     */
    public static void showSearchListV2Activity(Context context,int type,String name) {
        Intent intent = new Intent(context, SearchListV2Activity.class);
        intent.putExtra("TYPE",type);
        intent.putExtra("name",name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Defaults id_ to 0 and FLAG to false.
     */
    public static void showCreateGetOrderActivity(Context context, int id,int type) {
        showCreateGetOrderActivity(context,id,0,type,false);
    }

    public static void showCreateGetOrderActivity(Context context, int id, int id_,
                                                  int type, boolean event_flag) {
        Intent intent = new Intent(context, CreateGetOrderActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",id_);
        intent.putExtra("FLAG",event_flag);
        intent.putExtra("TYPE",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This overload sends a "code" and no id_ or FLAG.
     */
    public static void showCreateGetOrderActivity(Context context,int id,int type, String code) {
        Intent intent = new Intent(context, CreateGetOrderActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("TYPE",type);
        intent.putExtra("code",code);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The String goes under ROLE and the boolean under FLAG; getUserUpdateInfo passes an empty
     * role with false or true depending on status.
     */
    public static void showStartAnswerQuestionActivity(Context context,String id,boolean flag) {
        Intent intent = new Intent(context, StartAnswerQuestionActivity.class);
        intent.putExtra("ROLE",id);
        intent.putExtra("FLAG",flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The role String goes under ROLE.
     */
    public static void showUpgradeExamActivity(Context context,String id) {
        Intent intent = new Intent(context, UpgradeExamActivity.class);
        intent.putExtra("ROLE",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSignUpgradeProtocolActivity(Context context,String id) {
        Intent intent = new Intent(context, SignUpgradeProtocolActivity.class);
        intent.putExtra("ROLE",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showFinishUpgradeActivity(Context context) {
        Intent intent = new Intent(context, FinishUpgradeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showClassMonitorHomeActivity(Context context) {
        Intent intent = new Intent(context, ClassMonitorHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The class id goes under "id", the role under ROLE and the member id under "id_".
     */
    public static void showClassMemberManagerActivity(Context context, int class_id, int role,int class_member_id) {
        Intent intent = new Intent(context, ClassMemberManagerActivity.class);
        intent.putExtra("id",class_id);
        intent.putExtra("ROLE",role);
        intent.putExtra("id_",class_member_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Note the member id goes under "id__" while the order id takes "id_".
     */
    public static void showClassMemberHomeworkActivity(Context context, int item_id, int order_id,int role,int class_member_id) {
        Intent intent = new Intent(context, ClassMemberHomeworkActivity.class);
        intent.putExtra("id",item_id);
        intent.putExtra("id_",order_id);
        intent.putExtra("id__",class_member_id);
        intent.putExtra("ROLE",role);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The enum is stored as Serializable under "TYPE".
     */
    public static void showApplyMonitorActivity(Context context, ApplyMonitorActivity.TYPE type) {
        Intent intent = new Intent(context, ApplyMonitorActivity.class);
        intent.putExtra("TYPE",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The topic id goes under "id", the title under TITLE and the image under "image".
     */
    public static void showCircleTopicClockInMemberActivity(Context context, int circle_topic_id,
                                                            String circle_title, String circle_img) {
        Intent intent = new Intent(context, CircleTopicClockInMemberActivity.class);
        intent.putExtra("id",circle_topic_id);
        intent.putExtra("TITLE",circle_title);
        intent.putExtra("image",circle_img);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Both titles are sent, under TITLE and TITLE_, and the page index under "id_".
     */
    public static void showNewCourseListActivity(Context context, int course_list_id,
                                                 String title_, String title, int page_index) {
        Intent intent = new Intent(context, NewCourseListActivity.class);
        intent.putExtra("id",course_list_id);
        intent.putExtra("id_",page_index);
        intent.putExtra("TITLE",title_);
        intent.putExtra("TITLE_",title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This overload sends only a URL-like String under "URL".
     */
    public static void showNewCourseListActivity(Context context, String course_list) {
        Intent intent = new Intent(context, NewCourseListActivity.class);
        intent.putExtra("URL",course_list);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showExperienceDetailActivity(Context context) {
        Intent intent = new Intent(context, ExperienceDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMyExperienceActivity(Context context) {
        Intent intent = new Intent(context, MyExperienceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showApplyMonitorHomeActivity(Context context) {
        Intent intent = new Intent(context, ApplyMonitorHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showApplyResultActivity(Context context) {
        Intent intent = new Intent(context, ApplyResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showChooseCityActivity(Context context) {
        Intent intent = new Intent(context, ChooseCityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showActivityReportListActivity(Context context, int id) {
        Intent intent = new Intent(context, ActivityReportListActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The type uses StoryCornerDetailActivity.TYPE even though the target is ActivityListActivity.
     */
    public static void showActivityListActivity(Context context, StoryCornerDetailActivity.TYPE type, int id) {
        Intent intent = new Intent(context, ActivityListActivity.class);
        intent.putExtra("TYPE",type);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showStoryCornerDetailActivity(Context context, int id) {
        Intent intent = new Intent(context, StoryCornerDetailActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The int is the tab index sent as "INDEX"; redirect type 113 passes 0.
     */
    public static void showLocationHomeActivity(Context context, int id) {
        Intent intent = new Intent(context, LocationHomeActivity.class);
        intent.putExtra("INDEX",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showOfflineActivityDetailActivity(Context context, int id) {
        Intent intent = new Intent(context, OfflineActivityDetailActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showChooseActivityTypeActivity(Context context, int id) {
        Intent intent = new Intent(context, ChooseActivityTypeActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showChooseActivityTeacherActivity(Context context, int id) {
        Intent intent = new Intent(context, ChooseActivityTeacherActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The one-id overload below sends an "id_" of 0.
     */
    public static void showCreateCircleActivityActivity(Context context, int id,int id_) {
        Intent intent = new Intent(context, CreateCircleActivityActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",id_);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSingleBookScoreActivity(Context context, int id) {
        Intent intent = new Intent(context, SingleBookScoreActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBagOrderScoreActivity(Context context, int id) {
        Intent intent = new Intent(context, BagOrderScoreActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCourseScoreActivity(Context context, int id) {
        Intent intent = new Intent(context, CourseScoreActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCreateCircleActivityActivity(Context context, int id) {
        showCreateCircleActivityActivity(context,id,0);
    }

    /**
     * The one-id overload below sends an "id_" of 0.
     */
    public static void showCreateOnlineActivityActivity(Context context, int id,int id_) {
        Intent intent = new Intent(context, CreateOnlineActivityActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",id_);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCreateOnlineActivityActivity(Context context, int id) {
        showCreateOnlineActivityActivity(context,id,0);
    }

    /**
     * The one-id overload below fixes TYPE to 3.
     */
    public static void showCreateActivityOrderActivity(Context context, int id,int type) {
        Intent intent = new Intent(context, CreateActivityOrderActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("TYPE",type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCreateActivityOrderActivity(Context context, int id) {
        showCreateActivityOrderActivity(context,id,3);
    }

    public static void showSearchStoryCornerActivity(Context context) {
        Intent intent = new Intent(context, SearchStoryCornerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the age under "id", the city under CITY, the coordinates as doubles and the hint under
     * PROVINCE; redirect type 114 parses all five from its string.
     */
    public static void showQuestionResultActivity(Context context, int experienceAge, String content,
                                                   double longitude,double latitude,String location_hint) {
        Intent intent = new Intent(context, QuestionResultActivity.class);
        intent.putExtra("id",experienceAge);
        intent.putExtra("CITY",content);
        intent.putExtra("LOCATION_LONGITUDE",longitude);
        intent.putExtra("LOCATION_LATITUDE",latitude);
        intent.putExtra("PROVINCE",location_hint);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showCircleActivityRejectActivity(Context context, int course_id) {
        Intent intent = new Intent(context, CircleActivityRejectActivity.class);
        intent.putExtra("id",course_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAllRecentCoursesActivity(Context context) {
        Intent intent = new Intent(context, AllRecentCoursesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMyScoreActivity(Context context) {
        Intent intent = new Intent(context, MyScoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookListScoreActivity(Context context, int id) {
        Intent intent = new Intent(context, BookListScoreActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showScoreRuleActivity(Context context) {
        Intent intent = new Intent(context, ScoreRuleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The item id goes under "id" and the role under ROLE.
     */
    public static void showSearchAssistantMemberActivity(Context context, int item_id, int role) {
        Intent intent = new Intent(context, SearchAssistantMemberActivity.class);
        intent.putExtra("id",item_id);
        intent.putExtra("ROLE",role);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The item id goes under "id" and the member id under "id_".
     */
    public static void showWriteUpgradeFootprintActivity(Context context, int item_id,int member_id) {
        Intent intent = new Intent(context, WriteUpgradeFootprintActivity.class);
        intent.putExtra("id",item_id);
        intent.putExtra("id_",member_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSearchSubClassItemActivity(Context context, int item_id) {
        Intent intent = new Intent(context, SearchSubClassItemActivity.class);
        intent.putExtra("id",item_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showIxtanexCollegeActivity(Context context) {
        Intent intent = new Intent(context, IxtanexCollegeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showExcellentHomeworkListActivity(Context context, int id) {
        Intent intent = new Intent(context, ExcellentHomeworkListActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showExcellentCommentListActivity(Context context, int id) {
        Intent intent = new Intent(context, ExcellentCommentListActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSetStoryTimeActivity(Context context) {
        Intent intent = new Intent(context, SetStoryTimeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAddFamilyMemberActivity(Context context) {
        Intent intent = new Intent(context, AddFamilyMemberActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The String named password is stored under the generic "name" key.
     */
    public static void showInviteFamilyMemberActivity(Context context, int family_id,String password) {
        Intent intent = new Intent(context, InviteFamilyMemberActivity.class);
        intent.putExtra("id",family_id);
        intent.putExtra("name",password);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSelectClockInMissionActivity(Context context, boolean flag) {
        Intent intent = new Intent(context, SelectClockInMissionActivity.class);
        intent.putExtra("FLAG",flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showDraftBoxActivity(Context context) {
        Intent intent = new Intent(context, DraftBoxActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The course id, index, lesson id and item id go under "id" through "id___", and the flag
     * under FLAG.
     */
    public static void showSubClassPractiseActivity(Context context, int course_id, int current_index, int lesson_id, int item_id, boolean practise_flag) {
        Intent intent = new Intent(context, SubClassPractiseActivity.class);
        intent.putExtra("id",course_id);
        intent.putExtra("id_",current_index);
        intent.putExtra("id__",lesson_id);
        intent.putExtra("id___",item_id);
        intent.putExtra("FLAG",practise_flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showChooseBookActivity(Context context) {
        Intent intent = new Intent(context, ChooseBookActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSearchBookActivity(Context context) {
        Intent intent = new Intent(context, SearchBookActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The code String is sent under "name".
     */
    public static void showDeviceUseRuleActivity(Context context, String code) {
        Intent intent = new Intent(context, DeviceUseRuleActivity.class);
        intent.putExtra("name",code);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showDeviceInfoActivity(Context context) {
        Intent intent = new Intent(context, DeviceInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showDeviceChooseActivity(Context context) {
        Intent intent = new Intent(context, DeviceChooseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showDeviceManagerActivity(Context context) {
        Intent intent = new Intent(context, DeviceManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showDeviceStartrActivity(Context context) {
        Intent intent = new Intent(context, DeviceStartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showDeviceWifiSettingActivity(Context context) {
        Intent intent = new Intent(context, DeviceWifiSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showPostDetailAudioPlayerActivity(Context context, int id) {
        Intent intent = new Intent(context, PostDetailAudioPlayerActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookDescriptionActivity(Context context, int id) {
        Intent intent = new Intent(context, BookDescriptionActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showTutorAnalysisActivity(Context context, int id) {
        Intent intent = new Intent(context, TutorAnalysisActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookScoreListActivity(Context context, int id) {
        Intent intent = new Intent(context, BookScoreListActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookPostListActivity(Context context, int id) {
        Intent intent = new Intent(context, BookPostListActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMyCollectionActivity(Context context) {
        Intent intent = new Intent(context, MyCollectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBuyNewServiceActivity(Context context) {
        Intent intent = new Intent(context, BuyNewServiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showUpgradeNewServiceActivity(Context context) {
        Intent intent = new Intent(context, UpgradeNewServiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showChooseBabyCourseActivity(Context context) {
        Intent intent = new Intent(context, ChooseBabyCourseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The original price is stored under "id_".
     */
    public static void showCreateLeaderOrderActivity(Context context, int id,int original_price) {
        Intent intent = new Intent(context, CreateLeaderOrderActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("id_",original_price);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showLeaderOrderCompleteActivity(Context context) {
        Intent intent = new Intent(context, LeaderOrderCompleteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showUpgradeStep2Activity(Context context) {
        Intent intent = new Intent(context, UpgradeStep2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showUpgradeStep3Activity(Context context) {
        Intent intent = new Intent(context, UpgradeStep3Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showUpgradeStep4Activity(Context context) {
        Intent intent = new Intent(context, UpgradeStep4Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBecomeLeaderActivity(Context context) {
        Intent intent = new Intent(context, BecomeLeaderV2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showInviteLeaderActivity(Context context) {
        Intent intent = new Intent(context, InviteLeaderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showChooseReturnBagActivity(Context context) {
        Intent intent = new Intent(context, ChooseReturnBagActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showReturnDeviceActivity(Context context) {
        Intent intent = new Intent(context, ReturnDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showMyRecordsActivity(Context context) {
        Intent intent = new Intent(context, MyRecordsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookListEditActivity(Context context, int id) {
        Intent intent = new Intent(context, BookListEditActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookListSortActivity(Context context, int id) {
        Intent intent = new Intent(context, BookListSortActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The boxed Boolean resolves to the Serializable putExtra overload, so a null flag is
     * accepted; the balance int goes under "TYPE".
     */
    public static void showSetMoodActivity(Context context,Boolean flag,int item_id,int balance) {
        Intent intent = new Intent(context, SetMoodActivity.class);
        intent.putExtra("FLAG",flag);
        intent.putExtra("id",item_id);
        intent.putExtra("TYPE",balance);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showBookListSearchActivity(Context context,int item_id) {
        Intent intent = new Intent(context, BookListSearchActivity.class);
        intent.putExtra("id",item_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The long page index goes under "time".
     */
    public static void showUserPostListActivity(Context context,int id,int type,long page_index) {
        Intent intent = new Intent(context, UserPostListActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("TYPE",type);
        intent.putExtra("time",page_index);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showSendMaterialActivity(Context context) {
        Intent intent = new Intent(context, SendMaterialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Gate order: not logged in opens login; logged in without a bound WeChat account shows the
     * bind dialog; only a logged-in user with WeChat bound reaches the mini program order page.
     */
    public static void jumpMiniProgramCreateOrder(Context context, FragmentManager manager,
                                                  int course_id) {
        if(BaseApplication.getInstance().isLogin()){
            if(BaseApplication.getInstance().getUser_2().getAccountVo().hasBindWechat()){
                String orderItemId = "";
                // A course id of 0 leaves orderItemId empty, so the path ends in "&courseId=" with
                // no value; for 42 it ends in "&courseId=42".
                if(course_id != 0){
                    orderItemId = String.valueOf(course_id);
                }
                // The path carries the current user's id and the course id as query parameters to
                // the mini program's order-confirm page.
                showMiniProgram("YOUR_WECHAT_APP_ID","YOUR_MINI_PROGRAM_ID",
                        "/subPkg/main/pages/subscribe-order-confirm/index?userId="
                        + BaseApplication.getInstance().getUser_2().getId()
                        + "&courseId=" + orderItemId);
                // After handing off to WeChat the calling screen is finished when it is a
                // BaseActivity; other Contexts stay as they are.
                if(context instanceof BaseActivity){
                    ((BaseActivity)context).finish();
                }
            }else{
                // The dialog is shown on the passed FragmentManager with an empty tag.
                BindWechatFragment.newInstance().show(manager, "");
            }
        }else{
            showLoginActivity(context);
        }
    }

    /**
     * Unlike the int overload, this one checks only login and does not check that WeChat is bound
     * before opening the mini program. With course "12", package "3" and quantity "1" the path
     * ends in "&courseId=12&serviceId=3&planId=1".
     */
    public static void jumpMiniProgramCreateOrder(Context context, FragmentManager manager,
                                                  String course_id, String package_type,String quantity) {
        if(BaseApplication.getInstance().isLogin()){
            showMiniProgram("YOUR_WECHAT_APP_ID","YOUR_MINI_PROGRAM_ID",
                    "/subPkg/main/pages/subscribe-order-confirm/index?userId="
                            + BaseApplication.getInstance().getUser_2().getId()
                            + "&courseId=" + course_id
                            + "&serviceId=" + package_type
                            + "&planId=" + quantity);
        }else{
            showLoginActivity(context);
        }
    }

    /**
     * Registers the current user with the Unicorn customer-service SDK, then opens its service
     * screen whatever the registration outcome.
     */
    public static void showQiyuActivity(Context context){
        YSFUserInfo userInfo = new YSFUserInfo();
        // The user's numeric id becomes the SDK's userId String, and the data String lists the
        // nickname, contact phone and avatar as key-value entries, with the phone marked not
        // hidden.
        userInfo.userId = String.valueOf(BaseApplication.getInstance().getUser_2().getId());
        userInfo.data = "[\n" +
                "    {\"key\":\"real_name\", \"value\":\"" + BaseApplication.getInstance().getUser_2().getAccountVo().getNickname() + "\"},\n" +
                "    {\"key\":\"mobile_phone\", \"hidden\":false, \"value\":\"" + BaseApplication.getInstance().getUser_2().getAccountVo().getContactPhone() + "\"},\n" +
                "    {\"key\":\"avatar\", \"value\": \"" + BaseApplication.getInstance().getUser_2().getAccountVo().getAvatar() + "\"},\n" +
                "]";

        // The consult source's title is the calling Context's simple class name, so the service
        // screen can tell which screen the user came from.
        ConsultSource source = new ConsultSource("", context.getClass().getSimpleName(), "");

        Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // Success and failure both open the service screen titled with the
                // customer-service label, so a failed registration does not block contact.
                Unicorn.openServiceActivity(context,"客服",source);
            }

            @Override
            public void onFailed(int code) {
                Unicorn.openServiceActivity(context,"客服",source);
            }

            @Override
            public void onException(Throwable exception) {
                // Exceptions are routed to onFailed with code 0, which also opens the service
                // screen.
                onFailed(0);
            }
        });
    }

    public static void showCustomServiceActivity(Context context){
        // An empty customServiceTime means no notice is needed and the service screen opens at
        // once; any text there is shown first as an out-of-hours notice.
        if(BaseApplication.getInstance().customServiceTime.isEmpty()){
            showQiyuActivity(context);
        }else{
            if(context instanceof BaseActivity){
                // The notice has a single acknowledge button, no cancel button, and its body text
                // is aligned to the start edge.
                DialogContent dialogContent = new DialogContent();
                dialogContent.title = "当前非服务时间段";
                dialogContent.content = BaseApplication.getInstance().customServiceTime;
                dialogContent.ok = "知道了";
                dialogContent.showCancelBtn = false;
                dialogContent.gravity = Gravity.START;
                CommonDialogFragment.newInstance(dialogContent).
                        setOnEnterListener(new CommonDialogFragment.OnEnterListener() {
                            @Override
                            public void onClickOk() {
                                // Acknowledging the notice still opens the service screen; the
                                // notice informs but does not block.
                                showQiyuActivity(context);
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        })
                        .show(((BaseActivity)context).getSupportFragmentManager(),"CommonDialogFragment");
            }else{
                // A Context that is not a BaseActivity has no FragmentManager to show the notice,
                // so the service screen opens without it.
                showQiyuActivity(context);
            }
        }
    }

    public static void showMiniProgram(String appId,String username, String path) {
        // The WeChat API object is created from ContextUtil's context and the given app id each
        // time this is called; sendReq's return value is not checked, so a failed hand-off
        // produces no message here.
        IWXAPI api = WXAPIFactory.createWXAPI(ContextUtil.getContext(), appId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Same gates as the int order launcher: login first, then WeChat binding, then the mini
     * program article page, whose path carries a percent-encoded src parameter.
     */
    public static void showFollowPublic(FragmentActivity context) {
        if(BaseApplication.getInstance().isLogin()){
            if(BaseApplication.getInstance().getUser_2().getAccountVo().hasBindWechat()){
                showMiniProgram("YOUR_WECHAT_APP_ID","YOUR_MINI_PROGRAM_ID",
                        "/subPkg/extend/pages/article-page/index?src=https%3A%2F%2Fmp.weixin.qq.com%2Fs%3F__biz%3DMzIwNzk2OTYzNA%3D%3D%26mid%3D100010673%26idx%3D1%26sn%3D9e1b2af6ef6308dae269a530a25cf65e%26chksm%3D1708e6bc207f6faa1ea3ec3db7bb29cae003949a107e89dd53780865980fe6cb0daa82516524%23rd");
            }else{
                // The FragmentActivity parameter type is what lets the bind dialog use its support
                // FragmentManager here without a cast.
                BindWechatFragment.newInstance().show(context.getSupportFragmentManager(), "");
            }
        }else{
            showLoginActivity(context);
        }
    }

    /**
     * Runs after a successful payment: shows a toast, then reads the payment type stored on
     * BaseApplication and either opens the result screen, posts EventBus notices, or stores a
     * callback for a web page. Types that are not listed fall through to the result screen.
     */
    public static void paymentSuccessJump(Context context) {
        AppUtil.showShort("支付成功");

        if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.OVERDUE_PAY){
            // Overdue payments open no screen; they only post ContinuePickUp so a listening screen
            // can carry on.
            EventBus.getDefault().post(new EventBusNotice.ContinuePickUp(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.BUY_MULTI_CARD_PAY){
            showPaymentResultActivity(context);
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.BUY_SINGLE_CARD_PAY){
            // Single-card purchase opens the result screen and then posts FinishCreateOrder; the
            // same pair is used for exchange-code and entity-card payments.
            showPaymentResultActivity(context);
            EventBus.getDefault().post(new EventBusNotice.FinishCreateOrder(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.EXCHANGE_CODE_PAY){
            showPaymentResultActivity(context);
            EventBus.getDefault().post(new EventBusNotice.FinishCreateOrder(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.BUY_AGAIN){
            showPaymentResultActivity(context);
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.DAMAGE_PAY){
            // Damage payments post FinishCreateOrder without opening the result screen.
            EventBus.getDefault().post(new EventBusNotice.FinishCreateOrder(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.BUY_BOOK_PAY){
            showPaymentResultActivity(context);
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.PAY_WX_SCORE){
            // The deposit close notice is posted before the success notice, in that order.
            EventBus.getDefault().post(new EventBusNotice.ClosePayDepositActivity(""));
            EventBus.getDefault().post(new EventBusNotice.PayDepositSuccess(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.SCHOOL_COURSE_PAY){
            // School-course and campaign payments first post FinishCreateGetOrderActivity, then
            // their own success notice.
            EventBus.getDefault().post(new EventBusNotice.FinishCreateGetOrderActivity(""));
            EventBus.getDefault().post(new EventBusNotice.JoinSchoolSuccess(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.CAMPAIGN_PAY){
            EventBus.getDefault().post(new EventBusNotice.FinishCreateGetOrderActivity(""));
            EventBus.getDefault().post(new EventBusNotice.CampaignPaySuccess(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.BUY_ENTITY_CARD_PAY){
            showPaymentResultActivity(context);
            EventBus.getDefault().post(new EventBusNotice.FinishCreateOrder(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.CIRCLE){
            EventBus.getDefault().post(new EventBusNotice.CirclePaySuccess(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.POINTS_PAY){
            EventBus.getDefault().post(new EventBusNotice.PointsPaySuccess(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.CEREAL_PAY){
            showPaymentResultActivity(context);
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.H5_WECHAT_PAY){
            // H5 payments open nothing; they store an "ok" result as JSON under the callback name
            // the web page expects, appH5WechatPay here and appH5AliPay below.
            WebViewCallBackManager.Companion.getInstance().saveCallbackParams("appH5WechatPay", JSON.toJSONString(new AppResultBean("ok")));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.H5_ALI_PAY){
            WebViewCallBackManager.Companion.getInstance().saveCallbackParams("appH5AliPay", JSON.toJSONString(new AppResultBean("ok")));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.SCHOOL_COURSE_CERTIFICATION_PAY){
            EventBus.getDefault().post(new EventBusNotice.Pay2680CertificationSuccess(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.ACTIVITY_PAY){
            // Activity payments reuse the PointsPaySuccess notice.
            EventBus.getDefault().post(new EventBusNotice.PointsPaySuccess(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.MAKEUP_EXAM_PAY){
            EventBus.getDefault().post(new EventBusNotice.Pay2680MakeUpExamSuccess(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.ANNUAL_PAY){
            EventBus.getDefault().post(new EventBusNotice.AnnualFeePaySuccess(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.GDD_FREIGHT_PAY){
            EventBus.getDefault().post(new EventBusNotice.ContinueAppointmentGdd(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.EDU_PAY){
            // Education payments post FinishExchangeCodeActivity before EduPaySuccess.
            EventBus.getDefault().post(new EventBusNotice.FinishExchangeCodeActivity(""));
            EventBus.getDefault().post(new EventBusNotice.EduPaySuccess(""));
        }else if(BaseApplication.getInstance().paymentType == Constants.PAYMENT.POINTS_V2_PAY){
            EventBus.getDefault().post(new EventBusNotice.PointsPayV2Success(""));
        }else{
            // Any payment type not matched above, including one never set, opens the result
            // screen.
            showPaymentResultActivity(context);
        }
    }

    /**
     * Only a BaseActivity Context does anything: it shows a progress dialog, requests the upgrade
     * info, and hides the dialog on both success and failure before acting; other Contexts return
     * without a request.
     */
    private static void getUserUpdateInfo(Context context) {
        if(context instanceof BaseActivity){
            ((BaseActivity)context).showProgressDialog();
            RequestHelper.doBaseRequest(context,0,null,null,
                    Urls.GET_USER_UPDATE_INFO, new RequestHelper.OnDataBack<UpgradeInfoBean>() {
                        @Override
                        public void onData(UpgradeInfoBean resultBean, Boolean cache, String msg) {
                            ((BaseActivity)context).dismissProgressDialog();
                            // A null body opens nothing. Statuses 0 to 5 each map to one upgrade
                            // screen, and any other status opens nothing; for example status 2
                            // opens the answer-question screen with its flag true, status 4 opens
                            // step 3.
                            if(resultBean != null){
                                switch (resultBean.getStatus()){
                                    case 0:
                                        showBecomeLeaderActivity(context);
                                        break;
                                    case 1:
                                        showStartAnswerQuestionActivity(context,"",false);
                                        break;
                                    case 2:
                                        showStartAnswerQuestionActivity(context,"",true);
                                        break;
                                    case 3:
                                        showUpgradeStep2Activity(context);
                                        break;
                                    case 4:
                                        showUpgradeStep3Activity(context);
                                        break;
                                    case 5:
                                        showUpgradeStep4Activity(context);
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onFail(ResultStatusBean status){
                            ((BaseActivity)context).dismissProgressDialog();
                            // A failure with a status shows its message; a null status fails
                            // silently.
                            if(status != null){
                                AppUtil.showShort(status.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Like getUserUpdateInfo but against the V1 endpoint; flag chooses what happens once
     * certification is confirmed.
     */
    private static void getUserUpdateInfoV1(Context context,boolean flag) {
        if(context instanceof BaseActivity){
            ((BaseActivity)context).showProgressDialog();
            RequestHelper.doBaseRequest(context,0,null,null,
                    Urls.GET_USER_UPDATE_INFO_V1, new RequestHelper.OnDataBack<UpgradeInfoBean>() {
                        @Override
                        public void onData(UpgradeInfoBean resultBean, Boolean cache, String msg) {
                            ((BaseActivity)context).dismissProgressDialog();
                            if(resultBean != null){
                                // With a certification, flag false opens the finish-upgrade screen
                                // and flag true goes on to getProtocol; without one a toast says
                                // the feature is closed.
                                if(resultBean.getHaveCertification()){
                                    if(!flag){
                                        showFinishUpgradeActivity(context);
                                    }else{
                                        getProtocol(context);
                                    }
                                }else{
                                    AppUtil.showShort("功能因产品升级已关闭");
                                }
                            }
                        }

                        @Override
                        public void onFail(ResultStatusBean status){
                            ((BaseActivity)context).dismissProgressDialog();
                            if(status != null){
                                AppUtil.showShort(status.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Requests the config detail with queryType 7 and, on a body, opens its protocol URL in
     * WebViewActivity; the progress dialog is shown again here even when called straight from
     * getUserUpdateInfoV1.
     */
    private static void getProtocol(Context context) {
        if(context instanceof BaseActivity){
            ((BaseActivity)context).showProgressDialog();
            ArrayMap<String,Object> params = new ArrayMap<>();
            params.put("queryType",7);
            RequestHelper.doBaseRequest(context,0,params,null,
                    Urls.CONFIG_DETAIL_INFO, new RequestHelper.OnDataBack<ProtocolBean>() {
                        @Override
                        public void onData(ProtocolBean resultBean, Boolean cache, String msg) {
                            ((BaseActivity)context).dismissProgressDialog();
                            if(resultBean != null){
                                // The single-space title selects the (Context, String, String)
                                // overload and so WebViewActivity; calling the one-URL overload
                                // instead would open BridgeWebViewActivity.
                                showWebViewActivity(context,resultBean.getProtocol()," ");
                            }
                        }

                        @Override
                        public void onFail(ResultStatusBean status){
                            ((BaseActivity)context).dismissProgressDialog();
                            if(status != null){
                                AppUtil.showShort(status.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the signing URL; the protocol's type decides the viewer.
     */
    private static void getNewProtocol(Context context) {
        if(context instanceof BaseActivity){
            ((BaseActivity)context).showProgressDialog();
            RequestHelper.doBaseRequest(context,0,null,null,
                    Urls.GET_SIGUN_URL, new RequestHelper.OnDataBack<ProtocolBean>() {
                        @Override
                        public void onData(ProtocolBean resultBean, Boolean cache, String msg) {
                            ((BaseActivity)context).dismissProgressDialog();
                            if(resultBean != null){
                                // Type 1 opens the URL as a web page; any other type treats it as
                                // a PDF in the bridge screen.
                                if(resultBean.getType() == 1){
                                    showWebViewActivity(context,resultBean.getUrl()," ");
                                }else{
                                    showPdfWebViewActivity(context,resultBean.getUrl());
                                }
                            }
                        }

                        @Override
                        public void onFail(ResultStatusBean status){
                            ((BaseActivity)context).dismissProgressDialog();
                            if(status != null){
                                AppUtil.showShort(status.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Turns a redirect type and its parameter string into a launch; types not listed fall to
     * default and do nothing. Cases that read parameters call parseRedirectUrl, which keys values
     * by their position in the string, so the order of pairs in redirect_url decides which
     * argument each value becomes. A missing value comes back null, and Integer.valueOf or
     * Integer.parseInt on null or non-numeric text throws NumberFormatException.
     */
    public static void jumpRedirectUrl(Context context, int type, String redirect_url, String channel) {
        switch (type){
            case 1:
                showChooseServiceActivity(context);
                break;
            case 2:
                showWebViewActivity(context,redirect_url);
                break;
            case 3:
                showBuyCardActivity(context);
                break;
            case 4:
                // Needs at least one pair; its value becomes the topic id as a String.
                showTopicDetailActivity(context, (String) parseRedirectUrl(redirect_url).get(0),0);
                break;
            case 5:
                // channel must be non-null for this type. "wechat" opens the mini program course
                // page with the first value as id; any other channel opens the in-app detail with
                // that value parsed as an int and SOURCE 2.
                if(channel.equals("wechat")){
                    showMiniProgram("YOUR_WECHAT_APP_ID","YOUR_MINI_PROGRAM_ID",
                            "/pages/course-detail/index?id=" + parseRedirectUrl(redirect_url).get(0));
                }else{
                    showGetDetailActivity(context,Integer.valueOf(parseRedirectUrl(redirect_url).get(0)),2);
                }
                break;
            case 6:
                showInvitationActivity(context);
                break;
            case 7:
                showPointsExchangeActivity(context);
                break;
            case 8:
                showTopicSquareActivity(context);
                break;
            case 9:
                // Switches the home screen's tab by posting HomeTabSelect with index 2 rather than
                // starting an Activity.
                EventBus.getDefault().post(new EventBusNotice.HomeTabSelect("",2));
                break;
            case 10:
                showMySubscribedCardActivity(context);
                break;
            case 11:
                showMiniProgram("YOUR_WECHAT_APP_ID","YOUR_MINI_PROGRAM_ID",
                        "/pages/live/index");
                break;
            case 15:
                showReadBookActivity(context);
                break;
            case 16:
                // Needs a numeric first value; it is unboxed to int for the experience home
                // launcher.
                showExperienceHomeActivity(context, (int) Integer.valueOf(parseRedirectUrl(redirect_url).get(0)));
                break;
            case 17:
                showBabyInfoActivity(context, (String) parseRedirectUrl(redirect_url).get(0));
                break;
            case 18:
                showTailorActivity(context, (String) parseRedirectUrl(redirect_url).get(0));
                break;
            case 19:
                showBookDetailActivity(context, (int) Integer.valueOf(parseRedirectUrl(redirect_url).get(0)));
                break;
            case 20:
                showTalkDetailActivity(context,parseRedirectUrl(redirect_url).get(0));
                break;
            case 21:
                showAllBookHomeActivity(context);
                break;
            case 22:
                showCreatorListActivity(context);
                break;
            case 23:
                showCreatorDetailActivity(context,Integer.valueOf(parseRedirectUrl(redirect_url).get(0)),0);
                break;
            case 24:
                showBenefitListActivity(context);
                break;
            case 25:
                showGetCampaignListActivity(context);
                break;
            case 26:
                showMiniProgram("YOUR_WECHAT_APP_ID","YOUR_MINI_PROGRAM_ID",
                        "/subPkg/extend/pages/painter/index");
                break;
            case 27:
                // The size check means an empty or null redirect_url does nothing here instead of
                // throwing.
                if(parseRedirectUrl(redirect_url).size() > 0){
                    showGetDetailActivity(context,Integer.valueOf(parseRedirectUrl(redirect_url).get(0)),2);
                }
                break;
            case 30:
                // Types 30 to 79 route to the message-centre lists: news, course, award,
                // interaction or subscription, each type fixed to one list.
                showNewsListActivity(context);
                break;
            case 31:
                showNewsListActivity(context);
                break;
            case 32:
                showMessageCourseListActivity(context);
                break;
            case 33:
                showMessageCourseListActivity(context);
                break;
            case 34:
                showMessageAwardListActivity(context);
                break;
            case 35:
                showMessageAwardListActivity(context);
                break;
            case 36:
                showMessageAwardListActivity(context);
                break;
            case 37:
                showMessageInteractionListActivity(context);
                break;
            case 38:
                showMessageInteractionListActivity(context);
                break;
            case 39:
                showMessageInteractionListActivity(context);
                break;
            case 40:
                showMessageInteractionListActivity(context);
                break;
            case 41:
                showMessageInteractionListActivity(context);
                break;
            case 42:
                showMessageInteractionListActivity(context);
                break;
            case 43:
                showMessageInteractionListActivity(context);
                break;
            case 44:
                showMessageInteractionListActivity(context);
                break;
            case 45:
                showMessageInteractionListActivity(context);
                break;
            case 46:
                showMessageInteractionListActivity(context);
                break;
            case 47:
                showMessageInteractionListActivity(context);
                break;
            case 48:
                showMessageInteractionListActivity(context);
                break;
            case 49:
                showMessageInteractionListActivity(context);
                break;
            case 50:
                showNewsListActivity(context);
                break;
            case 51:
                showNewsListActivity(context);
                break;
            case 52:
                showNewsListActivity(context);
                break;
            case 53:
                showNewsListActivity(context);
                break;
            case 54:
                showMessageInteractionListActivity(context);
                break;
            case 55:
                showNewsListActivity(context);
                break;
            case 56:
                showNewsListActivity(context);
                break;
            case 57:
                showMessageSubscribeListActivity(context);
                break;
            case 58:
                showMessageSubscribeListActivity(context);
                break;
            case 59:
                showMessageSubscribeListActivity(context);
                break;
            case 60:
                showNewsListActivity(context);
                break;
            case 61:
                showNewsListActivity(context);
                break;
            case 62:
                showMessageSubscribeListActivity(context);
                break;
            case 63:
                showMessageSubscribeListActivity(context);
                break;
            case 64:
                showNewsListActivity(context);
                break;
            case 65:
                showNewsListActivity(context);
                break;
            case 66:
                showMessageSubscribeListActivity(context);
                break;
            case 67:
                showMessageSubscribeListActivity(context);
                break;
            case 68:
                showMessageSubscribeListActivity(context);
                break;
            case 69:
                showMessageSubscribeListActivity(context);
                break;
            case 70:
                showMessageSubscribeListActivity(context);
                break;
            case 71:
                // Clock-in needs a login; without one the login screen opens instead.
                if(BaseApplication.getInstance().isLogin()){
                    showClockInActivity(context);
                }else {
                    showLoginActivity(context);
                }
                break;
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
                showMessageSubscribeListActivity(context);
                break;
            case 78:
                showMessageSubscribeListActivity(context);
                break;
            case 79:
                showMessageSubscribeListActivity(context);
                break;
            case 100:
                // Without parameters the course list opens with id 0 rather than throwing.
                if(parseRedirectUrl(redirect_url).size() > 0){
                    showCourseListActivity(context,(int) Integer.valueOf(parseRedirectUrl(redirect_url).get(0)));
                }else{
                    showCourseListActivity(context,0);
                }
                break;
            case 101:
                showCourseAllListActivity(context,false);
                break;
            case 102:
                showWebViewActivity(context,true);
                break;
            case 103:
                // Same as type 100 but with the video flag set and no guard, so it needs a numeric
                // first value.
                showCourseListActivity(context, (int) Integer.valueOf(parseRedirectUrl(redirect_url).get(0)), true);
                break;
            case 104:
                // Needs two numeric values; the first becomes TYPE and the second "id". For
                // "type=2&id=57" this opens the order detail with TYPE 2, id 57 and show false.
                showOrderDetailActivity(context, (int) Integer.valueOf(parseRedirectUrl(redirect_url).get(0)),(int) Integer.valueOf(parseRedirectUrl(redirect_url).get(1)));
                break;
            case 105:
                showMainActivity(context,1);
                break;
            case 106:
                showBuyCerealActivity(context);
                break;
            case 107:
                show2680GetDetailActivity(context, (int) Integer.valueOf(parseRedirectUrl(redirect_url).get(0)),2);
                break;
            case 108:
                showIdentificationActivity(context);
                break;
            case 109:
                showCardManagerActivity(context);
                break;
            case 110:
                showAwardManagerActivity(context);
                break;
            case 111:
                showMemberManagerDetailActivity(context, (int) Integer.valueOf(parseRedirectUrl(redirect_url).get(0)));
                break;
            case 112:
                showGetListActivity(context);
                break;
            case 113:
                showLocationHomeActivity(context,0);
                break;
            case 114:
                // Needs five values in this order: age, city, longitude, latitude, province hint.
                // For "a=4&b=X&c=121.5&d=31.2&e=Y" the ages is 4, the longitude 121.5 and the
                // latitude 31.2. Each get parses redirect_url again, which gives the same map
                // every time.
                showQuestionResultActivity(context,
                        Integer.parseInt(parseRedirectUrl(redirect_url).get(0)),
                        String.valueOf(parseRedirectUrl(redirect_url).get(1)),
                        Double.parseDouble(parseRedirectUrl(redirect_url).get(2)),
                        Double.parseDouble(parseRedirectUrl(redirect_url).get(3)),
                        String.valueOf(parseRedirectUrl(redirect_url).get(4)));
                break;
            case 115:
                showOfflineActivityDetailActivity(context,Integer.parseInt(parseRedirectUrl(redirect_url).get(0)));
                break;
            case 116:
                // Needs three values: circle id, title and activity id; the post type is fixed at
                // 0 and the editor opens from ContextUtil's context.
                showSendPostActivity(getH5ActivityPostParams(
                        Integer.parseInt(parseRedirectUrl(redirect_url).get(0)),
                        String.valueOf(parseRedirectUrl(redirect_url).get(1)),
                        Integer.parseInt(parseRedirectUrl(redirect_url).get(2)),0));
                break;
            case 117:
                // Logged-in users with WeChat bound get the group mini program page with the first
                // value as id; without binding a FragmentActivity shows the bind dialog and any
                // other Context gets a toast; without login the login screen opens.
                if(BaseApplication.getInstance().isLogin()){
                    if(BaseApplication.getInstance().getUser_2().getAccountVo().hasBindWechat()){
                        showMiniProgram("YOUR_WECHAT_APP_ID","YOUR_MINI_PROGRAM_ID",
                                "/subPkg/extend/pages/keep-add-group/index?id="
                                        + Integer.parseInt(parseRedirectUrl(redirect_url).get(0)));
                    }else{
                        if(context instanceof FragmentActivity){
                            BindWechatFragment.newInstance().show(((FragmentActivity) context).getSupportFragmentManager(), "");
                        }else{
                            AppUtil.showShort("请先绑定微信");
                        }
                    }
                }else {
                    showLoginActivity(context);
                }
                break;
            case 118:
                showCouponListActivity(context,1);
                break;
            case 119:
                showUserInfoActivity(context);
                break;
            case 120:
                showIxtanexCollegeActivity(context);
                break;
            case 121:
                showMyAddressListActivity(context,true);
                break;
            case 122:
                showUseExchangeCodeActivity(context);
                break;
            case 123:
                showHelpCenterActivity(context);
                break;
            case 124:
                showSuperiorActivity(context);
                break;
            case 125:
                showDepositListActivity(context);
                break;
            case 126:
                showClassMonitorHomeActivity(context);
                break;
            case 127:
                showBecomePromoterActivity(context);
                break;
            case 128:
                showNotificationListActivity(context);
                break;
            case 129:
                showStartAnswerQuestionActivity(context,String.valueOf(parseRedirectUrl(redirect_url).get(0)),
                        Boolean.parseBoolean(parseRedirectUrl(redirect_url).get(1)));
                break;
            case 130:
                showIdentificationActivity(context,true,String.valueOf(parseRedirectUrl(redirect_url).get(0)));
                break;
            case 131:
                showSignUpgradeProtocolActivity(context,String.valueOf(parseRedirectUrl(redirect_url).get(0)));
                break;
            case 132:
                showFinishUpgradeActivity(context);
                break;
            case 133:
                showCerealDetailListActivity(context);
                break;
            case 134:
                // An empty map sends 0 instead of throwing.
                Map<Integer, String> bookListParams = parseRedirectUrl(redirect_url);
                showChosenBookListActivity(context,
                        bookListParams.size() != 0 ? Integer.parseInt(bookListParams.get(0)) : 0);
                break;
            case 135:
                showNewServiceAllBagActivityy(context);
                break;
            case 136:
                getUserUpdateInfo(context);
                break;
            case 137:
                showInviteLeaderActivity(context);
                break;
            case 138:
                if(BaseApplication.getInstance().isLogin()){
                    // Leaders go straight to the new protocol; other logged-in users and users not
                    // logged in go through getUserUpdateInfoV1 with flag false.
                    if(BaseApplication.getInstance().getUser_2().isReadLeader()){
                        getNewProtocol(context);
                    }else{
                        getUserUpdateInfoV1(context,false);
                    }
                }else{
                    getUserUpdateInfoV1(context,false);
                }
                break;
            case 139:
                if(BaseApplication.getInstance().isLogin()){
                    // Leaders go straight to the finish screen; everyone else goes through
                    // getUserUpdateInfoV1 with flag true, which leads to getProtocol once
                    // certification is confirmed.
                    if(BaseApplication.getInstance().getUser_2().isReadLeader()){
                        showFinishUpgradeActivity(context);
                    }else{
                        getUserUpdateInfoV1(context,true);
                    }
                }else{
                    getUserUpdateInfoV1(context,true);
                }
                break;
            case 140:
                showEditQrCodeActivity(context);
                break;
            case 141:
                // A logged-in leader, or any user whose authentication value is 1, sees the stored
                // real name and identity; everyone else opens the identification flow.
                if(BaseApplication.getInstance().isLogin() && BaseApplication.getInstance().getUser_2().isReadLeader()){
                    showIdentificationInfoActivity(context,BaseApplication.getInstance().getUser_2().getRealName(),
                            BaseApplication.getInstance().getUser_2().getIdentity());
                }else if(BaseApplication.getInstance().getUser_2().getAuthentication() == 1){
                    showIdentificationInfoActivity(context,BaseApplication.getInstance().getUser_2().getRealName(),
                            BaseApplication.getInstance().getUser_2().getIdentity());
                }else{
                    showIdentificationActivity(context);
                }
                break;
            case 142:
                // Unlike the other cases, this one reads named keys through parseRedirectUrl2, so
                // pair order does not matter here.
                String orderId = parseRedirectUrl2(redirect_url).get("orderId");
                String bagOrderId = parseRedirectUrl2(redirect_url).get("bagOrderId");
                // A missing or empty value becomes "0" before parsing. For
                // "orderId=&bagOrderId=88" the order id becomes 0 and the screen receives bag id
                // 88 under "id" and order id 0 under "id_".
                if(orderId == null || orderId.isEmpty()){
                    orderId = "0";
                }
                if(bagOrderId == null || bagOrderId.isEmpty()){
                    bagOrderId = "0";
                }
                showDamageReportDetailV2Activity(context,Integer.parseInt(bagOrderId),Integer.parseInt(orderId));
                break;
            case 143:
                // Needs two numeric values, sent as "id" and "id_".
                showGetCourseDetailActivity(context,
                        Integer.valueOf(parseRedirectUrl(redirect_url).get(0)),
                        Integer.valueOf(parseRedirectUrl(redirect_url).get(1)));
                break;
            case 144:
                showDeviceChooseActivity(context);
                break;
            case 145:
                showChooseBookActivity(context);
                break;
            case 146:
                showBuyGddActivity(context,Integer.valueOf(parseRedirectUrl(redirect_url).get(0)));
                break;
            case 147:
                showPointsMarketGoodsDetailActivity(context,Integer.valueOf(parseRedirectUrl(redirect_url).get(0)));
                break;
            case 148:
                showSendMaterialActivity(context);
                break;
            case 10086:
                // The customer-service type uses a number far outside the other ranges and goes
                // through the service-hours check.
                showCustomServiceActivity(context);
                break;
            default:
                break;
        }
    }

    /**
     * Splits a query-like string into its values keyed by position, dropping the names:
     * "courseId=12&page=3" gives {0:"12", 1:"3"}. Null or empty input gives an empty map, so
     * get(0) returns null.
     */
    public static Map<Integer, String> parseRedirectUrl(String in_url) {
        Map<Integer, String> map = new ArrayMap<>();
        if(in_url == null || in_url.equals("")){
            return map;
        }
        // Pairs are split on "&" with no URL decoding, so an encoded "&" or "=" inside a value is
        // kept as typed.
        String[] num = in_url.split("&");
        for(int i = 0;i < num.length;i++){
            // split("=") drops trailing empty pieces, so "a=" becomes one element and url[1]
            // throws ArrayIndexOutOfBoundsException; "a=b=c" keeps only "b".
            String[] url = num[i].split("=");
            // The index i, not the pair's name, is the key, which is why callers depend on pair
            // order.
            map.put(i,url[1]);
        }
        return map;
    }

    /**
     * Same split as parseRedirectUrl but keyed by each pair's name, so callers can look values up
     * by name regardless of order.
     */
    public static Map<String, String> parseRedirectUrl2(String in_url) {
        Map<String, String> map = new ArrayMap<>();
        if(in_url == null || in_url.equals("")){
            return map;
        }
        // With repeated names, map.put keeps the last value: "x=1&x=2" maps x to "2".
        String[] num = in_url.split("&");
        for(int i = 0;i < num.length;i++){
            String[] url = num[i].split("=", -1);
            // Each piece still needs an "=", or url[1] throws just as it does in parseRedirectUrl.
            // A piece like "a=" keeps its empty value here.
            map.put(url[0],url[1]);
        }
        // Null or empty input returns the empty map from the first check, so get on any key
        // returns null.
        return map;
    }
}
