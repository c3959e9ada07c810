/*
 * Shows a paged list of notifications for notification index 5 and opens a screen chosen by each
 * message's type when it is tapped. onCreate, onRefresh and onLoadmore each build the same request
 * map (notificationIndex 5, the inherited pageNum, and size as pageSize). They send it to
 * GET_NOTIFICATION_BY_TYPE through the base class's getList, and their onHandle returns the parsed
 * list unchanged. The lazy adapter is handed to the base list through setAdapter and renders each
 * MessageBean. readNotification posts index 5 to READ_NOTIFICATION when the screen opens and on
 * every load-more, and checkInvite asks the server whether the invite page may be opened.
 */
package com.ixtanex.kangarooread.message.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.message.entity.MessageBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.tab_mine.entity.CheckInviteBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.net.URLDecoder

//消息订阅者列表页
class MessageSubscribeListActivity : BaseAutoSetDataListV2Activity(){

    /**
     * Created on first access, so setAdapter and the click listener set in onCreate share this one
     * instance.
     */
    private val adapter: CommonAdapter<MessageBean> by lazy {
        object : CommonAdapter<MessageBean>(R.layout.item_message_subscribe, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: MessageBean?) {
                item?.apply {

                    // Each row shows the title, createTime formatted as "yyyy-MM-dd HH:mm", and
                    // the subtitle; the indicator is hidden only for type 70, which the click
                    // handler leaves without a destination.
                    helper.setText(R.id.tv_title, title)//标题
                            .setText(R.id.tv_time, DateUtils.getDate2String(createTime, "yyyy-MM-dd HH:mm"))
                            .setText(R.id.tv_content, subTitle)//副标题
                            .setVisible(R.id.iv_indication, type != 70)//类型
                }
            }
        }
    }
    /**
     * Resets pageNum to 1 before building the request, so a refresh always asks for the first page
     * again; it passes false as getList's first argument, where onCreate passes true.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        var args: MutableMap<String, Any> = ArrayMap()
        args["notificationIndex"] = 5
        args["pageNum"] = pageNum
        args["pageSize"] = size
        getList(false, 1, args, null, Urls.GET_NOTIFICATION_BY_TYPE, object : OnHandleJson<List<MessageBean>, MessageBean> {
            override fun onHandle(pData: List<MessageBean>?): List<MessageBean>? {
                return pData
            }
        })
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Incremented before the map is built, so after page 1 has loaded the next request asks
        // for page 2.
        pageNum++
        var args: MutableMap<String, Any> = ArrayMap()
        args["notificationIndex"] = 5
        args["pageNum"] = pageNum
        args["pageSize"] = size
        getList(false, 1, args, null, Urls.GET_NOTIFICATION_BY_TYPE, object : OnHandleJson<List<MessageBean>, MessageBean> {
            override fun onHandle(pData: List<MessageBean>?): List<MessageBean>? {
                return pData
            }
        })
        // Each load-more also marks index 5 as read, which a refresh does not do.
        readNotification(5)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        // The empty view inflated by setEmptyView gets its placeholder text here, once the base
        // onCreate has run.
        this.emptyView?.findViewById<TextView>(R.id.tv_empty)?.text = "暂无消息"
        var args: MutableMap<String, Any> = ArrayMap()
        args["notificationIndex"] = 5
        args["pageNum"] = pageNum
        args["pageSize"] = size
        getList(true, 1, args, null, Urls.GET_NOTIFICATION_BY_TYPE, object : OnHandleJson<List<MessageBean>, MessageBean> {
            override fun onHandle(pData: List<MessageBean>?): List<MessageBean>? {
                return pData
            }
        })
        // A logged-out user is always sent to the login screen; otherwise the tapped MessageBean's
        // type picks the destination.
        adapter.setOnItemClickListener { a, v, p ->
            if(BaseApplication.getInstance().isLogin()) {
                val item: MessageBean = a.data[p] as MessageBean
                if(item.type == 59){
                    IntentHelper.showCouponListActivity(applicationContext,1)
                }else if(item.type == 62){
                    // For types 62 and 63, content holds a number that is converted with toInt and
                    // passed as the target id.
                    IntentHelper.showBagOrderScoreActivity(applicationContext,item.content.toInt())
                }else if(item.type == 63){
                    IntentHelper.showCourseScoreActivity(applicationContext,item.content.toInt() )
                }else if(item.type ==66){
                    // Both detailType branches do the same thing: content is split on commas and
                    // the first two parts become ints, so "12,34" passes 12 and 34; with fewer
                    // than two parts nothing opens.
                    if(item.detailType ==1){
                        val result = item.content.split(",")
                        if(result.size >=2){
                            IntentHelper.showSubClassActivity(applicationContext, result[0].toInt(),result[1].toInt(),0)
                        }
                    }else{
                        val result = item.content.split(",")
                        if(result.size >=2) {
                            IntentHelper.showSubClassActivity(applicationContext, result[0].toInt(), result[1].toInt(), 0)
                        }
                    }
                }else if(item.type==67 || item.type==68 || item.type==69){
                    // Types 67 to 69 carry a URL-encoded address in content, which is decoded as
                    // UTF-8 before loading, so "%2F" becomes "/".
                    IntentHelper.showWebViewActivity(applicationContext, URLDecoder.decode(item.content, "UTF-8"))
                }else if(item.type==70){
                    // type 70 opens nothing
                }else if(item.type==72 || item.type==73 || item.type==74 || item.type==75 || item.type==76){
                    // Types 72 to 76 open the same subscribed-card screen as any type not matched
                    // above.
                    IntentHelper.showMySubscribedCardActivity(applicationContext)
                }else if(item.type == 77){
                    // Type 77 opens nothing directly; checkInvite decides after asking the server.
                    checkInvite()
                }else if(item.type == 79){
                    IntentHelper.showBookHouseActivity(applicationContext,1)
                }else{
                    IntentHelper.showMySubscribedCardActivity(applicationContext)
                }
            }else{
                IntentHelper.showLoginActivity(applicationContext)
            }
        }
        // Marks index 5 as read as soon as the screen is created.
        readNotification(5)
    }

    private fun checkInvite() {
        // The progress dialog is dismissed in both onData and onFail, so it closes whether the
        // request succeeds or fails.
        showProgressDialog()
        RequestHelper.doBaseRequest(this,0,null,null,Urls.CHECK_INVITE,object :
                RequestHelper.OnDataBack<CheckInviteBean>{
            override fun onData(pData: CheckInviteBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null body is handled like an allowed invite, so the invite URL opens in both
                // cases.
                if(pData !=null){
                    if(pData.allowReadInvite){
                        IntentHelper.showWebViewActivity(applicationContext,Constants.INVITE_URL)
                    }else{
                        // When the invite is not allowed, shows a dialog with the server's message
                        // as its title and only an OK button.
                        val content = DialogContent()
                        content.title = pData.message
                        content.content = ""
                        content.showCancelBtn = false
                        content.ok = "知道了"
                        val cdf = CommonDialogFragment.newInstance(content)
                        cdf.show(supportFragmentManager, "CommonDialogFragment")
                    }
                }else{
                    IntentHelper.showWebViewActivity(applicationContext,Constants.INVITE_URL)
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if(resultStatus !=null) {
                    // On failure, only a non-null status produces a toast; otherwise the user sees
                    // nothing.
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    /**
     * Fire-and-forget: the returned Boolean is ignored, and only a failure with a status shows a
     * toast.
     */
    private fun readNotification(index:Int){
        var args: MutableMap<String, Any> = ArrayMap()
        args["notificationIndex"] = index
        RequestHelper.doBaseRequest(this,1,args,null,Urls.READ_NOTIFICATION,object :RequestHelper.OnDataBack<Boolean>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if(resultStatus !=null){
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    override fun setEmptyView(): View? {
        // Inflates the empty view against the RecyclerView's parent without attaching it, so it
        // takes that parent's layout params; the layout must contain R.id.recyclerView by the time
        // this is called.
        return layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun getActionBarBackgroundColor(): Int {
            return 0
    }

    override fun getActionBarTitle(): String {
            return "通知"
    }

    override fun showActionBar(): Boolean {
            return true
    }

    override fun showBackBtn(): Boolean {
            return true
    }

    override fun isImmerse(): Boolean {
            return true
    }

    /**
     * Returning null means the list gets no footer view.
     */
    override fun setFooterView(): View? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
            // A vertical linear list, one notification per row.
            return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
            return adapter
    }

    /**
     * Returning false means this screen does not register for EventBus events.
     */
    override fun registerEventbus(): Boolean {
        return false
    }
}
