/*
 * Shows a circle's managers as a list, with a header giving the count against a cap and a footer
 * holding the entry for adding another manager. onCreate turns off paging, attaches the header,
 * routes row button taps by view id and loads the circle detail; onRestart loads it again, so
 * changes made in the title-edit or member-search screens appear on return. getCircleDetail fills
 * the header text, the adapter data and the footer in one callback. Removal goes through a confirm
 * dialog whose OK sends cancelAdmin, drops the row locally and recomputes the footer. The intent's
 * circle id and the lazily inflated header and footer views are shared by all of these steps.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.circle.entity.CircleHostBean
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout

class AddManagerActivity : BaseListActivity() {

    /**
     * Starts empty and is filled only by setNewData when the circle detail arrives.
     */
    private val adapter by lazy { AddManagerAdapter(mutableListOf()) }

    /**
     * Used both in the header's "count/cap" text and in the footer check that hides the add entry.
     */
    private val maxManagerCount = 5
    /**
     * Read from the intent extra "id", defaulting to 0 when it is absent; sent with every request
     * and passed to the screens opened from here.
     */
    private val circleId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Inflated against the recycler view's parent without attaching, so its layout params fit that
     * parent; findViewById runs on first access, so the recycler view must already be in the
     * layout by then.
     */
    private val headerView: View by lazy { layoutInflater.inflate(R.layout.header_add_manager, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }
    private val footerView: View by lazy { layoutInflater.inflate(R.layout.footer_add_manager, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    override fun getActionBarTitle(): String {
        return "设置管理员"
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

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        // The whole list comes from one request, so pull-to-refresh and load-more are off and
        // their handlers are left empty.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        adapter.addHeaderView(headerView)
        // The remove and title views are registered as child-click targets in
        // AddManagerAdapter.convert, so only those two ids reach this listener.
        adapter.setOnItemChildClickListener{ adapter, view, position ->
            when(view.id){
                R.id.tv_remove -> showDeleteDialog(position)
                R.id.tv_host_title -> {
                    val host = adapter.data[position] as CircleHostBean
                    // Passes the current title to the edit screen; the new title shows after
                    // onRestart reloads the list.
                    IntentHelper.showEditCircleManagerTitleActivity(applicationContext, circleId, host.userId, host.title)
                }
            }
        }
        getCircleDetail()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads on return so that managers added through the search screen or renamed elsewhere
        // are shown.
        getCircleDetail()
    }

    // The add entry is hidden once the manager limit is reached
    private fun setFooterView(count: Int){
        // The footer is added only on the first call; later calls just update its visibility and
        // listener.
        if(adapter.footerLayoutCount == 0){
            adapter.addFooterView(footerView)
        }
        // A count of 5 hides the add entry and a count of 4 shows it again.
        footerView.findViewById<View>(R.id.ll_add_manager).visibility = if(count == maxManagerCount) View.GONE else View.VISIBLE
        // Reassigned on every call, which replaces the previous listener rather than stacking
        // another one.
        footerView.findViewById<View>(R.id.iv_add).setOnClickListener {
            IntentHelper.showSearchCircleMemberActivity(applicationContext, circleId)
        }
    }

    /**
     * The position is captured when the dialog opens and used unchanged when OK is pressed.
     */
    private fun showDeleteDialog(position: Int) {
        val dialogContent = DialogContent()
        dialogContent.title = "确认移除此管理员？"
        dialogContent.content = ""
        dialogContent.cancel = "取消"
        dialogContent.ok = "确认"
        val dialogFragment = CommonDialogFragment.newInstance(dialogContent)
        dialogFragment.setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                // The bean is read before remove(position), because removing the row shifts the
                // list.
                val bean = adapter.data[position] as CircleHostBean
                cancelAdmin(bean.userId)
                // The row is removed right away, without waiting for the request result, and the
                // footer is recomputed from the new size, so going from 5 to 4 brings the add
                // entry back.
                adapter.remove(position)
                setFooterView(adapter.data.size)
            }
            override fun onClickCancel() {}
        }).show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun getCircleDetail(){
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["circleId"] = circleId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.CIRCLE_DETAIL, object : RequestHelper.OnDataBack<MyCircleBean> {
            override fun onData(pData: MyCircleBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if(pData != null){
                    // For example, three managers give "3/5".
                    headerView.findViewById<TextView>(R.id.tv_host_count).text = "${pData.userCircleHostList.size}/$maxManagerCount"
                    adapter.setNewData(pData.userCircleHostList)
                }
                // Also runs when pData is null, which passes 0 and leaves the add entry visible.
                setFooterView(pData?.userCircleHostList?.size ?: 0)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // A message is shown only when a status object comes back; otherwise only the
                // progress dialog closes.
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun cancelAdmin(userId: Int){
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["circleId"] = circleId
        map["userId"] = userId
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.CANCEL_USER_ADMIN, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // Any non-null result shows the success toast; a null result only closes the
                // progress dialog.
                if(pData != null){
                    AppUtil.showShort("移除成功")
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

}
