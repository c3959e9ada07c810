/*
 * Shows a paged list of circles in one of two modes, picked by the boolean "FLAG" intent extra:
 * the user's own circles or all circles to explore. onCreate loads the first page behind a
 * skeleton placeholder. Pull-to-refresh resets pageNum to 1 and load-more increments it, and both
 * then call the same mode's request without the skeleton. Each request callback reads the shared
 * pageNum when the response arrives: page 1 replaces the adapter data and later pages append. The
 * callback also records hasMorePages and either removes or shows a single reusable no-more footer.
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
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.MyCircleBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Describe: 我的圈子 / 探索圈子
 */
class FindMoreCircleActivity : BaseListActivity() {

    /**
     * true - 我的圈子　false - 探索圈子
     */
    private val isMyCircle: Boolean by lazy { intent.getBooleanExtra("FLAG", false) }

    /**
     * The first read of this property binds the skeleton over the RecyclerView and shows it at
     * once. Later reads return the same instance, so hide() in a callback acts on the screen shown
     * at startup.
     */
    private val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        Skeleton.bind(findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(adapter as RecyclerView.Adapter<*>?)
            .load(R.layout.item_skeleton_news)
            .show()
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearTopItemDecoration(ConvertUtils.dp2px(25f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    /**
     * The join label is selected and reads 已加入 only when addFlag is true. A null item leaves the
     * recycled row's views as they were.
     */
    private val adapter by lazy {
        object : CommonAdapter<MyCircleBean>(R.layout.item_find_more_circle_detail, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: MyCircleBean?) {
                item?.let { bean ->
                    helper.getView<SimpleDraweeView>(R.id.sd_circle_avatar).setImageURI(bean.coverPic)
                    helper.getView<TextView>(R.id.tv_circle_join).isSelected = bean.addFlag
                    helper.setText(R.id.tv_circle_name, bean.title)
                        .setText(R.id.tv_circle_join, if (bean.addFlag) "已加入" else "加入")
                        .setText(R.id.tv_circle_info, "${bean.enrollCount}人已加入 · ${bean.postCount}篇帖子")
                        .setText(R.id.tv_circle_desc, bean.description)
                }
            }
        }
    }

    override fun getActionBarTitle(): String {
        return if (isMyCircle) "我的圈子" else "发现圈子"
    }


    /**
     * Going back to page 1 makes the callback replace the list instead of appending to it.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        if (isMyCircle) {
            getMyCircleList(false)
        } else {
            getAllList(false)
        }
    }

    /**
     * pageNum is raised before the request, so the callback sees a value above 1 and appends;
     * onFail steps it back.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum++
        if (isMyCircle) {
            getMyCircleList(false)
        } else {
            getAllList(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setBackgroundColor(Color.WHITE)

        // The create-circle action appears only for a logged-in user whose account has
        // canApplyCircle set.
        if (BaseApplication.getInstance().isLogin &&
            BaseApplication.getInstance().user_2.canApplyCircle) setActionBar()

        if (isMyCircle) {
            getMyCircleList(true)
        } else {
            getAllList(true)
        }

        // A click opens the detail screen for the tapped row's circle id, found by indexing
        // adapter.data with the position.
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as MyCircleBean
            IntentHelper.showCircleDetailActivity(applicationContext, bean.id)
        }
    }

    private fun setActionBar() {
        setRightText("创建圈子", 14f)
        setRightTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        view?.let {
            when (it.id) {
                R.id.tv_actionbar_right -> {
                    IntentHelper.showCreateCircleActivity(applicationContext)
                }
            }
        }
    }

    private fun getAllList(showSkeleton: Boolean) {
        // This bare property read is what triggers the lazy bind-and-show of the skeleton, and it
        // happens only on the first load.
        if (showSkeleton) skeletonScreen
        val params = ArrayMap<String, Any>().apply {
            put("pageNum", pageNum)
            // The labelled this takes the page size from the activity's inherited size rather than
            // from the ArrayMap being built.
            put("size", this@FindMoreCircleActivity.size)
        }
        RequestHelper.doBaseRequest(this, 0,
            params, null, Urls.ALL_CIRCLE_LIST,
            object : RequestHelper.OnDataBack<List<MyCircleBean>> {
                override fun onData(
                    pData: List<MyCircleBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (showSkeleton) skeletonScreen.hide()
                    // Only refresh and load-more calls (showSkeleton false) come from the refresh
                    // layout, so only they close its loading state.
                    if (!showSkeleton) finishLoadmore()
                    if (!showSkeleton) finishRefresh()
                    pData?.let {
                        // For example, after a refresh pageNum is 1 and the page replaces the old
                        // rows; after two load-mores pageNum is 3 and the rows are appended.
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                        } else {
                            adapter.addData(pData)
                        }
                    }
                    // A null hasMore counts as no more pages, which shows the footer.
                    hasMorePages = hasMore ?: false
                    if (hasMore == true) {
                        adapter.removeAllFooterView()
                    } else {
                        setFooterView()
                    }
                }

                // On failure pageNum is rolled back, so after a failed load-more the next one
                // asks for the page that failed again.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showSkeleton) skeletonScreen.hide()
                    if (!showSkeleton) finishLoadmore()
                    if (!showSkeleton) finishRefresh()
                    // Page 1 is never decremented, so a failed refresh or first load keeps pageNum
                    // at 1.
                    if (pageNum > 1) pageNum--
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    private fun getMyCircleList(showSkeleton: Boolean) {
        if (showSkeleton) skeletonScreen
        val params = ArrayMap<String, Any>().apply {
            put("pageNum", pageNum)
            // Here the page size is the fixed value 20, not the inherited size used by the explore
            // list.
            put("size", 20)
        }

        RequestHelper.doBaseRequest(this, 0,
            params, null, Urls.MY_CIRCLE_LIST,
            object : RequestHelper.OnDataBack<List<MyCircleBean>> {
                override fun onData(
                    pData: List<MyCircleBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (showSkeleton) skeletonScreen.hide()
                    if (!showSkeleton) finishLoadmore()
                    if (!showSkeleton) finishRefresh()
                    pData?.let {
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                        } else {
                            adapter.addData(pData)
                        }
                    }
                    hasMorePages = hasMore ?: false
                    if (hasMore == true) {
                        adapter.removeAllFooterView()
                    } else {
                        setFooterView()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showSkeleton) skeletonScreen.hide()
                    if (!showSkeleton) finishLoadmore()
                    if (!showSkeleton) finishRefresh()
                    // This is the same rollback as in the explore list: a failed load-more leaves
                    // pageNum at the last page that loaded.
                    if (pageNum > 1) pageNum--
                    resultStatus?.let {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * The view is inflated once against the RecyclerView's parent for layout params but is not
     * attached there. The same view is reused every time it is added as the footer.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(
            R.layout.no_data_view,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    private fun setFooterView() {
        // The count check keeps repeated no-more responses from stacking a second footer. The text
        // is set again on each call to match the mode.
        if (adapter.footerLayoutCount == 0) {
            adapter.addFooterView(footerView)
        }
        footerView.findViewById<TextView>(R.id.tv_no_data).text = if(isMyCircle) "没有更多了~" else "更多有趣的圈子正在丰富"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

}
