/*
 * Shows a white-backed list of three item_card_detail rows, under an action bar with a back
 * button. Nothing is bound into the rows, load-more is off and both refresh callbacks do nothing.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout

class CardDetailActivity : BaseListActivity() {
    override fun getActionBarBackgroundColor(): Int = 0

    override fun showBackBtn(): Boolean = true

    override fun showActionBar(): Boolean = true

    override fun getActionBarTitle(): String = "订阅卡管理"

    override fun isImmerse(): Boolean = true

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * The data is three empty strings, so the row count comes only from the list size. convert
     * leaves each inflated row exactly as its layout defines it.
     */
    private val adapter by lazy {
        object : CommonAdapter<String>(
            R.layout.item_card_detail,
            mutableListOf("", "", "")
        ) {
            override fun convert(helper: BaseViewHolder, item: String?) {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        // Only load-more is switched off here; onRefresh still has an empty body.
        setEnableLoadmore(false)
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

}
