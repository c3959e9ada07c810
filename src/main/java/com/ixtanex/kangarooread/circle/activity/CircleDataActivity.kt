/*
 * Builds a circle's profile screen: a header with cover, title, counts, description and
 * role-dependent manager and topic sections, above a paged member list. The circle id comes from
 * the launching intent's "id" extra and goes into every request. getCircleDetail stores the
 * response in myCircleBean and fills the header. getCircleMemberList loads 20 members per page,
 * using the inherited pageNum that onRefresh, onLoadmore and onRestart set before calling it. The
 * action-bar popup reads myCircleBean.userRole, so it reflects the most recent detail response,
 * and leaving the circle or a DeleteCircle event closes the screen.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.circle.entity.CircleHostBean
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.member.entity.UserCircleBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.popup.ExitCirclePopup
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleDataActivity : BaseListActivity() {
    /**
     * Read lazily so the intent is only touched on first use, after the activity has one; a
     * missing extra gives 0, which is then sent as circleId.
     */
    private val circleId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Holds a default bean until getCircleDetail succeeds, so the popup and the edit action see
     * default role and id if used before then.
     */
    var myCircleBean = MyCircleBean()

    override fun isImmerse(): Boolean {
        return true
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Page 1 makes the response branch in getCircleMemberList replace the list rather than
        // append to it.
        pageNum = 1
        getCircleMemberList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Incremented before the request; onFail in getCircleMemberList rolls it back if that page
        // fails.
        pageNum = pageNum + 1
        getCircleMemberList()
    }

    override fun registerEventbus(): Boolean {
        return true
    }

