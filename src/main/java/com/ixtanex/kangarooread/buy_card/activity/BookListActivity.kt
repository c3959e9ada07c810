/*
 * Lists the picture books in one bag order, identified by the "id" intent extra. In onCreate it
 * sets up a RecyclerView with an adapter, then requests the order info once and loads its bookVos
 * into the adapter. Each row shows the title, a bought marker and an introduction built from the
 * first recommendation reason or the description. Tapping the book view of a row opens the detail
 * screen for that book's id.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.os.Bundle
import android.util.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.entity.BagOrderInfoBean
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper

class BookListActivity : CommonActivity() {
    /**
     * Defaults to 0 when the extra is absent, and that 0 is then sent as bagOrderId.
     */
    private val bagOrderId by lazy {
        intent.getIntExtra("id", 0)
    }
    /**
     * The adapter is created lazily and starts empty. The list the request returns replaces its
     * data.
     */
    private val adapter by lazy {
        object : CommonAdapter<ReadBookBean>(R.layout.item_book, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
                if (item != null) {
                    // The BaseRecyclerViewAdapterHelper setGone call shows the view when its
                    // second argument is true. The bought label therefore appears only for bought
                    // books.
                    helper.setText(R.id.tv_book_name, "《${item.saleTitle}》")
                            .setGone(R.id.tv_book_bought, item.bought)
                            .setText(R.id.tv_book_introduce, if (item.bought) {
                                // A bought book uses its first reason with nine leading tab
                                // characters, or the untabbed description when it has no reasons.
                                // A book not bought uses the first reason or the description with
                                // no tabs. For example, an empty recommendReasonArr gives the
                                // plain description in both cases.
                                if (item.recommendReasonArr.size > 0) {
                                    "\t\t\t\t\t\t\t\t\t${item.recommendReasonArr[0]}"
                                } else item.description
                            } else {
                                if (item.recommendReasonArr.size > 0) item.recommendReasonArr[0] else item.description
                            })
                            .setGone(R.id.iv_first_book, (helper.adapterPosition != 0))
                            .addOnClickListener(R.id.book)
                    helper.getView<Book>(R.id.book).setBookImage(item.coverPicture)
                    helper.getView<Book>(R.id.book).setIconVisible(item.audioCount)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.book -> {
                    // The item comes from the adapter's current data by position and is cast to
                    // ReadBookBean to read its id.
                    IntentHelper.showBookDetailActivity(applicationContext, (adapter.data[position] as ReadBookBean).id)
                }
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The list is loaded only once here, not on resume, so it is not refreshed when the user
        // returns from a book's detail screen.
        getBookListInBag()
    }

    private fun getBookListInBag() {
        val params = ArrayMap<String, Any>()
        params["bagOrderId"] = bagOrderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, params, null
                , Urls.GET_BAG_ORDER_INFO, object : RequestHelper.OnDataBack<BagOrderInfoBean> {
            override fun onData(pData: BagOrderInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null) {
                    // setNewData replaces the whole list. A null body leaves the list as it was,
                    // which is empty after the first load.
                    adapter.setNewData(pData.bookVos)
                }
            }

            // On failure only the message is shown, and the list keeps its current contents.
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun getActionBarTitle(): String? {
        return "绘本清单"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_list
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }
}
