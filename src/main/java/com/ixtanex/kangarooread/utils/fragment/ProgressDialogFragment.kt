/*
 * Shows a full-width, centred progress dialog that leaves the screen behind it undimmed and is not
 * closed by a touch outside it. The dialog can be shown even after the host has saved its state.
 * onCreateDialog builds the window from the dialog_progress layout with the CustomPushDialog
 * style. show() sets DialogFragment's private shown flags itself, then commits the add transaction
 * while allowing state loss.
 */
package com.ixtanex.kangarooread.utils.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.Logs

class ProgressDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(activity).inflate(R.layout.dialog_progress, container)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style is applied and the title bar removed here, before the content view is set.
        val dialog = Dialog(requireActivity(), R.style.CustomPushDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setContentView(R.layout.dialog_progress)
        dialog.setCanceledOnTouchOutside(false)
        val dialogWindow = dialog.window
        val lp = dialogWindow!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // A zero dim amount leaves the content behind the dialog fully visible.
        lp.dimAmount = 0f
        dialogWindow.attributes = lp
        return dialog
    }

    // Marks the dialog as shown via reflection so it can be committed allowing state loss
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Clearing mDismissed and setting mShownByMe does what the stock show() does before
            // its commit, so a later dismiss treats this fragment as shown.
            var mDismiss = DialogFragment::class.java.getDeclaredField("mDismissed")
            mDismiss.isAccessible = true
            mDismiss.set(this, false)
            var mShown =  DialogFragment::class.java.getDeclaredField("mShownByMe")
            mShown.isAccessible = true
            mShown.set(this, true)
            // Unlike commit(), commitAllowingStateLoss() does not throw when called after
            // onSaveInstanceState.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        } catch (e: Throwable) {
            // If either private field is absent, getDeclaredField throws, and the dialog is only
            // logged, never shown.
            Logs.loge("debug", "$e")
        }
    }
}
