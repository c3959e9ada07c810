/*
 * Builds a long-press menu whose visible buttons depend on the record's status. Each button maps
 * to a fixed code sent to the caller's listener. Visibility is set once in init, and every action
 * click dismisses the popup before reporting. Cancel and the top area only dismiss.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

/**
 * desc:我的发布长按菜单弹窗
 */
class MyRecordPopup(
    context: Context,
    status: Int,
    listener: OnItemClickListener
) : BasePopupWindow(context) {
    init {
        val btnContinue = findViewById<View>(R.id.btn_continue_record)
        val btnModify = findViewById<View>(R.id.btn_modify)
        val btnPublish = findViewById<View>(R.id.btn_publish)
        val btnDraft = findViewById<View>(R.id.btn_draft)
        val btnRemove = findViewById<View>(R.id.btn_remove)

        // For status 10, modify and draft are shown. For 0, only continue is shown. For 5, modify
        // and publish are shown. Any other status keeps the layout's own visibility for all four
        // buttons. btnRemove is never changed here, so its visibility always comes from the
        // layout.
        when (status) {
            10 -> {
                btnContinue.visibility = View.GONE
                btnModify.visibility = View.VISIBLE
                btnPublish.visibility = View.GONE
                btnDraft.visibility = View.VISIBLE
            }

            0 -> {
                btnContinue.visibility = View.VISIBLE
                btnModify.visibility = View.GONE
                btnPublish.visibility = View.GONE
                btnDraft.visibility = View.GONE
            }

            5 -> {
                btnContinue.visibility = View.GONE
                btnModify.visibility = View.VISIBLE
                btnPublish.visibility = View.VISIBLE
                btnDraft.visibility = View.GONE
            }
        }

        findViewById<View>(R.id.top).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }

        //继续录制
        btnContinue.setOnClickListener {
            dismiss()
            // Codes run 0 continue, 1 modify, 2 publish, 3 draft, 4 remove. Renumbering them
            // changes what the caller's listener does.
            listener.OnItemClick(0)
        }

        //编辑修改
        btnModify.setOnClickListener {
            dismiss()
            listener.OnItemClick(1)
        }

        //继续录制发布
        btnPublish.setOnClickListener {
            dismiss()
            listener.OnItemClick(2)
        }

        //设为草稿
        btnDraft.setOnClickListener {
            dismiss()
            listener.OnItemClick(3)
        }

        //删除
        btnRemove.setOnClickListener {
            dismiss()
            listener.OnItemClick(4)
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_my_record)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 200)
    }
}
