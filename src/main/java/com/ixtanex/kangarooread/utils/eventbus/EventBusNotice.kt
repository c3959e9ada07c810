/*
 * Defines the message types passed between screens through an event bus: each nested class extends
 * Event, carries the required sender in source, and may carry a few values. Receivers tell
 * messages apart by class alone, so two classes with the same fields still reach different
 * handlers. Every stored value has two JVM accessors: the property getter, renamed by
 * @get:JvmName, and an explicit getX() or isX() function. The rename is needed because the default
 * getter would have the same JVM signature as that explicit function, and the file would not
 * compile.
 */
package com.ixtanex.kangarooread.utils.eventbus

import com.ixtanex.kangarooread.circle.entity.ActivityTeacherBean
import com.ixtanex.kangarooread.circle.entity.PoiItem
import com.ixtanex.kangarooread.map.entity.StoryCornerBean
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.score.entity.BagBookBean

/**
 * Holds no state and is never instantiated for its contents; the classes inside are nested, not
 * inner, so they are created as EventBusNotice.SyncLikes(...) with no EventBusNotice object.
 */
class EventBusNotice {

    /**
     * The only open class here, and the shared base of every event; source is typed Any and
     * non-null, so a sender must always pass some object.
     */
    open class Event(@get:JvmName("source") val source: Any) {
        /**
         * Returns the same field as the renamed getter, so Java code can call either source() or
         * getSource() and get the same object.
         */
        fun getSource() = source
    }

    /**
     * Stores the list reference it is given, as the read-only List interface; receivers should not
     * assume it is a separate copy.
     */
    class SyncBookList(source: Any, @get:JvmName("list") val list: List<ReadBookBean>) : Event(source) {
        fun getList() = list
    }

    class SyncCircle(source: Any, @get:JvmName("circle") val circle: MyCircleBean) : Event(source) {
        fun getCircle() = circle
    }

    class SyncLikes(source: Any, @get:JvmName("id") val id: Int, @get:JvmName("type") val type: Int) :
        Event(source) {
        fun getId() = id
        fun getType() = type
    }

    /**
     * Has the same three Int fields as SyncDeleteComment, so only the class decides whether a
     * receiver treats it as a like change or a deletion.
     */
    class SyncCommentLikes(
        source: Any,
        @get:JvmName("id") val id: Int,
        @get:JvmName("commentReplyId") val commentReplyId: Int,
        @get:JvmName("type") val type: Int
    ) : Event(source) {
        fun getId() = id
        fun getCommentReplyId() = commentReplyId
        fun getType() = type
    }

    class SyncPostAudioLikes(source: Any, @get:JvmName("id") val id: Int, @get:JvmName("type") val type: Int) :
        Event(source) {
        fun getId() = id
        fun getType() = type
    }

    class SyncMyReplyLikes(source: Any, @get:JvmName("id") val id: Int) : Event(source) {
        fun getId() = id
    }

    /**
     * Shares its exact fields with SyncUserHomeDeletePost; keeping two classes lets a post
     * deletion be sent only to the receivers registered for one of them.
     */
    class SyncDeletePost(source: Any, @get:JvmName("id") val id: Int, @get:JvmName("type") val type: Int) :
        Event(source) {
        fun getId() = id
        fun getType() = type
    }

    class SyncUserHomeDeletePost(source: Any, @get:JvmName("id") val id: Int, @get:JvmName("type") val type: Int) :
        Event(source) {
        fun getId() = id
        fun getType() = type
    }

    class SyncDeleteComment(
        source: Any,
        @get:JvmName("id") val id: Int,
        @get:JvmName("commentReplyId") val commentReplyId: Int,
        @get:JvmName("type") val type: Int
    ) : Event(source) {
        fun getId() = id
        fun getCommentReplyId() = commentReplyId
        fun getType() = type
    }

    class SyncBabyName(source: Any, @get:JvmName("name") val name: String) : Event(source) {
        fun getName() = name
    }

    /**
     * item is nullable, unlike the payloads of the other events, so receivers must handle a null
     * address.
     */
    class ChooseAddress(source: Any, @get:JvmName("item") val item: MyAddressBean?) : Event(source) {
        fun getItem() = item
    }

    class HomeTabSelect(source: Any, @get:JvmName("position") val position: Int) : Event(source) {
        fun getPosition() = position
    }

    /**
     * Like the other classes with no body, this event carries only source; its meaning comes
     * entirely from its class.
     */
    class ShowNewUserActive(source: Any) : Event(source)

    class CloseWebView(source: Any) : Event(source)

    class ReplaceBook(source: Any) : Event(source)

    class SwitchCardTabAndRefresh(source: Any) : Event(source)

    class RefreshTalkList(source: Any, @get:JvmName("position") val position: Int) : Event(source) {
        fun getPosition() = position
    }

