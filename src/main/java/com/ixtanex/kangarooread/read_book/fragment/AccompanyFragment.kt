/*
 * Shows a reading-companion page: a header with the baby's and user's identity, a week of check-in
 * days, badges and shortcuts, above a list of posts that pages by time. Each onResume sends fresh
 * requests for identity info, for the weekly companion info and for the first page of posts. It
 * also reads the local draft count and then asks the server for notification counts. Replies from
 * RequestHelper fill header views and the fields accompanyInfoBean, nextTime, draftCount and
 * notificationCount. onClick and the paging read those fields later. headerView is built lazily
 * from the fragment's view, and initView attaches it and its week list to the page.
 */
package com.ixtanex.kangarooread.read_book.fragment

import android.graphics.Color
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.message.entity.MessageHomeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.AccompanyAllPostsBean
import com.ixtanex.kangarooread.read_book.entity.AccompanyDailyBean
import com.ixtanex.kangarooread.read_book.entity.AccompanyInfoBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.data_base.DataBaseUtils
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemV2Decoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.popup.AccompanyPopup
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.scwang.smartrefresh.layout.api.RefreshLayout

class AccompanyFragment : BaseListFragment() {

    /**
     * Set by identityInformation and null until its first reply; while it is null, the post,
     * record and family list clicks do nothing.
     */
    private var accompanyInfoBean: AccompanyInfoBean? = null

    /**
     * Changed only by getAccompanyPosts replies. An empty first page leaves it at 0, so the next
     * request starts from the current time again.
     */
    private var nextTime: Long = 0 // 下一页的开始时间，参数为0时，表示请求第一页

    /**
     * Both counts go to AccompanyPopup when the more button or the badge is tapped; draftCount
     * adds the server's drafts to the locally cached ones.
     */
    private var notificationCount: Int = 0 // 通知数量，用于红点展示
    private var draftCount: Int = 0 // 保存的草稿箱数量，用于红点展示

    private val dataBaseUtils: DataBaseUtils by lazy { // 用于草稿箱数量
        DataBaseUtils()
    }

    /**
     * The RecyclerView's parent is passed only to supply layout params, and attachToRoot is false.
     * The first access must come after the fragment's view exists, because the !! throws
     * otherwise. Every header setter below finds its views through this view.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.header_accompany, view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup,
            false
        )
    }

    /**
     * Gets this fragment so each row can build its nested list with the fragment's context.
     */
    private val adapter: AccompanyTimelineAdapter by lazy {
        AccompanyTimelineAdapter(this, ArrayList())
    }

