/*
 * Shows a popup that slides up from the bottom, listing the entries of bean.makeupExamList as date
 * chips in a two-column grid, keeping one entry selected and displaying that entry's totalAmount.
 * selectedPosition is the only shared state: the adapter's convert reads it to colour each chip,
 * the item click handler changes it and redraws, and the confirm button passes it to the listener.
 * When bean.first is true, an extra price view is shown and the total is drawn struck through.
 * Close, outside and confirm taps all dismiss the popup.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.MakeupExamBean
import com.ixtanex.kangarooread.get_campain.entity.MakeupTimeBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration

import razerdp.basepopup.BasePopupWindow

class ChooseMakeupExamPopup(context: Context, bean: MakeupExamBean, listener: OnItemClickListener) :
    BasePopupWindow(context) {
    /**
     * Index into bean.makeupExamList of the highlighted entry; it starts at 0, so the first entry
     * is preselected and its price shown on open.
     */
    private var selectedPosition: Int = 0

    init {
        findViewById<TextView>(R.id.tv_first_price_).visibility =
            if (bean.first) View.VISIBLE else View.GONE
        val tvTotalPrice = findViewById<TextView>(R.id.tv_total_price_)
        // Guards the initial lookup, so an empty list leaves the total price view with its layout
        // text instead of throwing an index error.
        if (bean.makeupExamList.size > selectedPosition) {
            tvTotalPrice.text =
                AppUtil.doubleToString(bean.makeupExamList[selectedPosition].totalAmount)
        }
        if (bean.first) {
            // The strike-through is set only here, from bean.first, and later selections change
            // the price text but not this flag.
            tvTotalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }
        val rvChild = findViewById<RecyclerView>(R.id.rv_child)
        rvChild.layoutManager = GridLayoutManager(context, 2)
        rvChild.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(5f), 2, false))
        rvChild.adapter = object :
            CommonAdapter<MakeupTimeBean>(R.layout.item_course_time, bean.makeupExamList) {
            override fun convert(helper: BaseViewHolder, item: MakeupTimeBean?) {
                item?.let {
                    // Compares the holder's adapter position with selectedPosition: with
                    // selectedPosition 1, the chip at position 1 gets the #AF582D text and
                    // matching background, and every other chip gets grey #999999.
                    if (helper.adapterPosition != selectedPosition) {
                        helper.setTextColor(R.id.tv_classtime, Color.parseColor("#999999"))
                            .setBackgroundRes(R.id.tv_classtime, R.drawable.bg_f5f5f5_15dp)
                    } else {
                        helper.setTextColor(R.id.tv_classtime, Color.parseColor("#AF582D"))
                            .setBackgroundRes(R.id.tv_classtime, R.drawable.bg_af582d_15dp)
                    }
                    // Each chip shows only the entry's startTime, formatted as year-month-day.
                    helper.setText(
                        R.id.tv_classtime,
                        DateUtils.getDate2String(item.startTime, "yyyy-MM-dd")
                    )
                }
            }
        }
        (rvChild.adapter as CommonAdapter<*>).setOnItemClickListener { adapter, _, position ->
            if (selectedPosition != position) {
                // A tap on the chip that is already selected changes nothing; otherwise the new
                // index drives both the price text and, after the refresh, the chip colours in
                // convert.
                selectedPosition = position
                tvTotalPrice.text = AppUtil.doubleToString(bean.makeupExamList[selectedPosition].totalAmount)
                // A full refresh is used because both the old and the new chip must be recoloured.
                adapter.notifyDataSetChanged()
            }
        }
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.out).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_sure_btn).setOnClickListener {
            dismiss()
            // Dismisses before reporting, and reports the index into bean.makeupExamList rather
            // than the entry itself.
            listener.OnItemClick(selectedPosition)
        }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_makeup_exam)

    override fun onCreateShowAnimation(): Animation =
        getTranslateVerticalAnimation(1f, 0f, 200)

    override fun onCreateDismissAnimation(): Animation =
        getTranslateVerticalAnimation(0f, 1f, 200)
}
