/*
 * Shows a paged list of activities fetched from the server, filtered by the type and id taken from
 * the fragment arguments. onCreateView reads those arguments, initView starts the first load
 * behind a skeleton placeholder, and refresh or load-more adjust pageNum before requesting again.
 * Every request goes through getAroundCityCircleList, whose callback replaces the list on page 1,
 * appends on later pages, and adds a no-data footer once no more pages remain. The type value also
 * decides the visibility of the status and distance labels in each row.
 */
package com.ixtanex.kangarooread.circle.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.member.entity.ActivityBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class ActivityListFragment : BaseListFragment() {
    /**
     * Read from the TYPE argument and sent as the request's type; the row binder compares it with
     * 1 to set status and distance visibility.
     */
    var type = 0

    /**
     * Read from the id argument and sent as the request's id; it stays 0 when arguments are
     * absent.
     */
    var id_ = 0

    /**
     * The first read creates and shows the skeleton over the RecyclerView found in view, so it
     * must only be touched after the view exists.
     */
    val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        Skeleton.bind(view?.findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(adapter)
            .load(R.layout.item_skeleton_news)
            .show()
    }

    /**
     * Binds each ActivityBean row; signUp and address are both passed false for their visibility,
     * and status and distance depend on type.
     */
    val adapter by lazy {
        object :
            CommonAdapter<ActivityBean>(R.layout.item_activity, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: ActivityBean?) {
                if (item != null) {
                    helper
                        .getView<SimpleDraweeView>(R.id.image)
                        .setImageURI(item.image)
                    helper
                        .setGone(R.id.signUp, false)
                        .setGone(R.id.status, type == 1)
                        .setText(
                            R.id.status,
                            if (item.activityFinish) {
                                "活动已结束"
                            } else if (item.enrollFinish) {
                                "报名已结束"
                            } else if (item.payAmount == 0.0f) {
                                "免费"
                            } else {
                                "¥"+AppUtil.subZeroAndDot(item.payAmount.toString())
                            }
                        )
                        .setTextColor(R.id.status,if(item.activityFinish||item.enrollFinish) Color.parseColor("#999999") else Color.parseColor("#FFBD34"))
                        .setText(R.id.address, item.city)
                        .setGone(R.id.address, false)
                        .setText(R.id.title, item.title)
                        .setText(R.id.time, item.timeStr)
                        .setText(R.id.distance, "距我${item.distance}")
                        .setGone(R.id.distance, type == 1)
                }

            }


        }
    }

    /**
     * Inflated once against the RecyclerView's parent without attaching, then reused as the
     * footer; view!! throws if this is first read before the view exists.
     */
    val footerView by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.no_data_view,
            view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false
        )
    }

    override fun initData() {

    }

    /**
     * Load-more starts disabled, and only this first request shows the skeleton; a row tap opens
     * the detail screen for that item's id.
     */
    override fun initView() {
        setEnableLoadmore(false)
        getAroundCityCircleList(true)
        adapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as ActivityBean

            IntentHelper.showOfflineActivityDetailActivity(context, data.id)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The arguments are read before the base view is built, so type and id_ are set before any
        // request map is filled.
        arguments?.let {
            type = it.getInt("TYPE")
            id_ = it.getInt("id")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        return LinearTopItemDecoration(ConvertUtils.dp2px(25f))
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        // Resetting to page 1 makes the callback replace the data instead of appending.
        pageNum = 1
        getAroundCityCircleList(false)
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // The page advances before the request; onFail rolls it back if the request fails.
        pageNum += 1
        getAroundCityCircleList(false)
    }

    private fun getAroundCityCircleList(showSkeletonScreen: Boolean) {
        // Returns early when the fragment has no activity, since the request below needs
        // activity!!.
        if (activity == null) {
            return
        }
        if (showSkeletonScreen) {
            // Reading the lazy property is what creates and shows the skeleton.
            skeletonScreen
        }

        // pageNum and size are inherited from the base list fragment and change only through
        // refresh and load-more.
        var map = ArrayMap<String, Any>()
        map["id"] = id_
        map["pageNum"] = pageNum
        map["size"] = size
        map["type"] = type

        RequestHelper.doBaseRequest(
            activity!!, 0, map, null, Urls.GET_ACTIVITY_LIST_BY_TIME,
            object : RequestHelper.OnDataBack<List<ActivityBean>> {
                override fun onData(
                    pData: List<ActivityBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // Both indicators are stopped whichever action started the request.
                    if (showSkeletonScreen) {
                        skeletonScreen.hide()
                    }
                    finishLoadmore()
                    finishRefresh()
                    if (pData != null) {
                        // Page 1 replaces the list; later pages append to it.
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                        } else {
                            adapter.addData(pData)
                        }
                        // A null hasMore counts as no further pages.
                        hasMorePages = hasMore ?: false

                        if (hasMore ?: false) {
                            adapter.removeAllFooterView()
                        } else {
                            // The footer is added at most once and only when the list has items,
                            // so an empty result shows none; a later response with more pages
                            // removes it.
                            if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                                adapter.addFooterView(footerView)
                            }
                        }
                    }
                }

                // Failure stops the spinners and keeps the current list; pageNum is rolled
                // back after a failed load-more.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showSkeletonScreen) {
                        skeletonScreen.hide()
                    }
                    finishLoadmore()
                    finishRefresh()
                    // For example, a failed load of page 3 puts pageNum back to 2 so a retry asks
                    // for page 3 again, and a failed first page leaves it at 1.
                    if (pageNum > 1) pageNum -= 1

                    // A null status shows no toast.
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }

                }

            })
    }

}