//    =============================变量==========================================================

    /**
     * 暂无更多数据view
     */
    private val notDataView by lazy { layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }
    /**
     * 成员列表 adapter
     */
    private val adapter by lazy {
        // The adapter starts empty and is filled only through setNewData and addData in
        // getCircleMemberList.
        val list = mutableListOf<UserCircleBean>()
        CircleMemberAdapter(list)
    }

    /**
     * 管理员列表 adapter
     */
    private val managerAdapter by lazy {
        val list = mutableListOf<CircleHostBean>()
        CircleManagerAdapter(list)
    }

    /**
     * head view
     */
    private val headerView by lazy {
        // Inflated against the list's parent with attachToRoot false, so its layout params resolve
        // without it being attached there; onCreate adds it as the adapter header.
        layoutInflater.inflate(R.layout.header_circle_data, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    //============================声明周期=======================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableRefresh(false)
        // The header is attached once here; setHeaderView later only updates views inside this
        // same instance.
        adapter.addHeaderView(headerView)
        // The detail and the first member page are requested back to back, and their responses are
        // handled independently of each other.
        getCircleDetail()
        getCircleMemberList()

        //成员点击事件
        adapter.setOnItemClickListener { adapter, _, i ->
            val data = adapter.data[i] as UserCircleBean
            IntentHelper.showUserHomeV2Activity(applicationContext, data.userId)
        }

        managerAdapter.setOnItemClickListener { adapter, _, i ->
            val data = adapter.data[i] as CircleHostBean
            // Only the placeholder tile with id 0 reacts, opening the add-manager screen; taps on
            // real managers do nothing.
            if (data.id == 0)
                IntentHelper.showAddManagerActivity(applicationContext, circleId)
        }

        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            // A new popup is built on each tap with the current userRole; choice 0 asks for
            // confirmation before circleOut, and choice 1 opens the edit screen with the id from
            // the loaded detail, not circleId.
            val pp = ExitCirclePopup(applicationContext, myCircleBean.userRole, object : OnItemClickListener {
                override fun OnItemClick(position: Int) {
                    when (position) {
                        0 -> {
                            val content = DialogContent()
                            content.title = "确认退出妈妈圈？"
                            content.showCancelBtn = true
                            content.ok = "确认退出"
                            content.cancel = "取消"
                            CommonDialogFragment.newInstance(content).setOnEnterListener(
                                    object : CommonDialogFragment.OnEnterListener {
                                        override fun onClickOk() {
                                            circleOut()
                                        }

                                        override fun onClickCancel() {

                                        }
                                    })
                                    .show(supportFragmentManager, "CommonDialogFragment")
                        }
                        1 -> IntentHelper.showCreateCircleActivity(applicationContext, CreateCircleActivity.MODE.MODIFY_CIRCLE, myCircleBean.id)
                    }
                }
            })
            pp.showPopupWindow()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads the detail and resets to the first member page, so the screen shows current data
        // when the user returns to it.
        getCircleDetail()
        pageNum = 1
        getCircleMemberList()
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getActionBarTitle(): String {
        return "圈子资料"
    }

//    =============================逻辑处理=======================================================

    /**
     * 设置 head barView 数据
     */
    private fun setHeaderView(pData: MyCircleBean) {
        // Role 1 shows both the manager and topic sections, role 3 shows only topics, and any
        // other role hides both; for example, role 3 gives managers GONE and topics VISIBLE.
        headerView.findViewById<View>(R.id.ll_manager_layout).visibility = if (pData.userRole == 1) View.VISIBLE else View.GONE
        headerView.findViewById<View>(R.id.ll_topic_layout).visibility = if (pData.userRole == 1 || pData.userRole == 3) View.VISIBLE else View.GONE
        headerView.findViewById<SimpleDraweeView>(R.id.sd_circle_avatar).setImageURI(pData.coverPic)
        headerView.findViewById<TextView>(R.id.tv_circle_name).text = pData.title
        // Only the post count goes through AppUtil.formatNum; the enroll count is inserted as it
        // is.
        headerView.findViewById<TextView>(R.id.tv_circle_info).text = AppUtil.formatNum(pData.postCount.toString(), false) + "篇帖子 · ${pData.enrollCount}人已加入"
        headerView.findViewById<TextView>(R.id.tv_circle_desc).text = pData.description
        // Both header rows route clicks to this activity's onClick.
        headerView.findViewById<View>(R.id.rl_topics).setOnClickListener(this)
        headerView.findViewById<RecyclerView>(R.id.rv_managers).layoutManager = GridLayoutManager(applicationContext, 5)
        headerView.findViewById<RecyclerView>(R.id.rv_managers).adapter = managerAdapter
        headerView.findViewById<View>(R.id.rl_managers).setOnClickListener(this)
        if (pData.userRole == 1) {
            headerView.findViewById<RecyclerView>(R.id.rv_managers).layoutManager = GridLayoutManager(applicationContext, 5)
            headerView.findViewById<RecyclerView>(R.id.rv_managers).adapter = managerAdapter
            // The host list is copied, and a blank CircleHostBean is appended when there are fewer
            // than 5 hosts, to serve as the add tile. For example, 3 hosts give 4 cells with the
            // add tile last, while 5 hosts fill the 5-column row with no tile.
            val list = mutableListOf<CircleHostBean>()
            list.addAll(pData.userCircleHostList)
            if (list.size < 5) {
                list.add(CircleHostBean())
            }
            // The manager grid gets new data only for role 1; for other roles it keeps whatever it
            // had, but its section is hidden.
            managerAdapter.setNewData(list)
        }
        headerView.findViewById<TextView>(R.id.tv_topics).text = "共${pData.topicNum}个活动"
    }

    /**
     * 退出
     */
    fun circleOut() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["circleId"] = circleId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CIRCLE_OUT, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // Any non-null body counts as success, whatever its boolean value. The screen
                // closes and ExitCircleSuccess is posted for subscribers elsewhere.
                if (pData != null) {
                    finish()
                    EventBus.getDefault().post(EventBusNotice.ExitCircleSuccess(""))
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // A null status gives no message; only the progress dialog is dismissed.
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * 圈子详情
     */
    private fun getCircleDetail() {
        // Only the detail request shows a progress dialog; member page loads rely on the refresh
        // layout's indicators.
        showProgressDialog()

        val map = ArrayMap<String, Any>()
        map["circleId"] = circleId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CIRCLE_DETAIL, object : RequestHelper.OnDataBack<MyCircleBean> {
            override fun onData(pData: MyCircleBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // Stored before the header is built, so the popup uses this response's role;
                    // addFlag only ever adds the more icon here.
                    myCircleBean = it
                    setHeaderView(pData)
                    if (it.addFlag) {
                        setRightImage(R.mipmap.ic_more)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * 成员列表
     */
    private fun getCircleMemberList() {

        val map = ArrayMap<String, Any>()
        map["circleId"] = circleId
        map["pageNum"] = pageNum
        // Captured so onFail can tell whether pageNum still refers to this request's page.
        val requestedPage = pageNum
        map["size"] = 20
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CIRCLE_USER_DETAIL, object : RequestHelper.OnDataBack<List<UserCircleBean>> {
            override fun onData(pData: List<UserCircleBean>?, hasMore: Boolean?, dataCount: String?) {
                finishRefresh()
                finishLoadmore()
                pData?.let {
                    // The check uses pageNum at response time: a value of 1 replaces the list, and
                    // anything higher appends to it.
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                    } else {
                        adapter.addData(pData)
                    }
                }
                // A null hasMore counts as no more pages. The no-data footer is added once,
                // guarded by footerLayoutCount, and all footers are removed while more pages
                // remain.
                setHasMorePages(hasMore ?: false)
                if (hasMore == true) {
                    adapter.removeAllFooterView()
                } else if (adapter.footerLayoutCount == 0) {
                    adapter.addFooterView(notDataView)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                finishRefresh()
                finishLoadmore()
                // Only a failed later page is rolled back, and only if pageNum was not changed
                // meanwhile. For example, a failed page 3 sets pageNum back to 2, but if a refresh
                // already set it to 1, it stays 1.
                if (requestedPage > 1 && pageNum == requestedPage)
                    pageNum = requestedPage - 1
                if (resultStatus != null)
                    AppUtil.showShort(resultStatus.message)
            }
        })
    }

    //============================事件处理=======================================================

    override fun onClick(view: View?) {
        // The base class handles the click first; then the topic row opens topic sorting and the
        // manager row opens the add-manager screen, both for circleId.
        super.onClick(view)
        when (view?.id) {
            R.id.rl_topics -> {
                IntentHelper.showSortTopicActivity(applicationContext, circleId)
            }
            R.id.rl_managers -> {
                IntentHelper.showAddManagerActivity(applicationContext, circleId)
            }
            else -> {
            }
        }
    }

    /**
     * Delivered on the main thread; this depends on registerEventbus returning true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteCircle(params: EventBusNotice.DeleteCircle) {
        finish()
    }
}
