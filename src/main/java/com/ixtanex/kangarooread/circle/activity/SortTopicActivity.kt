/*
 * Shows the topics of one circle in a list under a fixed header, lets the user reorder them by
 * dragging a handle and delete them by swiping left, and syncs each change with the server. The
 * list is loaded in onCreate and again in onRestart through getCircleTopicList. When a drag ends,
 * the adapter's onClearView calls editCircleTopicOrder, which uploads the full new order. A swipe
 * reaches onItemDismiss, which opens either a refusal dialog or a confirm dialog, and confirming
 * calls deleteTopic. Adapter positions include the header row, so every lookup into the data
 * subtracts headerLayoutCount.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.ItemDragHelperCallback
import com.ixtanex.kangarooread.base.adapter.ItemTouchCommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.circle.entity.CircleTopicBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.util.Collections

class SortTopicActivity : BaseListActivity() {

    /**
     * Defaults to 0 when the intent has no "id" extra. It is sent with the list, order and add
     * requests.
     */
    private val circleId by lazy { intent.getIntExtra("id", 0) }

    /**
     * The backing list starts empty and is replaced by setNewData once the server responds.
     */
    private val adapter: ItemTouchCommonAdapter<CircleTopicBean> by lazy {
        val datas = mutableListOf<CircleTopicBean>()
        object : ItemTouchCommonAdapter<CircleTopicBean>(R.layout.item_sort_topic, datas) {
            override fun convert(helper: BaseViewHolder, item: CircleTopicBean?) {
                item?.let {
                    helper
                        .setText(R.id.tv_topic_name, it.name)
                        .setText(R.id.tv_topic_info, AppUtil.formatNum(it.enrollCount.toString(), false) + "人参与 · " + AppUtil.formatNum(it.postCount.toString(), false) + "帖子")
                        .setGone(R.id.iv_drag, true)
                    // ACTION_DOWN on the handle starts the drag right away, with no long press.
                    // Returning false leaves the event to the rest of the view hierarchy.
                    helper.getView<View>(R.id.iv_drag).setOnTouchListener { v, event ->
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            touchHelper.startDrag(helper)
                        }
                        false
                    }
                    // These locals belong to this bind call, so each bound row's listener tracks
                    // its own starting x.
                    var xOld = 0.toFloat()
                    var xNew: Float
                    helper.getView<View>(com.umeng.R.id.root).setOnTouchListener { v, event ->
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            xOld = event.x
                            Logs.e("debug", "xOld:$xOld")
                        }
                        if (event.action == MotionEvent.ACTION_MOVE) {
                            xNew = event.x
                            Logs.e("debug", "xOld:$xOld,xNew:$xNew")
                            // Only leftward movement starts a swipe, for example down at x=200 and
                            // move to x=180 gives 20 > 0. Moving right never does.
                            if (xOld - xNew > 0) {
                                //向左删除
                                touchHelper.startSwipe(helper)
                            }
                        }
                        // Returning true consumes every touch on the row's root view, so the
                        // ItemTouchHelper is only started from these listeners.
                        true
                    }
                }
            }

            override fun onClearView(mode: ItemDragHelperCallback.MODE, position: Int) {
                // Only the end of a drag uploads the order. The end of a swipe only logs, because
                // deletion goes through onItemDismiss and its dialogs.
                if(mode == ItemDragHelperCallback.MODE.DRAG) {
                    Logs.loge("debug", "clearView DRAG")
                    editCircleTopicOrder()
                } else if(mode == ItemDragHelperCallback.MODE.SWIPE) {
                    Logs.loge("debug", "clearView SWIPE")
                }
            }

            override fun onItemMove(fromPosition: Int, toPosition: Int) {
                // Stops an item from being moved into the header slot. With one header, a move
                // from adapter position 3 to 1 swaps mData[2] and mData[0], while a move to
                // position 0 is ignored.
                if(toPosition - headerLayoutCount >= 0) {
                    Collections.swap(mData, fromPosition - headerLayoutCount, toPosition - headerLayoutCount)
                    notifyItemMoved(fromPosition, toPosition)
                }
            }

            override fun onItemDismiss(position: Int) {
                // The position is the adapter position, which includes the header row, so it is
                // shifted by headerLayoutCount to reach the topic in mData.
                if (mData[position - headerLayoutCount].postCount > 0) {
                    showCouldNotDeleteDialog(position)
                } else {
                    showDeleteDialog(position)
                }
            }
        }
    }

    /**
     * position is an adapter position, so the header count is subtracted to read the topic. The
     * title calls it a topic when type is 1 and an activity otherwise.
     */
    internal fun showDeleteDialog(position: Int) {
        val bean = adapter.data[position - adapter.headerLayoutCount]
        val content = DialogContent()
        content.title = "确认删除“${bean.name}”${if (bean.type == 1) "话题" else "活动"}？"
        content.content = ""
        content.cancel = "取消"
        content.ok = "确认"
        CommonDialogFragment
            .newInstance(content)
            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    deleteTopic(position)
                }

                override fun onClickCancel() {
                    // The swiped topic is still in the data, so rebinding its row brings the row
                    // back into view.
                    adapter.notifyItemChanged(position)
                }

            })
            .show(supportFragmentManager, "CommonDialogFragment")
    }

    /**
     * Inflating against the RecyclerView's parent with attachToRoot false gives the header proper
     * layout params without adding it to that parent.
     */
    private val headerView by lazy {
        layoutInflater
            .inflate(R.layout.header_sort_topic, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    private val emptyView by lazy {
        layoutInflater
            .inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    private val callback by lazy {
        ItemDragHelperCallback(adapter)
    }

    /**
     * The adapter's listeners read touchHelper only when a touch happens, so building it here
     * (touchHelper, then callback, then adapter) does not loop back during lazy initialization.
     */
    internal val touchHelper by lazy {
        ItemTouchHelper(callback)
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "活动管理"
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setRightText("添加", 16f)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        // Adding the header first makes headerLayoutCount nonzero, and every position-to-data
        // conversion in this class relies on that count.
        adapter.addHeaderView(headerView)

        touchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))

        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
            IntentHelper.showChooseActivityTypeActivity(applicationContext, circleId)
        }

        // Runs after the helper is attached and the header is added, so the loaded rows are
        // draggable and sit under the header.
        getCircleTopicList()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads when the user comes back, for example from the add screen opened by the right
        // action-bar text.
        getCircleTopicList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {

    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {

    }

    internal fun showCouldNotDeleteDialog(position: Int) {
        val content = DialogContent()
        content.title = "此话题已有用户发帖，不可删除"
        content.content = ""
        content.showCancelBtn = false
        content.ok = "知道了"
        CommonDialogFragment
            .newInstance(content)
            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    // Rebinds the swiped row so it comes back, because a topic that has posts is
                    // never removed.
                    adapter.notifyItemChanged(position)
                }

                override fun onClickCancel() {}
            })
            .show(supportFragmentManager, "CommonDialogFragment")
    }

    private fun getCircleTopicList() {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["circleId"] = circleId
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_CIRCLE_TOPIC_LIST, object : RequestHelper.OnDataBack<List<CircleTopicBean>> {
            override fun onData(pData: List<CircleTopicBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null or empty response clears the list and shows the empty view instead of
                // leaving stale rows.
                if(pData == null || pData.isEmpty()) {
                    adapter.setNewData(mutableListOf())
                    adapter.setEmptyView(emptyView)
                } else {
                    adapter.setNewData(pData)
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

    internal fun editCircleTopicOrder() {
        showProgressDialog()
        // Joins the ids in their current display order, for example ids 7, 3, 9 become "7,3,9".
        // Index 0 gets no leading comma, and an empty list gives "".
        val displayOrder = StringBuffer()
        adapter.data.forEachIndexed { index, item ->
            if(index != 0) displayOrder.append(",")
            displayOrder.append(item.id)
        }

        val params = ArrayMap<String, Any>()
        params["circleId"] = circleId
        params["displayOrder"] = displayOrder.toString()
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.EDIT_CIRCLE_TOPIC_ORDER, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    private fun deleteTopic(position: Int) {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["topicId"] = adapter.data[position - adapter.headerLayoutCount].id
        RequestHelper.doBaseRequest(this, 0, params, null, Urls.DEL_CIRCLE_TOPIC, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // The row is removed only after the server confirms. On failure the row is rebound
                // instead, so it reappears.
                adapter.remove(position - adapter.headerLayoutCount)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                adapter.notifyItemChanged(position)
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }

        })
    }
}
