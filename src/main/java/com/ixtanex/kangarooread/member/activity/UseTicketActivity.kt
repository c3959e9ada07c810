/*
 * Lists the books a coupon can be applied to and lets the user use the coupon on one of them.
 * onCreate sets up the page and the click handling, then calls getBookList, which fills the
 * adapter from the server. A click on a row's button leads to useBookVoucher, which sends the
 * book, its bag order and the coupon id, and closes the page on success. userCouponId comes from
 * the launching intent and is shared by both requests.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.CouldExchangeBookBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 使用留书券
 */
class UseTicketActivity : BaseListActivity() {

    /**
     * Read once from the "id" extra; a missing extra gives 0, which is then sent as-is in both the
     * list request and the use request.
     */
    private val userCouponId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Row adapter; the visible list is replaced as a whole by setNewData, so no paging state is
     * kept.
     */
    private val adapter by lazy {
        object : CommonAdapter<CouldExchangeBookBean>(R.layout.item_use_ticket, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: CouldExchangeBookBean?) {
                // Item is nullable in the adapter signature, and a null item leaves the recycled
                // row's old contents in place.
                if (item != null) {
                    val uri: Uri = Uri.parse(item.imgUrl)
                    showResizeImg(uri, helper.getView<SimpleDraweeView>(com.lihang.R.id.image), ConvertUtils.dp2px(68f), ConvertUtils.dp2px(88f))

                    // setGone(id, visible) shows a view when the flag is true, so exactly one of
                    // the two buttons is visible: tv_btn when allowUse is true, tv_btn_not_allowed
                    // otherwise.
                    helper
                        .setText(R.id.tv_name, "《${item.title}》")
                        .setText(R.id.tv_price, "¥${item.price}")
                        .setGone(R.id.tv_btn, item.allowUse)
                        .setGone(R.id.tv_btn_not_allowed, !item.allowUse)
                        .addOnClickListener(R.id.tv_btn)
                        .addOnClickListener(R.id.tv_btn_not_allowed)
                }
            }
        }


    }

    private val notDataView: View by lazy {
        layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    /**
     * Inflated against the list's parent without attaching, so layout params fit that container;
     * its text is set once in onCreate before it is ever shown.
     */
    private val emptyView: View by lazy {
        val rv = layoutInflater.inflate(R.layout.empty_search_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
        return@lazy rv
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getActionBarTitle(): String {
        return "使用留书券"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.parseColor("#f8f8f8"))
        // Both gestures are off, which is why onRefresh and onLoadmore below do nothing; the list
        // loads only once, from getBookList at the end of onCreate.
        setEnableLoadmore(false)
        setEnableRefresh(false)

        val rv: TextView = emptyView.findViewById(R.id.tv_text)
        rv.text = "暂无借阅中的书袋"


        // The position is captured at click time and read again when the dialog's OK is pressed;
        // the list is not changed in between, because it is only replaced by getBookList.
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener{ _: BaseQuickAdapter<*, *>, view: View, position: Int ->
            when (view.id) {
                // 	使用留书券
                R.id.tv_btn -> {
                    val dialogContent = DialogContent()
                    dialogContent.title = "确认使用留书券\n¥0 留下当前绘本"
                    dialogContent.content = "绘本名称《${adapter.data[position].title}》"
                    val commonDialogFragment = CommonDialogFragment.newInstance(dialogContent)
                    commonDialogFragment.setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {
                            useBookVoucher(adapter.data[position])
                        }

                        override fun onClickCancel() {
                        }
                    })
                    commonDialogFragment.show(supportFragmentManager, "CommonDialogFragment")


                }
                // This button sends the same request right away, with no confirmation dialog.
                R.id.tv_btn_not_allowed -> {
                    useBookVoucher(adapter.data[position])

                }
            }
        }

        getBookList()
    }

    /**
     * The spinner is shown before the request and dismissed in both callbacks.
     */
    private fun getBookList() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, arrayOf("$userCouponId"), Urls.COUPON_BOOK_LIST, object : RequestHelper.OnDataBack<List<CouldExchangeBookBean>> {
            override fun onData(pData: List<CouldExchangeBookBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // Books already bought are dropped; for example, with three returned books and one
                // bought, two rows show. If every book is bought, the filtered list is empty and
                // no empty view is attached here.
                if (pData != null && pData.size > 0) {
                    adapter.setNewData(pData.filter { !it.bought })
                } else {
                    adapter.emptyView = emptyView
                    adapter.setNewData(mutableListOf())
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
                // Only the 60001 failure code switches to the empty view; other failures only show
                // the message and keep the current rows.
                if (resultStatus?.code == 60001) {
                    adapter.emptyView = emptyView
                    adapter.setNewData(mutableListOf())
                }
            }
        })
    }

    /**
     * 使用留书券
     */
    private fun useBookVoucher(item: CouldExchangeBookBean) {
        // The server gets the book, the bag order it belongs to and the coupon taken from the
        // intent.
        val body = ArrayMap<String, Any>()
        body["bookId"] = item.bookId
        body["bagOrderId"] = item.bagOrderId
        body["userCouponId"] = userCouponId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, body, null, Urls.USE_BOOK_VOUCHER, object : RequestHelper.OnDataBack<Boolean> {
            // Any successful response, including a false or null body, counts as success and
            // closes the page.
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                AppUtil.showShort("兑换成功")
                finish()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }


    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

}
