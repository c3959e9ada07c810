/*
 * Shows the screen that follows a completed booking. It fills the booked time, address and name
 * from intent extras, and shows or hides prompts to follow the public account and to turn on
 * notifications. The SOURCE extra picks the header image, and "returnGddAlone" hides both prompts,
 * the confirm-bag row and the lower list. onCreate then loads one lower section: a pushed book
 * list with a library footer in rv_book_list for logged-in isNewService users, or up to two
 * creator entries in rv_creator for everyone else. Each request goes through
 * RequestHelper.doBaseRequest; its onData callback fills views and its onFail callback toasts the
 * server message.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.NotificationUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.entity.BagRerturnNotifyBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.course.entity.CourseBean
import com.ixtanex.kangarooread.creator.entity.WriteHomepageBean
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.experience.adapter.TopicBookV2Adapter
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.member.entity.CheckConfirmBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.CenterAlignImageSpan
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.yanzhenjie.permission.PermissionListener

/**
 * Implements PermissionListener so that a granted request with code 10007 can open the app
 * settings page.
 */
class AppointmentSuccessActivity : CommonActivity(), PermissionListener {
    /**
     * Read once on first use. It is null when the extra is absent: then no branch in initImage
     * matches, and every source != "returnGddAlone" check passes.
     */
    private val source: String? by lazy {
        intent.getStringExtra("SOURCE")
    }
    /**
     * Inflated against rv_book_list's parent so the footer gets that parent's layout params
     * without being attached to it. onCreate touches it first to wire the library click, and that
     * same instance is later handed to the book adapter.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(
            R.layout.footer_confirm_bag_success,
            findViewById<RecyclerView>(R.id.rv_book_list).parent as ViewGroup,
            false
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_appointment_success

    override fun isImmerse(): Boolean = true

    override fun getActionBarTitle(): String = "预约完成"
    /**
     * Green action bar; onCreate pairs it with the white back icon and white title text.
     */
    override fun getActionBarBackgroundColor() = Color.parseColor("#26C27B")
    override fun showActionBar(): Boolean = true
    override fun showBackBtn(): Boolean = true
    override fun registerEventbus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initImage()
        setBackIcon(R.mipmap.icon_back_white)
        setTitleTextColot(Color.WHITE)
        // Extras are shown exactly as passed; a missing time or address extra leaves the TextView
        // empty.
        findViewById<TextView>(R.id.tv_appointment_time).text = intent.getStringExtra("time")
        findViewById<TextView>(R.id.tv_shipping_address).text = intent.getStringExtra("address")
        findViewById<TextView>(R.id.tv_shipping_name).text = intent.getStringExtra("name").toString()

