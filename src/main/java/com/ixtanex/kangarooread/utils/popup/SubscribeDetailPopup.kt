/*
 * Bottom popup that shows a list of strings as one block of text and slides in and out vertically
 * over 200 ms; in this class only the line view closes it.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.ixtanex.kangarooread.R

import razerdp.basepopup.BasePopupWindow

class SubscribeDetailPopup(private val context: Context, private val list: List<String>) : BasePopupWindow(context) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_subscribe_detail)
    }

    init {
        // Entries are appended in list order with nothing added between them, so ["a","b"] becomes
        // "ab"; an empty list leaves the text empty.
        var content = ""
        list.forEach { content += if(it == list[list.size - 1]){
            it
        }else {
            "$it"
        } }
        findViewById<TextView>(R.id.mContent).text = content

        findViewById<View>(R.id.v_line).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1F, 0F, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0F, 1F, 200)
    }

}
