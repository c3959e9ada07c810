/*
 * Bottom sheet for picking between two visibility options, the all row and the member row, and
 * reporting the choice as an index. The constructor highlights the current option, then routes
 * every clickable view to this class's single onClick. That handler closes the popup and sends 0
 * or 1 to the listener. The outside area and the cancel button close it with no callback.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

/**
 * The init block calls findViewById, so it depends on the base class having built the content view
 * from onCreateContentView before init runs.
 */
class ChangeCircleAvailablePopup(context: Context, private var isAllShow: Boolean, private val listener: OnItemClickListener) : BasePopupWindow(context) , View.OnClickListener {
    private val context: Context = context

    init {
        changeAvailable(isAllShow)
        setOnClick()
    }

    private fun setOnClick() {
        findViewById<View>(R.id.rl_choose_all).setOnClickListener(this)
        findViewById<View>(R.id.rl_choose_member).setOnClickListener(this)
        findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<View>(R.id.out).setOnClickListener(this)
    }

    /**
     * Exactly one row ends up selected: true selects the all row and false the member row. This
     * runs only from init, so the highlight is set once at construction.
     */
    private fun changeAvailable(isAllShow: Boolean) {
        val rb_all_show = findViewById<View>(R.id.rl_choose_all)
        val rb_share_only = findViewById<View>(R.id.rl_choose_member)
        if (isAllShow) {
            rb_all_show.isSelected = true
            rb_share_only.isSelected = false
        }else{
            rb_all_show.isSelected = false
            rb_share_only.isSelected = true
        }
    }



    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_change_circle_available)
    }

    /**
     * Slides up from one full height below into place over 200 ms; the dismiss animation runs the
     * same path in reverse.
     */
    override fun onCreateShowAnimation(): Animation {
        return super.getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return super.getTranslateVerticalAnimation(0f, 1f, 200)
    }

    /**
     * dismiss() runs before the callback, so the listener is notified after the close has started.
     * Only the index 0 or 1 is passed, and a null view or an unlisted id does nothing.
     */
    override fun onClick( view: View? ) {
        if (view != null) {
            when(view.id){
                R.id.rl_choose_all -> {
                    dismiss()
                    listener.OnItemClick(0)
                }
                R.id.rl_choose_member -> {
                    dismiss()
                    listener.OnItemClick(1)
                }
                R.id.out -> {
                    dismiss()
                }
                R.id.btn_cancel -> {
                    dismiss()
                }
                else -> {

                }

            }
        }
    }


}
