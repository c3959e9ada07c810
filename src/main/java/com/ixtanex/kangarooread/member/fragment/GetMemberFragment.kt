/*
 * Shows a paged list of the students who signed up for one campaign, using the paging state
 * (`pageNum`, `size`) and refresh hooks inherited from `BaseListFragment`. `initData` takes the
 * campaign id from the arguments, and `initView` prepares the footer and empty views and requests
 * page 1. Pull-to-refresh resets `pageNum` to 1 and load-more increments it, and both call
 * `memberList`. On page 1 the response replaces the adapter's data; on later pages it is appended.
 * The server's `hasMore` flag decides whether the bottom spacer footer is shown.
 */
package com.ixtanex.kangarooread.member.fragment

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
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.member.entity.StudentBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

//报名学生
class GetMemberFragment : BaseListFragment() {

    /**
     * The campaign being listed, sent with every list request and passed to the detail screen on
     * click; stays 0 when the arguments carry no "id".
     */
    private var campaignId = 0

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun initData() {
        arguments?.apply {
            // `Bundle.getInt` yields 0 when the key is missing, so an absent id silently becomes
            // 0.
            campaignId = this.getInt("id")
        }
    }

    private val adapter by lazy {
        object : CommonAdapter<StudentBean>(R.layout.item_get_member, ArrayList()) {
            /**
             * `setGone(id, visible)` shows the view when the flag is true, so `time == 0` shows
             * the no-dynamic block and hides `tv_dynamic`, and any nonzero time does the reverse.
             */
            override fun convert(helper: BaseViewHolder, item: StudentBean?) {
                item?.run {
                    helper.getView<SimpleDraweeView>(R.id.sdv).setImageURI(avatar)
                    helper.setText(R.id.tv_name, nickname).
                            setGone(R.id.ll_no_dynamic, time == 0L).
                            setGone(R.id.tv_dynamic, time != 0L).
                            setText(R.id.tv_dynamic, "动态 · $des").
                            setText(R.id.btn_course, getEnterStr()).
                            setBackgroundRes(R.id.btn_course, enterBackgroundRes).
                            setImageResource(R.id.iv_role, BaseApplication.getInstance().getRoleImage(role))
                }
            }
        }
    }

    private val emptyView by lazy {
        // Inflated with the `RecyclerView`'s parent only for layout params (`attachToRoot` false);
        // because it is lazy, the first access needs the fragment view to exist.
        layoutInflater.inflate(R.layout.empty_all_page, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun initView() {
        val classicsFooter = ClassicsFooter(context)
        // A zero finish duration hides the load-more footer as soon as loading ends.
        classicsFooter.setFinishDuration(0)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(classicsFooter)
        setEmptyView()
        setFooterView()
        memberList()
        adapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, _, position ->

                var item = baseQuickAdapter.data[position] as StudentBean
                // The click opens the detail screen for the tapped student's `userId` within this
                // campaign.
                IntentHelper.showGetCourseDetailActivity(context, campaignId, item.userId)
            }
    }

    private val footerView by lazy {
        // A blank spacer, added under the list only once the server reports no more pages.
        layoutInflater.inflate(R.layout.empty_layout, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    private fun setFooterView() {
        val view = footerView.findViewById<View>(R.id.empty)
        view.let {
            // Sizes the spacer to the full screen width and 20dp high.
            AppUtil.resizeView(
                view,
                BaseActivity.screenWidth,
                ConvertUtils.dp2px(20f)
            )
        }
    }

    private fun setEmptyView() {
        val view = emptyView.findViewById<TextView>(R.id.tv_empty)
        view.text = "暂无更多"

    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Refresh restarts from page 1, so the next response replaces the whole list instead of
        // appending.
        pageNum = 1
        memberList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Moves to the next page before requesting; `onFail` steps it back if that request fails.
        pageNum++
        memberList()
    }

    private fun memberList() {
        // No request is made while the fragment is detached, so the refresh spinners stay running
        // in that case.
        val activity = activity ?: return

        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = size
        map["campaignId"] = campaignId
        RequestHelper.doBaseRequest(
            activity, 0,
            map, null, Urls.GET_STUDENT_LIST, object : RequestHelper.OnDataBack<List<StudentBean>> {
                override fun onData(pData: List<StudentBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        // On page 1 the data is replaced and the empty view is set, so an empty
                        // first page shows "暂无更多".
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                            adapter.emptyView = emptyView
                        } else {
                            adapter.addData(pData)
                        }
                    } else {
                        // A null payload clears the list whatever page was asked for.
                        adapter.setNewData(ArrayList())
                        adapter.emptyView = emptyView
                    }
                    finishRefresh()
                    finishLoadmore()
                    // A missing `hasMore` counts as false, which ends load-more and shows the
                    // spacer.
                    setHasMorePages(hasMore ?: false)
                    if (hasMore == true) {
                        adapter.removeAllFooterView()
                    } else {
                        // The count check keeps the spacer from being added twice when several
                        // last pages arrive in a row.
                        if (adapter.footerLayoutCount == 0) {
                            adapter.addFooterView(footerView)
                        }
                    }
                }

                override fun onFail(pData: ResultStatusBean?) {
                    if (pData != null) {
                        AppUtil.showShort(pData.message)
                    }
                    // Both spinners are stopped on failure too; a failed load-more steps pageNum
                    // back so the same page is asked for again.
                    if (pageNum > 1) {
                        pageNum--
                    }
                    finishRefresh()
                    finishLoadmore()
                }

            }
        )
    }

    override fun registerEventbus(): Boolean {
        return false
    }
}
