package com.ixtanex.kangarooread.utils.payment;

import android.content.Context;

import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.Constants;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice;

import org.greenrobot.eventbus.EventBus;

/**
 * What happens once the pay app (WeChat or Alipay) has answered.
 */
public class PayResultHandler {

    /**
     * Paid: the routing of BaseApplication.paymentType, which the pay utils set before paying.
     */
    public static void paid(Context context) {
        // The jump runs for every payment type, using the application context rather than the
        // paying activity.
        IntentHelper.paymentSuccessJump(context.getApplicationContext());
        // the activity order screen waits for its own event
        if (BaseApplication.getInstance().paymentType == Constants.PAYMENT.ACTIVITY_PAY) {
            EventBus.getDefault().post(new EventBusNotice.ActivityPaySuccess(""));
        }
    }

    /**
     * Not paid: the order stays unpaid and the user is told why.
     */
    public static void notPaid(boolean cancelled) {
        // Nothing changes on the order here. Only a toast is shown.
        AppUtil.showShort(cancelled ? "支付已取消" : "支付失败");
    }
}
