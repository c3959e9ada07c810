/*
 * Hosts a RecyclerView inside a SmartRefreshLayout from the fragment_list layout, with extra
 * header, footer and cover containers around it. initView(view) registers this fragment as the
 * refresh and load-more listener, so subclasses implement onRefresh and onLoadmore. It then asks
 * the subclass for the layout manager, decoration and adapter, and only after that calls the
 * subclass's no-argument initView. Every helper looks its view up by id on each call instead of
 * caching it. Helpers using requireView throw when the fragment has no view, while those using
 * view?. silently do nothing.
 */
package com.ixtanex.kangarooread.base.base_fragment

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

abstract class BaseListFragment: SimpleFragment(), OnRefreshListener, OnLoadmoreListener {

    /**
     * Starts at 1. Outside callers can read it, but only this class and subclasses can assign it,
     * and nothing in this class ever changes it.
     */
    var pageNum = 1
        protected set
    /**
     * Page size, 20 by default. Nothing in this class reads it.
     */
    protected var size = 20

    /**
     * Built on the first smooth scroll with the context at that moment, then reused, so each later
     * call only retargets the same scroller.
     */
    private val smoothScroller by lazy { ListSmoothScroller(context) }

    override fun getLayoutId() = R.layout.fragment_list

    /**
     * Runs last in initView(view), after the adapter is attached, so subclass setup can rely on
     * the list already being wired.
     */
    protected abstract fun initView()
    /**
     * Returning null skips adding any decoration.
     */
    protected abstract fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration?
    protected abstract fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager?
    protected abstract fun setAdapter(): RecyclerView.Adapter<*>?

    override fun initView(view: View) {

        // requireView is used here, so the fragment's view must already exist when initView(view)
        // runs.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadmoreListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ClassicsHeader(context))
        // A finish duration of 0 makes the footer finish at once; setLoadMoreDuration can change
        // this later.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(ClassicsFooter(context).setFinishDuration(0))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadmore(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = setRecyclerViewLayoutManager()
        val decoration = setRecyclerViewItemDecoration()
        if (decoration != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = setAdapter()
        // Subclass setup therefore sees the layout manager, any decoration and the adapter already
        // in place.
        initView()

    }

    /**
     * set the load more duration
     */
    fun setLoadMoreDuration(delay: Int) {

        // Acts only when the footer is a ClassicsFooter; any other footer is left as it is.
        if(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshFooter is ClassicsFooter)
            (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshFooter as ClassicsFooter).setFinishDuration(delay)

    }

    /**
     * Jumps without animation.
     */
    fun scrollTop() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }

