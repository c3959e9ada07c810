/*
 * Base screen for a pull-to-refresh, load-more list built on SmartRefreshLayout and a
 * RecyclerView, whose views come from the fragment_list layout that getLayoutId returns. onCreate
 * makes this activity both the refresh and the load-more listener. It then asks the subclass for
 * the layout manager, an optional item decoration and the adapter, in that order. The other
 * helpers pass paging state to refreshLayout or add views to the header, footer and cover
 * containers.
 */
package com.ixtanex.kangarooread.base.base_activity

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_list.*

abstract class BaseListActivity : CommonActivity(), OnRefreshListener, OnLoadmoreListener {

    // Starts at 1; any caller can read it, but only this class and its subclasses can change it.
    var pageNum = 1
        protected set
    protected var size = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadmoreListener(this)
        refreshLayout.setRefreshHeader(ClassicsHeader(this))
        val classicsFooter = ClassicsFooter(applicationContext)
        // A zero finish duration ends the footer's finished state with no delay.
        classicsFooter.setFinishDuration(0)
        refreshLayout.setRefreshFooter(classicsFooter)
        // Lets the library start a load-more by itself when the list reaches its end, not only on
        // a pull.
        refreshLayout.setEnableAutoLoadmore(true)
        // 设置LayoutManager和适配器
        recyclerView.layoutManager = setRecyclerViewLayoutManager()
        val itemDecoration = setRecyclerViewItemDecoration()
        // A null decoration is allowed and is skipped.
        itemDecoration?.let {
            recyclerView.addItemDecoration(it)
        }
        recyclerView.adapter = setAdapter()
    }

    /**
     * 停止动画的播放
     */
    protected fun stopAnimator() {
        recyclerView.itemAnimator = null
    }

    protected fun autoRefresh() {
        refreshLayout.autoRefresh()
    }

    fun finishRefresh() {
        refreshLayout.finishRefresh()
    }

    fun finishLoadmore() {
        refreshLayout.finishLoadmore()
    }

    // An Int argument picks this overload and passes it on as a delay; a Boolean argument picks
    // the one below.
    fun finishLoadmore(delayed: Int) {
        refreshLayout.finishLoadmore(delayed)
    }

    protected fun finishLoadmore(enable: Boolean) {
        refreshLayout.finishLoadmore(enable)
    }

    protected fun setEnableLoadmore(enable: Boolean) {
        refreshLayout.setEnableLoadmore(enable)
    }

    protected fun setEnableRefresh(enable: Boolean) {
        refreshLayout.setEnableRefresh(enable)
    }

    // Only toggles load-more, so passing false disables it and the footer stops asking for more
    // pages.
    fun setHasMorePages(hasMore: Boolean) {
        setEnableLoadmore(hasMore)
    }
    // Kotlin callers also assign it as a property
    var hasMorePages: Boolean = true
        // Renamed for the JVM because the property's default setter name would clash with
        // setHasMorePages(Boolean) above; assigning stores the value, then toggles load-more.
        @JvmName("assignHasMorePages") set(value) { field = value; setHasMorePages(value) }

    protected fun setBackgroundColor(color: Int) {
        ll_root.setBackgroundColor(color)
    }

    protected fun setEnableOverScrollDrag(enable: Boolean) {
        refreshLayout.setEnableOverScrollDrag(enable)
    }

    protected fun setHeader(layout: Int) {
        // Inflated with attachToRoot false so the root's layout params are built against header,
        // then added explicitly.
        header.addView(
            LayoutInflater.from(this).inflate(layout, header, false)
        )
    }

    protected fun setHeader(view: View) {
        header.addView(view)
    }

    protected fun setFooter(layout: Int) {
        footer.addView(
            LayoutInflater.from(this).inflate(layout, footer, false)
        )
    }

    protected fun setFooter(view: View) {
        footer.addView(view)
    }

    protected fun removeAllFooters() {
        footer.removeAllViews()
    }

    protected fun setCoverLayout(layout: Int) {
        coverLayout.addView(
            LayoutInflater.from(this).inflate(layout, coverLayout, false)
        )
    }

    protected fun setCoverLayout(view: View) {
        coverLayout.addView(view)
    }

    protected fun clearCoverLayout() {
        coverLayout.removeAllViews()
    }

    /** 只处理底部、起始和结束方向，其他方向忽略  */
    protected fun setCoverLayoutGravity(gravity: Int) {
        // Precondition: coverLayout must sit in a RelativeLayout, otherwise this cast throws.
        val layoutParams = coverLayout.layoutParams as RelativeLayout.LayoutParams
        // Rules are only added, never cleared, so BOTTOM then END leaves both active; any other
        // gravity adds nothing, though the params are still reassigned.
        when (gravity) {
            Gravity.BOTTOM -> layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            Gravity.START -> layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            Gravity.END -> layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        coverLayout.layoutParams = layoutParams
    }

    protected fun setListMargins(left: Int, top: Int, right: Int, bottom: Int) {
        // Same RelativeLayout precondition as above, here for refreshLayout.
        val layoutParams = refreshLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(left, top, right, bottom)
        refreshLayout.layoutParams = layoutParams
    }

    protected fun smoothScrollToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    protected fun smoothScrollToPosition(position: Int) {
        recyclerView?.smoothScrollToPosition(position)
    }

    protected fun scrollToPosition(position: Int) {
        recyclerView?.run {
            // LinearLayoutManager can place the item flush with the top (offset 0); other managers
            // only scroll until it is visible.
            if (this.layoutManager != null && this.layoutManager is LinearLayoutManager) {
                (this.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            } else {
                // Inside run this resolves to RecyclerView.scrollToPosition, not a recursive call
                // to this method.
                scrollToPosition(position)
            }
        }

    }

    override fun getLayoutId() = R.layout.fragment_list

    /**
     * 设置RecyclerView的Adapter
     */
    protected abstract fun setAdapter(): RecyclerView.Adapter<*>?

    /**
     * 设置RecyclerView的ItemDecoration
     */
    protected abstract fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration?

    /**
     * 设置RecyclerView的LayoutManager
     */
    protected abstract fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager?
}
