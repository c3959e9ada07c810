/*
 * Provides a list fragment base that fetches a page over RequestHelper and puts the result into a
 * single-type CommonAdapter or a BaseMultiItemQuickAdapter. getList and getMultiList can show a
 * skeleton placeholder, then send the request. On success they read the server's item count and
 * parse the JSON into the handler's declared type. The handler turns that into a list, which
 * setListData or setMultiListData writes into the adapter. Both paths rely on the pageNum and
 * hasMorePages state of BaseListFragment: page 1 replaces the adapter data, later pages append,
 * and a failed load-more moves pageNum back by one.
 */
package com.ixtanex.kangarooread.base.base_fragment

import android.util.ArrayMap
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil

import java.lang.reflect.ParameterizedType

abstract class BaseAutoSetDataListFragment : BaseListFragment() {
    /**
     * Holds the server's datacount string from the latest successful response; it falls back to
     * "0" when the server sends none.
     */
    private var listCount = "0"
    fun setListCount(list: String) {
        listCount = list
    }
    fun getListCount(): String {
        return listCount
    }
    /**
     * Subclasses supply the footer and empty views; each is requested once, through the lazy
     * properties below.
     */
    protected abstract fun setFooterView(): View?
    protected abstract fun setEmptyView(): View?
    /**
     * 首次使用时将骨架屏绑定到列表并显示
     */
    protected val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        // Because the property is lazy, only the first access binds and shows the skeleton. Later
        // reads return the same cached screen and do not show it again.
        Skeleton.bind(getView()?.findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(setAdapter())
            .load(R.layout.item_skeleton_news)
            .show()
    }
    /**加载更多的footerView和没有数据的emptyView*/
    protected val emptyView: View? by lazy {
        setEmptyView()
    }
    val footerView: View? by lazy {
        setFooterView()
    }

    /**
     * Does nothing when the subclass gave no footer view; res is the id of a TextView inside that
     * footer.
     */
    protected fun setFooterText(res: Int, str: String) {
        if (footerView != null) {
            val textView = footerView?.findViewById<TextView>(res)
            textView?.text = str
        }
    }

    /**
     * Does nothing when there is no empty view; otherwise res must name a TextView inside it.
     */
    protected fun setEmptyText(res: Int, str: String) {
        if (emptyView != null) {
            val textView = emptyView!!.findViewById<TextView>(res)
            textView.text = str
        }
    }

    /**
     * Acts only when setAdapter() returns a CommonAdapter; any other adapter leaves the list and
     * hasMorePages untouched. Example: page 1 with an empty list and hasMore false sets no data,
     * shows the empty view, and adds the footer.
     */
    protected fun <T> setListData(pData: List<T>?, hasMore: Boolean?) {
        if (setAdapter() is CommonAdapter<*>) {
            if (pData != null) {
                // Page 1 means a fresh load or refresh, so the data replaces what is there; any
                // later page is appended.
                if (pageNum == 1) {
                    (setAdapter() as CommonAdapter<T>).setNewData(pData)
                    if (pData!!.isEmpty() && emptyView != null) {
                        (setAdapter() as CommonAdapter<T>).setEmptyView(emptyView!!)
                    }
                } else {
                    (setAdapter() as CommonAdapter<T>).addData(pData)
                }
            } else {
                (setAdapter() as CommonAdapter<T>).setNewData(ArrayList())
                // A null list is treated as "no data": the adapter is cleared and the empty view
                // is shown if there is one.
                if (emptyView != null) {
                    (setAdapter() as CommonAdapter<T>).setEmptyView(emptyView!!)
                }
            }
            // A missing hasMore flag counts as "no more pages".
            if (hasMore == null) {
                hasMorePages = false
            } else {
                hasMorePages = hasMore
            }
            // While more pages exist, the "no more" footer is removed. Otherwise it is added, but
            // only when no footer is present yet, so repeated calls do not stack it.
            if (hasMore != null && hasMore) {
                (setAdapter() as CommonAdapter<T>).removeAllFooterView()
            } else {
                if ((setAdapter() as CommonAdapter<T>).getFooterLayoutCount() == 0 && footerView != null) {
                    (setAdapter() as CommonAdapter<T>).addFooterView(footerView)
                }
            }
        }
    }

    /**
     * Converts the parsed response of type T into list items of type Q. onHandle gets null when
     * the response body is empty or the type cannot be read.
     */
    interface OnHandleJson<T, Q> {
        fun onHandle(pData: T?): List<Q>?
    }

