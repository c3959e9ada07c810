/*
 * Bottom sheet of actions for one book list. The init block puts the list name in the title and
 * wires each button. Every action button first dismisses the popup and then reports a fixed code
 * to the listener: add book 0, modify 1, sort 2, remove 3. Cancel and the top area only dismiss,
 * so the listener hears nothing from them.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

//书单详情编辑弹窗
class BookListDetailEditPopup(context: Context, bookListName: String, listener: OnItemClickListener) : BasePopupWindow(context) {

    init {
        //标题
        findViewById<TextView>(R.id.tv_title_name).text = "书单：$bookListName"

        //添加书籍
        findViewById<View>(R.id.btn_add_book).setOnClickListener {
            // Dismiss runs before the callback, so the popup is already closing when the listener
            // acts.
            dismiss()
            listener.OnItemClick(0) }

        //编辑
        findViewById<View>(R.id.btn_modify).setOnClickListener {
            dismiss()
            listener.OnItemClick(1)
        }

        //排序
        findViewById<View>(R.id.btn_sort).setOnClickListener {
            dismiss()
            listener.OnItemClick(2) }

        //删除
        findViewById<View>(R.id.btn_remove).setOnClickListener {
            dismiss()
            listener.OnItemClick(3) }

        //取消
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }

        //点击顶部空间
        findViewById<View>(com.lihang.R.id.top).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_book_list_detail_edit)

    /**
     * Slides in with a vertical translation from 1 to 0 over 200 ms.
     */
    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, 200)

    /**
     * Reverses the show animation, 0 to 1 over 200 ms, so the sheet leaves the way it came.
     */
    override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0f, 1f, 200)
}