    /**
     * Starts empty; each accompanyInformation reply replaces its whole contents with that week's
     * days.
     */
    private val dailyAdapter: DailyAdapter by lazy {
        DailyAdapter(ArrayList())
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun initView() {
        setBackgroundColor(Color.parseColor("#f7f7f7"))
        // Pull-to-refresh and load-more gestures are off; the data is reloaded in onResume
        // instead.
        setEnableRefresh(false)
        setEnableLoadmore(false)

        // 添加headerView
        adapter.addHeaderView(headerView)

        // 设置点击事件
        setOnClick()

        // 设置一周打卡列表
        headerView.findViewById<RecyclerView>(R.id.rv_daily).apply {
            // A horizontal row of day cells inside the header, separate from the outer list.
            layoutManager = LinearLayoutManager(this@AccompanyFragment.context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(HorizonLinearItemV2Decoration(ConvertUtils.dp2px(14f), ConvertUtils.dp2px(1f)))
            adapter = dailyAdapter
        }

        // 扩大点击区域
        ClickUtils.expandClickArea(
            headerView.findViewById(R.id.iv_more_btn),
            ConvertUtils.dp2px(5f)
        )
        ClickUtils.expandClickArea(
            headerView.findViewById(R.id.iv_back_btn),
            ConvertUtils.dp2px(5f)
        )
        ClickUtils.expandClickArea(
            headerView.findViewById(R.id.tv_award_rule),
            ConvertUtils.dp2px(5f)
        )

        // 设置marginTop等于状态栏高度
        BarUtils.addMarginTopEqualStatusBarHeight(headerView.findViewById(R.id.rl_top))
    }

    /**
     * Left empty because all loading happens in onResume, so the page refreshes each time it
     * returns to the foreground rather than once.
     */
    override fun initData() {

    }

    override fun onResume() {
        // None of the loads below waits for another's reply, and each reply writes only to its own
        // header views or to the list. The badge request is the exception: it starts only after
        // the local draft count has been read.
        super.onResume()

        // 获取用户身份信息
        identityInformation()
        // 获取当前用户陪伴信息
        accompanyInformation()

        // The list reloads from the first page on every resume, so newer posts are shown.
        nextTime = 0
        getAccompanyPosts()

        // 先读取本地缓存的草稿数量
        dataBaseUtils.findCacheDraftsAsync { realmResults ->
            // 获取所有通知数量
            getAllNotification(realmResults.size)
            realmResults.removeAllChangeListeners()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
    }

    /**
     * The next page comes from the cursor in nextTime, which the previous reply set.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum++

        getAccompanyPosts()
    }

    // 设置点击事件
    private fun setOnClick() {
        ClickUtils.expandClickArea(
            headerView.findViewById(R.id.ll_family_list),
            ConvertUtils.dp2px(10f)
        )

        // Every view registered here goes to onClick, which tells them apart by id.
        headerView.findViewById<View>(R.id.ll_book_house).setOnClickListener(this)

        headerView.findViewById<View>(R.id.tv_set_identity).setOnClickListener(this)
        headerView.findViewById<View>(R.id.ll_set_story_time).setOnClickListener(this)
        headerView.findViewById<View>(R.id.iv_back_btn).setOnClickListener(this)
        headerView.findViewById<View>(R.id.ll_family_list).setOnClickListener(this)
        headerView.findViewById<View>(R.id.ll_total_days).setOnClickListener(this)
        headerView.findViewById<View>(R.id.ll_post_btn).setOnClickListener(this)
        headerView.findViewById<View>(R.id.start_record_btn).setOnClickListener(this)
        headerView.findViewById<View>(R.id.start_clock_in_btn).setOnClickListener(this)
        headerView.findViewById<View>(R.id.iv_more_btn).setOnClickListener(this)
        headerView.findViewById<View>(R.id.tv_award_rule).setOnClickListener(this)
        headerView.findViewById<View>(R.id.tv_update_baby_info).setOnClickListener(this)
        headerView.findViewById<View>(R.id.tv_notification_count).setOnClickListener(this)
        headerView.findViewById<View>(R.id.ll_wish_list).setOnClickListener(this)
        headerView.findViewById<View>(R.id.iv_header).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        if (v == null) return

        when (v.id) {
            R.id.iv_back_btn -> {
                activity?.finish()
            }
            R.id.iv_more_btn, R.id.tv_notification_count -> {
                if (activity == null) return

                // Position 0 opens the draft box and any other position opens messages. The popup
                // is anchored at iv_more_btn even when the badge was tapped.
                AccompanyPopup(activity!!, draftCount, notificationCount, object : OnItemClickListener {
                    override fun OnItemClick(position: Int) {
                        if (position == 0) {
                            IntentHelper.showDraftBoxActivity(getContext())
                        } else {
                            IntentHelper.showMessageHomeActivity(getContext())
                        }
                    }
                }).showPopupWindow(view?.findViewById<View>(R.id.iv_more_btn))
            }
            // Posting and recording share one flow. They differ only in the first argument to
            // getPostParams: 4 for ll_post_btn and 14 for start_record_btn.
            R.id.ll_post_btn, R.id.start_record_btn -> {
                // 身份信息尚未加载完成
                if (accompanyInfoBean == null) return

                // A user with neither authority nor an invitation skips the baby and role checks
                // below and goes straight to the same type picker.
                if (!accompanyInfoBean!!.haveAuthority && !accompanyInfoBean!!.invited) {
                    if (context != null) {
                        ChooseHomeworkTypePopup(
                            context!!,
                            object : OnItemClickListener {
                                override fun OnItemClick(position: Int) {
                                    IntentHelper.showSendPostActivity(
                                        IntentHelper.getPostParams(
                                            if (v.id == R.id.ll_post_btn) 4 else 14,
                                            position
                                        )
                                    )
                                }

                            }
                        ).showPopupWindow()
                    }
                    return
                }

                // Members and invited users need a baby name and then a family role. If either is
                // missing, a toast shows, the screen that sets it opens, and the picker does not
                // open.
                if (accompanyInfoBean!!.babyName.isEmpty()) {
                    AppUtil.showShort("请先维护宝宝信息")
                    IntentHelper.showBabyInfoActivity(context)
                    return
                }

                if (accompanyInfoBean!!.roleStr.isEmpty()) {
                    AppUtil.showShort("请先维护你的家庭身份")
                    IntentHelper.showAddFamilyMemberActivity(context)
                    return
                }

                if (context != null) {
                    ChooseHomeworkTypePopup(
                        context!!,
                        object : OnItemClickListener {
                            override fun OnItemClick(position: Int) {
                                IntentHelper.showSendPostActivity(
                                    IntentHelper.getPostParams(
                                        if (v.id == R.id.ll_post_btn) 4 else 14,
                                        position
                                    )
                                )
                            }

                        }
                    ).showPopupWindow()
                }
            }
            R.id.ll_book_house -> {
                IntentHelper.showBookHouseActivity(context, 0)
            }
            // Ignored until identity info has loaded. Then a user without authority or invitation
            // gets the membership dialog, a missing baby name leads to baby info, and otherwise
            // the family member screen opens.
            R.id.ll_family_list -> {
                if (accompanyInfoBean != null) {
                    if (!accompanyInfoBean!!.haveAuthority && !accompanyInfoBean!!.invited) {
                        showHaveNoAuthorityDialog()
                        return
                    }

                    if (accompanyInfoBean!!.babyName.isEmpty()) {
                        AppUtil.showShort("请先维护宝宝信息")
                        IntentHelper.showBabyInfoActivity(context)
                        return
                    }

                    IntentHelper.showAddFamilyMemberActivity(context)
                }
            }
            R.id.ll_total_days -> {
                IntentHelper.showReadStatisticsActivity(context)
            }
            R.id.ll_set_story_time -> {
                IntentHelper.showSetStoryTimeActivity(context)
            }
            R.id.start_clock_in_btn -> {
                IntentHelper.showClockInActivity(context)
            }
            R.id.tv_award_rule -> {
                getConfigDetailInfo()
            }
            R.id.tv_set_identity -> {
                IntentHelper.showAddFamilyMemberActivity(context)
            }
            R.id.tv_update_baby_info -> {
                IntentHelper.showBabyInfoActivity(context)
            }
            R.id.iv_header -> {
                IntentHelper.showUserHomeV2Activity(context, BaseApplication.getInstance().getUser_2().id)
            }
            // Opens the same screen as ll_book_house, but with 1 instead of 0.
            R.id.ll_wish_list -> {
                IntentHelper.showBookHouseActivity(context, 1)
            }
        }
    }

    // 展示不能用功能弹窗
    private fun showHaveNoAuthorityDialog() {
        // The body text is empty, so the title carries the message. Only ok leads anywhere, to the
        // service picker; cancel just closes the dialog.
        val content = DialogContent().apply {
            title = "亲友团为会员专享功能， 可在开通会员后使用哦~"
            this.content = ""
            cancel = "知道了"
            ok = "了解会员"
        }
        CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                IntentHelper.showChooseServiceActivity(context)
            }

            override fun onClickCancel() {

            }
        }).show(childFragmentManager, "CommonDialogFragment")
    }

    // 设置身份信息：宝宝姓名
    private fun setBabyName(babyName: String) {
        // Names are cut to their first five characters, so "Christopher" shows as "Chris"; an
        // empty name falls back to the generic title.
        headerView.findViewById<TextView>(R.id.tv_name).text =
                if (babyName.isEmpty()) "陪伴时光" else "陪伴${babyName.take(5)}的时光"
    }

    // 设置身份信息：用户身份
    private fun setSelfIdentity(roleStr: String, haveAuthority: Boolean, invited: Boolean) {
        headerView.findViewById<TextView>(R.id.tv_role_str).apply {
            // The role label shows only when the user has authority or was invited, and a role is
            // set.
            visibility = if ((haveAuthority || invited) && roleStr.isNotEmpty()) View.VISIBLE else View.GONE
            text = roleStr
        }
    }

    // 设置身份信息：用户身份头像
    private fun setSelfIdentityAvatar(roleAvatar: String) {
        // An empty icon leaves whatever image the view already shows.
        if (roleAvatar.isNotEmpty()) {
            headerView.findViewById<SimpleDraweeView>(R.id.iv_header).setImageURI(roleAvatar)
        }
    }

    // 设置身份信息界面：展示前往维护宝宝信息布局
    private fun setBabyInfoVisible(babyName: String) {
        headerView.findViewById<View>(R.id.fl_set_baby_info).visibility = if (babyName.isEmpty()) View.VISIBLE else View.GONE
    }

    // 设置身份信息界面：展示我在这个宝宝家的身份布局
    private fun setSelfIdentityInfoVisible(babyName: String, roleStr: String, haveAuthority: Boolean, invited: Boolean) {
        // The prompt to set one's role shows only when a baby name exists, the user has authority
        // or was invited, and no role is set yet. This is the opposite case to setSelfIdentity's
        // label, so the two are never visible together.
        headerView.findViewById<View>(R.id.fl_set_identity_info).visibility =
                if (babyName.isEmpty() || (!haveAuthority && !invited) || roleStr.isNotEmpty()) View.GONE else View.VISIBLE
    }

    // 设置故事时间
    private fun setStoryTime(storyTime: String) {
        headerView.findViewById<TextView>(R.id.tv_story_time).apply {
            // With no story time, the time view is hidden and the title becomes a prompt to set
            // one.
            visibility = if (storyTime.isEmpty()) View.GONE else View.VISIBLE
            text = storyTime
        }

        headerView.findViewById<TextView>(R.id.tv_story_time_title).text =
                if (storyTime.isEmpty()) "设置故事时间，养成阅读好习惯" else "故事时间"
    }

    // 设置奖励文字说明
    private fun setAwardText(awardStr: String) {
        headerView.findViewById<TextView>(R.id.tv_award).text = awardStr
    }

    // 设置奖励布局是否展示
    private fun setAwardVisible(haveAuthority: Boolean) {
        headerView.findViewById<View>(R.id.rl_award).visibility = if (haveAuthority) View.VISIBLE else View.GONE
    }

    // 设置开通会员布局是否展示
    private fun setBecomeVipVisible(haveAuthority: Boolean, invited: Boolean) {
        // Visible only for users with neither authority nor an invitation, the same case that
        // onClick treats separately.
        headerView.findViewById<View>(R.id.ll_become_vip).visibility = if (!haveAuthority && !invited) View.VISIBLE else View.GONE
    }

    // 设置亲友团成员数量
    private fun setFamilyCount(relativesCount: Int, invited: Boolean) {
        // The member count shows only for invited users, whatever haveAuthority is; everyone else
        // sees a prompt to set up the group.
        headerView.findViewById<TextView>(R.id.tv_family_count).text =
                if (invited) "亲友团 $relativesCount 人 " else "设置亲友团，全家一起陪伴 "
    }

    // 设置总陪伴天数
    private fun setTotalAccompanyDays(totalDays: Int) {
        headerView.findViewById<TextView>(R.id.tv_total_days).text = "陪伴${totalDays}天"
    }

    // 设置已经阅读的绘本数量
    private fun setReadBookCount(count: Int) {
        headerView.findViewById<TextView>(R.id.tv_read_book_count).text = "$count"
    }

    // 设置宝宝心愿列表数量
    private fun setPreferListCount(count: Int) {
        headerView.findViewById<TextView>(R.id.tv_prefer_list_count).text = "$count"
    }

    // 设置展示动态空布局
    private fun showEmptyListView(show: Boolean) {
        headerView.findViewById<View>(R.id.tv_empty_tip).visibility = if (show) View.VISIBLE else View.GONE
    }

    // 获取所有通知数量
    private fun getAllNotification(draftSize: Int) {
        // Takes the local draft count as a parameter because the badge adds it to the server's
        // draft count.
        if (activity == null) return

        RequestHelper.doBaseRequest(activity!!,
            0,
            null,
            null,
            Urls.ALL_NOTIFICATION,
            object : RequestHelper.OnDataBack<MessageHomeBean> {
                override fun onData(pData: MessageHomeBean?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        // Example: with 2 server drafts, 1 local draft and messages of 3 and 4,
                        // draftCount is 3, notificationCount is 7 and the badge shows 10.
                        draftCount = pData.draftsNums + draftSize
                        notificationCount = pData.msgVoList.sumBy { msgBean -> msgBean.msgNum }
                        val count = draftCount + pData.msgVoList.sumBy {
                            msgBean -> msgBean.msgNum
                        }

                        // The badge is hidden at 0, shows the number from 1 to 99, and shows "99+"
                        // above that.
                        headerView.findViewById<TextView>(R.id.tv_notification_count).apply {
                            if (count == 0) {
                                visibility = View.GONE
                            } else if (count > 99) {
                                visibility = View.VISIBLE
                                text = "99+"
                            } else {
                                visibility = View.VISIBLE
                                text = "$count"
                            }
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            }
        )
    }

    // 获取用户身份信息
    private fun identityInformation() {
        if (activity == null) return

        // The progress dialog is dismissed on both reply paths below.
        showProgressDialog()

        RequestHelper.doBaseRequest(activity!!,
            0,
            null,
            null,
            Urls.IDENTITY_INFORMATION,
            object : RequestHelper.OnDataBack<AccompanyInfoBean> {
                override fun onData(
                    pData: AccompanyInfoBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()

                    // A null reply leaves the header and accompanyInfoBean as they were.
                    if (pData != null) {
                        accompanyInfoBean = pData

                        // 设置身份信息区域
                        setBabyName(pData.babyName)
                        setSelfIdentity(pData.roleStr, pData.haveAuthority, pData.invited)
                        setSelfIdentityAvatar(pData.roleIcon)
                        setBabyInfoVisible(pData.babyName)
                        setSelfIdentityInfoVisible(
                            pData.babyName,
                            pData.roleStr,
                            pData.haveAuthority,
                            pData.invited
                        )
                        // 设置身份信息下方数据区域
                        setAwardVisible(pData.haveAuthority)
                        setBecomeVipVisible(pData.haveAuthority, pData.invited)
                        setFamilyCount(pData.relativesCount, pData.invited)
                        setReadBookCount(pData.readBookCount)
                        setPreferListCount(pData.preferListCount)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()

                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }

    // 获取当前用户陪伴信息
    private fun accompanyInformation() {
        if (activity == null) return

        RequestHelper.doBaseRequest(activity!!,
            0,
            null,
            null,
            Urls.ACCOMPANY_INFORMATION,
            object : RequestHelper.OnDataBack<AccompanyDailyBean> {
                override fun onData(
                    pData: AccompanyDailyBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // A null reply leaves the story time, week row, award text and day total
                    // unchanged.
                    if (pData != null) {
                        // 设置故事时间
                        setStoryTime(pData.storyTime)
                        // 设置一周陪伴信息
                        dailyAdapter.setNewData(pData.accompanyWeekInfoVoList)
                        // 设置陪伴时间下方图片文字
                        setAwardText(pData.awardDes)
                        // 设置总共阅读天数
                        setTotalAccompanyDays(pData.totalDays)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            }
        )
    }

    // 获取当前用户朋友圈
    private fun getAccompanyPosts() {
        if (activity == null) return

        val params = ArrayMap<String, Any>()
        // endTime is the paging cursor. The first page asks for posts before now, and later pages
        // ask for posts before the nextTime of the previous reply.
        params["endTime"] = if (nextTime == 0L) System.currentTimeMillis() else nextTime

        RequestHelper.doBaseRequest(activity!!,
            1,
            params,
            null,
            Urls.ACCOMPANY_ALL_RELATIVES,
            object : RequestHelper.OnDataBack<AccompanyAllPostsBean> {
                override fun onData(
                    pData: AccompanyAllPostsBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null) {
                        // Example: the first call, with nextTime 0, sets the list and stores the
                        // reply's nextTime, say T1. The next load sends endTime T1 and appends
                        // what comes back. An empty first page shows the empty tip and keeps
                        // nextTime at 0.
                        if (nextTime == 0L) {
                            showEmptyListView(pData.allAccompanyPartnerVos.isEmpty())
                            adapter.setNewData(pData.allAccompanyPartnerVos)
                            if (pData.allAccompanyPartnerVos.isNotEmpty()) nextTime = pData.nextTime
                        } else {
                            adapter.addData(pData.allAccompanyPartnerVos)
                            nextTime = pData.nextTime
                        }
                    }

                    // Runs for every successful reply, even a null one; a null hasMore counts as
                    // no more pages.
                    finishLoadmore()
                    setHasMorePages(hasMore ?: false)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    finishLoadmore()

                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }

    // 获取规则页面文字说明
    private fun getConfigDetailInfo() {
        showProgressDialog()

        if (activity == null) return

        val params = ArrayMap<String, Any>()
        params["queryType"] = 13

        RequestHelper.doBaseRequest(activity!!,
            0,
            params,
            null,
            Urls.CONFIG_DETAIL_INFO,
            object : RequestHelper.OnDataBack<TaskRuleBean> {
                override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()

                    if (pData != null) {
                        val content = DialogContent().apply {
                            title = "奖励规则"
                            // Joins the rule lines with newlines, adding none after a line equal
                            // to the last one; ["a", "b", "c"] becomes "a\nb\nc".
                            this.content = pData.awardRule.fold("") { acc, s ->
                                acc + (if (s == pData.awardRule[pData.awardRule.size - 1]) s else s + "\n")
                            }
                            // The dialog has one ok button, and the multi-line rules are
                            // start-aligned.
                            showCancelBtn = false
                            ok = "知道了"
                            gravity = Gravity.START
                        }
                        CommonDialogFragment.newInstance(content)
                            .show(childFragmentManager, "CommonDialogFragment")
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()

                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper that onResume uses to read the cached draft count.
        dataBaseUtils.release()
    }
}
