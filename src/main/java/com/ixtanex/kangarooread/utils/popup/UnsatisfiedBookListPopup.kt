/*
 * Bottom popup that lets the user tick books from bookList and reports the result through
 * EventBus. It edits copies of the beans, so toggling does not touch the caller's list. Confirming
 * posts the copied list together with the constructor's position in a ChooseUnsatisfiedBooks
 * event. The top view and the close frame dismiss the popup without posting.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.score.entity.BagBookBean
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import org.greenrobot.eventbus.EventBus

import razerdp.basepopup.BasePopupWindow

class UnsatisfiedBookListPopup(private val context: Context,val bookList: List<BagBookBean>,position: Int) : BasePopupWindow(context) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_unsatisfied_book_list)
    }

    init {
        Logs.loge("debug","position:"+position)
        // Only id, isSelected and saleTitle are copied, so other BagBookBean fields keep their
        // defaults on the copies, and closing without confirming discards every toggle.
        val list = mutableListOf<BagBookBean>()
        bookList.forEach {
            list.add(BagBookBean().apply {
                id = it.id
                isSelected = it.isSelected
                saleTitle = it.saleTitle
            })
        }

        findViewById<View>(com.lihang.R.id.top).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.fl_close).setOnClickListener {
            dismiss()
        }

        findViewById<RecyclerView>(R.id.unsatisfiedBookRv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.unsatisfiedBookRv).adapter = object : CommonAdapter<BagBookBean>(R.layout.item_choose_unsatisfied_book, list){
            override fun convert(helper: BaseViewHolder, item: BagBookBean?) {
                item?.run {
                    // The checkbox image is chosen from isSelected, so a row shows a changed tick
                    // only once it is redrawn.
                    helper.setImageResource(R.id.checkbox,if(isSelected)R.mipmap.ic_checkbox_v3_selected else R.mipmap.ic_checkbox_v3_normal)
                            .setText(R.id.tv_name,saleTitle)
                }
            }
        }

        (findViewById<RecyclerView>(R.id.unsatisfiedBookRv).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as BagBookBean
            // Here position is the tapped row index, which shadows the constructor parameter, and
            // only that copy's flag is flipped.
            bean.isSelected = !bean.isSelected
            // All rows are redrawn so that the changed checkbox image appears.
            adapter.notifyDataSetChanged()
        }


        findViewById<View>(R.id.tv_ok).setOnClickListener {
            // Here position is the constructor argument, not a row index, and list is the same
            // copy the adapter edits, so the event carries every toggle.
            EventBus.getDefault().post(EventBusNotice.ChooseUnsatisfiedBooks("",list,position))
            dismiss()

        }

    }

    /**
     * Slides in from vertical offset 1 to 0 over 200 ms, and dismiss reverses this.
     */
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1F, 0F, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0F, 1F, 200)
    }

}
