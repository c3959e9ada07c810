/*
 * Shows a book's analysis screen: a header with cover, title and author, followed by titled
 * sections of rich text. Two requests start independently in onCreate, one for book info that
 * fills the header and one for content that fills the list, so either may finish first. The header
 * view is added to the adapter at creation and filled later, so the arrival order does not matter.
 * Separately, each resume stores a timestamp and each pause sends the seconds spent on screen in
 * the background.
 */
package com.ixtanex.kangarooread.read_book.activity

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
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ContextBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.zzhoujay.richtext.RichText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *  @describe: 书籍解析
 */
class BookAnalysisActivity : BaseListActivity() {

    /**
     * Read from the intent's "id" extra, falling back to 0 when absent; used by all three
     * requests.
     */
    private val bookId by lazy { intent.getIntExtra("id", 0) }

    /**
     * Inflated against the RecyclerView's parent only to get matching layout params, not attached
     * there. It must first be used after super.onCreate has set the content view, or findViewById
     * returns null.
     */
    private val headerView by lazy {
        layoutInflater.inflate(
            R.layout.header_book_analysis,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    private val adapter by lazy {
        object : CommonAdapter<ContextBean>(R.layout.item_context, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: ContextBean?) {
                item?.let {
                    helper.setText(R.id.tv_context_title, it.title)
                    // Tabs are removed before rendering, and a transparent placeholder fills the
                    // space while embedded images load.
                    RichText.from(it.content.replace("\t", ""))
                        .placeHolder(R.color.transparent).into(helper.getView(R.id.tv_context_content))
                }
            }
        }
    }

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
        // The progress dialog covers only the info request; the content request runs without it.
        getBookInfo()
        getBookContent()

        // Adds the header only if the adapter has none yet, so the header is never shown twice.
        if (adapter.headerLayoutCount == 0) {
            adapter.addHeaderView(headerView)
        }
    }

    private fun setHeaderView(pData: ReadBookBean) {
        headerView.findViewById<Book>(R.id.book).apply {
            setBookImage(pData.coverPicture)
            setIconVisible(pData.audioCount)
        }
        headerView.findViewById<TextView>(R.id.book_name).text = pData.saleTitle
        headerView.findViewById<View>(R.id.user_info_wrap).visibility =
            if (pData.authorVo.userId == 0) View.GONE else View.VISIBLE
        headerView.findViewById<SimpleDraweeView>(R.id.avatar).setImageURI(pData.authorVo.avatar)
        headerView.findViewById<TextView>(R.id.user_name).text = pData.authorVo.userName
        // Only the first title image is shown; an empty list leaves the icon unset.
        if (pData.authorVo.userTitle.isNotEmpty()) {
            headerView.findViewById<SimpleDraweeView>(R.id.icon)
                .setImageURI(pData.authorVo.userTitle[0])
        }
        headerView.findViewById<View>(R.id.user_info_wrap).setOnClickListener {
            IntentHelper.showUserHomeV2Activity(applicationContext, pData.authorVo.userId)
        }
    }

    private fun getBookInfo() {
        val map = ArrayMap<String, Any>()
        map["bookId"] = bookId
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
                        setHeaderView(pData)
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
     * Unlike the info request, bookId goes in the string array argument as text, and no parameter
     * map is sent.
     */
    private fun getBookContent() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            arrayOf(bookId.toString()),
            Urls.BOOK_CONTENT,
            object : RequestHelper.OnDataBack<List<ContextBean>> {
                override fun onData(pData: List<ContextBean>?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        adapter.setNewData(it)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    /**
     * Reports viewing time as type 2 with the duration in whole seconds since the last resume. For
     * example, resumed at 10000 ms and paused at 75500 ms gives 65500 / 1000 = 65, since Long
     * division drops the remainder. The blocking request runs on the IO dispatcher to keep it off
     * the main thread.
     */
    private fun bookOperate() {
        CoroutineScope(Dispatchers.IO).launch {
            val map = ArrayMap<String, Any>()
            map["bookId"] = bookId
            map["type"] = 2
            map["duration"] = (System.currentTimeMillis() - duration) / 1000
            RequestHelper.doBaseSyncRequest(
                this@BookAnalysisActivity,
                0,
                map,
                null,
                Urls.BOOK_OPERATE
            )
        }
    }

    /**
     * Holds the resume timestamp in milliseconds, not a length of time; it is 0 until onResume
     * first runs.
     */
    private var duration = 0L

    override fun onPause() {
        // The map is built inside the coroutine, so the elapsed time is measured when the
        // coroutine runs, shortly after this pause.
        bookOperate()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume so each pause reports only the latest visible stretch, not the
        // total since creation.
        duration = System.currentTimeMillis()
    }


    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "高质量的互动秘籍"
    }

    override fun showActionBar(): Boolean {
        return true
    }

    /**
     * A transparent bar with immersive mode lets the header sit behind the action bar.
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
