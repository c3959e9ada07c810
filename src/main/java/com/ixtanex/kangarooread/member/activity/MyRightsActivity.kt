/*
 * Shows the member rights page: a fixed list of five benefit rows in a RecyclerView that
 * BaseListActivity receives through the overridden hooks, with refresh, load-more and over-scroll
 * switched off. onCreate sets up the action bar's help link and then calls showNewUserActive. The
 * request there decides whether the header's new-user entry is visible. Only when that request
 * answers or fails are the lazily inflated header and footer attached and filled, and the rows
 * handed to the adapter with their click routing. The header reads the user held by
 * BaseApplication, and the footer opens customer service, showing a notice first when a
 * service-time text is set.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.RightBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 我的权益页面
 */
class MyRightsActivity : BaseListActivity() {


    /**
     * Static page content, passed to the adapter only in onData. The last flag is each row's arrow
     * visibility: only the first three rows are true, matching the three positions the item click
     * listener handles.
     */
    private val list = mutableListOf(
        RightBean(R.mipmap.ic_right_1, "每月8本精装绘本，往返包邮", "按月配送，养成阅读好习惯", true),
        RightBean(R.mipmap.ic_right_2, "伴读技巧、互动方案教你读绘本", "每本书均陪伴伴读技巧音频和文字互动方案，发现小绘本里的大世界", true),
        RightBean(R.mipmap.ic_right_3, "伴读打卡工具，奖励亲子陪伴", "帮助父母和孩子做到坚持阅读，伴读打卡辅助亲子阅读，平台提供连续打卡奖励，帮你坚持", true),
        RightBean(R.mipmap.ic_right_4, "每周一课家长课堂", "每周一节专业育儿课程，百名国内外名校老师行业专家出品，让育儿难题有实际方法可用", false),
        RightBean(R.mipmap.ic_right_5, "线上读书会社区", "育儿话题、读书笔记，提供多样育儿指导", false)
    )

    /**
     * Starts with an empty list, so nothing is drawn until setNewData runs after the request.
     */
    private val adapter by lazy {
        object :
            CommonAdapter<RightBean>(R.layout.item_right, ArrayList<RightBean>()) {
            override fun convert(helper: BaseViewHolder, item: RightBean?) {
                item?.let {
                    // The arrow view is shown when showArrow is true and set to GONE when it is
                    // false.
                    helper.setImageResource(R.id.iv_icon, item.icon)
                        .setText(R.id.title, item.title)
                        .setText(R.id.content, item.subtitle)
                        .setGone(R.id.iv_arrow_icon, item.showArrow)
                }
            }

        }
    }

