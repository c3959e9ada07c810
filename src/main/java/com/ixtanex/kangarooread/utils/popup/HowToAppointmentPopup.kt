/*
 * Slides up a help sheet explaining how wish-list picture books are booked into the next book bag;
 * the back, close and top areas each dismiss it. The rule list is chosen once, at construction,
 * from the app's login state.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import razerdp.basepopup.BasePopupWindow

class HowToAppointmentPopup(private val context: Context) : BasePopupWindow(context) {

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_how_to_appointment)

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1F, 0F, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0F, 1F, 200)
    }

    init {
        findViewById<View>(R.id.fl_backward).setOnClickListener { dismiss() }
        findViewById<View>(R.id.fl_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.top).setOnClickListener { dismiss() }

        // A logged-in user who is not on the new service sees the stock-based rules; everyone
        // else, including logged-out users, sees the reservation-based rules. isLogin is checked
        // first, so user is read only when logged in, and a later change of login or service is
        // not reflected.
        findViewById<TextView>(R.id.tv_point_list).text =
                if (BaseApplication.getInstance().isLogin && !BaseApplication.getInstance().user.isNewService)
                    "1. 心愿单绘本有库存时将自动放入下一个书袋\n" +
                            "2. 每次最多安排8本心愿单绘本进入书袋\n" +
                            "3. 先加入心愿单的绘本将优先放入书袋\n" +
                            "4. 不想借的绘本可以移出想借心愿单哦"
                else
                    "1. 心愿单中预约成功的绘本将自动放入下一个书袋\n" +
                            "2. 在领取完上一个书袋后，将自动选择最早加入心愿单的绘本开始预约库存\n" +
                            "3. 每次最多同时预约8本绘本\n" +
                            "4. 不想借的绘本可以移出想借心愿单哦"
    }
}