        // The action bar arrow is routed through onBackPressed, so both back paths end on the main
        // activity.
        mActionBar.findViewById<View>(R.id.iv_left).setOnClickListener { onBackPressed() }
        // The row is hidden for the alone source or when followPublic == 1; any other value, e.g.
        // 0, shows it.
        findViewById<RelativeLayout>(R.id.rl_follow_public)
            .visibility = if (source == "returnGddAlone" || BaseApplication.getInstance().user.accountVo.followPublic == 1) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_follow_public).setOnClickListener {
            // Opens the how-to image in the web view activity, with the given page title.
            IntentHelper.showWebViewActivity(
                applicationContext,
                "https://cdn.appvendor.example/mp-assets/how_to_follow_wechat_public.png",
                "如何关注微信公众号"
            )
        }

        // Shown only when notifications are off and the source isn't "returnGddAlone"; tapping it
        // opens the settings page through AppUtil.gotoSet.
        findViewById<RelativeLayout>(R.id.rl_open_notification)
            .visibility = if (source == "returnGddAlone" || NotificationUtils.areNotificationsEnabled()) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_open_notification).setOnClickListener {
            AppUtil.gotoSet(applicationContext)
        }
        footerView.findViewById<View>(R.id.iv_book_library).setOnClickListener {
            IntentHelper.showBookLibraryActivity(applicationContext)
        }
        // Runs for every source, including the alone one; source only decides whether the
        // confirm-bag row it fills becomes visible.
        getAppointmentBagReturn()
        // At most one lower section is revealed and loaded, either the pushed book list or the
        // creator list; the alone source gets neither.
        if (source != "returnGddAlone") {
            if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.isNewService) {
                findViewById<TextView>(R.id.tv_book_list_title).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_book_list).visibility = View.VISIBLE
                getBookList()
            } else {
                findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_creator).visibility = View.VISIBLE
                createWriteHomepage()
            }
        }
    }

    private fun initImage() {
        // Matches exact strings only. A null source or any unlisted value leaves the header image
        // set by the layout unchanged.
        when (source) {
            "" -> findViewById<AppCompatImageView>(R.id.header_img).setImageResource(R.mipmap.icon_confirm_bag_success)
            "returnGdd" -> findViewById<AppCompatImageView>(R.id.header_img).setImageResource(R.mipmap.icon_confirm_bag_success_with_gdd)
            "returnGddAlone" -> findViewById<AppCompatImageView>(R.id.header_img).setImageResource(R.mipmap.icon_confirm_bag_success_gdd_alone)
        }
    }

    /**
     * Does not call super, so the default back handling is replaced by opening the main activity.
     */
    override fun onBackPressed() {
        IntentHelper.showMainActivity(applicationContext)
    }

    /**
     * This overload fills rv_book_list with pushed books. The layout manager and the 20dp top
     * decoration are added only once, so repeated calls don't stack spacing, but a new adapter is
     * built on every call.
     */
    private fun initCreatorSection(pData: List<AssignedBookBean>) {
        if (findViewById<RecyclerView>(R.id.rv_book_list).layoutManager == null) {
            findViewById<RecyclerView>(R.id.rv_book_list).layoutManager =
                LinearLayoutManager(applicationContext)
        }
        if (findViewById<RecyclerView>(R.id.rv_book_list).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.rv_book_list).addItemDecoration(
                LinearTopItemDecoration(
                    ConvertUtils.dp2px(20F)
                )
            )
        }
        findViewById<RecyclerView>(R.id.rv_book_list).adapter =
            TopicBookV2Adapter(this, pData, true)
        // A freshly built adapter has no footers, so this check attaches the shared footerView
        // with its library link to it.
        if ((findViewById<RecyclerView>(R.id.rv_book_list).adapter as CommonAdapter<*>).footerLayoutCount == 0) {
            (findViewById<RecyclerView>(R.id.rv_book_list).adapter as CommonAdapter<*>).addFooterView(
                footerView
            )
        }
        (findViewById<RecyclerView>(R.id.rv_book_list).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
            val itemBean = adapter.data[position]
            // Rows are cast to AssignedBookBean, matching the list given to the adapter, and
            // tapping one opens that book's detail page by id.
            IntentHelper.showBookDetailActivity(
                applicationContext,
                (itemBean as AssignedBookBean).id
            )
        }
    }

    /**
     * Fills rv_creator from writerPage, capped by take(2): five entries show the first two, and an
     * empty list shows nothing. The first call builds the adapter and click listener; later calls
     * only swap the data through setNewData.
     */
    private fun initCreatorSection(pData: WriteHomepageBean) {
        if (findViewById<RecyclerView>(R.id.rv_creator).layoutManager == null) {
            findViewById<RecyclerView>(R.id.rv_creator).layoutManager =
                LinearLayoutManager(applicationContext)
        }
        if (findViewById<RecyclerView>(R.id.rv_creator).adapter == null) {
            findViewById<RecyclerView>(R.id.rv_creator).adapter = object :
                CommonAdapter<WriterPageBean>(
                    R.layout.item_home_creator,
                    pData.writerPage.take(2)
                ) {
                // item is nullable in the adapter signature, so a null row is left unbound.
                override fun convert(helper: BaseViewHolder, item: WriterPageBean?) {
                    item?.let {
                        helper.getView<SimpleDraweeView>(R.id.sd_creator_img)
                            .setImageURI(item.imageUrls)
                        // split always returns at least one element, so [0] exists even without
                        // commas; "a,b" shows "a". setGone shows the play icon only for entries
                        // with a video URL and hides the divider on the last row: with two rows,
                        // only row 0 keeps its line.
                        helper.setText(R.id.tv_title, item.title)
                            .setText(R.id.tv_course_author, item.userShowName)
                            .setText(
                                R.id.tv_author_tag,
                                item.userTitle.split(",").take(1)[0]
                            )
                            .setText(
                                R.id.tv_like_count,
                                AppUtil.formatNum(
                                    item.pv.toString(),
                                    false
                                ) + "人看过"
                            )
                            .setGone(R.id.iv_paly, item.videoUrl.isNotEmpty())
                            .setGone(R.id.line, helper.adapterPosition != data.size - 1)
                        // For video entries the plain title set above is replaced by a spanned
                        // version with a leading icon.
                        if (item.videoUrl.isNotEmpty()) {
                            setVideoIcon(helper.getView(R.id.tv_title), item.title)
                        }
                    }
                }
            }

            (findViewById<RecyclerView>(R.id.rv_creator).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
                val item = adapter.data[position]
                // Opens the creator detail page for the tapped entry's id, with 0 as the last
                // argument.
                IntentHelper.showCreatorDetailActivity(
                    applicationContext,
                    (item as WriterPageBean).id,
                    0
                )
            }
        } else {
            (findViewById<RecyclerView>(R.id.rv_creator).adapter as CommonAdapter<WriterPageBean>).setNewData(
                pData.writerPage.take(2)
            )
        }
    }

    /**
     * Prefixes the title with two spaces. The icon span covers the first space and the second
     * stays as a gap, so "Story" becomes "  Story" with the icon over index 0 to 1. A null title
     * is written as the text "null".
     */
    private fun setVideoIcon(textView: TextView, title: String?) {
        val spannableString = SpannableString("  $title")
        val drawable = resources.getDrawable(R.mipmap.icon_video)
        // An ImageSpan draws its drawable inside the drawable's bounds, which start at zero size,
        // so without this the icon would not show.
        drawable.setBounds(
            0,
            0,
            drawable.intrinsicWidth,
            drawable.intrinsicHeight
        )
        // Covers only the first character, leaving the title text itself unstyled.
        spannableString.setSpan(
            CenterAlignImageSpan(drawable),
            0,
            1,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        textView.text = spannableString
    }

    /**
     * Single-button notice that the subscription is paused. Both listener callbacks are empty, so
     * the button triggers no navigation.
     */
    private fun showResumeDialog() {
        val content = DialogContent()
        content.title = "订阅服务已暂停"
        content.content = "你已申请了暂停订阅服务，无法确认书袋。请先申请恢复订阅。"
        content.showCancelBtn = false
        content.ok = "知道了"
        CommonDialogFragment.newInstance(content)
            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                }

                override fun onClickCancel() {

                }
            })
            .show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Shows a server message as the title. The cancel button is hidden, so onClickOk runs the
     * next-step navigation held in onClickCancel.
     */
    private fun showDialog(
        str: String,
        nextStep: Boolean,
        bagRerturnNotifyBean: BagRerturnNotifyBean,
        needCourse: Boolean,
        needBabyInfo: Boolean
    ) {
        // Only the title carries the server message. The body stays blank and just the ok button
        // is shown.
        val content = DialogContent()
        content.title = str
        content.content = ""
        content.showCancelBtn = false
        content.ok = "知道了"
        CommonDialogFragment.newInstance(content)
            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    onClickCancel()
                }

                override fun onClickCancel() {
                    // With nextStep false, closing the dialog does not navigate. Otherwise
                    // needCourse picks the screen. If true, the baby info and course screen opens
                    // with the flags as "1"/"0" strings: needBabyInfo false with needCourse true
                    // passes "0","1". If false, confirm bag opens with the order id, sequence and
                    // card id.
                    if (nextStep) {
                        if (needCourse) {
                            IntentHelper.showBabyInfoAndCourseActivity(
                                applicationContext,
                                if (needBabyInfo) "1" else "0",
                                if (needCourse) "1" else "0",
                                bagRerturnNotifyBean.bagOrderId.toString(),
                                bagRerturnNotifyBean.userServiceCardId.toString()
                            )
                        } else {
                            IntentHelper.showConfirmBagActivity(
                                applicationContext,
                                bagRerturnNotifyBean.bagOrderId,
                                bagRerturnNotifyBean.sequence,
                                bagRerturnNotifyBean.userServiceCardId
                            );
                        }
                    }
                }
            })
            .show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * 预约心愿单被阻塞，请先取消
     */
    private fun showAppointmentBlockDialog() {
        // Two buttons. ok keeps the wishlist and does nothing; cancel opens the book house screen
        // with argument 1.
        val content = DialogContent()
        content.title = "你心愿单的书还没准备好，若要现在确认书袋，请先取消心愿单"
        content.gravity = Gravity.CENTER
        content.content = ""
        content.showCancelBtn = true
        content.ok = "不取消"
        content.cancel = "去取消"
        CommonDialogFragment.newInstance(content)
            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {

                }

                override fun onClickCancel() {
                    IntentHelper.showBookHouseActivity(applicationContext, 1)
                }
            })
            .show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Asks the server whether the bag in bagRerturnNotifyBean can be confirmed, passing its
     * bagOrderId as the only string argument, then routes on the CheckConfirmBean reply.
     */
    private fun checkConfirmBag(bagRerturnNotifyBean: BagRerturnNotifyBean) {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            arrayOf<String>(bagRerturnNotifyBean.bagOrderId.toString()),
            Urls.CHECK_CONFIRM_V2,
            object :
                RequestHelper.OnDataBack<CheckConfirmBean> {
                override fun onData(
                    pData: CheckConfirmBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // A null reply does nothing. Only the isTestA branch checks
                    // isAppointmentBlock, and when it is set that check wins over any message. In
                    // both branches a non-empty message goes to showDialog; only an empty message
                    // navigates at once.
                    pData?.let {
                        if (BaseApplication.getInstance().isTestA) {
                            if (pData.isAppointmentBlock) {
                                showAppointmentBlockDialog()
                            } else if (pData.message.isNotEmpty())
                                showDialog(
                                    pData.message,
                                    pData.nextStep,
                                    bagRerturnNotifyBean,
                                    pData.needCourse,
                                    pData.needBabyInfo
                                )
                            else {
                                // The same nextStep and needCourse routing that showDialog runs
                                // after its button, done right away here because there is no
                                // message to show first.
                                if (pData.nextStep) {
                                    if (pData.needCourse) {
                                        IntentHelper.showBabyInfoAndCourseActivity(
                                            applicationContext,
                                            if (pData.needBabyInfo) "1" else "0",
                                            if (pData.needCourse) "1" else "0",
                                            bagRerturnNotifyBean.bagOrderId.toString(),
                                            bagRerturnNotifyBean.userServiceCardId.toString()
                                        )
                                    } else {
                                        IntentHelper.showConfirmBagActivity(
                                            applicationContext,
                                            bagRerturnNotifyBean.bagOrderId,
                                            bagRerturnNotifyBean.sequence,
                                            bagRerturnNotifyBean.userServiceCardId
                                        );
                                    }
                                }
                            }
                        } else {
                            // Without isTestA, the appointment-block flag is not checked, so the
                            // order is message first, then direct navigation.
                            if (pData.message.isNotEmpty())
                                showDialog(
                                    pData.message,
                                    pData.nextStep,
                                    bagRerturnNotifyBean,
                                    pData.needCourse,
                                    pData.needBabyInfo
                                )
                            else {
                                if (pData.nextStep) {
                                    if (pData.needCourse) {
                                        IntentHelper.showBabyInfoAndCourseActivity(
                                            applicationContext,
                                            if (pData.needBabyInfo) "1" else "0",
                                            if (pData.needCourse) "1" else "0",
                                            bagRerturnNotifyBean.bagOrderId.toString(),
                                            bagRerturnNotifyBean.userServiceCardId.toString()
                                        )
                                    } else {
                                        IntentHelper.showConfirmBagActivity(
                                            applicationContext,
                                            bagRerturnNotifyBean.bagOrderId,
                                            bagRerturnNotifyBean.sequence,
                                            bagRerturnNotifyBean.userServiceCardId
                                        );
                                    }
                                }
                            }
                        }
                    }
                }

                // Toasts the server message when a status comes back; a null status shows nothing.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }


    /**
     * Fetches whether a bag is waiting to be confirmed; the reply decides whether the confirm-bag
     * row appears and what it says.
     */
    private fun getAppointmentBagReturn() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.APPOINTMENT_BAG_RETURN_NOTIFY,
            object :
                RequestHelper.OnDataBack<BagRerturnNotifyBean> {
                override fun onData(
                    pData: BagRerturnNotifyBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let {
                        // Shown only when haveUnconfirmBag is true and the source isn't
                        // "returnGddAlone"; for a null reply the row keeps its layout visibility.
                        findViewById<RelativeLayout>(R.id.rl_confirm_bag).visibility =
                            if (source != "returnGddAlone" && pData.haveUnconfirmBag) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        // The sentence embeds sequence, so sequence 3 names the third bag. The
                        // text is set even while the row is hidden.
                        findViewById<TextView>(R.id.tv_confirm_bag_content).text =
                            "您的第${pData.sequence}个书袋已经可以领取啦，快去确认吧 ~"
                        // The row leads to the subscribed cards screen, not straight to bag
                        // confirmation.
                        findViewById<RelativeLayout>(R.id.rl_confirm_bag).setOnClickListener {
                            IntentHelper.showMySubscribedCardActivity(applicationContext)
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }

    /**
     * Loads the latest course into the course card views and wires its button to that course's
     * detail page by id.
     */
    private fun getLastCourse() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.GET_LAST_COURSE,
            object :
                RequestHelper.OnDataBack<CourseBean> {
                override fun onData(pData: CourseBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        findViewById<SimpleDraweeView>(R.id.sd_course_img).setImageURI(pData.image)
                        findViewById<TextView>(R.id.tv_course_title).text = pData.name
                        findViewById<TextView>(R.id.tv_course_author).text = pData.author
                        findViewById<CustomButton>(R.id.tv_course_btn).setOnClickListener {
                            IntentHelper.showCourseDetailActivity(applicationContext, pData.id)
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }

    /**
     * Requests page 1 with ten pushed books and hands a non-null list to the rv_book_list overload
     * of initCreatorSection; a null list leaves the section empty.
     */
    private fun getBookList() {
        val params = ArrayMap<String, Any>()
        params["pageNum"] = 1
        params["size"] = 10
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.ORDER_PUSH_BOOK_LIST,
            object :
                RequestHelper.OnDataBack<List<AssignedBookBean>> {
                override fun onData(
                    pData: List<AssignedBookBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let { initCreatorSection(pData) }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }

    /**
     * Requests page 1 with size 2 and passes a non-null WriteHomepageBean to the rv_creator
     * overload, which trims writerPage to two again on its own side.
     */
    private fun createWriteHomepage() {
        val params = ArrayMap<String, Any>()
        params["pageNum"] = 1
        params["size"] = 2
        RequestHelper.doBaseRequest(
            this,
            1,
            params,
            null,
            Urls.SHOW_FIRST_PAGE,
            object :
                RequestHelper.OnDataBack<WriteHomepageBean> {
                override fun onData(
                    pData: WriteHomepageBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let { initCreatorSection(pData) }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }


    /**
     * Only request code 10007 is handled, by opening settings through AppUtil.gotoSet; grants for
     * any other code are ignored.
     */
    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
        when (requestCode) {
            10007 -> {
                AppUtil.gotoSet(applicationContext)
            }
        }
    }

    /**
     * Every denied request, whatever its code, shows the same failure toast.
     */
    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
        AppUtil.showShort("权限授予失败")
    }
}
