/*
 * Applies a paged list of PostBean results to the adapter and refresh layout owned by a
 * FindFragment, reading and writing its pageNum and type. For requestType 1, a response that
 * reports more pages fills or extends the list. Once that list runs out, the fragment's type is
 * set to 2, paging restarts at 1 and talkList is called again, so a follow-on request for the
 * other type begins. Any other requestType manages the empty view, the footer and the load-more
 * switch. Failures show the status message and stop both loading indicators.
 */
package com.ixtanex.kangarooread.member.fragment

import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

internal class FindFragmentTalkListCallback(
    val requestType: Int,
    private val fragment: FindFragment
) : RequestHelper.OnDataBack<List<PostBean>> {
    override fun onData(pData: List<PostBean>?, hasMore: Boolean?, dataCount: String?) {
        // Responses that arrive after the fragment's view is gone, or before it has an adapter,
        // are dropped.
        if (fragment.view == null || fragment.adapter == null) return
        if (requestType == 1) {
            fragment.adapter!!.removeAllFooterView()
            fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                .setEnableLoadmore(true)
            // hasMore is nullable, so only an explicit true takes this branch. Page 1 replaces the
            // list and later pages append to it.
            if (hasMore != null && hasMore) {
                if (pData != null && pData.isNotEmpty()) {
                    if (fragment.pageNum == 1) {
                        fragment.adapter!!.setNewData(pData)
                    } else {
                        fragment.adapter!!.addData(pData)
                    }
                    fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                        .finishLoadmore()
                    fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                        .finishRefresh()
                }
            } else {
                // This is the last page of the first list, so any items it carries are still added
                // before the switch below.
                pData?.let {
                    if (pData.isNotEmpty()) {
                        if (fragment.pageNum == 1) {
                            fragment.adapter!!.setNewData(pData)
                        } else {
                            fragment.adapter!!.addData(pData)
                        }
                    }
                }
                // Resetting pageNum to 1 before talkList means the follow-on request starts the
                // second list from its first page.
                fragment.type = 2
                fragment.pageNum = 1
                fragment.talkList(fragment.type)
            }
        } else {
            if (pData != null) {
                // The empty view is set only when an empty first page arrives while the adapter
                // holds nothing.
                if (fragment.pageNum == 1 && fragment.adapter!!.data.isEmpty() && pData.isEmpty()) {
                    fragment.adapter!!.setEmptyView(fragment.emptyView)
                }
                // The list is replaced only while the adapter is empty; otherwise rows are
                // appended. After the switch from the first list, page 1 of this one therefore
                // lands below the existing rows.
                if (fragment.adapter!!.data.isEmpty()) {
                    fragment.adapter!!.setNewData(pData)
                } else
                    fragment.adapter!!.addData(pData)
            } else if (fragment.adapter!!.data.isEmpty()) {
                // A null payload on an empty adapter still installs an empty list, so the empty
                // view is set against an empty list.
                fragment.adapter!!.setNewData(mutableListOf())
                fragment.adapter!!.setEmptyView(fragment.emptyView)
            }
            // Load-more stays enabled only while hasMore is true; null counts as no more.
            fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                .setEnableLoadmore(hasMore ?: false)
            // When no further pages remain, a single footer is added. The footerLayoutCount check
            // keeps repeated responses from stacking duplicate footers.
            if (hasMore != null && hasMore) {
                fragment.adapter!!.removeAllFooterView()
            } else if (fragment.adapter!!.footerLayoutCount == 0) {
                fragment.adapter!!.addFooterView(fragment.footerView)
            }
            fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadmore()
            fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
        }
    }

    override fun onFail(resultStatus: ResultStatusBean?) {
        resultStatus?.let { AppUtil.showShort(it.message) }
        // Each indicator is stopped only if the refresh layout is still in the view. A failure
        // after the view is torn down therefore does nothing beyond showing the message.
        if (fragment.view?.findViewById<View>(R.id.refreshLayout) != null) {
            fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadmore()
        }
        if (fragment.view?.findViewById<View>(R.id.refreshLayout) != null) {
            fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
        }
    }

}
