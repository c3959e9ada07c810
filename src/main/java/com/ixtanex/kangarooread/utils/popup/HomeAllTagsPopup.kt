/*
 * Shows all book tags as a four-column grid in a transparent popup whose tag panel is resized to
 * the caller's height. Tapping a tag reports its position to the listener and then dismisses the
 * popup. Tapping the top area also dismisses. TagAdapter binds only each tag's name into the item
 * layout.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.tab_find.entity.BookTagBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import razerdp.basepopup.BasePopupWindow

class HomeAllTagsPopup(private val context: Context, private val mHeight: Int, private val allTagsList: List<BookTagBean>, listener: OnItemClickListener) : BasePopupWindow(context) {

    private val tagAdapter: TagAdapter by lazy {
        TagAdapter(allTagsList)
    }

    init {
        setBackgroundColor(Color.TRANSPARENT)
        // The panel takes mHeight as its height and fills the parent's width.
        AppUtil.resizeView(findViewById(R.id.popup_tags), ViewGroup.LayoutParams.MATCH_PARENT, mHeight)

        val mRecyclerView = findViewById<RecyclerView>(R.id.recycleView)!!
        // The setup runs only while the RecyclerView has no adapter, so the layout manager and the
        // 10dp spacing decoration are never added twice; the top click listener is set inside the
        // same guard.
        if (mRecyclerView.adapter == null) {
            mRecyclerView.layoutManager = GridLayoutManager(context, 4)
            mRecyclerView.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10f), 4, false))
            mRecyclerView.adapter = tagAdapter
            // The adapter is built directly from allTagsList with no headers added here, so
            // position is also the index of the tapped tag in that list.
            tagAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                listener.OnItemClick(position)

                dismiss()
            }

            findViewById<View>(R.id.top).setOnClickListener { dismiss() }
        }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_home_all_tags)

    class TagAdapter(list: List<BookTagBean>)
        : CommonAdapter<BookTagBean>(R.layout.item_home_tags, list) {

        override fun convert(helper: BaseViewHolder, item: BookTagBean?) {
            // A null item leaves the row's previous text in place.
            item?.let {
                helper.setText(R.id.tv_tag, it.name)
            }
        }
    }
}
