/*
 * Shows a book's full list of recommendation reasons as a plain text list in a white,
 * non-scrolling-refresh screen. On creation it turns off pull-to-refresh and load-more, then
 * requests the book's info once by the id passed in the intent. A successful reply replaces the
 * adapter's list with the reasons, and a failure shows the server's message as a toast. The
 * progress dialog opened before the request is closed in both callbacks.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.scwang.smartrefresh.layout.api.RefreshLayout

class AllBookDesActivity : BaseListActivity() {

    /**
     * Each row binds one reason string to the des text view; a null item leaves the recycled row's
     * text unchanged.
     */
    private val adapter by lazy {
        object : CommonAdapter<String>(R.layout.item_book_detail_des, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                item?.let {
                    helper.setText(R.id.des, item)
                }
            }
        }
    }

    /**
     * Read once from the intent's "id" extra, so it falls back to 0 when the extra is absent.
     */
    private val bookId by lazy { intent.getIntExtra("id", 0) }

    /**
     * Left empty because onCreate disables both refresh and load-more, so neither gesture reaches
     * these callbacks.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {}

    override fun onLoadmore(refreshlayout: RefreshLayout) {}

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        // Adds only a top margin of 16dp, converted to pixels for the current screen density.
        setListMargins(0, ConvertUtils.dp2px(16F), 0, 0)
        getBookInfo()
    }

    private fun getBookInfo() {
        val map = ArrayMap<String, Any>()
        map["bookId"] = bookId
        // The dialog opened here is closed in both onData and onFail, so any new exit path from
        // the request needs to close it too.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            map,
            null,
            Urls.BOOK_INFO,
            object : RequestHelper.OnDataBack<ReadBookBean> {
                override fun onData(pData: ReadBookBean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    pData?.let {
                        // setNewData replaces the whole list, so a null reply keeps the empty list
                        // the adapter started with.
                        adapter.setNewData(it.recommendReasonArr)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        // Uses the application context, so the toast does not hold a reference to
                        // this activity.
                        Toast.makeText(applicationContext, it.message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }


    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "全部简介"
    }

    override fun showActionBar(): Boolean {
        return true
    }

    /**
     * A transparent action bar together with immersive mode lets the white list background show
     * behind the bar.
     */
    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
