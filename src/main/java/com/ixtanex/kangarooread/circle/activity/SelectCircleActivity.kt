/*
 * Lets the user pick at most one of their circles and hands the choice back over EventBus.
 * selectedBean starts from the "bean" intent extra or an empty MyCircleBean, and row taps toggle
 * it. Each bind marks the row whose id matches selectedBean. getMyCircleList loads pages of
 * circles, replacing or appending rows and attaching the empty view when none come back. The
 * confirm text in the action bar posts a SyncCircle notice carrying selectedBean and closes the
 * screen.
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
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus

class SelectCircleActivity : BaseListActivity() {

    /**
     * Current choice, compared to rows by id only. It is reset to a new empty MyCircleBean when
     * the selected row is tapped again.
     */
    var selectedBean = MyCircleBean()

    private val adapter by lazy {
        object : CommonAdapter<MyCircleBean>(R.layout.item_select_circle, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: MyCircleBean?) {
                item?.apply {
                    // Checkbox state is derived at bind time rather than stored per row, so any
                    // change to selectedBean needs a redraw to show up.
                    helper.getView<View>(R.id.ll_checkbox).isSelected = item.id == selectedBean.id
                    helper.getView<SimpleDraweeView>(R.id.iv_logo).setImageURI(coverPic)
                    helper.setText(R.id.tv_name, title)
                }
            }
        }
    }

    /**
     * Inflated with the list's parent only for layout params. setEmptyView configures it, and it
     * is attached to the adapter only when a response yields no circles.
     */
    private val emptyView by lazy { layoutInflater.inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "圈子"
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

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Page 1 replaces the list. Passing false ends the refresh layout's animation instead of a
        // dialog.
        pageNum = 1
        getMyCircleList(false)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Advanced before the request. onFail steps it back on failure.
        pageNum++
        getMyCircleList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only sets the message text. getMyCircleList attaches the view later.
        setEmptyView()
        // Falls back to a new empty bean when no "bean" extra was passed.
        selectedBean = if (intent.getSerializableExtra("bean") != null)
            intent.getSerializableExtra("bean") as MyCircleBean else MyCircleBean()
        setBackgroundColor(Color.WHITE)
        getMyCircleList(true)
        setRightText("确定", 16f)
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            // Posts the selection even when it is the empty bean, so listeners also receive a
            // cleared choice.
            EventBus.getDefault().post(EventBusNotice.SyncCircle("", selectedBean))
            finish()
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as MyCircleBean
            // Tapping the selected row clears the choice, and tapping another row replaces it, so
            // at most one row is selected.
            selectedBean = if (selectedBean.id == bean.id) MyCircleBean() else bean

            // Redraws every row so the previously selected row's checkbox is cleared too.
            adapter.notifyDataSetChanged()
        }

    }

    private fun setEmptyView() {
        emptyView.findViewById<TextView>(R.id.tv_name).text = "暂未加入任何圈子"
    }

    private fun getMyCircleList(showDialog: Boolean) {
        if (showDialog) {
            showProgressDialog()
        }
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        // This endpoint takes the page size under "size", at 20 per page.
        params["size"] = 20
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.MY_CIRCLE_LIST, object : RequestHelper.OnDataBack<List<MyCircleBean>> {
            override fun onData(pData: List<MyCircleBean>?, hasMore: Boolean?, dataCount: String?) {
                if (showDialog)
                    dismissProgressDialog()
                else {
                    finishRefresh()
                    finishLoadmore()
                }
                if (pData != null) {
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                        // The empty view is attached only on an empty first page. An empty later
                        // page leaves existing rows alone.
                        if (pData.isEmpty()) {
                            adapter.setEmptyView(emptyView)
                        }
                    } else {
                        adapter.addData(pData)
                    }
                    setHasMorePages(hasMore ?: false)
                } else {
                    // A null payload clears the list and shows the empty view, whatever page was
                    // requested.
                    adapter.setNewData(arrayListOf())
                    adapter.setEmptyView(emptyView)
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showDialog)
                    dismissProgressDialog()
                else {
                    finishRefresh()
                    finishLoadmore()
                }
                // For example, a failed page 2 returns pageNum to 1, so the next load-more asks
                // for page 2 again.
                if (pageNum > 1) pageNum--
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }
}
