/*
 * Lists the user's book recordings page by page from MY_AUDIOS and offers a popup menu on each row
 * to continue, publish, draft or remove it. pageNum and size belong to the base list activity.
 * Refresh, a status change and a successful return from RecordBookActivity all reset pageNum to 1
 * and reload, while load-more increments it. Removal is the one change without a reload: the row
 * is dropped locally after the server accepts status -1.
 */
package com.ixtanex.kangarooread.device.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseAutoSetDataListV2Activity
import com.ixtanex.kangarooread.device.adapter.MyRecordAdapter
import com.ixtanex.kangarooread.device.entity.MyRecord
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.popup.MyRecordPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 我的录制：my book recordings, with a menu per row to continue, modify, publish, set as draft or
 * remove (status 0 recording, 5 draft, 10 published).
 */
class MyRecordsActivity : BaseAutoSetDataListV2Activity() {

    private val adapter by lazy { MyRecordAdapter() }

    /**
     * Request code for RecordBookActivity; only a RESULT_OK answer under this code triggers a
     * reload.
     */
    private val REQUEST_RECORD = 101

    override fun getActionBarTitle(): String = "我的录制"

    override fun getActionBarBackgroundColor(): Int = 0

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun setEmptyView(): View? {
        // The empty view is inflated against the RecyclerView's parent for its layout params but
        // is not attached here.
        return layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setFooterView(): View? = null

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Refresh restarts from the first page and skips the skeleton.
        pageNum = 1
        getData(false)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page number advances before the request for the next page is sent.
        pageNum++
        getData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#F9F9F9"))
        // The menu icon and a long press both open the row's menu.
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ivMenu) showMenu(position)
        }
        adapter.setOnItemLongClickListener { _, _, position ->
            showMenu(position)
            true
        }
        // Only this first load shows the skeleton; every later load passes false.
        getData(true)
    }

    private fun getData(showSkeleton: Boolean) {
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        // onHandle passes the server list through unchanged, using the pageNum and size params set
        // above.
        getList(showSkeleton, 0, params, null, Urls.MY_AUDIOS, object : OnHandleJson<List<MyRecord>, MyRecord> {
            override fun onHandle(pData: List<MyRecord>?): List<MyRecord>? {
                return pData
            }
        })
    }

    private fun showMenu(position: Int) {
        // A position no longer in the adapter yields null, so no menu opens.
        val item = adapter.getItem(position) ?: return
        // The popup is built from the row's status. Inside it, position is the menu entry, not the
        // row: 0 and 1 open the recorder, 2 publishes (10), 3 sets draft (5) and 4 asks before
        // removing.
        MyRecordPopup(this, item.status, object : OnItemClickListener {
            override fun OnItemClick(position: Int) {
                when (position) {
                    0, 1 -> startRecord(item)
                    2 -> changeStatus(item, 10)
                    3 -> changeStatus(item, 5)
                    4 -> confirmRemove(item)
                }
            }
        }).showPopupWindow()
    }

    /**
     * Continue or modify: the recording screen opens in record mode on the book, as from the book
     * list.
     */
    private fun startRecord(item: MyRecord) {
        // Started for a result under REQUEST_RECORD so that onActivityResult can reload the list;
        // the book id is passed as a String.
        startActivityForResult(
            Intent(this, RecordBookActivity::class.java)
                .putExtra("MODE", 1)
                .putExtra("id", item.bookId.toString())
                .putExtra("name", item.saleTitle)
                .putExtra("cover", item.coverPicture),
            REQUEST_RECORD
        )
    }

    private fun confirmRemove(item: MyRecord) {
        DialogContent().apply {
            title = "确认删除该录制？"
            ok = "删除"
            cancel = "取消"
        }.let {
            // Only OK removes the recording; cancel does nothing.
            CommonDialogFragment.newInstance(it)
                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                    override fun onClickOk() {
                        // Removing is the status update with -1.
                        changeStatus(item, -1)
                    }

                    override fun onClickCancel() {
                    }
                })
                .show(supportFragmentManager, "CommonDialogFragment")
        }
    }

    private fun changeStatus(item: MyRecord, status: Int) {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["id"] = item.id
        params["bookId"] = item.bookId
        params["status"] = status
        // The server gets the recording id, its book id and the target status.
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.CHANGE_MY_AUDIOS_STATUS,
            object : RequestHelper.OnDataBack<Any> {
                override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if (status == -1) {
                        // The row is found by the captured item, not the menu position, because
                        // the list may have changed while the request ran. If a reload has
                        // replaced the data, indexOf gives -1 and nothing is removed.
                        val index = adapter.data.indexOf(item)
                        if (index >= 0) adapter.remove(index)
                        // No reload follows a removal, so after the last row is removed the empty
                        // view is set here.
                        if (adapter.data.isEmpty()) adapter.setEmptyView(emptyView)
                    } else {
                        // The status text comes from the server, so the list is read again.
                        pageNum = 1
                        getData(false)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or any other result leaves the list as it is.
        if (requestCode == REQUEST_RECORD && resultCode == RESULT_OK) {
            pageNum = 1
            getData(false)
        }
    }
}
