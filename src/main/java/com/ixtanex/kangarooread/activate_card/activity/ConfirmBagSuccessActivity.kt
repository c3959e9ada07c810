/*
 * Shows a confirmation screen after a bag is confirmed: a green immersive action bar, the latest
 * shipping time taken from the intent, and prompts to follow the public account or turn on
 * notifications. onCreate picks one of two content branches. Logged-in new-service users get a
 * pushed book list with a library footer plus up to four prefix recommendations; everyone else
 * gets up to two creator posts. Each section is filled asynchronously: a RequestHelper callback
 * hands its result to an init method, which sets up the layout manager and decoration only once.
 * Leaving through system back or the right action-bar button posts ConfirmBagSuccess on EventBus
 * before finishing.
 */
package com.ixtanex.kangarooread.activate_card.activity

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.LeftBagBean
import com.ixtanex.kangarooread.activate_card.entity.PrefixRecommendBean
import com.ixtanex.kangarooread.activate_card.entity.TrackConfirmSucBookBean
import com.ixtanex.kangarooread.activate_card.entity.TrackConfirmSucRecommendBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.course.entity.CourseBean
import com.ixtanex.kangarooread.creator.entity.WriteHomepageBean
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.experience.adapter.TopicBookV2Adapter
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.CenterAlignImageSpan
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.TrackingData
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.yanzhenjie.permission.PermissionListener

import kotlinx.android.synthetic.main.activity_confirm_bag_success.*

import org.greenrobot.eventbus.EventBus

/**
 * Also acts as a PermissionListener; its callbacks are at the end of the class.
 */
class ConfirmBagSuccessActivity : CommonActivity(), PermissionListener {
    /**
     * Read lazily from the "time" extra, so it is null when the launching intent did not supply
     * one.
     */
    private val time: String? by lazy {
        intent.getStringExtra("time")
    }
    /**
     * Inflated against the list's parent with attachToRoot false, so the adapter can add it as a
     * footer. Being lazy, the first access in onCreate fixes a single instance that every later
     * use shares.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(R.layout.footer_confirm_bag_success, rv_book_list.parent as ViewGroup, false)
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#26C27B")
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "确认成功"
    }

    /**
     * The activity only posts events (in onBackPressed) and declares no subscriber methods of its
     * own.
     */
    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_bag_success
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackIcon(R.mipmap.icon_back_white)
        setTitleTextColot(Color.WHITE)
        tv_time.text = "最晚发货时间：$time"
        // The right action-bar button goes through onBackPressed so it also posts the EventBus
        // notice.
        mActionBar.findViewById<View>(R.id.tv_right).setOnClickListener { onBackPressed() }
        // The follow prompt is hidden only when followPublic is exactly 1; any other value shows
        // it.
        rl_follow_public.visibility = if (BaseApplication.getInstance().user.accountVo.followPublic == 1) View.GONE else View.VISIBLE
        rl_follow_public.setOnClickListener { IntentHelper.showWebViewActivity(applicationContext, "https://cdn.readingapp.example/mp-assets/how_to_follow_wechat_public.png", "如何关注微信公众号") }

        // Notification state is read once here, so the row does not update after the user returns
        // from settings.
        rl_open_notification.visibility = if (!NotificationUtils.areNotificationsEnabled()) View.VISIBLE else View.GONE
        rl_open_notification.setOnClickListener { AppUtil.gotoSet(applicationContext) }

        footerView.findViewById<View>(R.id.ll_book_library).setOnClickListener { IntentHelper.showBookLibraryActivity(applicationContext) }

