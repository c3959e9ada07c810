/*
 * Shows the user's already-used cards, each with its name and the time it was used. initData sets
 * the top padding, turns off refresh and load-more, and then loads the history once through
 * refresh. A successful response replaces the whole adapter list. A failure only shows a toast and
 * leaves the current rows in place. Rows are built from the same card bean type the unused-card
 * list uses.
 */
package com.ixtanex.kangarooread.member.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.member.entity.UnActivatedCardBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class UsedCardFragment : BaseListFragment() {

    /**
     * Rows with a null item are left unbound. The used time is formatted down to the second.
     */
    private val adapter: CommonAdapter<UnActivatedCardBean> by lazy {
        object : CommonAdapter<UnActivatedCardBean>(R.layout.item_used_card, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: UnActivatedCardBean?) {
                item?.let {
                    helper.setText(R.id.tv_card_name, item.cardName)
                        .setText(
                            R.id.tv_expire_time,
                            "使用时间：${DateUtils.getDate2String(item.usedTime, "yyyy-MM-dd HH:mm:ss")}"
                        )
                }
            }
        }
    }

    override fun initView() {

    }

    /**
     * Paging and pull-to-refresh are turned off, so the empty onRefresh and onLoadmore handlers
     * are not reached through the list. The refresh call is the only load.
     */
    override fun initData() {
        setListPadding(0, ConvertUtils.dp2px(20f), 0, 0)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        refresh()
    }

    /**
     * Public so the host can reload the history after cards change.
     */
    fun refresh() {
        getMyCardServiceHistory()
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        return LinearItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun registerEventbus(): Boolean {
        return false
    }


    /**
     * No progress dialog is shown. A null list keeps the current rows. A failure toasts the
     * message only when a status object is present.
     */
    private fun getMyCardServiceHistory() {
        activity ?: return
        RequestHelper.doBaseRequest<MutableList<UnActivatedCardBean>>(
            requireActivity(),
            0,
            null,
            null,
            Urls.MY_CARD_SERVICE_HISTORY,
            object :
                RequestHelper.OnDataBack<MutableList<UnActivatedCardBean>> {
                override fun onData(pData: MutableList<UnActivatedCardBean>?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        adapter.setNewData(it)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            },
        )
    }
}
