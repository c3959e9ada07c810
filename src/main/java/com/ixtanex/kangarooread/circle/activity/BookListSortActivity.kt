/*
 * Shows the books of one book list in a vertical list and lets the user reorder them by dragging a
 * handle on each row. Tapping the right-hand action bar text sends the new order of book ids to
 * the server. The touch helper, drag callback and adapter are created lazily in that chain: the
 * helper wraps the callback, and the callback wraps the adapter. The helper must be attached to
 * the RecyclerView in onCreate before the adapter's touch listener can start a drag. A successful
 * save posts a refresh event and closes the screen.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.ItemDragHelperCallback
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.adapter.ItemTouchCommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.experience.entity.AssignedBookBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus
import java.util.Collections

class BookListSortActivity : BaseAutoSetDataListV2Activity() {
    /**
     * Falls back to 0 when the intent carries no "id" extra, and that value is then sent in both
     * requests.
     */
    private val bookListId: Int by lazy {
        intent.getIntExtra("id",0)
    }

    private val callback:ItemDragHelperCallback by lazy {
        ItemDragHelperCallback(adapter)
    }
    
    internal val touchHelper:ItemTouchHelper by lazy {
        ItemTouchHelper(callback)
    }
    
    private val adapter by lazy {
        object :ItemTouchCommonAdapter<AssignedBookBean>(R.layout.item_book_list_sort, arrayListOf()){
            override fun convert(helper: BaseViewHolder, item: AssignedBookBean?) {
                if(item != null) {
                    val manager = LinearLayoutManager(mContext)
                    manager.orientation = LinearLayoutManager.HORIZONTAL
                    helper.getView<RecyclerView>(R.id.rv_tags).layoutManager=manager
                    helper.getView<RecyclerView>(R.id.rv_tags).isNestedScrollingEnabled = false
                    // Each row shows at most the first three tag names, in a horizontal list that
                    // does not take part in nested scrolling.
                    helper.getView<RecyclerView>(R.id.rv_tags).adapter = object : CommonAdapter<String>(R.layout.item_tutor_tag,item.tagNameList.take(3)){
                        override fun convert(helper: BaseViewHolder, it: String?) {
                            if(it != null) {
                                helper.setText(R.id.tv_tag, it)
                            }
                        }
                    }
                    helper.getView<SimpleDraweeView>(R.id.iv_cover).setImageURI(item.coverPicture)

                    // The description is the first recommend reason, or empty when there is none.
                    helper.setText(R.id.tv_title,item.saleTitle)
                        .setText(R.id.tv_desc,if(item.recommendReasonArr.isNotEmpty()) item.recommendReasonArr[0] else "")
                        .setText(R.id.tv_age,item.bookAgeRange.name.toString())
                        .setGone(R.id.tv_age,false)

                    // Touching the sort handle starts dragging the row
                    helper.getView<View>(R.id.iv_sort).setOnTouchListener { _, event ->
                        if(event.action == MotionEvent.ACTION_DOWN){
                            this@BookListSortActivity.touchHelper.startDrag(helper)
                        }
                        // Returning false leaves the touch event unconsumed, so the view's normal
                        // touch handling still runs.
                        false
                    }
                }
            }

            override fun onItemMove(fromPosition: Int, toPosition: Int) {
                // Adapter positions count header rows, but mData does not, so both positions are
                // shifted by headerLayoutCount. For example, with one header, a move from 2 to 3
                // swaps mData[1] and mData[2]. A move onto a header row is ignored.
                if(toPosition-headerLayoutCount>=0) {
                    Collections.swap(mData, fromPosition - headerLayoutCount, toPosition-headerLayoutCount)
                    // The notification uses the unshifted adapter positions, because those are
                    // what the RecyclerView knows.
                    notifyItemMoved(fromPosition, toPosition)
                }
            }

            override fun onItemDismiss(position: Int) {

            }

            override fun onClearView(mode: ItemDragHelperCallback.MODE, position: Int) {
                Logs.loge("debug","clearView DRAG")
            }
        }
    }
    /**
     * Inflated against the RecyclerView's parent for layout params, but not attached to it.
     */
    override fun setEmptyView(): View? {
        return layoutInflater.inflate(R.layout.empty_search_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setFooterView(): View? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        // Uses a 15dp value for each of the decoration's three spacing arguments.
        return LinearItemWithBorderV2Decoration( ConvertUtils.dp2px(15f),  ConvertUtils.dp2px(15f),  ConvertUtils.dp2px(15f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter.apply {  }
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getActionBarTitle(): String {
        return "调整书单排序"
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

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Refresh and load-more are both turned off, so this screen fetches only one page of up to
        // 30 books. That is why onRefresh and onLoadmore do nothing.
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        setRightText("完成",14f)
        setRightTextClick {
            sort()
        }

        // Reading touchHelper here triggers the lazy creation of the callback and the adapter.
        touchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        getData()
    }

    private fun getData(){
        val map = ArrayMap<String, Any>()
        map["bookListId"]= bookListId
        map["pageNum"] = pageNum
        map["size"] = 30

        // onHandle passes the parsed list through unchanged.
        getList(pageNum == 1,0,map,null, Urls.GET_BOOKS, object :OnHandleJson<List<AssignedBookBean>, AssignedBookBean>{
            override fun onHandle(pData: List<AssignedBookBean>?): List<AssignedBookBean>? {
               return pData
            }
        })
    }

    private fun sort(){
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["bookListId"]= bookListId
        // The ids are taken from the adapter's current data order, which already reflects the
        // swaps made in onItemMove.
        map["displayOrder"]= adapter.data.map { it.id }
        RequestHelper.doBaseRequest(this,1,map,null,Urls.BOOK_LIST_BOOK_SORT,object : RequestHelper.OnDataBack<Boolean>{
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A non-null result posts the refresh event and closes the screen. A null result
                // only hides the progress dialog and keeps the screen open.
                if(pData != null){
                    EventBus.getDefault().post(EventBusNotice.RefreshBookListSuccess(""))
                    finish()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // Shows the server's message when a status is returned. Otherwise the failure is
                // silent apart from the dialog closing.
                if(resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

}
