/*
 * Edit sheet for one book in a list, titled with the book's name. btn_top reports 0 and btn_remove
 * reports 1 to the listener, each after dismissing, while cancel and the top area only dismiss.
 * The sheet slides up from below and back down over 200 ms.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

class BookListBookEditPopup(context: Context, bookName:String, listener: OnItemClickListener) :
    BasePopupWindow(context){

    init {
        findViewById<TextView>(R.id.tv_title_name).text = bookName
        val btnTop = findViewById<View>(R.id.btn_top)
        btnTop.setOnClickListener {
            // Dismiss is requested first, so whatever the listener does for index 0 or 1 starts
            // while the sheet is already closing.
            dismiss()
            listener.OnItemClick(0)
        }
        val btnRemove = findViewById<View>(R.id.btn_remove)
        btnRemove.setOnClickListener {
            dismiss()
            listener.OnItemClick(1)
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.top).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_book_edit)

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 200)
    }
}
