package com.ixtanex.kangarooread.utils.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.Constants;

import java.util.Map;

/**
 * Hands a server-signed Alipay order to Alipay and routes its answer.
 * resultStatus: 9000 paid, 8000 being confirmed, 6001 cancelled, anything else failed.
 */
public class AlipayUtil {
    private final Activity activity;
    private final AliPayBean bean;
    private final Constants.PAYMENT paymentType;
    private final int orderId;
    private final int orderType;

    public AlipayUtil(Activity activity, AliPayBean bean, Constants.PAYMENT paymentType, int orderId, int orderType) {
        this.activity = activity;
        this.bean = bean;
        this.paymentType = paymentType;
        this.orderId = orderId;
        this.orderType = orderType;
    }

    public void aliPay() {
        // read back by the result routing (IntentHelper.paymentSuccessJump)
        BaseApplication.getInstance().paymentType = paymentType;
        BaseApplication.getInstance().orderId = orderId;

        // A handler on the main looper, so onResult can show toasts and start screens.
        final Handler main = new Handler(Looper.getMainLooper());
        // Alipay's pay call blocks until the user is done, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until the user leaves Alipay.
                final Map<String, String> result = PayAppLink.payWithAlipay(activity, bean.getOrderInfo());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result.get("resultStatus"));
                    }
                });
            }
        }, "alipay").start();
    }

    private void onResult(String resultStatus) {
        if ("9000".equals(resultStatus)) {
            PayResultHandler.paid(activity);
        } else if ("8000".equals(resultStatus)) {
            AppUtil.showShort("支付结果确认中");
        } else {
            PayResultHandler.notPaid("6001".equals(resultStatus));
        }
    }
}
