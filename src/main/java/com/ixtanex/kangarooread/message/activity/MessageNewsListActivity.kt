/*
 * Shows a paged list of notifications for index 1 and, on a tap, opens a screen chosen by the
 * item's type. Refresh and load-more both call getAllNotification, which uses the pageNum, size
 * and hasMorePages state from BaseListActivity. Page 1 replaces the adapter data and later pages
 * append to it. A failed load-more steps pageNum back. Each response's dataCount is compared with
 * originCount, and when it changes, readNotification marks index 1 as read.
 */
package com.ixtanex.kangarooread.message.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.circle.activity.CreateCircleActivity
import com.ixtanex.kangarooread.message.entity.MessageBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Purpose:  好奇说新闻官
 */
class MessageNewsListActivity : BaseListActivity() {

    private var originCount: Int = 0  //上次接口返回的通知总数
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        //设置间隔
        val linearTopItemDecoration = LinearTopItemDecoration(ConvertUtils.dp2px(20f))
        return linearTopItemDecoration
    }

    /**
     * Hands the base list the lazily built adapter declared below, which is created on this first
     * access.
     */
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * Rows use the item_news layout, and a null item binds nothing.
     */
    private val adapter: CommonAdapter<MessageBean> by lazy {
        object : CommonAdapter<MessageBean>(R.layout.item_news, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: MessageBean?) {
                if (item != null) {
                    helper.getView<SimpleDraweeView>(R.id.iv_cover).setImageURI(item.coverPic)
                    // The date is formatted as month and day, so a createTime in early March shows
                    // as 03月05日. The cover's visibility is tied to coverPic being non-empty.
                    helper.setText(R.id.tv_news_title, item.title).setText(R.id.tv_date, DateUtils.getDate2String(item.createTime, "MM月dd日")).setText(R.id.tv_subtitle, item.subTitle).setGone(R.id.iv_cover, item.coverPic.isNotEmpty())
                }
            }
        }
    }

    //空布局
    private val emptyView: View  by lazy {
        // Inflated with the RecyclerView's parent as layout root but not attached, so it takes
        // that parent's layout params. It only appears once assigned to adapter.emptyView.
        layoutInflater.inflate(R.layout.empty_list, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }
    override fun onRefresh(refreshLayout: RefreshLayout?) {
        // Resetting to 1 makes the next response replace the list instead of appending to it.
        pageNum = 1
        getAllNotification()
    }

    override fun onLoadmore(refreshLayout: RefreshLayout?) {
        // Incremented before the request. It is rolled back when the request fails.
        pageNum++
        getAllNotification()
    }

    //底部填充视图
    private val footerView: View  by lazy {
        layoutInflater.inflate(R.layout.empty_layout, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F9FAFD"))
        // The first access to footerView inflates it here, and its empty view is sized to the full
        // screen width and 20dp high.
        AppUtil.resizeView(footerView.findViewById(R.id.empty), BaseActivity.screenWidth, ConvertUtils.dp2px(20f))
        //点击列表项，按通知类型跳转到对应页面
        adapter.setOnItemClickListener { quickAdapter, view, position ->
            val messageBean = quickAdapter.data[position] as MessageBean
            // Type 30 opens a detail page. The pairs 50/51, 52/53, 55/64 and 56/65 each share a
            // target, and 60 and 61 open circle pages. Any other type treats content as a web
            // address.
            if(messageBean.type==30){
                //进入新闻正文内容
                try {
                    // Only this branch catches content that does not parse as an integer; it logs
                    // the error and does not navigate.
                    IntentHelper.showNotificationDetailActivity(applicationContext,Integer.parseInt(messageBean.content))
                } catch (e: Exception) {
                    Logs.loge("debug",e.toString())
                }
            }else if(messageBean.type==50||messageBean.type==51){
                //进入创建圈子结果页，内容为空时传0
                if(messageBean.content.isEmpty()){
                    // For types 50 and 51, empty content is sent as id 0 instead of being parsed.
                    IntentHelper.showCreateCircleResultActivity(applicationContext,0)
                }else{
                    IntentHelper.showCreateCircleResultActivity(applicationContext,Integer.parseInt(messageBean.content))
                }
            }else if(messageBean.type==52||messageBean.type==53){
                //进入申请结果通知
                IntentHelper.showApplyResultActivity(applicationContext)
            }else if(messageBean.type==55||messageBean.type==64){
                //进入线下活动详情页面
                IntentHelper.showOfflineActivityDetailActivity(applicationContext,Integer.parseInt(messageBean.content))
            }else if(messageBean.type==56||messageBean.type==65){
                //跳转到活动被拒绝页面
                IntentHelper.showCircleActivityRejectActivity(applicationContext,Integer.parseInt(messageBean.content))
            }else if(messageBean.type==60){
                //进入圈子资料页
                IntentHelper.showCircleDataActivity(applicationContext,Integer.parseInt(messageBean.content))
            }else if(messageBean.type==61){
                //进入修改圈子页
                IntentHelper.showCreateCircleActivity(applicationContext,CreateCircleActivity.MODE.MODIFY_CIRCLE,Integer.parseInt(messageBean.content))
            }else {
                //进入网页内容
                IntentHelper.showWebViewActivity(applicationContext, messageBean.content);
            }
        }
        // Runs last in onCreate, after the background, footer size and click handling are set up.
        autoRefresh()
    }

    /**
     * 获取通知列表
     */
    private fun getAllNotification() {
        val map = ArrayMap<String, Any>()
        // Index 1 is fixed here and matches the index later passed to readNotification.
        map["notificationIndex"] = 1
        map["pageNum"] = pageNum
        map["pageSize"] = size
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.GET_NOTIFICATION_BY_TYPE, object : RequestHelper.OnDataBack<List<MessageBean>> {
            override fun onFail(resultStatus: ResultStatusBean?) {
                finishRefresh()
                finishLoadmore()
                // Only load-more pages are rolled back, so a failed refresh leaves pageNum at 1.
                // For example, a failed page 3 returns pageNum to 2, and the next load-more asks
                // for page 3 again.
                if (pageNum > 1) {
                    pageNum--
                }
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

            // Both finish calls come first, so the refresh and load-more indicators stop whatever
            // the result.
            override fun onData(pData: List<MessageBean>?, hasMore: Boolean?, dataCount: String?) {
                finishRefresh()
                finishLoadmore()
                if (pData != null) {
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                    } else {
                        adapter.addData(pData)
                    }
                    // hasMorePages is only updated when pData is non-null, so a null body keeps
                    // the previous value. A null hasMore counts as no more pages.
                    hasMorePages = hasMore ?: false
                }
                //空view
                if (pData == null || pData.isEmpty()) {
                    // Assigned on every null or empty response, including an empty load-more page
                    // that follows earlier data.
                    adapter.emptyView = emptyView
                }

                //如果接口返回的数量和原来的数量不一样则调用一次已读消息接口
                if(dataCount != null && dataCount.toInt() != originCount ){
                    originCount = dataCount.toInt()
                    readNotification(1)
                }
            }
        })
    }

    /**
     * 将通知标记为已读
     */
    private fun readNotification(index: Int) {
        val map = ArrayMap<String, Any>()
        map["notificationIndex"] = index
        // A successful result is ignored; only a failure is surfaced, with the server message
        // passed to AppUtil.showShort.
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.READ_NOTIFICATION, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                //不需要做任何处理
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "好奇说新闻官"
    }

    /**
     * Together these overrides give the base activity an immersive action bar with a back button
     * and no EventBus registration.
     */
    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }
}
