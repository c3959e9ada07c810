/*
 * Handles the server's reply to an Alipay order request. Both outcomes first close the progress
 * dialog through WechatPayOnDataBack. A successful reply with data starts AlipayUtil with the
 * stored payment type, order id and order type. A failure passes the server's message to
 * AppUtil.showShort.
 */
package com.ixtanex.kangarooread.utils.payment;

import android.app.Activity;

import com.ixtanex.kangarooread.net.RequestHelper;
import com.ixtanex.kangarooread.net.entity.ResultStatusBean;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.Constants;

/**
 * Answer of an Alipay request for an order: closes the caller's progress dialog and hands the
 * signed order to Alipay.
 */
public class AliPayOnDataBack implements RequestHelper.OnDataBack<AliPayBean> {
    private final Activity activity;
    private final Constants.PAYMENT paymentType;
    private final int orderId;
    private final int orderType;

    public AliPayOnDataBack(Activity activity, Constants.PAYMENT paymentType, int orderId, int orderType) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.orderId = orderId;
        this.orderType = orderType;
    }

    @Override
    public void onData(AliPayBean data, Boolean hasMore, String cnt) {
        WechatPayOnDataBack.dismissProgress(activity);
        // A null body only closes the dialog, and no payment is started.
        if (data != null) {
            new AlipayUtil(activity, data, paymentType, orderId, orderType).aliPay();
        }
    }

    @Override
    public void onFail(ResultStatusBean bean) {
        WechatPayOnDataBack.dismissProgress(activity);
        // A null failure bean closes the dialog without showing any message.
        if (bean != null) {
            AppUtil.showShort(bean.getMessage());
        }
    }
}