    /**
     * The request is skipped when the fragment is not attached to an activity, because
     * requireActivity() is needed for the call.
     */
    protected fun <T, Q> getList(
        showSkeletonScreen: Boolean,
        method: Int,
        map: MutableMap<String, Any>?,
        path: Array<Any>?,
        url: String,
        onHandleJson: OnHandleJson<T, Q>
    ) {
        if (getActivity() == null) {
            return
        }
        if (showSkeletonScreen) {
            // Reading the lazy property is enough to create and show the skeleton.
            skeletonScreen
        }
        RequestHelper.doBaseRequest(requireActivity(), method, map, path, url, object :
            RequestHelper.OnDataBack<JSON> {
            // Hides the skeleton and ends both refresh and load-more before parsing, so the
            // indicators stop even if the data is empty.
            override fun onData(pData: JSON?, hasMore: Boolean?, datacount: String?) {
                setListCount(datacount?:"0")
                if (showSkeletonScreen) {
                    skeletonScreen.hide()
                }
                finishLoadmore(0)
                finishRefresh()
                // 按回调实现声明的第一个泛型参数解析数据
                val type = onHandleJson.javaClass.genericInterfaces[0]
                // Only a class that implements OnHandleJson with concrete type arguments exposes a
                // ParameterizedType. Otherwise the data is not parsed and the handler gets null.
                if (type is ParameterizedType) {
                    val dataType = type.actualTypeArguments[0]
                    if (pData != null) {
                        // The body is serialized again and parsed into the declared type, then
                        // cast without a check to T.
                        val json = JSONObject.parseObject(pData!!.toJSONString(), dataType) as Any as T
                        val list = onHandleJson.onHandle(json)
                        setListData(list, hasMore)
                    } else {
                        val list = onHandleJson.onHandle(null)
                        // With no body the list is treated as complete, so hasMore is forced to
                        // false and the footer appears.
                        setListData(list, false)
                    }
                } else {
                    val list = onHandleJson.onHandle(null)
                    setListData(list, false)
                }
            }

            // On failure the list data is left unchanged, a load-more's page is rolled back and
            // only the server message, if any, is shown.
            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showSkeletonScreen) {
                    skeletonScreen.hide()
                }
                finishLoadmore(0)
                finishRefresh()
                // Example: a failed load of page 3 puts pageNum back to 2, so the next load-more
                // asks for page 3 again. Page 1 is never reduced.
                if (pageNum > 1) pageNum--
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Same flow as setListData, but only for a BaseMultiItemQuickAdapter, whose items carry their
     * own view type.
     */
    protected fun <T : MultiItemEntity> setMultiListData(pData: List<T>?, hasMore: Boolean?) {
        if (setAdapter() is BaseMultiItemQuickAdapter<*, *>) {
            if (pData != null) {
                if (pageNum == 1) {
                    (setAdapter() as BaseMultiItemQuickAdapter<T, BaseViewHolder>).setNewData(pData)
                    if (pData!!.isEmpty() && emptyView != null) {
                        (setAdapter() as BaseMultiItemQuickAdapter<T, BaseViewHolder>).setEmptyView(
                            emptyView!!
                        )
                    }
                } else {
                    (setAdapter() as BaseMultiItemQuickAdapter<T, BaseViewHolder>).addData(pData)
                }
            } else {
                (setAdapter() as BaseMultiItemQuickAdapter<T, BaseViewHolder>).setNewData(ArrayList())
                // A null list clears the multi-type adapter and shows the empty view when one
                // exists.
                if (emptyView != null) {
                    (setAdapter() as BaseMultiItemQuickAdapter<T, BaseViewHolder>).setEmptyView(
                        emptyView!!
                    )
                }
            }
            if (hasMore == null) {
                hasMorePages = false
            } else {
                hasMorePages = hasMore
            }
            if (hasMore != null && hasMore) {
                (setAdapter() as BaseMultiItemQuickAdapter<T, BaseViewHolder>).removeAllFooterView()
            } else {
                // As in setListData, the footer is added only when the adapter has none yet.
                if ((setAdapter() as BaseMultiItemQuickAdapter<T, BaseViewHolder>).footerLayoutCount == 0 && footerView != null) {
                    (setAdapter() as BaseMultiItemQuickAdapter<T, BaseViewHolder>).addFooterView(
                        footerView
                    )
                }
            }
        }
    }

    /**
     * Same as getList, but the parsed items are sent to setMultiListData, so Q must be a
     * MultiItemEntity.
     */
    protected fun <T, Q : MultiItemEntity> getMultiList(
        showSkeletonScreen: Boolean,
        method: Int,
        map: MutableMap<String, Any>?,
        path: Array<Any>?,
        url: String,
        onHandleJson: OnHandleJson<T, Q>
    ) {
        if (getActivity() == null) {
            return
        }
        // The bare read creates and shows the skeleton on first use only.
        if (showSkeletonScreen) {
            skeletonScreen
        }
        RequestHelper.doBaseRequest(requireActivity(), method, map, path, url, object :
            RequestHelper.OnDataBack<JSON> {
            override fun onData(pData: JSON?, hasMore: Boolean?, datacount: String?) {
                setListCount(datacount?:"0")
                if (showSkeletonScreen) {
                    skeletonScreen.hide()
                }
                finishLoadmore(0)
                finishRefresh()
                // 按回调实现声明的第一个泛型参数解析数据
                val type = onHandleJson.javaClass.genericInterfaces[0]
                // A handler without concrete type arguments gets null, and the list is treated as
                // having no more pages.
                if (type is ParameterizedType) {
                    val dataType = type.actualTypeArguments[0]
                    if (pData != null) {
                        val json = JSONObject.parseObject(pData!!.toJSONString(), dataType) as Any as T
                        val list = onHandleJson.onHandle(json)
                        setMultiListData(list, hasMore)
                    } else {
                        val list = onHandleJson.onHandle(null)
                        setMultiListData(list, false)
                    }
                } else {
                    val list = onHandleJson.onHandle(null)
                    setMultiListData(list, false)
                }
            }

            // Same failure handling as getList: the data stays, the indicators stop, a later page
            // is rolled back, and the server message is shown if present.
            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showSkeletonScreen) {
                    skeletonScreen.hide()
                }
                finishLoadmore(0)
                finishRefresh()
                // Keeps pageNum at 1 or more while undoing the increment of a failed load-more.
                if (pageNum > 1) pageNum--
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }
}
