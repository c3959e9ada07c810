/*
 * Shows a two-column grid of course dates, lets the user mark one, and reports the close and
 * confirm buttons to the caller as codes 0 and 1, along with the popup itself. A tap stores the
 * row position in index and the bean in selectedVo. It then rebinds every row, so only the row
 * whose position equals index is drawn selected. The popup never dismisses itself and back press
 * is disabled, so closing it and reading selectedVo are left to the listener.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.utils.OnItemClick2Listener
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration

import razerdp.basepopup.BasePopupWindow

class ChooseCourseTimePopup(context: Context,leftCount:Int,list: List<GetDetailBean>, listener: OnItemClick2Listener) : BasePopupWindow(context) {

    /**
     * Stays null until a row is tapped, so a confirm press before any tap leaves the caller with
     * no selection.
     */
    var selectedVo : GetDetailBean? = null

    init {
        // leftCount only fills this hint text; nothing in the popup limits taps or confirms by it.
        findViewById<TextView>(R.id.tv_sub).text = "提示：您还可以修改 $leftCount 次上课时间哦"
        findViewById<View>(R.id.iv_close).setOnClickListener {
            listener.OnItemClick(0,this)
        }
        findViewById<View>(R.id.tv_sure_btn).setOnClickListener {
            listener.OnItemClick(1,this)
        }

        val rv_date = findViewById<RecyclerView>(R.id.recycler_view)
        rv_date.layoutManager = GridLayoutManager(context,2)
        // The 10dp spacing across 2 columns is added only when no decoration is attached yet.
        if(rv_date.itemDecorationCount == 0)
            rv_date.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10f),2,false))
        rv_date.adapter = object : CommonAdapter<GetDetailBean>(R.layout.item_course_time,list) {
            override fun convert(helper: BaseViewHolder, item: GetDetailBean?) {
                item?.run {
                    // Compares against index, so after a tap on position 3 only row 3 gets the
                    // selected state; while index is -1 no row matches.
                    helper.getView<View>(R.id.tv_content).isSelected = index == helper.adapterPosition
                    helper.setText(R.id.tv_content, DateUtils.getDate2String(item.startTime,"yyyy-MM-dd"))
                }
            }
        }
        val adapter = rv_date.adapter as CommonAdapter<*>
        adapter.setOnItemClickListener { adapter, view, position ->
            index = position
            selectedVo = list[position]
            adapter.notifyDataSetChanged()
        }
        setBackPressEnable(false)
    }

    /**
     * Property initializers run in textual order, so this -1 is assigned after the init block, and
     * no row is selected until the first tap.
     */
    var index = -1

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_choose_course_time)
    }
}