    class RefreshWXPayDeposit(source: Any) : Event(source)

    class ContinuePickUp(source: Any) : Event(source)

    class ContinueAppointmentGdd(source: Any) : Event(source)

    class FinishActivateActivity(source: Any) : Event(source)

    class PayDepositSuccess(source: Any) : Event(source)

    class CloseJoinSchoolActivity(source: Any) : Event(source)

    class ClosePayDepositActivity(source: Any) : Event(source)

    class CloseLoginActivity(source: Any) : Event(source)

    class UpdateUserInfo(source: Any) : Event(source)

    class HideNewUserActive(source: Any) : Event(source)

    /**
     * couponId is a plain Int with no null case, so nothing here marks "no coupon"; any such
     * marker would have to be agreed as a particular number.
     */
    class SelectCoupon(source: Any, @get:JvmName("couponId") val couponId: Int) : Event(source) {
        fun getCouponId() = couponId
    }

    class FinishCreateOrder(source: Any) : Event(source)

    class FinishExamDatasActivity(source: Any) : Event(source)

    class FinishConfirmReturnActivity(source: Any) : Event(source)

    class RefreshAllMyCard(source: Any) : Event(source)

    class JoinSchoolSuccess(source: Any) : Event(source)

    class Pay2680CertificationSuccess(source: Any) : Event(source)

    class Pay2680MakeUpExamSuccess(source: Any) : Event(source)

    class FinishIdentificationActivity(source: Any) : Event(source)

    class RefreshSettingActivity(source: Any) : Event(source)

    class RefreshUserHomeAvatar(source: Any, @get:JvmName("avatar") val avatar: String) : Event(source) {
        fun getAvatar() = avatar
    }

    class RefreshUserHomeNickName(source: Any, @get:JvmName("nickname") val nickname: String) :
        Event(source) {
        fun getNickname() = nickname
    }

    class RefreshUserHome(source: Any) : Event(source)

    class SearchRecord(source: Any, @get:JvmName("content") val content: String) : Event(source) {
        fun getContent() = content
    }

    /**
     * hasLiked does not start with "is", so its default JVM getter would be getHasLiked and clash
     * with the explicit function; the rename to hasLiked() avoids this.
     */
    class SyncBookLikes(source: Any, @get:JvmName("bookId") val bookId: Int, @get:JvmName("hasLiked") val hasLiked: Boolean) :
        Event(source) {
        fun getBookId() = bookId
        fun getHasLiked() = hasLiked
    }

    class CampaignPaySuccess(source: Any) : Event(source)

    /**
     * A Boolean property named isSmooth gets a default JVM getter named isSmooth(), the same as
     * the function below, so its getter is renamed isSmoothValue() instead.
     */
    class ScrollToRecyclerViewTop(source: Any, @get:JvmName("isSmoothValue") val isSmooth: Boolean) : Event(source) {
        fun isSmooth() = isSmooth
    }

    class ScanSuccess(source: Any, @get:JvmName("result") val result: String) : Event(source) {
        fun getResult() = result
    }

    /**
     * position and offset are both Int, so swapping them at a call site still compiles; receivers
     * depend on callers passing position first.
     */
    class HorizonScroll(source: Any, @get:JvmName("position") val position: Int, @get:JvmName("offset") val offset: Int) :
        Event(source) {
        fun getPosition() = position
        fun getOffset() = offset
    }

    class FinishExchangeCodeActivity(source: Any) : Event(source)

    class UploadExamAudio(source: Any) : Event(source)

    class CirclePaySuccess(source: Any) : Event(source)

    class ExitCircleSuccess(source: Any) : Event(source)

    class ModifyCircleSuccess(source: Any) : Event(source)

    class LoginSuccess(source: Any) : Event(source)

    class LogoutSuccess(source: Any) : Event(source)

    class PointsPaySuccess(source: Any) : Event(source)

    class PointsPayV2Success(source: Any) : Event(source)

    class RefreshPlayerUI(source: Any) : Event(source)

    class CompletePlayerUI(source: Any) : Event(source)

    class FinishSearchCircleMemberActivity(source: Any) : Event(source)

    class AddCircleTopicSuccess(source: Any) : Event(source)

    /**
     * Renamed to isTopValue for the same getter clash as ScrollToRecyclerViewTop; TopPostTopic
     * below repeats the pattern with identical fields.
     */
    class TopPost(source: Any, @get:JvmName("id") val id: Int, @get:JvmName("isTopValue") val isTop: Boolean) :
        Event(source) {
        fun getId() = id
        fun isTop() = isTop
    }

    class TopPostTopic(source: Any, @get:JvmName("id") val id: Int, @get:JvmName("isTopValue") val isTop: Boolean) :
        Event(source) {
        fun getId() = id
        fun isTop() = isTop
    }

