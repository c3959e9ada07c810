/*
 * Shows one member's progress in a campaign's course: a header with the member's profile and group
 * status, followed by a paged list of learning-rate entries. Both requests send the campaign id
 * and user id read from the intent extras "id" and "id_", which default to 0. The first load and
 * every refresh call getRateDetail, which fills the header and then chains into getRateList, while
 * load-more calls getRateList directly. The inherited pageNum is shared by both paths, and a
 * failed page request rolls it back. Tapping an entry of type 2 with a nonzero postId opens that
 * post.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.CourseRateBean
import com.ixtanex.kangarooread.member.entity.GetCourseDetailBean
import com.ixtanex.kangarooread.member.fragment.GetMemberDetailActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

class GetCourseDetailActivity : BaseListActivity() {

    private val campaignId by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * The JVM name keeps the generated getter from being called getUserId.
     */
    @get:JvmName("userIdExtra") private val userId by lazy {
        intent.getIntExtra("id_", 0)
    }
    /**
     * The header is inflated against the list's parent for layout params without being attached,
     * and is added to the adapter later by setHeader.
     */
    private val headerView : View by lazy {
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.header_get_course_detail, parent, false)
    }
    /**
     * This footer is added only once the server reports no further pages.
     */
    private val footerView : View by lazy {
        val parent = findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        layoutInflater.inflate(R.layout.empty_layout, parent, false)
    }
    private val adapter : CourseRateAdapter by lazy {
        CourseRateAdapter(mutableListOf())
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
       return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun getActionBarTitle(): String {
        return "课程学习详情"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    /**
     * Refresh restarts at page 1 and reloads the header too, because getRateDetail chains into
     * getRateList.
     */
    override fun onRefresh(refreshLayout: RefreshLayout?) {
        pageNum = 1
        getRateDetail()
    }

    override fun onLoadmore(refreshLayout: RefreshLayout?) {
        pageNum++
        getRateList()
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEmptyView()
        // A ClassicsFooter with a zero finish duration replaces the layout's refresh footer.
        val emptyView = ClassicsFooter(applicationContext).apply {
            setFinishDuration(0)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(emptyView)
        getRateDetail()
        // The position here is the adapter's data index, so it indexes adapter.data directly.
        adapter.setOnItemClickListener { _, _, position ->
            val data = (adapter.data[position] as CourseRateBean)
            if (data.type == 2 && data.postId != 0) {
                IntentHelper.showTalkDetailActivity(applicationContext, data.postId.toString())
            }

        }
    }
    /**
     * True when a GetMemberDetailActivity is anywhere in the back stack, in which case the header
     * hides tv_show_contract.
     */
    private fun hasMemberDetailActivity() = ActivityUtils.isActivityExistsInStack(GetMemberDetailActivity::class.java)

    // 空数据样式
    private fun setEmptyView() {
        // Makes the empty view the full screen width and 20dp tall.
        AppUtil.resizeView(footerView.findViewById(R.id.empty), BaseActivity.screenWidth, ConvertUtils.dp2px(20f))
    }

    //头部信息
    private fun setHeader(pData:GetCourseDetailBean){
        // The header is added only on the first success, and later refreshes just rebind its
        // views.
        if (adapter.headerLayoutCount == 0) adapter.addHeaderView(headerView)
        headerView.findViewById<View>(R.id.tv_show_contract).visibility = if (hasMemberDetailActivity()) View.GONE else View.VISIBLE
        headerView.findViewById<SimpleDraweeView>(R.id.icon).setImageURI(pData.avatar)
        headerView.findViewById<ImageView>(R.id.role).setImageResource(BaseApplication.getInstance().getRoleImage(pData.role))
        headerView.findViewById<TextView>(R.id.name).text = pData.nickname
        headerView.findViewById<TextView>(R.id.tv_group_name).text = if (!pData.entrySta) "暂未入群" else "群名：${pData.chatName}"
        headerView.findViewById<TextView>(R.id.tv_enter_group).text = pData.enterStr
        headerView.findViewById<TextView>(R.id.tv_enter_group).setBackgroundResource(pData.enterBackgroundRes)
        headerView.findViewById<TextView>(R.id.tv_enter_group).visibility = if (pData.entrySta) View.VISIBLE else View.GONE
        // The deal price label shows the leftCount value.
        headerView.findViewById<TextView>(R.id.tv_deal_price).text = "成交价：¥${pData.leftCount}"
        headerView.findViewById<TextView>(R.id.tv_invited_count).text = "邀请了：${pData.invitedCount}人"
        headerView.findViewById<View>(R.id.tv_show_contract).setOnClickListener {

         IntentHelper.showMemberManagerDetailActivity(applicationContext, userId)
        }
    }

    //详情数据
    private fun getRateDetail(){
        val map = ArrayMap<String, Any>()
        map["campaignId"] = campaignId
        map["userId"] = userId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.LEARNING_DETAIL, object : RequestHelper.OnDataBack<GetCourseDetailBean> {
            override fun onFail(resultStatus: ResultStatusBean?) {
                // Both indicators are stopped because this request can follow either a refresh or
                // the first load.
                finishRefresh()
                finishLoadmore()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
            override fun onData(pData: GetCourseDetailBean?, hasMore: Boolean?, dataCount: String?) {
                // On success the list request takes over stopping the indicators; with null data
                // no list request follows, so they are stopped here.
                pData?.let {
                    setHeader(it)
                    getRateList()
                }?:let {
                    finishRefresh()
                    finishLoadmore()
                }
            }
        })
    }

    //解析列表数据
    private fun getRateList(){
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        map["campaignId"] = campaignId
        map["userId"] = userId

        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_LEARNING_RATE, object : RequestHelper.OnDataBack<List<CourseRateBean>> {
            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
                finishRefresh()
                finishLoadmore()
                // Rolling back means the next load-more retries the same page, for example a
                // failure after incrementing to 3 returns pageNum to 2; page 1 is never lowered.
                if (pageNum > 1) pageNum--
            }
            override fun onData(pData: List<CourseRateBean>?, hasMore: Boolean?, count: String?) {
                pData?.let {
                    // Page 1 replaces all rows and shows tv_no_data only for an empty list, while
                    // later pages append.
                    if (pageNum == 1){
                        adapter.setNewData(it)
                        headerView.findViewById<TextView>(R.id.tv_no_data).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                    }else{
                        adapter.addData(it)
                    }
                }?: let {
                    // A null list shows the no-data label but leaves the existing rows in place.
                    headerView.findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                }
                finishRefresh()
                finishLoadmore()
                // A null hasMore is treated as no more pages.
                setHasMorePages(hasMore?:false)
                // With more pages the end footer is removed; otherwise it is added once, so a
                // final page after a refresh that had shown the footer does not add a second copy.
                if (hasMore == true){
                    adapter.removeAllFooterView()
                }else if(adapter.footerLayoutCount == 0){
                    adapter.addFooterView(footerView)
                }
            }
        })

    }
}