    /**
     * Inflated against the RecyclerView's parent only so the root gets proper layout params, with
     * attachToRoot false. Because it is lazy, it must not be touched before the content view
     * exists; the first use is in onData.
     */
    private val headerView by lazy {
        layoutInflater.inflate(
            R.layout.header_my_rights,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    /**
     * Reuses a footer layout's tv_no_data view, which setFooterView retitles as the
     * customer-service link.
     */
    private val footerView by lazy {
        layoutInflater.inflate(
            R.layout.footer_my_subscribe_card,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun getActionBarTitle(): String? = "我的权益"

    override fun getActionBarBackgroundColor() = Color.parseColor("#FFD556")
    override fun isImmerse() = true

    override fun showActionBar() = true
    override fun showBackBtn() = true

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    /**
     * Called on every onData, including the fallback from onFail with false, which hides
     * rl_active.
     */
    private fun setHeaderView(showActive: Boolean) {
        headerView.findViewById<TextView>(R.id.name)
            .setText("亲爱的 " + BaseApplication.getInstance().user.accountVo.nickname)

        headerView.findViewById<SimpleDraweeView>(R.id.img)
            .setImageURI(BaseApplication.getInstance().user.accountVo.avatar)

        headerView.findViewById<View>(R.id.rl_active).visibility =
            if (showActive) View.VISIBLE else View.GONE

        // Login is checked at click time rather than when the header is built, so a user who logs
        // in later goes straight to the web page.
        headerView.findViewById<View>(R.id.rl_active).setOnClickListener {
            if (BaseApplication.getInstance().isLogin) {
                IntentHelper.showWebViewActivity(applicationContext, Constants.NEW_BIE_URL)
            } else {
                IntentHelper.showLoginActivity(applicationContext)
            }
        }
    }

    private fun setFooterView() {
        footerView.findViewById<TextView>(R.id.tv_no_data).text = "在线客服"
        footerView.findViewById<TextView>(R.id.tv_no_data)
            .setTextColor(Color.parseColor("#3665D1"))
        val drawable = resources.getDrawable(R.mipmap.ic_right_arrow_blue)
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so its intrinsic
        // minimum size is set first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        footerView.findViewById<TextView>(R.id.tv_no_data).setCompoundDrawables(null, null, drawable, null)//设置图片位置
        footerView.findViewById<TextView>(R.id.tv_no_data)
            .setCompoundDrawablePadding(ConvertUtils.dp2px(5f))
        footerView.findViewById<TextView>(R.id.tv_no_data).setOnClickListener {

            val text = BaseApplication.getInstance().customServiceTime
            // A non-empty customServiceTime is taken to mean service is currently unavailable. The
            // dialog shows that text under the off-hours title, and OK still opens customer
            // service.
            if (text.isNotEmpty()) {
                val content = DialogContent()
                content.title = "当前非服务时间段"
                content.content = BaseApplication.getInstance().customServiceTime
                content.ok = "知道了"
                content.showCancelBtn = false
                content.gravity = Gravity.START

                CommonDialogFragment.newInstance(content)
                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {

                        override fun onClickOk() {
                            IntentHelper.showQiyuActivity(applicationContext)
                        }

                        // Left empty because showCancelBtn is false, so the dialog offers no
                        // cancel button.
                        override fun onClickCancel() {

                        }
                    }).show(supportFragmentManager, "CommonDialogFragment")

            } else {
                IntentHelper.showQiyuActivity(applicationContext)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setBackgroundColor(Color.WHITE)
        // Refresh and load-more are disabled because the content is local, which is why onRefresh
        // and onLoadmore below do nothing.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)

        // Reuses the base action bar's right-hand text view as a help-centre link.
        findViewById<TextView>(R.id.tv_actionbar_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_actionbar_right).text = "帮助中心"
        findViewById<TextView>(R.id.tv_actionbar_right).textSize = 14f

        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            IntentHelper.showHelpCenterActivity(applicationContext)
        }

        // Runs after super.onCreate, so the RecyclerView and the lazy header and footer can be
        // resolved when the callback arrives.
        showNewUserActive()
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    /**
     * 查询是否展示新人活动入口，然后填充页面
     */
    private fun showNewUserActive() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.SHOW_NEW_USER_ACTIVE,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()

                    // Header and footer are attached only once the request returns, so the page
                    // stays empty until then; onFail also comes here, with the new-user entry hidden.
                    adapter.addHeaderView(headerView)
                    adapter.addFooterView(footerView)

                    // A null result is treated as false, so the new-user entry stays hidden.
                    setHeaderView(pData ?: false)
                    setFooterView()

                    adapter.setNewData(list)
                    adapter.setOnItemClickListener { _, _, position ->
                        when (position) {
                            0 -> {
                                //绘本之家
                                IntentHelper.showAllBookHomeActivity(applicationContext)
                            }
                            1 -> {
                                //书屋
                                IntentHelper.showBookHouseActivity(applicationContext)
                            }
                            2 -> {
                                //打卡
                                IntentHelper.showClockInActivity(applicationContext)
                            }
                        }
                    }

                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    // The message is shown only when a status object is present. In either case
                    // the page is still built through onData with false.
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                    onData(false, null, null)
                }

            })
    }

    /**
     * Tells the base class not to register this screen on the event bus.
     */
    override fun registerEventbus() = false
}
