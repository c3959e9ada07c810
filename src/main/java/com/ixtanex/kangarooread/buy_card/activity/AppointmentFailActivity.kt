/*
 * Shows a screen for a failed appointment, with the message text taken from the "content" intent
 * extra when one is given. The toolbar back icon, the retry button and the system back key all end
 * in onBackPressed. That method first posts a FinishConfirmReturnActivity event on the default
 * EventBus and then closes this screen. The activity posts this event but does not subscribe to
 * the bus itself.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import org.greenrobot.eventbus.EventBus

class AppointmentFailActivity : CommonActivity(){
    //预约失败文案
    private val str: String? by lazy {
        intent.getStringExtra("content")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the extra is missing, str is null and the layout's own text for this view stays as
        // it is.
        if(str!=null){
            findViewById<TextView>(R.id.content).text = str
        }
        setBackIcon(R.mipmap.icon_back_white)
        setTitleTextColot(Color.WHITE)
        findViewById<ImageView>(R.id.iv_actionbar_back).setOnClickListener {
            onBackPressed()
        }
        // The retry button only closes this screen, the same as going back; it does not send
        // anything itself.
        findViewById<CustomButton>(R.id.btn_appointment_again).setOnClickListener {
            onBackPressed()
        }
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FF4141")
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_appointment_fail
    }

    override fun getActionBarTitle(): String? {
        return "预约失败"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    /**
     * Every exit path goes through here, so the finish event is always posted before the normal
     * back handling.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post(EventBusNotice.FinishConfirmReturnActivity(""))
        super.onBackPressed()
    }
}
