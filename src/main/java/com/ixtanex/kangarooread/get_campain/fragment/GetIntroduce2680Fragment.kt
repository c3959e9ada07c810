/*
 * Displays a vertical list of images, one per URL string, and opens an image preview at the tapped
 * position. The URLs come from the "LIST" argument, which onCreateView copies into list, and
 * initView then hands that list to the adapter. Refresh, load-more and over-scroll are switched
 * off, and their callbacks do nothing.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.fresco.showImage
import com.scwang.smartrefresh.layout.api.RefreshLayout

class GetIntroduce2680Fragment : BaseListFragment() {
    private val list = mutableListOf<String>()
    private val adapter by lazy {
        object : CommonAdapter<String>(R.layout.item_images, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                item?.let {
                    // Each image is requested at BaseActivity.screenWidth.
                    showImage(helper.getView<SimpleDraweeView>(R.id.img), it,BaseActivity.screenWidth)
                }
            }
        }
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun initView() {
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        adapter.setNewData(list)
        // The preview gets the whole list and the tapped index; both match the rows because the
        // adapter was given this same list.
        adapter.setOnItemClickListener { adapter, view, position ->
            IntentHelper.showImagePreviewActivity(
                context,
                list, position
            )
        }
    }

    override fun initData() {
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            list.clear()
            // The unchecked cast requires "LIST" to hold a serializable list of strings. The clear
            // before it stops entries from an earlier call from piling up.
            list.addAll(it.getSerializable("LIST") as MutableList<String>)
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
