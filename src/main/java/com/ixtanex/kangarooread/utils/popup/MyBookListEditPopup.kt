/*
 * Shows a two-action menu for one book list, with the list name in the title. Each action
 * dismisses the popup first and then reports a fixed code to the caller's listener. Cancel and the
 * top area only dismiss, and the popup slides vertically in and out over 200 ms.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

/**
 * desc:书单编辑菜单弹窗
 */
class MyBookListEditPopup(
    context: Context,
    bookListName: String,
    listener: OnItemClickListener
) : BasePopupWindow(context) {
    init {
        // The name is prefixed as given; for example, "A" shows as "书单：A", and an empty name shows
        // only the prefix.
        findViewById<TextView>(R.id.tv_title_name).text = "书单：$bookListName"

        findViewById<View>(R.id.btn_modify).apply {
            //编辑书单
            setOnClickListener {
                dismiss()
                // Code 0 means edit. The caller tells the actions apart only by these numbers.
                listener.OnItemClick(0)
            }
        }

        findViewById<View>(R.id.btn_remove).apply {
            //删除书单
            setOnClickListener {
                dismiss()
                // Code 1 means delete.
                listener.OnItemClick(1)
            }
        }

        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.top).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_my_book_list_edit)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 200)
    }
}
