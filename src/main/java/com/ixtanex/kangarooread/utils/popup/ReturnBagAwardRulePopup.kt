/*
 * Popup that shows a task rule's title and its content lines, and slides vertically in and out
 * over 200 ms. The close button, the fl_close view and the top view each dismiss it.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.read_book.entity.TaskRuleBean
import razerdp.basepopup.BasePopupWindow

class ReturnBagAwardRulePopup(
    private val context : Context ,
    private val pData: TaskRuleBean
) : BasePopupWindow(context) {
    override fun onCreateContentView(): View = createPopupById(R.layout.popup_return_bag_award_rule)

    init {
        findViewById<View>(R.id.btn_close).setOnClickListener{
            dismiss()
        }

        findViewById<View>(R.id.fl_close).setOnClickListener{
            dismiss()
        }

        findViewById<View>(com.lihang.R.id.top).setOnClickListener{
            dismiss()
        }

        findViewById<TextView>(R.id.tv_rule_title).text = pData.title
        // The lines are joined with line breaks. Each entry is compared by value with the final
        // entry, and an entry equal to it gets no trailing break.
        findViewById<TextView>(R.id.tv_rule_content).text = let{
            var result = ""
            pData.content.forEach{
                result += if(it == pData.content[pData.content.size-1]) it else  it + "\n"
            }
            result
        }
    }

    /**
     * Moves from an offset of 1 to 0 when shown; the dismiss animation reverses this.
     */
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1F, 0F, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0F, 1F, 200)
    }
}
