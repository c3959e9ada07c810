/*
 * Shows a result popup whose title and body text are picked by the constructor's type. Type 1 and
 * type 2 each have their own texts, and any other value falls through to the purchase texts. The
 * OK button reports back through an optional listener before dismissing, while the close icon only
 * dismisses.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

/**
 * desc:圈子加入成功弹窗
 */
class JoinCircleSucessPopup
/**
 * 构造方法
 *
 * @param context 上下文
 */
(private val context: Context, type: Int) : BasePopupWindow(context) {

    // Stays null until setOnBtnClickListener is called. It is read at tap time, so it can be set
    // after construction; if it is still null, OK just dismisses.
    private var listener: OnItemClickListener? = null

    init {
        findViewById<View>(R.id.btn_ok).setOnClickListener {
            listener?.OnItemClick(0)
            dismiss()
        }

        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }

        findViewById<TextView>(R.id.title).text = when (type) {
            1 -> "圈子加入成功"
            2 -> "报名成功"
            else -> "购买成功"
        }
        findViewById<TextView>(R.id.content).text = when (type) {
            1 -> "记得在圈子中积极发帖哦"
            2 -> "希望你在课程中好好学习哦"
            else -> "购买信息请至订单详情查看"
        }
    }

    fun setOnBtnClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_join_circle_success)
    }

}