    /**
     * smooth scroll to position
     */
    fun smoothScrollToPosition(position: Int) {
        // Runs only when the view exists and the layout manager is a LinearLayoutManager or a
        // subclass of it; otherwise the call does nothing. The view?. check keeps a missing view
        // from throwing.
        if (view?.findViewById<RecyclerView>(R.id.recyclerView) != null
                && requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager != null
                && requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager is LinearLayoutManager) {
            // Retargets the shared scroller before each start; ListSmoothScroller snaps the target
            // to the top.
            smoothScroller.targetPosition = position
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).startSmoothScroll(smoothScroller)
        }
    }

    protected fun scrollToPosition(position: Int) {
        if(view?.findViewById<RecyclerView>(R.id.recyclerView) != null)
            // With a LinearLayoutManager the item is placed exactly at the top with offset 0;
            // other layout managers fall back to a plain scrollToPosition.
            if(requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager != null && requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager is LinearLayoutManager){

                (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
            else {

                requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
            }
    }

    /**
     * disable the list item animations
     */
    protected fun stopAnimator() {

        // Clearing the animator stops item change animations; nothing here restores it.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
    }

    fun autoRefresh() {
        // This group of view?. helpers is ignored when the view is absent, so late async callbacks
        // do not crash.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }

    fun finishRefresh() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
    }

    fun finishLoadmore() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
    }

    fun finishLoadmore(delay: Int) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore(delay)
    }

    protected fun finishLoadmore(enable: Boolean) {

        // This overload passes the boolean straight to the library's finishLoadmore.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmore(enable)
    }

    fun setEnableLoadmore(enable: Boolean) {

        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(enable)
    }

    fun setEnableRefresh(enable: Boolean) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(enable)
    }

    /**
     * Reads the current flag and throws when there is no view.
     */
    fun enableRefresh() = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isEnableRefresh

    fun enableLoadmore() = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isEnableLoadmore

    fun setEnableAutoLoadmore(enable: Boolean) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableAutoLoadmore(enable)
    }

    /**
     * Set has more pages
     */
    fun setHasMorePages(hasMore: Boolean) {

        // Passing false turns load-more off, for example once the last page has arrived.
        setEnableLoadmore(hasMore)
    }
    // Kotlin callers also assign it as a property
    var hasMorePages: Boolean = true
        /**
         * The setter stores the value and then toggles load-more. The JvmName stops its JVM setter
         * from clashing with setHasMorePages(Boolean). Calling that method directly does not
         * update this field.
         */
        @JvmName("assignHasMorePages") set(value) { field = value; setHasMorePages(value) }

    /**
     * set the back spring when release
     * @param enable true release and back spring, otherwise false
     */
    protected fun setEnableOverScrollDrag(enable: Boolean) {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableOverScrollDrag(enable)
    }

    /**
     * set header view
     */
    protected fun setHeader(layout: Int) {
        // The header is inflated against its container for layout params without attaching, then
        // added explicitly. Repeated calls stack views.
        requireView().findViewById<RelativeLayout>(R.id.header).addView(LayoutInflater.from(activity).inflate(layout, requireView().findViewById(R.id.header), false))
    }

    /**
     * set header view
     */
    protected fun setHeader(view: View) {

        // Appends after any existing header views and does not remove them.
        requireView().findViewById<RelativeLayout>(R.id.header).addView(view)
    }

    /**
     * remove all header views
     */
    protected fun removeAllHeaders() {

        requireView().findViewById<RelativeLayout>(R.id.header).removeAllViews()
    }

    /**
     * set footer view
     */
    protected fun setFooter(layout: Int) {
        // Inflates the same way as setHeader(layout), so repeated calls stack views in the footer.
        requireView().findViewById<RelativeLayout>(R.id.footer).addView(LayoutInflater.from(activity).inflate(layout, requireView().findViewById(R.id.footer), false))
    }

    /**
     * set footer view
     */
    protected fun setFooter(view: View) {

        requireView().findViewById<RelativeLayout>(R.id.footer).addView(view)
    }

    /**
     * remove footer view
     */
    protected fun removeFooter() {

        requireView().findViewById<RelativeLayout>(R.id.footer).removeAllViews()
    }

    /**
     * set cover layout
     */
    protected fun setCoverLayout(layout: Int) {

        // Inflates the same way as setHeader(layout). The cover container can hold several views.
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).addView(LayoutInflater.from(activity).inflate(layout, requireView().findViewById(R.id.coverLayout), false))
    }

    /**
     * set cover layout
     */
    protected fun setCoverLayout(view: View) {

        requireView().findViewById<RelativeLayout>(R.id.coverLayout).addView(view)
    }

    /**
     * remove cover layout
     */
    fun removeCover() {

        // Public, unlike the setters, so outside code can clear the cover.
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).removeAllViews()
    }

    /**
     * set background color
     */
    protected fun setBackgroundColor(color: Int) {
        requireView().findViewById<RelativeLayout>(R.id.ll_root).setBackgroundColor(color)
    }

    /**
     * set background resource
     */
    protected fun setBackgroundRes(res: Int) {
        requireView().findViewById<RelativeLayout>(R.id.ll_root).setBackgroundResource(res)
    }

    /**
     * set list margins, use px
     */
    protected fun setListMargins(left: Int, top: Int, right: Int, bottom: Int) {

        // The cast requires the refresh layout's parent to be a RelativeLayout. Reassigning the
        // params afterwards requests a new layout.
        val params = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).layoutParams as RelativeLayout.LayoutParams

        params.setMargins(left, top, right, bottom)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).layoutParams = params
    }

    /**
     * set list padding, use px
     */
    protected fun setListPadding(left: Int, top: Int, right: Int, bottom: Int) {

        // Padding goes on the refresh layout, not on the RecyclerView.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setPadding(left, top, right, bottom)

    }

    /**
     * set container layout gravity
     * @param gravity BOTTOM, START or END
     */
    protected fun setCoverLayoutGravity(gravity: Int) {

        val params = requireView().findViewById<RelativeLayout>(R.id.coverLayout).layoutParams as RelativeLayout.LayoutParams
        // Other gravity values add no rule. Rules from earlier calls stay, so BOTTOM followed by
        // END leaves both in place.
        when(gravity) {

            Gravity.BOTTOM -> params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            Gravity.START -> params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            Gravity.END -> params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        // The params are reassigned so the added rule takes effect.
        requireView().findViewById<RelativeLayout>(R.id.coverLayout).layoutParams = params
    }


}