    /**
     * isPerfect would otherwise produce an isPerfect() getter that collides with the function
     * below, hence isPerfectValue().
     */
    class PerfectPost(source: Any, @get:JvmName("id") val id: Int, @get:JvmName("isPerfectValue") val isPerfect: Boolean) :
        Event(source) {
        fun getId() = id
        fun isPerfect() = isPerfect
    }

    class FinishCreateGetOrderActivity(source: Any) : Event(source)

    /**
     * longitude comes before latitude, and both are Double, so passing them in map order
     * (latitude, longitude) still compiles but swaps the coordinates.
     */
    class ChangeLocation(
        source: Any,
        @get:JvmName("longitude") val longitude: Double,
        @get:JvmName("latitude") val latitude: Double,
        @get:JvmName("city") val city: String,
        @get:JvmName("province") val province: String
    ) : Event(source) {
        fun getLongitude() = longitude
        fun getLatitude() = latitude
        fun getCity() = city
        fun getProvince() = province
    }

    class ActivityPaySuccess(source: Any) : Event(source)

    /**
     * Carries a single selected StoryCornerBean, while ChooseTeacher below carries a whole list of
     * ActivityTeacherBean, so a receiver handles one item in the first case and many in the
     * second.
     */
    class ChooseStoryCorner(source: Any, @get:JvmName("bean") val bean: StoryCornerBean) : Event(source) {
        fun getBean() = bean
    }

    class ChooseActivityAddress(source: Any, @get:JvmName("bean") val bean: PoiItem) : Event(source) {
        fun getBean() = bean
    }

    class ChooseTeacher(source: Any, @get:JvmName("list") val list: List<ActivityTeacherBean>) : Event(source) {
        fun getList() = list
    }

    /**
     * The list comes with a position, so a receiver can tell which slot the selection belongs to;
     * the list is passed by reference as in SyncBookList.
     */
    class ChooseUnsatisfiedBooks(source: Any, @get:JvmName("list") val list: List<BagBookBean>, @get:JvmName("position") val position: Int) :
        Event(source) {
        fun getList() = list
        fun getPosition() = position
    }

    class CompleteScore(source: Any) : Event(source)

    class RefreshDepositList(source: Any) : Event(source)

    class ScrollToSearchItem(source: Any, @get:JvmName("id") val id: Int) : Event(source) {
        fun getId() = id
    }

    class RefreshIxtanexListStatus(source: Any, @get:JvmName("originalCampId") val originalCampId: Int) : Event(source) {
        fun getOriginalCampId() = originalCampId
    }

    class DeleteCircle(source: Any) : Event(source)

    class RefreshExcellentPost(source: Any, @get:JvmName("postId") val postId: Int) : Event(source) {
        fun getPostId() = postId
    }

    /**
     * subCourseId and refreshStatus are both Int, so argument order is the only thing that tells
     * them apart at the call site.
     */
    class RefreshSubClassBtnStatus(source: Any, @get:JvmName("subCourseId") val subCourseId: Int, @get:JvmName("refreshStatus") val refreshStatus: Int) :
        Event(source) {
        fun getSubCourseId() = subCourseId
        fun getRefreshStatus() = refreshStatus
    }

    class ShowMilestoneDialog(source: Any, @get:JvmName("subCourseId") val subCourseId: Int) :
        Event(source) {
        fun getSubCourseId() = subCourseId
    }

    class BindDeviceSuccess(source: Any) : Event(source)

    class CancelDeviceSuccess(source: Any) : Event(source)

    class AnnualFeePaySuccess(source: Any) : Event(source)

    class ConfirmBagSuccess(source: Any) : Event(source)

    class EditBookListSuccess(source: Any) : Event(source)

    class RefreshBookListSuccess(source: Any) : Event(source)

    class DeleteBookListSuccess(source: Any) : Event(source)

    class ServicePaySuccess(source: Any) : Event(source)

    class ShowReceiveBagDialog(source: Any) : Event(source)

    class EduPaySuccess(source: Any) : Event(source)

    class RefreshFlutterDeposit(source: Any) : Event(source)

    /**
     * The only event with a default source, so it can be built with no arguments, as
     * ScrollToBookIndex().
     */
    class ScrollToBookIndex(source: Any = "") : Event(source)

    class RefreshSubscribeService(source: Any, @get:JvmName("shareId") val shareId: Int) : Event(source) {
        fun getShareId() = shareId
    }

    /**
     * Carries a post id, an Int type and a URL string together, so a receiver can update a post's
     * mood in one step without a second event.
     */
    class SyncMood(source: Any, @get:JvmName("postId") val postId: Int, @get:JvmName("type") val type: Int, @get:JvmName("moodUrl") val moodUrl: String) :
        Event(source) {
        fun getPostId() = postId
        fun getType() = type
        fun getMoodUrl() = moodUrl
    }

}
