/*
 * Lists course choices by title in a vertical list and forwards a tapped row to the caller. Each
 * row's title is gold when its bean's isSelected is true and grey otherwise. The popup never
 * changes that flag, so the caller must set it before showing. A tap dismisses the popup first,
 * then passes the adapter, row view and position to OnCourseClickListener.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean

import razerdp.basepopup.BasePopupWindow

class ChooseGetCoursePopup(private val context: Context, val list : MutableList<GetCourseDetailBean>,
                           listener : OnCourseClickListener) : BasePopupWindow(context) {

    private val adapter by lazy {
        object : CommonAdapter<GetCourseDetailBean>(R.layout.item_choose_get_course, list) {
            override fun convert(helper: BaseViewHolder, item: GetCourseDetailBean?) {
                item?.run {
                    // the divider is hidden on every row except the last one
                    helper.setGone(R.id.v_bottom_line, helper.adapterPosition != data.size -1)
                        .setText(R.id.title, item.title)
                        .setTextColor(R.id.title, Color.parseColor(if(isSelected) "#FFC117" else "#666666"))
                }
            }
        }
    }

    init {
        // The transparent background, bottom and horizontally centred gravity, and 10dp Y offset
        // together set where BasePopupWindow places this list.
        setBackgroundColor(Color.parseColor("#00000000"))
        setOffsetY(ConvertUtils.dp2px(10f))
        setPopupGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        findViewById<RecyclerView>(R.id.rv_choose).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_choose).adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            dismiss()
            listener.onClick(adapter, view, position)
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_choose_get_course)
    }

    /**
     * Receives the same adapter, view and position the item click gave, so the caller can look up
     * the tapped bean itself.
     */
    interface OnCourseClickListener {
        fun onClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int)
    }
}
