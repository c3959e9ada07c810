/*
 * Shows one non-paged list of book lists for a tag and age range, fetched once from the server.
 * onCreateView copies the tag, age range and index from the fragment arguments before the base
 * class builds the view. getGoodsList, started from initView, covers the RecyclerView with a
 * skeleton placeholder while the request runs. Both callbacks hide that placeholder; success swaps
 * in the returned items and appends the footer once.
 */
package com.ixtanex.kangarooread.experience.fragment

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
import com.ixtanex.kangarooread.experience.entity.BookBean
import com.ixtanex.kangarooread.experience.entity.TagBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class BookListFragment : BaseListFragment() {

    private var index = 0
    private var ageRange = ""
    /**
     * The empty default stays when the "bean" argument is missing or not a TagBean, and its id is
     * still sent as tagId.
     */
    private var tagBean = TagBean()

    private val adapter by lazy {
        BookAdapter(ArrayList())
    }

    /**
     * Inflated against the RecyclerView's parent only to get matching layout params, without
     * attaching. It reads the fragment's view, so the first access must come after the view
     * exists.
     */
    private val footerView by lazy {
        LayoutInflater.from(activity).inflate(
                R.layout.no_data_view, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false
        )
    }

    override fun initView() {
        getGoodsList()
        // The listener gets the base adapter, so the row's item is cast back to BookBean and its
        // id opens that book list.
        adapter.setOnItemClickListener { adapter, _, position ->
            IntentHelper.showChosenBookListActivity(context, (adapter.data[position] as BookBean).id)
        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearTopItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * The list is loaded only once, so pull-to-refresh, load-more and over-scroll are all switched
     * off.
     */
    override fun initData() {
        setEnableOverScrollDrag(false)
        setEnableRefresh(false)
        setEnableLoadmore(false)
    }


    private class BookAdapter(list: MutableList<BookBean>) : CommonAdapter<BookBean>(R.layout.item_book_list, list) {
        /**
         * A null item leaves its row unbound. The third text joins the formatted view count, a
         * separator and the book count.
         */
        override fun convert(helper: BaseViewHolder, item: BookBean?) {
            if (item != null) {
                helper.getView<SimpleDraweeView>(R.id.simpleDraweView).setImageURI(item.coverPicture)
                helper.setText(R.id.tv_title, item.title).setText(R.id.tv_author_share, item.author + " 分享").setText(R.id.tv_author, AppUtil.formatNum(item.scanNum.toString(), false) + " 看过 · " + item.bookCount + "本书")
            }
        }
    }

    /**
     * Binding swaps BookAdapter for placeholder rows of item_skeleton_news and shows them at once;
     * hide() puts BookAdapter back. Being lazy, this happens only on first access.
     */
    private val skeletonScreen by lazy {
        Skeleton.bind(view?.findViewById<RecyclerView>(R.id.recyclerView))
                .adapter(adapter)
                .load(R.layout.item_skeleton_news)
                .show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Arguments are read before super.onCreateView, so the fields are set before the base
        // class builds the view; a missing AGE keeps the empty age range.
        if (arguments != null) {
            index = arguments!!.getInt("INDEX", 0)
            if (arguments!!.getString("AGE") != null) {
                ageRange = arguments!!.getString("AGE")!!
            }
            if (arguments!!.getSerializable("bean") != null) {
                if (arguments!!.getSerializable("bean") is TagBean) {
                    tagBean = arguments!!.getSerializable("bean") as TagBean
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun getGoodsList() {
        // Without an attached activity there is no context for the request or the skeleton, so
        // nothing is loaded.
        if (activity == null) {
            return
        }
        // Touching the lazy property is what shows the skeleton, before the request starts.
        skeletonScreen
        val map = ArrayMap<String, Any>()
        map["tagId"] = tagBean.id
        map["ageRange"] = ageRange
        RequestHelper.doBaseRequest(
                activity!!, 0, map, null, Urls.GET_BOOK_LIST_BY_TAGID, object : RequestHelper.OnDataBack<List<BookBean>> {
            override fun onData(pData: List<BookBean>?, hasMore: Boolean?, dataCount: String?) {
                skeletonScreen.hide()
                // A null payload keeps the current rows, but the footer is still added.
                if (pData != null) {
                    adapter.setNewData(pData)
                }
                // The count check keeps repeated successful loads from stacking several footers.
                if (adapter.footerLayoutCount == 0) {
                    adapter.addFooterView(footerView)
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                skeletonScreen.hide()
                // With a null status the failure is silent apart from hiding the skeleton.
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }
}
