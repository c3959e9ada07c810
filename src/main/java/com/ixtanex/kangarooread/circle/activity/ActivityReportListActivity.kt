/*
 * Shows the paginated list of users enrolled in one activity, with a header line giving the total
 * enrolment count. On creation it first fetches the activity detail to learn its type, and only
 * then requests the first page of enrollees, so rows are bound with the type already known.
 * Refresh resets pageNum to 1 and load-more increments it, and both reuse getActivityUserList,
 * which replaces the rows on page 1 and appends them otherwise. pageNum and size are shared by
 * every list request, and a failed load-more rolls pageNum back.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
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
import com.ixtanex.kangarooread.circle.entity.ActivityUserBean
import com.ixtanex.kangarooread.member.entity.ActivityBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout

class ActivityReportListActivity : BaseListActivity() {

    /**
     * Read lazily because the intent is only available once the activity exists; it falls back to
     * 0 when the "id" extra is missing.
     */
    private val activityId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Stays 0 until the detail request succeeds, so any row bound before then is treated as not
     * type 3.
     */
    private var activityType = 0
    /**
     * The first access binds the skeleton over the recycler view and shows it. Because the value
     * is lazy, it is created and shown at most once, by the first list load with showSkeleton
     * true.
     */
    private val skeletonScreen by lazy {
        Skeleton.bind(findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(adapter)
            .load(R.layout.item_skeleton_news)
            .show()
    }
    private val adapter by lazy {
        object : CommonAdapter<ActivityUserBean>(R.layout.item_activity_list, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: ActivityUserBean?) {
                item?.run {
                    helper.getView<SimpleDraweeView>(R.id.sd_avatar).setImageURI(avatar)
                    // In this adapter's helper, setGone(id, visible) shows the view when the flag
                    // is true. The remark is therefore shown only when non-empty, and the quantity
                    // and buy-count views only when activityType is 3.
                    helper.setText(R.id.tv_name, userName)
                        .setText(R.id.tv_phone, phone)
                        .setText(R.id.tv_time, "报名时间：$applyTime")
                        .setText(R.id.tv_quantity, "购买 $quantity 份")
                        .setText(R.id.tv_remark, remark)
                        .setGone(R.id.tv_remark, remark.isNotEmpty())
                        .setGone(R.id.tv_quantity, activityType == 3)
                        .setGone(R.id.ll_buy_count, activityType == 3)
                }
            }
        }
    }
    /**
     * Each view is inflated against the recycler view's parent with attachToRoot false, so it gets
     * proper layout params without being added to the hierarchy.
     */
    private val headerView: View by lazy { layoutInflater.inflate(R.layout.header_activity_list, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }
    private val footerView: View by lazy { layoutInflater.inflate(R.layout.no_data_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }
    private val emptyView: View by lazy { layoutInflater.inflate(R.layout.empty_textview, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false) }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "活动报名名单"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Restarting at page 1 makes the callback replace the rows instead of appending to them.
        pageNum = 1
        getActivityUserList(false)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // Incremented before the request; onFail undoes it if the page cannot be loaded.
        pageNum++
        getActivityUserList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setBackgroundColor(Color.WHITE)
        setEnableLoadmore(false)
        adapter.addHeaderView(headerView)

        // Only sets the message text here. The view is attached to the adapter later, when the
        // first page comes back empty or null.
        setEmptyView()
        // The list load is chained inside this request's success callback, so the two requests run
        // in that order.
        getActivityDetail()
    }

    private fun setEmptyView() {
        emptyView.findViewById<TextView>(R.id.tv_message).text = "暂无数据"
    }

    private fun getActivityDetail() {
        showProgressDialog()

        val map = ArrayMap<String, Any>()
        map["id"] = activityId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_ACTIVITY_DETAIL, object : RequestHelper.OnDataBack<ActivityBean> {
            override fun onData(pData: ActivityBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // If the detail comes back null, the user list is never requested and the screen
                // stays empty.
                pData?.run {
                    activityType = type
                    // Passing true shows the skeleton for this first load only; refresh and
                    // load-more pass false.
                    getActivityUserList(true)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.run {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    private fun getActivityUserList(showSkeleton: Boolean) {
        if (showSkeleton) {
            // first access of the lazy value shows the skeleton
            skeletonScreen
        }

        val map = ArrayMap<String, Any>()
        map["activityId"] = activityId
        map["pageNum"] = pageNum
        map["size"] = size
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_ENROLL_USER_LIST, object : RequestHelper.OnDataBack<List<ActivityUserBean>> {
            override fun onData(pData: List<ActivityUserBean>?, hasMore: Boolean?, dataCount: String?) {
                if (showSkeleton) {
                    skeletonScreen.hide()
                }
                finishRefresh()
                finishLoadmore()

                // dataCount is the total as a string and null counts as 0. For example, "12" makes
                // the header read "- 共 12 人 -".
                setHeaderView(dataCount?.toInt() ?: 0)

                pData?.run {
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                        if (pData.isEmpty()) {
                            adapter.setEmptyView(emptyView)
                        }
                    } else {
                        adapter.addData(pData)
                    }
                    setHasMorePages(hasMore ?: false)
                    // While more pages remain, any footer is removed. On the last page the no-data
                    // footer is added once, guarded by footerLayoutCount, and only if the list has
                    // rows.
                    if (hasMore == true) {
                        adapter.removeAllFooterView()
                    } else if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                        adapter.addFooterView(footerView)
                    }
                } ?: run {
                    // A null page clears every row whatever pageNum is, then shows the empty view.
                    adapter.setNewData(mutableListOf())
                    adapter.setEmptyView(emptyView)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showSkeleton) {
                    skeletonScreen.hide()
                }
                // Rolls back the increment from onLoadmore so the next load-more asks for the same
                // page again. The guard keeps a failed refresh at page 1.
                if (pageNum > 1) {
                    pageNum--
                }
                finishRefresh()
                finishLoadmore()

                resultStatus?.run {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    private fun setHeaderView(enrollCount: Int) {
        headerView.findViewById<TextView>(R.id.tv_enroll_count).text = "- 共 $enrollCount 人 -"
    }
}
