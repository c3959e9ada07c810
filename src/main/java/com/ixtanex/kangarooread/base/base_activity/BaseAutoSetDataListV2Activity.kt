/*
 * Base activity for paged RecyclerView lists. getList and getMultiList send a request through
 * RequestHelper, parse the JSON into the type named by the caller's handler, and let the handler
 * turn it into rows. The rows go to setListData or setMultiListData, which fill the adapter from
 * setAdapter and add or remove a footer as pages run out. pageNum and hasMorePages are inherited;
 * a failed later page is rolled back. An optional skeleton screen covers the list until the first
 * answer or failure.
 */
package com.ixtanex.kangarooread.base.base_activity

import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseAutoSetDataListFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseAutoSetDataListV2Activity: BaseListActivity () {

    /**
     * Maps the parsed bean, or null when nothing was parsed, to the rows to show; an implementing
     * class must name its type arguments, because the first one decides how the JSON is parsed.
     */
    interface OnHandleJson<T, Q>{
        fun onHandle(pData: T?):List<Q>?
    }

    /**
     * Built and shown on first access, so merely reading it starts the skeleton over the adapter
     * from setAdapter, using item_skeleton_news rows.
     */
    internal val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        Skeleton.bind(findViewById<RecyclerView>(R.id.recyclerView))
                .adapter(setAdapter())
                .load(R.layout.item_skeleton_news)
                .show()
    }
    /**
     * Both views are created on first use, and the same instance is reused from then on.
     */
    protected val emptyView: View? by lazy {
        setEmptyView()
    }
    protected val footerView: View? by lazy {
        setFooterView()
    }

    /**
     * 适用于提示更多的footerView
     */
    protected abstract fun setFooterView(): View?
    protected fun setFooterText(res: Int, str: String) {
        // Reading footerView here creates the footer if it does not exist yet.
        if (footerView != null) {
            val textView = footerView!!.findViewById<TextView>(res)
            textView.text = str
        }
    }

    /**
     * 适用于空页面使用的View
     */
    protected abstract fun setEmptyView(): View?
    protected fun setEmptyText(res: Int, str: String) {
        if (emptyView != null) {
            val textView = emptyView!!.findViewById<TextView>(res)
            textView.text = str
        }
    }

    /**
     * RecyclerView的adapter只能传BaseQuickAdapter及其子类，否则不做处理
     */
    protected fun <T> setListData(pData: List<T>?, hasMore: Boolean?) {
        // With any other adapter the call does nothing, and hasMorePages is left unchanged.
        if (setAdapter() is BaseQuickAdapter<*, *>) {
            // A null list clears the adapter and shows the empty view, whatever page is loading.
            if (pData != null) {

                // Page 1 replaces the rows and later pages append; an empty first page shows the
                // empty view.
                if (pageNum == 1) {
                    (setAdapter() as BaseQuickAdapter<T, *>).setNewData(pData)
                    if (pData.isEmpty() && emptyView != null) {
                        (setAdapter() as BaseQuickAdapter<T, *>).emptyView = emptyView
                    }
                } else {
                    (setAdapter() as BaseQuickAdapter<T, *>).addData(pData)
                }
            } else {
                (setAdapter() as BaseQuickAdapter<T, *>).setNewData(ArrayList())
                if (emptyView != null) {
                    (setAdapter() as BaseQuickAdapter<T, *>).emptyView = emptyView
                }
            }
            // A null hasMore counts as no more pages.
            hasMorePages = if (hasMore == null) false else hasMore
            if (hasMore == null || !hasMore) {
                // The footer is added only when none is present, so repeated last pages do not
                // stack copies. For example, page 2 with hasMore false appends rows and adds the
                // footer; a refresh to page 1 with hasMore true removes it again.
                if ((setAdapter() as BaseQuickAdapter<*, *>).footerLayoutCount == 0) {
                    if (footerView != null) {
                        (setAdapter() as BaseQuickAdapter<*, *>).addFooterView(footerView)
                    }
                }
            } else {
                (setAdapter() as BaseQuickAdapter<*, *>).removeAllFooterView()
            }
        }
    }

    /**
     * Requests one page and applies it with setListData; method, map, path and url are handed
     * unchanged to RequestHelper.doBaseRequest.
     */
    protected fun <T, Q> getList(showSkeletonScreen: Boolean, method: Int, map: MutableMap<String, Any>?, path: Array<Any>?, url: String, onHandleJson: OnHandleJson<T,Q>) {
        if (showSkeletonScreen) {
            // 首次访问即创建并显示骨架屏
            skeletonScreen
        }
        RequestHelper.doBaseRequest(this, method, map, path, url, object : RequestHelper.OnDataBack<Any> {
            // Called from the untyped override below; the skeleton is hidden and both loading
            // indicators are stopped before any data is applied.
            fun onData(pData: JSON?, hasMore: Boolean?, dataCount: String?) {
                if (showSkeletonScreen) {
                    skeletonScreen.hide()
                }
                finishLoadmore(0)
                finishRefresh()
                // The parse type is read from the handler class's first generic interface. Without
                // a ParameterizedType there, the handler gets null and the list is treated as
                // finished.
                val type: Type = onHandleJson.javaClass.genericInterfaces[0]
                if (type is ParameterizedType) {
                    val arguments: Type = type.actualTypeArguments[0]
                    if (pData != null) {
                        // The payload is serialised back to a string and re-parsed by fastjson
                        // into the handler's first type argument.
                        val bean: T = JSONObject.parseObject<Any>(pData.toJSONString(), arguments) as Any as T
                        val beanList = onHandleJson.onHandle(bean)
                        setListData(beanList, hasMore)
                    } else {
                        // With no payload the handler still runs with null, and the list is closed
                        // with hasMore false.
                        setListData(onHandleJson.onHandle(null), false)
                    }
                }else {
                    setListData(onHandleJson.onHandle(null), false)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showSkeletonScreen) {
                    skeletonScreen.hide()
                }
                finishLoadmore(0)
                finishRefresh()
                // A failed later page steps pageNum back by one, so a failed page 3 leaves it at
                // 2; page 1 is never lowered.
                if (pageNum > 1) pageNum--
                // On failure the list is left as it was and a load-more's page is rolled back; a
                // message is shown only when a status is given.
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.getMessage())
                }
            }

            // RequestHelper calls this override; it casts the payload to JSON and forwards it to
            // the typed overload.
            override fun onData(o: Any?, b: Boolean?, s: String?) {
                onData(o as JSON?, b, s)
            }

        })
    }

    /**
     * RecyclerView的adapter只能传BaseMultiItemQuickAdapter及其子类，否则不做处理
     */
    protected fun <T : MultiItemEntity?> setMultiListData(pData: List<T>?, hasMore: Boolean?) {
        // Same page logic as setListData, but it acts only on a BaseMultiItemQuickAdapter, whose
        // rows carry their item type through MultiItemEntity.
        if (setAdapter() is BaseMultiItemQuickAdapter<*, *>) {
            if (pData != null) {

                if (pageNum == 1) {
                    (setAdapter() as BaseMultiItemQuickAdapter<T, *>).setNewData(pData)
                    if (pData.isEmpty() && emptyView != null) {
                        (setAdapter() as BaseMultiItemQuickAdapter<T, *>).emptyView = emptyView
                    }
                } else {
                    (setAdapter() as BaseMultiItemQuickAdapter<T, *>).addData(pData)
                }
            } else {
                (setAdapter() as BaseMultiItemQuickAdapter<T, *>).setNewData(ArrayList())
                if (emptyView != null) {
                    (setAdapter() as BaseMultiItemQuickAdapter<T, *>).emptyView = emptyView
                }
            }
            hasMorePages = if (hasMore == null) false else hasMore
            if (hasMore == null || !hasMore) {
                if ((setAdapter() as BaseMultiItemQuickAdapter<*, *>).footerLayoutCount == 0) {
                    if (footerView != null) {
                        (setAdapter() as BaseMultiItemQuickAdapter<*, *>).addFooterView(footerView)
                    }
                }
            } else {
                (setAdapter() as BaseMultiItemQuickAdapter<*,*>).removeAllFooterView()
            }
        }
    }

    /**
     * Same flow as getList, but the handler is BaseAutoSetDataListFragment.OnHandleJson and its
     * rows, which must be MultiItemEntity, go to setMultiListData.
     */
    protected fun <T, Q : MultiItemEntity?> getMultiList(showSkeletonScreen: Boolean, method: Int, map: MutableMap<String, Any>?, path: Array<Any>?, url: String, onHandleJson: BaseAutoSetDataListFragment.OnHandleJson<T,Q>) {
        if (showSkeletonScreen) {
            // 首次访问即创建并显示骨架屏
            skeletonScreen
        }
        RequestHelper.doBaseRequest(this, method, map, path, url, object : RequestHelper.OnDataBack<Any> {
            fun onData(pData: JSON?, hasMore: Boolean?, dataCount: String?) {
                if (showSkeletonScreen) {
                    skeletonScreen.hide()
                }
                finishLoadmore(0)
                finishRefresh()
                // As in getList, the parse type comes from the first type argument of the handler
                // class's first generic interface.
                val type: Type = onHandleJson.javaClass.genericInterfaces[0]
                if (type is ParameterizedType) {
                    val arguments: Type = type.actualTypeArguments[0]
                    if (pData != null) {
                        val bean: T = JSONObject.parseObject<Any>(pData.toJSONString(), arguments) as Any as T
                        val beanList = onHandleJson.onHandle(bean)
                        setMultiListData(beanList, hasMore)
                    } else {
                        setMultiListData(onHandleJson.onHandle(null), false)
                    }
                }else {
                    setMultiListData(onHandleJson.onHandle(null), false)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showSkeletonScreen) {
                    skeletonScreen.hide()
                }
                finishLoadmore(0)
                finishRefresh()
                // Rolls a failed later page back as in getList; no message is shown when the
                // status is null.
                if (pageNum > 1) pageNum--
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.getMessage())
                }
            }

            override fun onData(o: Any?, b: Boolean?, s: String?) {
                onData(o as JSON?, b, s)
            }

        })
    }
}
