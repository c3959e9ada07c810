/*
 * Bottom-sheet action menu for an appointment. The constructor picks which buttons show from the
 * login state, the user's isNewService flag and the given status. Each action button dismisses the
 * popup before reporting a fixed index to the listener, while cancel and the top area only
 * dismiss.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

class AppointmentPopup(context: Context, status: Int, private val listener: OnItemClickListener) :
    BasePopupWindow(context), View.OnClickListener {
    init {
        val btnCancelAppointment = findViewById<View>(R.id.btn_cancel_appointment)
        val btnStartAppointment = findViewById<View>(R.id.btn_start_appointment)
        val btnRemoveAppointment = findViewById<View>(R.id.btn_remove_appointment)

        val isLogin = BaseApplication.getInstance().isLogin()
        // Cancel and start need a logged-in user whose isNewService is true; otherwise only
        // remove, which is never hidden here, and plain cancel remain. The || short-circuits, so
        // user is only read when logged in.
        if (!isLogin || !BaseApplication.getInstance().user.isNewService) {
            btnCancelAppointment.visibility = View.GONE
            btnStartAppointment.visibility = View.GONE
        } else {
            // Exactly one of the two shows: status 1 shows start, and any other value, such as 0
            // or 2, shows cancel.
            btnCancelAppointment.visibility = if (status != 1) View.VISIBLE else View.GONE
            btnStartAppointment.visibility = if (status == 1) View.VISIBLE else View.GONE
        }
        btnCancelAppointment.setOnClickListener(this)
        btnStartAppointment.setOnClickListener(this)
        btnRemoveAppointment.setOnClickListener(this)
        findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<View>(R.id.top).setOnClickListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_appointment)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 200)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_cancel, R.id.top -> dismiss()
            // The listener must map the indices back: 0 is cancel appointment, 1 is start and 2 is
            // remove.
            R.id.btn_cancel_appointment -> {
                dismiss()
                listener.OnItemClick(0)
            }
            R.id.btn_start_appointment -> {
                dismiss()
                listener.OnItemClick(1)
            }
            R.id.btn_remove_appointment -> {
                dismiss()
                listener.OnItemClick(2)
            }
        }
    }
}
