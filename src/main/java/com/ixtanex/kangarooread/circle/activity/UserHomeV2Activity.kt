/*
 * Shows a user's profile page. On create it sizes the header under the status bar, wires the click
 * listeners, the app bar fade and the tag strip, and then requests the profile for the "id" extra.
 * When the profile arrives, it builds the pager fragments and the tab titles from the same writer
 * and showBookList flags, so tab and page positions match. It then fills the header and decides
 * whether the post button shows. Follow and unfollow requests change followStatus in the held bean
 * and re-run setView, and two EventBus handlers refresh the avatar and nickname on the main
 * thread.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.circle.entity.UserHomePageBean
import com.ixtanex.kangarooread.circle.fragment.UserBookListFragment
import com.ixtanex.kangarooread.circle.fragment.UserHomeV2Fragment
import com.ixtanex.kangarooread.circle.fragment.UserHomeWriterFragment
import com.ixtanex.kangarooread.get_campain.entity.TabEntity
import com.ixtanex.kangarooread.home.offsetChangedListener.AppBarStateChangeListener
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.loadFile
import com.ixtanex.kangarooread.utils.fresco.showImageWithHeight
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.popup.ConfirmCancelFollowPopup

import kotlinx.android.synthetic.main.activity_user_home_v2.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//用户个人主页(新)

class UserHomeV2Activity : SimpleActivity() {
    /**
     * Zero means not measured yet. The app bar listener measures it on an early offset callback
     * and afterwards uses it as the divisor for the fade alpha.
     */
    private var maxAppBarLayoutOffset = 0//Appbar滑动的最大距离

    /**
     * Filled only by setFragments. Its order must match the titles built in initTab, because the
     * tab and the pager share positions.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Read once, on first access, from the launching intent's "id" extra, and 0 if the extra is
     * absent; the annotation renames the generated getter.
     */
    @get:JvmName("userIdExtra") private val userId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Starts as an empty bean and is replaced only when the homepage request returns non-null
     * data; follow and unfollow then change its followStatus in place.
     */
    private var userHomePageBean = UserHomePageBean()//信息流返回的Bean

    override fun isImmerse(): Boolean = true
    override fun registerEventbus(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_user_home_v2

    /**
     * Views, listeners and the tag adapter are set up before the request, because the response
     * callback drives initViewPager and setView against them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActionBar()
        setOnClick()

        initAppBar()
        initRv()
        getUserHomepage(userId)
    }


    /**
     * Shows the post button only to a logged-in user on their own page while a feed fragment is
     * selected. It indexes fragments with viewPager.currentItem, so it must run only after
     * setFragments has filled the list.
     */
    private fun sendPostBtnVisible() {
        if (BaseApplication.getInstance().isLogin) {
            when (fragments[viewPager.currentItem]) {
                is UserHomeV2Fragment -> {
                    iv_send_post_btn.visibility =
                        if (userId == BaseApplication.getInstance().user.id) View.VISIBLE else View.GONE
                }
                else -> {
                    iv_send_post_btn.visibility = View.GONE
                }
            }
        } else {
            iv_send_post_btn.visibility = View.GONE
        }

    }

    private fun initActionBar() {
        // Toolbar of 44dp plus the status bar, since the activity draws under the status bar; e.g.
        // 132px plus a 72px status bar gives 204px.
        val headerHeight: Int = ConvertUtils.dp2px(44f) + BarUtils.getStatusBarHeight()
        AppUtil.resizeView(actionbar, BaseActivity.screenWidth, headerHeight)
        // Pulling fl_header_layout up by the header height and pushing ll_header down by the same
        // amount lets the action bar overlay the top while the header content starts below it.
        AppUtil.setViewMarginTop(fl_header_layout, -headerHeight)
        AppUtil.setViewMarginTop(ll_header, headerHeight)
    }


    /**
     * The feed fragment always comes first, and the writer and book-list pages are added only when
     * their bean flags are set, so the list holds one to three pages in a fixed order.
     */
    private fun setFragments() {

        val fragment = UserHomeV2Fragment.newInstance(userId, 0, 0)
        fragments.add(fragment)

        if (userHomePageBean.writer) {
            val fragmentFYJS = UserHomeWriterFragment()
            val bundleFYJS = Bundle()
            bundleFYJS.putInt("id", userId)
            fragmentFYJS.arguments = bundleFYJS
            fragments.add(fragmentFYJS)
        }
        if (userHomePageBean.showBookList) {
            val fragmentBook = UserBookListFragment()
            val bundleBook = Bundle()
            bundleBook.putInt("id", userId)
            bundleBook.putBoolean("FLAG", userHomePageBean.showBookList)
            fragmentBook.arguments = bundleBook
            fragments.add(fragmentBook)
        }
    }


    /**
     * Titles are added under the same conditions and in the same order as setFragments; e.g.
     * writer false and showBookList true gives 动态 and 书单 at positions 0 and 1, matching the feed
     * and book-list fragments.
     */
    private fun initTab() {
        val tabEntities: MutableList<CustomTabEntity> = ArrayList()
        tabEntities.add(TabEntity("动态", 0, 0))
        if (userHomePageBean.writer) {
            tabEntities.add(TabEntity("创作", 0, 0))
        }
        if (userHomePageBean.showBookList) {
            tabEntities.add(TabEntity("书单", 0, 0))
        }
        tab.setTabData(ArrayList(tabEntities))
        tab.setOnTabSelectListener(object : OnTabSelectListener {
            // A tap moves the pager, whose onPageSelected sets the tab to the same position, so
            // the two stay in step.
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
                sendPostBtnVisible()
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }


    /**
     * The list is filled before the adapter is built, because the adapter is handed the list at
     * construction.
     */
    private fun initViewPager() {
        setFragments()
        viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Swipes update the tab highlight and re-check the post button, which shows only on
            // the feed page.
            override fun onPageSelected(position: Int) {
                tab.currentTab = position
                sendPostBtnVisible()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // There are at most three pages, so a limit of two keeps every created page alive and
        // switching never recreates one.
        viewPager.offscreenPageLimit = 2//打开之后缓存两个Fragment
    }


    private fun initAppBar() {
        appbar_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(
                appBarLayout: AppBarLayout?,
                state: State
            ) {
            }

            // The offset is 0 when the bar is fully expanded and grows more negative as it
            // collapses.
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
                super.onOffsetChanged(appBarLayout, offset)
                Logs.loge("debug", "offset:$offset")
                //获取 ll_header 高度
                if (maxAppBarLayoutOffset == 0) {
                    ll_header.post {
                        // The fade range is the header height minus the toolbar and status bar
                        // that stay on screen; e.g. a 600px header with a 204px top bar gives 396.
                        maxAppBarLayoutOffset =
                            ll_header.height - ConvertUtils.dp2px(44f) - BarUtils.getStatusBarHeight()
                        Logs.loge("debug", "ll_header height: ${ll_header.height}")
                    }
                } else {
                    // Maps the offset onto 0..1; with a max of 396, an offset of -198 gives 0.5
                    // and -396 gives 1, so view_alpha is fully opaque once the bar is collapsed.
                    val alpha: Float = offset.toFloat() / (-maxAppBarLayoutOffset); //透明度计算
                    view_alpha.alpha = alpha
                }
            }
        })
    }


    private fun initRv() {
        // A horizontal strip of tag images, 5dp apart; it starts empty and setView fills it.
        rv_tags.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
        rv_tags.addItemDecoration(HorizonLinearItemDecoration(ConvertUtils.dp2px(5f)))
        rv_tags.adapter = object : CommonAdapter<String>(R.layout.item_user_tag, ArrayList()) {
            // Each item is an image address shown 20dp high; a null item leaves the recycled row
            // as it was.
            override fun convert(helper: BaseViewHolder, item: String?) {
                if (item != null) {
                    val sdImg = helper.getView<SimpleDraweeView>(R.id.sd_img)
                    showImageWithHeight(sdImg, item, ConvertUtils.dp2px(20f))
                }
            }
        }
    }


    /**
     * Every one of these views routes to this activity's onClick, which dispatches on the view id.
     */
    private fun setOnClick() {
        //监听内容绑定监听
        tv_like_btn.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        ll_follow_list.setOnClickListener(this)
        ll_fans_list.setOnClickListener(this)
        iv_send_post_btn.setOnClickListener(this)
        sd_avatar.setOnClickListener(this)
        tv_credit_score.setOnClickListener(this)
    }


    /**
     * Fills the header and styles the follow button; it re-runs after each follow change, so each
     * field is overwritten, and tv_tag_des is cleared before its tags are appended.
     */
    private fun setView(pData: UserHomePageBean) {
        // The credit score appears only on the viewer's own page and only when it is non-empty.
        tv_credit_score.visibility =
            if (userId == BaseApplication.getInstance().user.id && pData.credit.isNotEmpty()) View.VISIBLE else View.GONE
        tv_credit_score.text = pData.credit

        sd_avatar.setImageURI(pData.avatar)
        tv_name.text = pData.nickname
        tv_tag_des.text = pData.description
        tv_baby_info.text = "宝宝：" + pData.babyDescription
        tv_follow_count.text = AppUtil.formatNum(pData.followCount.toString(), false)
        tv_fans_count.text = AppUtil.formatNum(pData.fansCount.toString(), false)

        // The adapter's data is replaced wholesale, so tags from an earlier call don't linger.
        rv_tags.visibility = if (pData.userTagList.isNotEmpty()) View.VISIBLE else View.GONE
        (rv_tags.adapter as CommonAdapter<String>).setNewData(pData.userTagList)

        tv_tag_des.visibility = if (pData.tagList.isNotEmpty()) View.VISIBLE else View.GONE
        tv_tag_des.text = ""

        // Tags are joined with " · ", leaving out the separator for any item equal to the last
        // one; e.g. [a, b, c] gives "a · b · c", but [x, y, x] gives "xy · x".
        pData.tagList.forEach { item ->
            val des = item + if (item == pData.tagList[pData.tagList.size - 1]) "" else " · "

            tv_tag_des.text = tv_tag_des.text.toString() + des
        }

        tv_like_btn.visibility = View.VISIBLE

        // Logged-out viewers always see the unselected follow label.
        if (!BaseApplication.getInstance().isLogin) {
            tv_like_btn.isSelected = false
            tv_like_btn.text = "+ 关注"
        } else {
            // On one's own page the button becomes a link to personal info, with grey stroke
            // styling.
            if (pData.isSelf(BaseApplication.getInstance().user.id)) {
                tv_like_btn.isSelected = true
                tv_like_btn.setTextColor(Color.parseColor("#666666"))
                tv_like_btn.setBackgroundResource(R.drawable.bg_stroke_979797_15dp)
                tv_like_btn.text = "个人信息"
            } else {
                // A followStatus of 0 means not followed, 5 shows as followed, and any other
                // non-zero value shows as mutual follow.
                tv_like_btn.isSelected = pData.followStatus != 0
                tv_like_btn.text = when (pData.followStatus) {
                    0 -> "+ 关注"
                    5 -> "已关注"
                    else -> "相互关注"
                }
            }
        }
    }


    //获取个人主页
    private fun getUserHomepage(userId: Int) {
        RequestHelper.doBaseRequest(
            this, 0, null, arrayOf(userId),
            Urls.GET_USER_HOMEPAGE,
            object : RequestHelper.OnDataBack<UserHomePageBean?> {
                override fun onData(
                    pData: UserHomePageBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // Setup runs only on non-null data, and sendPostBtnVisible comes after
                    // initViewPager because it needs the filled fragment list.
                    pData?.let {
                        userHomePageBean = pData
                        initViewPager()
                        initTab()
                        setView(it)
                        sendPostBtnVisible()
                    }
                }

                // A failure only shows the server message, and the pager and tabs stay unbuilt.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    //新增关注用户
    private fun follow(followId: Int) {
        // The progress dialog is dismissed in both the success and the failure callback.
        showProgressDialog()
        val map: MutableMap<String, Any> = ArrayMap()
        map["followId"] = followId
        RequestHelper.doBaseRequest(
            this, 0, map, null,
            Urls.ADD_FOLLOW_USER,
            object : RequestHelper.OnDataBack<Int?> {
                override fun onData(
                    pData: Int?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    pData?.let {
                        // The returned value becomes the new followStatus, and setView turns it
                        // into a label; e.g. 5 shows 已关注.
                        userHomePageBean.followStatus = it
                        setView(userHomePageBean)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    //取消关注用户
    private fun cancelFollow(followId: Int) {
        showProgressDialog()
        val map: MutableMap<String, Any> = ArrayMap()
        map["followId"] = followId

        RequestHelper.doBaseRequest(
            this, 0, map, null,
            Urls.CANCEL_FOLLOW_USER,
            object : RequestHelper.OnDataBack<Boolean?> {
                override fun onData(
                    pData: Boolean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    pData?.let {
                        // On success the status is reset locally to 0 instead of being read from
                        // the response; a non-null reply is enough, even false.
                        userHomePageBean.followStatus = 0
                        setView(userHomePageBean)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_like_btn -> {
                if (BaseApplication.getInstance().isLogin) {
                    if (!userHomePageBean.isSelf(BaseApplication.getInstance().user.id)) {
                        // An unfollowed user is followed at once; for an already-followed user a
                        // confirm popup opens, and only its item 0 unfollows.
                        if (userHomePageBean.followStatus == 0) {
                            follow(userId)
                        } else {
                            val listener: OnItemClickListener = object : OnItemClickListener {
                                override fun OnItemClick(position: Int) {
                                    if (position == 0) {
                                        cancelFollow(userId)
                                    }
                                }
                            }
                            ConfirmCancelFollowPopup(applicationContext, listener).showPopupWindow()
                        }
                    } else {
                        // On one's own page the button opens the user-info screen instead of
                        // following.
                        IntentHelper.showUserInfoActivity(applicationContext)
                    }
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
            R.id.ll_follow_list -> {
                if (BaseApplication.getInstance().isLogin) {
                    // The boolean picks the list type: true is opened from the follow count and
                    // false from the fans count, and both use the page owner's id.
                    IntentHelper.showMyLikedListActivity(applicationContext, true, userId)
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
            R.id.ll_fans_list -> {
                if (BaseApplication.getInstance().isLogin) {
                    IntentHelper.showMyLikedListActivity(applicationContext, false, userId)
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
            R.id.iv_send_post_btn -> {
                if (BaseApplication.getInstance().isLogin) {
                    //添加选择作业类型PopupWindow
                    val listener: OnItemClickListener = object : OnItemClickListener {
                        // The picked popup position is passed with 6 to build the post parameters.
                        override fun OnItemClick(position: Int) {
                            IntentHelper.showSendPostActivity(
                                IntentHelper.getPostParams(6, position)
                            )
                        }
                    }
                    ChooseHomeworkTypePopup(applicationContext, listener).showPopupWindow()
                } else {
                    IntentHelper.showLoginActivity(applicationContext)
                }
            }
            R.id.sd_avatar -> {
              // Previews the avatar held in the bean; the EventBus avatar refresh updates only the
              // view, not this field.
              IntentHelper.showImagePreviewActivity(
                  applicationContext,
                  arrayListOf(userHomePageBean.avatar),
                  0,
                  false
              )
            }
            R.id.tv_credit_score -> {
                val content = DialogContent()
                content.title = "用户信用分说明"
                content.showCancelBtn = false
                content.ok = "确定"

                var s = ""
                // Joins the credit messages with newlines, with none after any item equal to the
                // last one, the same check the tag joiner uses.
                userHomePageBean.creditMsg.forEach {
                    s +=
                        if (it == userHomePageBean.creditMsg[userHomePageBean.creditMsg.size - 1])
                            it.toString()
                        else "$it\n"
                }

                content.content = s
                CommonDialogFragment.newInstance(content)
                    .show(supportFragmentManager, "CommonDialogFragment")
            }
        }
    }

    /**
     * Runs on the main thread when an avatar change is posted, reloading the file at a 74dp
     * square.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserHomeAvatar(params: EventBusNotice.RefreshUserHomeAvatar) {
        loadFile(sd_avatar, params.avatar, ConvertUtils.dp2px(74f), ConvertUtils.dp2px(74f))
    }

    /**
     * Updates only the shown name; the bean's nickname stays as loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserHomeNickName(params: EventBusNotice.RefreshUserHomeNickName) {
        tv_name.text = params.nickname
    }

}
