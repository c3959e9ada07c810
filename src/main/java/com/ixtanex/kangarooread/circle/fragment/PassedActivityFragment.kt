/*
 * Shows a circle's topics, requested with type 1, as a list under a header, where each row can be
 * dragged to reorder it or swiped to delete it. initView attaches the drag helper and loads the
 * list. While a row is dragged, onItemMove swaps the topics in the adapter's data, and when the
 * drag ends the new order is sent with editCircleTopicOrder. A swipe reaches onItemDismiss, which
 * opens either an info dialog or a confirm dialog; confirming calls deleteTopic, and cancelling or
 * failing rebinds the row with notifyItemChanged. The positions passed between these methods are
 * adapter positions that count the header, so every lookup into the data subtracts
 * headerLayoutCount.
 */
package com.ixtanex.kangarooread.circle.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.ItemDragHelperCallback
import com.ixtanex.kangarooread.base.adapter.ItemTouchCommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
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

class PassedActivityFragment : BaseListFragment() {

    /**
     * Comes from the "id" argument and stays 0 when no arguments were passed; it is sent with the
     * list, reorder and create-activity calls.
     */
    private var circleId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null) {
            circleId = arguments!!.getInt("id")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * Created on first access, from setAdapter or initView, and starts with an empty list until
     * getCircleTopicList fills it.
     */
    private val adapter by lazy {
        object : ItemTouchCommonAdapter<CircleTopicBean>(R.layout.item_sort_topic, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: CircleTopicBean?) {
                // These are local to one convert call, so each binding of a row gets its own pair,
                // shared only with that row's touch listener and reset when the row is bound
                // again.
                var xOld = 0f
                var xNew = 0f
                item?.let {
                    val draweeView = helper.getView<SimpleDraweeView>(R.id.img_topic_cover)
                    draweeView.setImageURI(it.coverPic)
                    helper.setText(R.id.tv_topic_title, it.name)
                            .setText(R.id.tv_topic_info, "${AppUtil.formatNum(it.enrollCount.toString(), false)}人参与 · ${AppUtil.formatNum(it.postCount.toString(), false)}帖子")
                            .setGone(R.id.iv_drag, true)
                            .addOnClickListener(R.id.root)
                    val disturb = helper.getView<View>(R.id.iv_drag)
                    // Starts a drag as soon as the handle is pressed; returning true consumes the
                    // handle's events so they do not reach the row.
                    disturb.setOnTouchListener { _, event ->
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            touchHelper.startDrag(helper)
                        }
                        true
                    }

                    val root = helper.getView<View>(R.id.root)
                    // Returns false so the events still reach the click registered for R.id.root.
                    // For example, a down at x=300 and a move to x=280 give 300-280=20>0, which
                    // starts a swipe, while a move to x=310 gives -10 and does not.
                    root.setOnTouchListener { _, event ->
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            xOld = event.x
                            Logs.e("debug", "xOld:$xOld")
                        }
                        if (event.action == MotionEvent.ACTION_MOVE) {
                            xNew = event.x
                            Logs.e("debug", "ACTION_MOVE xOld:$xOld,xNew:$xNew")
                            // a leftward move starts swiping the item
                            if (xOld - xNew > 0) {
                                touchHelper.startSwipe(helper)
                            }
                        }
                        false
                    }
                }
            }

            /**
             * A drag that ends sends the full new order to the server; a swipe that ends is only
             * logged, because deletion is handled in onItemDismiss.
             */
            override fun onClearView(mode: ItemDragHelperCallback.MODE, position: Int) {
                if (mode == ItemDragHelperCallback.MODE.DRAG) {
                    Logs.loge("debug", "clearView DRAG")
                    editCircleTopicOrder()
                } else if (mode == ItemDragHelperCallback.MODE.SWIPE) {
                    Logs.loge("debug", "clearView SWIPE")
                }
            }

            /**
             * Positions include the header, so a move whose target lands on the header is ignored.
             * With one header, a move from 2 to 1 swaps mData[1] and mData[0], while a move to 0
             * gives -1 and is rejected.
             */
            override fun onItemMove(fromPosition: Int, toPosition: Int) {
                if (toPosition - headerLayoutCount >= 0) {
                    Collections.swap(mData, fromPosition - headerLayoutCount, toPosition - headerLayoutCount)
                    notifyItemMoved(fromPosition, toPosition)
                }
            }

            override fun onItemDismiss(position: Int) {
                // Position here is the adapter position, header included, so it is shifted by
                // headerLayoutCount to reach the topic in mData.
                if (mData[position - headerLayoutCount].postCount > 0) {
                    showCouldNotDeleteDialog(position)
                } else {
                    showDeleteDialog(position)
                }
            }
        }
    }

    /**
     * This screen posts and receives no event bus messages.
     */
    override fun registerEventbus(): Boolean {
        return false
    }

    override fun initView() {
        // The whole list is fetched once, so pull-to-refresh, load-more and over-scroll are turned
        // off, and onRefresh and onLoadmore stay empty.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        // The header is added before any data arrives, so from here on every adapter position is
        // offset by headerLayoutCount.
        adapter.addHeaderView(headerView)

        // The helper is bound to the base fragment's list, found by its id in this fragment's
        // view.
        touchHelper.attachToRecyclerView(view?.findViewById<RecyclerView>(R.id.recyclerView))
        getCircleTopicList()
        // The empty view is only installed when the list comes back empty; its button opens the
        // activity type chooser for this circle.
        emptyView.findViewById<View>(R.id.ll_create_activity).setOnClickListener {
            IntentHelper.showChooseActivityTypeActivity(context, circleId)
        }
        // Tapping a topic with type 1, or one that is applied, opens the topic detail; any other
        // topic opens the offline activity detail by its activityId.
        adapter.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            when (view.id) {
                R.id.root -> {
                    val bean = baseQuickAdapter.data[i] as CircleTopicBean
                    if (bean.type == 1) {
                        IntentHelper.showCircleTopicDetailActivity(context, circleId, bean.circleTopicId, null)
                    } else {
                        if (bean.isApplied) {
                            IntentHelper.showCircleTopicDetailActivity(context, circleId, bean.circleTopicId, null)
                        } else {
                            IntentHelper.showOfflineActivityDetailActivity(context, bean.activityId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflated with the list's parent so it gets layout params, but it is not attached there. It
     * needs the fragment's view, so it can only be used after onCreateView.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_sort_topic, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    private val emptyView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.empty_passed_activity_list, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * position is the swiped adapter position. Cancelling rebinds that row so the swiped item
     * slides back; confirming deletes the topic at the same position.
     */
    fun showDeleteDialog(position: Int) {
        val content = DialogContent()
        content.title = "确认删除“${(adapter.data[position - adapter.headerLayoutCount] as CircleTopicBean).name}”话题？"
        content.content = ""
        content.cancel = "取消"
        content.ok = "确认"
        CommonDialogFragment.newInstance(content)
                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                    override fun onClickCancel() {
                        adapter.notifyItemChanged(position)
                    }

                    override fun onClickOk() {
                        deleteTopic(position)
                    }
                })
                .show(childFragmentManager, "CommonDialogFragment")
    }

    /**
     * The dialog has a single button. Pressing OK rebinds the swiped row so it returns to its
     * place, and the cancel callback is left empty because no cancel button is shown.
     */
    fun showCouldNotDeleteDialog(position: Int) {
        val content = DialogContent()
        content.title = "此话题已有用户发帖，不可删除"
        content.content = ""
        content.showCancelBtn = false
        content.ok = "知道了"
        CommonDialogFragment.newInstance(content)
                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                    override fun onClickCancel() {
                    }

                    override fun onClickOk() {
                        adapter.notifyItemChanged(position)
                    }
                })
                .show(childFragmentManager, "CommonDialogFragment")
    }

    /**
     * Returns early when the fragment is detached. A null or empty result clears the data and
     * shows the empty view. A failure keeps the current list and shows the server message only
     * when a status is given.
     */
    fun getCircleTopicList() {
        if (activity == null) {
            return
        }
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map.put("circleId", circleId)
        map.put("type", 1)
        RequestHelper.doBaseRequest(activity!!, 0, map, null, Urls.MY_CIRCLE_TOPIC_LIST, object : RequestHelper.OnDataBack<List<CircleTopicBean>> {
            override fun onData(pData: List<CircleTopicBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData == null || pData.isEmpty()) {
                    adapter.setNewData(mutableListOf())
                    adapter.emptyView = emptyView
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

    /**
     * Joins the topic ids in their current data order, which already reflects the drag swaps; for
     * ids 7, 3 and 9 this gives "7,3,9". On success only the progress dialog is closed; on failure
     * the local order is kept as it is.
     */
    fun editCircleTopicOrder() {
        if (activity == null) {
            return
        }
        showProgressDialog()
        val sb = StringBuffer()
        adapter.data.forEachIndexed({ index, it ->
            if (index != 0) {
                sb.append(",")
            }
            sb.append((it as CircleTopicBean).circleTopicId)
        })

        val map = ArrayMap<String, Any>()
        map.put("circleId", circleId)
        map.put("displayOrder", sb.toString())
        RequestHelper.doBaseRequest(activity!!, 0, map, null, Urls.EDIT_CIRCLE_TOPIC_ORDER, object : RequestHelper.OnDataBack<Boolean> {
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

    /**
     * The id is read through the header-adjusted index. On success the topic is removed at that
     * data index; on failure the row is rebound so the swiped item comes back.
     */
    private fun deleteTopic(position: Int) {
        if (activity == null) {
            return
        }
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map.put("topicId", (adapter.data[position - adapter.headerLayoutCount] as CircleTopicBean).circleTopicId)
        RequestHelper.doBaseRequest(activity!!, 0, map, null, Urls.DEL_CIRCLE_TOPIC, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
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

    override fun initData() {
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
    }

    /**
     * A plain vertical list with no item decoration.
     */
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * Both are created lazily; the first use, in initView or in a row's touch listener, builds the
     * callback around the adapter so it can report moves, dismissals and cleared gestures.
     */
    private val callback: ItemDragHelperCallback by lazy { ItemDragHelperCallback(adapter) }

    private val touchHelper by lazy {
        ItemTouchHelper(callback)
    }
}
