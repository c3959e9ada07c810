/*
 * Lists replacement books for one book in an order and lets the user swap it, search other titles,
 * or add and remove a wish-list mark on titles that are out of stock. onCreate sets up the
 * adapter's click handlers, then requests the config (which can add a search header) and the first
 * page of replacement goods. Paging relies on the inherited pageNum: onLoadmore increments it and
 * loads from the replacement list while searchText is empty, or from the title search otherwise; a
 * failed later page steps it back. A confirmed swap goes through replaceBook, which closes the
 * screen and posts a ReplaceBook event.
 */
package com.ixtanex.kangarooread.activate_card.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.flutter.entity.TrackChangeBookBean
import com.ixtanex.kangarooread.flutter.entity.TrackKeywordBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.BookListByTitleV2Bean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import com.ixtanex.kangarooread.utils.AppUtil.showShort
import com.ixtanex.kangarooread.utils.AppUtil.subZeroAndDot
import com.ixtanex.kangarooread.utils.TrackingData
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.ixtanex.kangarooread.utils.dialog.ConfirmChangeBookDialogFragment
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus

class ChangeReadBookActivity: BaseListActivity() {
    override fun showActionBar(): Boolean = true

    override fun getActionBarTitle(): String {
        return "换一本"
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Read from the "TYPE" extra, defaulting to 0, and only passed on to replaceBook as
     * featureType.
     */
    private val featureType by lazy {
        intent.getIntExtra("TYPE", 0)
    }
    /**
     * Comes from the "id" extra and is sent both when listing replacement goods and when
     * submitting the swap.
     */
    private val bagOrderId by lazy {
        intent.getIntExtra("id", 0)
    }
    /**
     * The book being replaced, from the "id_" extra. It is sent as replaceGoodsId when listing
     * candidates and as oldBookId in replaceBook.
     */
    private val replaceBookId by lazy {
        intent.getIntExtra("id_",0)
    }
    /**
     * An empty value keeps onLoadmore on the replacement list. It is overwritten on each search
     * submit, so submitting an empty box sets it back to "" and later pages come from the
     * replacement list again.
     */
    private var searchText = ""
    /**
     * May be null if the extra is missing; it is only handed to the confirm dialog to show the
     * current cover.
     */
    private val oldCoverPicture by lazy {
        intent.getStringExtra("image")
    }
    /**
     * Starts as "normal" and becomes "search" after the first successful search response. The
     * shown code never resets it. replaceBook reports it in its tracking event.
     */
    private var searchType = "normal"
    /**
     * Inflated against the RecyclerView's parent with attachToRoot false, so layout params resolve
     * without the view being attached. onCreate adds it as the adapter header, and the config
     * callback writes the tip text into it.
     */
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.header_change_read_book,findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,false)
    }
    private val emptyView by lazy {
        layoutInflater.inflate(R.layout.empty_search_book, (findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup),false)
    }
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        return LinearItemDecoration(ConvertUtils.dp2px(20f))
    }

    /**
     * Binds each ReadBookBean row. The row's state is driven by three flags: haveStock,
     * inPreferList and inReadList, plus haveRightAge for the age note.
     */
    private val adapter by lazy {
        object: CommonAdapter<ReadBookBean>(R.layout.item_change_book,ArrayList()){
            override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
                item?:return
                // A fresh horizontal manager and tag adapter are built on every bind, so a
                // recycled row never keeps the previous book's tags.
                LinearLayoutManager(mContext).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                    helper.getView<RecyclerView>(R.id.rv_tags).layoutManager = this
                }
                // Only the first three tags are shown. take(3) on a shorter list simply returns
                // all of them.
                helper.getView<RecyclerView>(R.id.rv_tags).adapter = object: CommonAdapter<String>(R.layout.item_book_topic_tag,item.tagArr.take(3)){
                    override fun convert(helper: BaseViewHolder, it: String?) {
                        it?: return
                        helper.setText(R.id.tv_tag,it)
                    }
                }
                helper.getView<Book>(R.id.book_view).setBookImage(item.coverPicture)
                SpanUtils.with(helper.getView(R.id.tv_book_title)).append(item.saleTitle).setBold().create()
                // Icon, label and colour are chosen in the order haveStock, then inPreferList. For
                // example, haveStock=false and inPreferList=true gives the prefer-selected icon,
                // the "already in wish list" label and the red #FF5454 colour. Any in-stock item
                // gets the change icon and grey text, whatever inPreferList says. The setGone
                // flags follow the same rule: with haveStock=true, inReadList=false and
                // haveRightAge=false, tv_age_not_fit gets true and ll_change_book gets false.
                helper.setImageResource(R.id.iv_change_book,if(item.haveStock) R.mipmap.ic_change_book
                    else if(item.inPreferList) R.mipmap.ic_change_book_prefer_selected else R.mipmap.ic_change_book_prefer_default)
                    .setText(R.id.tv_change_book, if(item.haveStock) "换为这本" else if(item.inPreferList) "已加入心愿单" else "加入心愿单")
                    .setTextColor(R.id.tv_change_book,if(item.haveStock) Color.parseColor("#6B6B6B")
                        else if(item.inPreferList) Color.parseColor("#FF5454") else Color.parseColor("#6B6B6B"))
                    .setText(R.id.tv_book_price,"市场价格：¥${subZeroAndDot(item.marketPrice.toString())}")
                    .setGone(R.id.tv_empty,!item.haveStock)
                    .setGone(R.id.tv_new_recommend,item.haveStock && item.inReadList)
                    .setGone(R.id.tv_age_not_fit,item.haveStock && !item.inReadList && !item.haveRightAge)
                    .setGone(R.id.ll_change_book,!item.haveStock || item.inReadList)
                    .setGone(R.id.tv_prefer,item.inPreferList)
                    .addOnClickListener(R.id.tv_no_recommend)

            }

        }
    }
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * The inherited pageNum is incremented before the request. The failure callbacks decrement it
     * again, so a failed page is requested again on the next load-more.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        pageNum++
        if (searchText.isEmpty()) {
            getReplaceGoods(bagOrderId, replaceBookId)
        }else{
            searchBooks()
        }
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {

    }

    /**
     * Load-more and pull-to-refresh both start disabled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            itemAnimator = FlyAnimator()
        }
        adapter.apply {
            addHeaderView(headerView)
            // A row tap on an in-stock book opens the confirm dialog. replaceBook runs only from
            // the dialog's enter listener, so dismissing the dialog changes nothing.
            setOnItemClickListener { adapter, view, position ->
                if (data[position].haveStock){
                    ConfirmChangeBookDialogFragment.newInstance(oldCoverPicture,data[position]).setOnEnterListener {
                        replaceBook(bagOrderId,data[position].id,replaceBookId,featureType)
                    }.show(supportFragmentManager,"ConfirmChangeBookDialogFragment")
                }else{
                    // Books that are out of stock cannot be swapped and only show a short toast.
                    showShort("暂时被借空啦")
                }
            }

            setOnItemChildClickListener { adapter, view, position ->
                when(view.id){
                    R.id.tv_no_recommend ->{
                        // The child button gives the same swap confirmation for in-stock books.
                        // For books out of stock it adds or removes the wish-list mark depending
                        // on the current inPreferList value.
                        val item = adapter.data[position] as ReadBookBean
                        if(item.haveStock){
                            ConfirmChangeBookDialogFragment.newInstance(oldCoverPicture,item).setOnEnterListener {
                                replaceBook(bagOrderId,item.id,replaceBookId,featureType)
                            }.show(supportFragmentManager,"ConfirmChangeBookDialogFragment")
                        }else{
                            if (item.inPreferList){
                                removePreferBookShelf(position)
                            }else{
                                addPreferBookShelf(position)
                            }
                        }

                    }
                }
            }
        }
        // Both requests are sent at the same time, so the header tip and the first page of goods
        // can arrive in either order.
        getConfigDetailInfo()
        getReplaceGoods(bagOrderId,replaceBookId)
    }

    /**
     * Fetches configuration with queryType 21. If showSearch is set, it swaps in the search header
     * and connects both the keyboard search action and the search button to the same submit logic.
     * The tip is written either way.
     */
    private fun getConfigDetailInfo(){
        val params = ArrayMap<String,Any>()
        params.put("queryType",21)
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.CONFIG_DETAIL_INFO,
            object : RequestHelper.OnDataBack<TaskRuleBean> {
                override fun onData(pData: TaskRuleBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        if (it.showSearch){
                            setHeader(R.layout.header_search_story_corner)
                            findViewById<AutoCompleteTextView>(R.id.et_search).hint = "搜索想要替换的绘本"
                            // The listener returns true for every action id, so the editor event
                            // is always consumed, even when the action is not a search.
                            findViewById<AutoCompleteTextView>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
                                when (actionId) {
                                    EditorInfo.IME_ACTION_SEARCH -> {
                                        searchText = findViewById<AutoCompleteTextView>(R.id.et_search).text.toString()
                                        // Resetting to page 1 makes searchBooks replace the list
                                        // through setNewData and show the progress dialog.
                                        pageNum = 1
                                        if (searchText.isEmpty()){
                                            showShort("请输入绘本关键词")
                                        }else {
                                            searchBooks()
                                        }
                                    }
                                }
                                true
                            }
                            findViewById<TextView>(R.id.tv_search_btn).setOnClickListener {
                                searchText = findViewById<AutoCompleteTextView>(R.id.et_search).text.toString()
                                pageNum = 1
                                if (searchText.isEmpty()){
                                    showShort("请输入绘本关键词")
                                }else {
                                    searchBooks()
                                }
                            }
                        }
                        // Written whether or not showSearch is set, into the header added in
                        // onCreate.
                        headerView.findViewById<TextView>(R.id.tv_tip).text = it.tip
                    }
                }

                // Shows the server message only when a status object is returned; a null status
                // fails silently.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        showShort(it.message)
                    }
                }

            }
        )
    }

    /**
     * 添加到亲子书屋
     */
    private fun addPreferBookShelf(position: Int){
        // The item reference is captured before the request, so the callback updates this same
        // object whatever happens to the list meanwhile.
        val item = adapter.data[position]
        showProgressDialog()
        val params = ArrayMap<String,Any>()
        params.put("bookId",item.id)
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.ADD_PREFER_BOKSHELF,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Other screens are told about the new like through SyncBookLikes before the
                    // local flag is set and the list is redrawn.
                    EventBus.getDefault().post(EventBusNotice.SyncBookLikes("", item.id, true))
                    item.inPreferList = true
                    // A full redraw lets convert pick up the prefer-selected icon, label and
                    // colour for the changed row.
                    adapter.notifyDataSetChanged()
                    showShort("已加入心愿单，请在首页-伴读打卡-亲子书屋中查看")
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        showShort(it.message)
                    }
                }

            }
        )
    }

    /**
     * Mirror of addPreferBookShelf: on success it posts SyncBookLikes with false, clears
     * inPreferList and redraws the list.
     */
    private fun removePreferBookShelf(position: Int){
        val item = adapter.data[position]
        val params = ArrayMap<String,Any>()
        params.put("bookId",item.id)
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.REMOVE_PREFER_BOKSHELF,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    EventBus.getDefault().post(EventBusNotice.SyncBookLikes("", item.id, false))
                    item.inPreferList = false
                    adapter.notifyDataSetChanged()
                    showShort("已取消心愿推荐")
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        showShort(it.message)
                    }
                }

            }
        )
    }
    /**
     * Loads one page of candidate books for the given order and replaced book, using the inherited
     * pageNum and size. Page 1 replaces the list and later pages are appended.
     */
    private fun getReplaceGoods(bagOrderId: Int, replaceGoodsId: Int) {
        val params = ArrayMap<String, Any>()
        params.put("bagOrderId", bagOrderId)
        params.put("replaceGoodsId", replaceGoodsId)
        params.put("pageNum",pageNum)
        params.put("size",size)
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.GET_REPLACE_GOODS,
            object : RequestHelper.OnDataBack<List<ReadBookBean>> {
                override fun onData(pData: List<ReadBookBean>?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // Ends any load-more animation that is running, for both success and failure.
                    finishLoadmore(0)
                    // A null payload leaves the current list untouched, but setHasMorePages still
                    // runs with hasMore, or false if that is null.
                    pData?.let {
                        if (pageNum == 1){
                            adapter.setNewData(it)
                        }else{
                            adapter.addData(it)
                        }
                    }
                    setHasMorePages(hasMore ?: false)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    finishLoadmore(0)
                    // Rolls back the increment made in onLoadmore. For example, if page 3 fails,
                    // pageNum becomes 2, so the next load-more asks for 3 again. Page 1 is never
                    // lowered.
                    if (pageNum > 1) pageNum--
                    resultStatus?.let {
                        showShort(it.message)
                    }
                }

            })
    }

    /**
     * The query reads the title from et_search directly rather than from searchText, and always
     * asks for 20 rows instead of the inherited size. The progress dialog is shown and dismissed
     * only for the first page.
     */
    private fun searchBooks(){
        if (pageNum == 1)
            showProgressDialog()
        val params = ArrayMap<String, Any>()
        params.put("saleTitle", findViewById<AutoCompleteTextView>(R.id.et_search).text.toString())
        params.put("content", "createTime")
        params.put("pageNum", pageNum)
        params.put("size", 20)
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.USER_BOOK_LIST_TITLE_DETAIL,
            object : RequestHelper.OnDataBack<BookListByTitleV2Bean> {
                override fun onData(
                    pData: BookListByTitleV2Bean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pageNum == 1)
                        dismissProgressDialog()
                    finishLoadmore(0)

                    pData?.let {
                        if (pageNum == 1){
                            adapter.setNewData(it.bookInfoList)
                        }else{
                            adapter.addData(it.bookInfoList)
                        }
                    }
                    setHasMorePages(hasMore ?: false)
                    // Set only after a successful response, so a failed first search leaves the
                    // swap labelled "normal".
                    searchType = "search"
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (pageNum == 1)
                        dismissProgressDialog()
                    finishLoadmore(0)
                    if (pageNum > 1) pageNum--
                    resultStatus?.let {
                        showShort(it.message)
                    }
                }
            })

        //绘本更换（搜索页）曝光事件
        TrackingData.instance.dataTrackingStorage(applicationContext,
            TrackingData.instance.replaceSearch,"",JSON.toJSONString(TrackKeywordBean(findViewById<AutoCompleteTextView>(R.id.et_search).text.toString())))
    }

    /**
     * Sends the swap of oldBookId for newBookId within the order, together with featureType. On
     * success the screen closes and a ReplaceBook event is posted.
     */
    private fun replaceBook(bagOrderId: Int, newBookId: Int, oldBookId: Int,featureType: Int) {
        val params = ArrayMap<String, Any>()
        params.put("bagOrderId", bagOrderId)
        params.put("newBookId", newBookId)
        params.put("oldBookId", oldBookId)
        params.put("featureType", featureType)
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.REPLACE_BOOK,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    // finish() is called before the event is posted, so this screen is already
                    // closing when subscribers receive ReplaceBook.
                    finish()
                    EventBus.getDefault().post(EventBusNotice.ReplaceBook(""))
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        showShort(it.message)
                    }
                }
            })
        //替换绘本提交曝光事件
        TrackingData.instance.dataTrackingStorage(applicationContext,
            TrackingData.instance.replaceBook,"",JSON.toJSONString(TrackChangeBookBean(newBookId,oldBookId,searchType)))
    }
    /**
     * Passes the book id as the array argument with null params. On success it removes the row
     * locally.
     */
    private fun addReadBookShelf(bookId: Int,position: Int){
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
            0,
            null,
            arrayOf(bookId.toString()),
            Urls.ADD_READ_BOKSHELF,
            object : RequestHelper.OnDataBack<Boolean>{
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    adapter.data.removeAt(position)
                    // Adapter positions include header rows, so the data index is shifted by
                    // headerLayoutCount. For example, data index 0 with one header is adapter
                    // position 1.
                    adapter.notifyItemRemoved(position + adapter.headerLayoutCount)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        showShort(it.message)
                    }
                }
            })
    }

    /**
     * Sends bookId with type 2. On success it removes the row locally, using the same header
     * offset as addReadBookShelf.
     */
    private fun setUserBookFeature(bookId: Int, position: Int){
        showProgressDialog()
        val params = ArrayMap<String,Any>()
        params.put("bookId",bookId)
        params.put("type",2)
        RequestHelper.doBaseRequest(this, 1,params, null,Urls.SET_USER_BOOK_FEATURE,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    adapter.data.removeAt(position)
                    adapter.notifyItemRemoved(position + adapter.headerLayoutCount)
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        showShort(it.message)
                    }
                }

            })
    }
}