        // Both sections of this branch start hidden in the layout and are revealed before their
        // requests return; the two requests run independently.
        if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.isNewService) {
            tv_book_list_title.visibility = View.VISIBLE
            rv_book_list.visibility = View.VISIBLE

            tv_read_book_in_advance_title.visibility = View.VISIBLE
            rv_read_book_in_advance_list.visibility = View.VISIBLE

            getBookList()

            orderPushPrefixRecommend()
        } else {
            tv_creator_title.visibility = View.VISIBLE
            rv_creator.visibility = View.VISIBLE

            createWriteHomepage()
        }

        // The remaining-bag row is requested only for logged-in users whose serviceId is 1, 10 or
        // 11; for everyone else rl_left_bag keeps its layout visibility.
        if (BaseApplication.getInstance().isLogin &&
                (BaseApplication.getInstance().user.serviceId == 1 ||
                        BaseApplication.getInstance().user.serviceId == 10 ||
                        BaseApplication.getInstance().user.serviceId == 11)) {
            getLeftBagInfo()
        }
    }

    /**
     * Posting before finish() lets subscribers on other screens react to the confirmation
     * whichever way the user leaves.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post(EventBusNotice.ConfirmBagSuccess(""))
        finish()
    }


    /**
     * This List overload fills rv_book_list, not rv_creator; Kotlin picks it over the
     * WriteHomepageBean overload by argument type. The null checks keep repeated calls from
     * stacking layout managers or 20dp decorations, but the adapter is rebuilt each time.
     */
    private fun initCreatorSection(pData: List<AssignedBookBean>) {

        if (rv_book_list.layoutManager == null) {
            rv_book_list.layoutManager = LinearLayoutManager(applicationContext)
        }

        if (rv_book_list.itemDecorationCount == 0) {
            rv_book_list.addItemDecoration(LinearTopItemDecoration(ConvertUtils.dp2px(20f)))
        }

        rv_book_list.adapter = TopicBookV2Adapter(this, pData, true)
        (rv_book_list.adapter as TopicBookV2Adapter).source = 3
        if ((rv_book_list.adapter as CommonAdapter<*>).footerLayoutCount == 0) {
            (rv_book_list.adapter as CommonAdapter<*>).addFooterView(footerView)
        }
        (rv_book_list.adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
            IntentHelper.showBookDetailActivity(applicationContext, (adapter.data[position] as AssignedBookBean).id)
            // Each tap both opens the book and records a tracking entry whose payload is the book
            // id serialized to JSON.
            TrackingData.getInstance().dataTrackingStorage(applicationContext, TrackingData.getInstance().confirmSucBook, "", JSON.toJSONString(TrackConfirmSucBookBean((adapter.data[position] as AssignedBookBean).id)))
        }
    }

    /**
     * A 4-column grid, and the data is cut to four items, so it always shows at most one row.
     */
    private fun initReadBookInAdvanceSection(pData: List<PrefixRecommendBean>?) {
        if (rv_read_book_in_advance_list.layoutManager == null) {
            rv_read_book_in_advance_list.layoutManager = GridLayoutManager(applicationContext, 4)
        }

        if (rv_read_book_in_advance_list.itemDecorationCount == 0) {
            rv_read_book_in_advance_list.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(12f), 4, false))
        }

        // take(4) caps the items: 7 returned recommendations show 4, 2 show 2. The !! relies on
        // orderPushPrefixRecommend passing only non-null lists.
        rv_read_book_in_advance_list.adapter = object : CommonAdapter<PrefixRecommendBean>(R.layout.item_prefix_recommend, pData!!.take(4)) {
            override fun convert(helper: BaseViewHolder, item: PrefixRecommendBean?) {
                if (item != null) {
                    helper.getView<SimpleDraweeView>(R.id.sd_img).setImageURI(item.cover)
                    helper.setText(R.id.tv_text, item.title)
                }
            }
        }
        (rv_read_book_in_advance_list.adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as PrefixRecommendBean
            // Navigation is driven by the server's redirect type and URL; the same two values go
            // into the tracking payload below.
            IntentHelper.jumpRedirectUrl(applicationContext, bean.redirectType.toInt(), bean.redirectUrl, "")

            TrackingData.getInstance().dataTrackingStorage(applicationContext, TrackingData.getInstance().confirmSucRecommend, "", JSON.toJSONString(TrackConfirmSucRecommendBean(bean.redirectType, bean.redirectUrl)))
        }
    }

    /**
     * The first call builds the adapter and click listener; later calls only swap data through
     * setNewData. Both paths keep at most two posts, matching the size of 2 requested in
     * createWriteHomepage.
     */
    private fun initCreatorSection(pData: WriteHomepageBean?) {
        if (rv_creator.layoutManager == null) {
            rv_creator.layoutManager = LinearLayoutManager(applicationContext)
        }
        if (rv_creator.adapter == null) {
            rv_creator.adapter = object : CommonAdapter<WriterPageBean>(R.layout.item_home_creator, pData!!.writerPage.take(2)) {
                override fun convert(helper: BaseViewHolder, item: WriterPageBean?) {
                    if (item != null) {
                        helper.getView<SimpleDraweeView>(R.id.sd_img).setImageURI(item.imageUrls)
                        helper.setText(R.id.tv_title, item.title)
                                .setText(R.id.tv_name, item.userShowName)
                                .setText(R.id.tv_author_tag, item.userTitle.split(",")[0])
                                .setText(R.id.tv_like_count, AppUtil.formatNum(item.pv.toString(), false) + "人看过")
                                .setGone(R.id.iv_paly, item.videoUrl.isNotEmpty())
                                .setGone(R.id.v_divider, helper.adapterPosition != data.size - 1)
                        // For video posts the plain title set above is replaced by a spanned title
                        // carrying the video icon.
                        if (item.videoUrl.isNotEmpty()) {
                            setVideoIcon(helper.getView<View>(R.id.tv_title) as TextView, item.title)
                        }
                    }
                }
            }

            (rv_creator.adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
                IntentHelper.showCreatorDetailActivity(applicationContext, (adapter.data[position] as WriterPageBean).id, 0)
                // The post tap reuses TrackConfirmSucBookBean for its payload but logs it under
                // confirmSucPost.
                TrackingData.getInstance().dataTrackingStorage(applicationContext, TrackingData.getInstance().confirmSucPost, "", JSON.toJSONString(TrackConfirmSucBookBean((adapter.data[position] as WriterPageBean).id)))
            }
        } else {
            (rv_creator.adapter as CommonAdapter<WriterPageBean>).setNewData(pData!!.writerPage.take(2))
        }
    }

    /**
     * Two leading spaces are added: the image span covers only the first character, and the second
     * keeps a gap between icon and title.
     */
    private fun setVideoIcon(textView: TextView, title: String?) {
        val span = SpannableString("  $title")
        val drawable = resources.getDrawable(R.mipmap.icon_video)
        // ImageSpan draws using the drawable's bounds, so they are set to the intrinsic size
        // before wrapping.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val span1 = CenterAlignImageSpan(drawable)
        span.setSpan(span1, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        textView.text = span
    }

    /**
     * Requests remaining-bag info with type 1. A non-null response reveals rl_left_bag; a failure
     * shows only a toast when a status comes back.
     */
    private fun getLeftBagInfo() {
        val params = ArrayMap<String, Any?>()
        params["type"] = 1
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_LEFT_BAG_INFO, object : RequestHelper.OnDataBack<LeftBagBean> {
            override fun onData(pData: LeftBagBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    rl_left_bag.visibility = View.VISIBLE
                    // A serviceId above 1 shows just the expiry date; serviceId 1 or lower shows
                    // the remaining bag count and the expiry, for example "3" books then the date.
                    // Labels are grey and values red.
                    if (pData.serviceId > 1) {
                        SpanUtils.with(tv_left_bag)
                                .append("服务期剩余：\n您的订阅服务可使用到")
                                .setForegroundColor(Color.parseColor("#777777"))
                                .append(pData.expireTime)
                                .setForegroundColor(Color.parseColor("#FF5454"))
                                .create()
                    } else {
                        SpanUtils.with(tv_left_bag)
                                .append("服务期剩余：\n您还剩")
                                .setForegroundColor(Color.parseColor("#777777"))
                                .append(pData.leftCount.toString())
                                .setForegroundColor(Color.parseColor("#FF5454"))
                                .append("个书袋可借阅，订阅卡可使用到")
                                .setForegroundColor(Color.parseColor("#777777"))
                                .append(pData.expireTime)
                                .setForegroundColor(Color.parseColor("#FF5454"))
                                .create()
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Fills the course card; the click listener captures this response's course id.
     */
    private fun getLastCourse() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_LAST_COURSE, object : RequestHelper.OnDataBack<CourseBean> {
            override fun onData(pData: CourseBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    sd_course_img.setImageURI(pData.image)
                    tv_course_title.text = pData.name
                    tv_course_author.text = pData.author
                    tv_course_btn.setOnClickListener { IntentHelper.showCourseDetailActivity(applicationContext, pData.id) }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Fetches the first page of up to 10 pushed books and passes it to the List overload that
     * fills rv_book_list.
     */
    private fun getBookList() {
        val params = ArrayMap<String, Any?>()
        params["pageNum"] = 1
        params["size"] = 10
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.ORDER_PUSH_BOOK_LIST, object : RequestHelper.OnDataBack<List<AssignedBookBean>> {
            override fun onData(pData: List<AssignedBookBean>?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    initCreatorSection(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Asks for page 1 with 2 entries; a null body leaves rv_creator empty with no message.
     */
    private fun createWriteHomepage() {
        val params = ArrayMap<String, Any?>()
        params["pageNum"] = 1
        params["size"] = 2
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.SHOW_FIRST_PAGE, object : RequestHelper.OnDataBack<WriteHomepageBean> {
            override fun onData(pData: WriteHomepageBean?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    initCreatorSection(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }


    /**
     * Sends no parameters; a null result leaves the recommendation grid visible but without an
     * adapter.
     */
    private fun orderPushPrefixRecommend() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.ORDER_PUSH_PREFIX_RECOMMEND, object : RequestHelper.OnDataBack<List<PrefixRecommendBean>> {
            override fun onData(pData: List<PrefixRecommendBean>?, hasMore: Boolean?, dataCount: String?) {
                if (pData != null) {
                    initReadBookInAdvanceSection(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }


    /**
     * Only request code 10007 leads to the settings screen; a grant for any other code is ignored.
     */
    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
        if (requestCode == 10007) {
            AppUtil.gotoSet(applicationContext)
        }
    }

    /**
     * Every denial shows the same toast, whatever the request code.
     */
    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
        AppUtil.showShort("权限授予失败")
    }
}
