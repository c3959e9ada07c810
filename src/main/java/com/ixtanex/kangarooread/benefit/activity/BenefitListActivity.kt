/*
 * Shows a paged list of benefit items fetched from the server, with a footer that reports when no
 * more pages exist. Each fetch sends the shared pageNum and size, and onData either replaces the
 * list (page 1) or appends to it (later pages), keeping only items whose type is "2". onResume and
 * onRefresh reset pageNum to 1, while onLoadmore advances it before requesting. onFail steps it
 * back so the next load-more asks for the same page again. The skeleton placeholder is used only
 * on the onResume path.
 */
package com.ixtanex.kangarooread.benefit.activity

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.Skeleton
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.benefit.entity.BenefitHomePage
import com.ixtanex.kangarooread.benefit.entity.CurPageBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

class BenefitListActivity : BaseListActivity() {

    /**
     * The lazy delegate binds the skeleton over the RecyclerView and calls show() once, on first
     * access; later accesses return the same instance without calling show() again.
     */
    private val skeletonScreen by lazy {
        Skeleton.bind(findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(adapter)
            .load(R.layout.item_skeleton_news)
            .show()
    }

    private val adapter by lazy {
        object : CommonAdapter<CurPageBean>(
            R.layout.item_benefit_list,
            ArrayList()
        ) {
            /**
             * Binds one benefit row; a null item leaves the recycled views as they were.
             */
            override fun convert(helper: BaseViewHolder, item: CurPageBean?) {
                item?.let {
                    helper.apply {
                        getView<SimpleDraweeView>(R.id.simpleDraweeView).setImageURI(it.imgurl)
                        getView<CustomButton>(R.id.btn_buy).setText(it.btnText)
                        getView<CustomButton>(R.id.btn_buy).setBackgroundRes(it.btnBackground)
                        getView<CustomButton>(R.id.btn_buy).setTextColor(it.btnTextColor)
                        // Assigning flags replaces every paint flag with strike-through rather
                        // than adding it to the existing ones.
                        getView<TextView>(R.id.tv_original_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                        // In setGone the boolean means visible, so view_empty shows only when
                        // btnStatus is 1, and the original price shows only when price is
                        // non-zero. The progress bar maps 0.0 to 0, 5.3 to 12 and 30.7 to 30, the
                        // last one truncated by toInt().
                        setImageResource(R.id.iv_role, it.roleImage).setText(R.id.tv_product_name, it.name)
                            .setGone(R.id.view_empty, it.btnStatus == 1)
                            .setText(R.id.tv_stocks, "限${it.allStock}件")
                            .setText(R.id.tv_already_received, if (it.activeStock == 0) {
                                "已领完"
                            } else {
                                "已领取${it.gainedStocks}件"
                            })
                            .setText(R.id.tv_stock_rate, "${AppUtil.subZeroAndDot(it.gainedStocksPercentage.toString())}%")
                            // a non-zero percentage is drawn with a progress of at least 12
                            .setProgress(R.id.progress_bar, if (it.gainedStocksPercentage == 0.0) 0 else if (it.gainedStocksPercentage < 12) 12 else it.gainedStocksPercentage.toInt())
                            .setText(R.id.tv_price, AppUtil.subZeroAndDot(it.marketPrice.toString()))
                            .setText(R.id.tv_original_price, "¥${AppUtil.subZeroAndDot(it.price.toString())}")
                            .setGone(R.id.tv_original_price, it.price != 0.0F)
                            .setText(R.id.tv_ends, DateUtils.getDate2String(it.expireTime.toLong(), "yyyy-MM-dd HH:mm") + "结束")
                            .setGone(R.id.view_line, helper.adapterPosition - headerLayoutCount != data.size - 1)
                    }
                }
            }
        }
    }

    /**
     * Inflated against the RecyclerView's parent so it gets matching layout params, but not
     * attached; it is attached only through addFooterView.
     */
    private val footerView by lazy { layoutInflater.inflate(R.layout.footer_creator_list, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Page 1 makes onData replace the list rather than append to it.
        pageNum = 1
        getBenefitHomePage(false)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page number is advanced before the request and is rolled back if it fails.
        pageNum += 1
        getBenefitHomePage(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_actionbar_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_actionbar_right).text = "领取记录"
        findViewById<TextView>(R.id.tv_actionbar_right).setTextSize(16.toFloat())
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
        // The position is used directly as an index into adapter data, and the item is cast to
        // CurPageBean to read its id.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position]
            IntentHelper.showBenefitDetailActivity(applicationContext, (item as CurPageBean).id)
        }
    }

    override fun onResume() {
        super.onResume()
        // Every return to the screen reloads from page 1, so edits made on the detail or record
        // screens show up.
        pageNum = 1
        getBenefitHomePage(true)
    }

    private fun setFooterView() {
        // Must run after the data has been updated, because the message depends on whether the
        // list holds any items.
        footerView.findViewById<TextView>(R.id.tv_no_data).text = if (adapter.data.size > 0) {
            "没有更多了，更多福利敬请期待"
        } else {
            "暂时没有福利哦"
        }
    }

    override fun onClick(view: View?) {
        // The base class handles its own views first; this override adds only the record-list
        // button.
        super.onClick(view)
        view?.let {
            when (it.id) {
                R.id.tv_actionbar_right -> IntentHelper.showBenefitRecordListActivity(applicationContext)
            }
        }
    }

    /**
     * showProgressDialog is true only from onResume, and it decides whether the skeleton is
     * touched at all.
     */
    private fun getBenefitHomePage(showProgressDialog: Boolean) {
        if (showProgressDialog) {
            skeletonScreen
        }
        val params = ArrayMap<String, Any?>()
        params["pageNum"] = pageNum
        params["size"] = size
        RequestHelper.doBaseRequest(this,
            0,
            params,
            null,
            Urls.SHOW_BENEFIT_HOME_PAGE,
            object : RequestHelper.OnDataBack<BenefitHomePage> {
                override fun onData(pData: BenefitHomePage?, hasMore: Boolean?, dataCount: String?) {
                    if (showProgressDialog) {
                        skeletonScreen.hide()
                    }
                    // An empty or null response on a later page leaves the current list untouched;
                    // only page 1 clears it.
                    if (pData != null && pData.curPage.size > 0) {
                        if (pageNum == 1) {
                            // Filtering can leave fewer than size items, or none, even when the
                            // server returned a full page.
                            adapter.setNewData(pData.curPage.filter {
                                it.type == "2"
                            })
                        } else {
                            adapter.addData(pData.curPage.filter {
                                it.type == "2"
                            })
                        }
                    } else {
                        if (pageNum == 1) {
                            adapter.setNewData(ArrayList())
                        }
                    }
                    setFooterView()
                    finishRefresh()
                    finishLoadmore()
                    // A null hasMore is treated as no more pages.
                    setHasMorePages(hasMore?:false)
                    if (hasMore == true) {
                        adapter.removeAllFooterView()
                    } else {
                        // The count check stops the same footer view from being added twice on
                        // repeated last-page loads.
                        if (adapter.footerLayoutCount == 0) {
                            adapter.addFooterView(footerView)
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showProgressDialog) {
                        skeletonScreen.hide()
                    }
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                    // Undoes the increment from onLoadmore, so a failed page is requested again;
                    // pageNum never drops below 1.
                    if (pageNum > 1) {
                        pageNum -= 1
                    }
                    // Both are called because the same failure handler serves pull-to-refresh and
                    // load-more.
                    finishRefresh()
                    finishLoadmore()
                }
            })
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "好奇福利社"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }
}
