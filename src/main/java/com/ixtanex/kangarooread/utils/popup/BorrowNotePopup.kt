/*
 * Shows borrowing rules as one text block, with a confirm button whose behaviour depends on
 * showCountDown. With the countdown, the button starts disabled and grey. A main-thread coroutine
 * then calls countDown, which waits one second per step, decrements countDownCount and relabels
 * the button until the count reaches zero and the button is enabled. Only in countdown mode does
 * the click report 0 to the listener; otherwise the click just dismisses.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import razerdp.basepopup.BasePopupWindow

//借阅规则弹窗
class BorrowNotePopup(context: Context, showCountDown: Boolean, list: List<String>, listener: OnItemClickListener) : BasePopupWindow(context) {
    // 倒计时
    private var countDownCount = 3

    init {
        //确定
        val btnOk = findViewById<TextView>(R.id.ok)

        if (showCountDown) {
            //倒计时
            btnOk.isEnabled = false
            btnOk.text = "我已阅读并同意（${countDownCount}s）"
            btnOk.setBackgroundResource(R.drawable.bg_d7d7d7_22dp)
            // Runs on Main so countDown can update the button views after each delay.
            GlobalScope.launch(Dispatchers.Main){
                countDown(btnOk)
            }

        } else {
            btnOk.isEnabled = true
            btnOk.text = "我知道了"
        }
        btnOk.setOnClickListener {
            dismiss()
            if (showCountDown) listener.OnItemClick(0)
        }

        //内容
        val desList: List<String> = list
        // An empty list leaves the text blank because the loop body never runs; otherwise the
        // entries are placed on separate lines.
        var des = ""
        for (i in desList)
            des += if (i != desList[desList.size - 1])"$i\n" else "$i"
        findViewById<TextView>(com.lihang.R.id.content).text = des
    }

    /**
     * Recursive one-second tick: starting from 3, the label shows 2s and then 1s, and at 0 the
     * button turns orange and is enabled.
     */
    private suspend fun countDown(btn: TextView) {
        // 1000 = 1秒
        withContext(Dispatchers.IO) { delay(1000) }
        -- countDownCount
        when {
            // Checked before isShowing, so reaching zero still updates the button after the popup
            // has been dismissed; at any other count a dismissed popup ends the recursion.
            countDownCount == 0 -> {
                // 操作完成
                btn.isEnabled = true
                btn.setBackgroundResource(R.drawable.bg_f7b500_22dp)
                btn.text = "我已阅读并同意"
            }
            !isShowing -> return
            else -> { //倒计时未完成
                btn.text = "我已阅读并同意（${countDownCount}s）"
                countDown(btn)
            }
        }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_borrow_note)

    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, 200)

    override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0f, 1f, 200)
}
