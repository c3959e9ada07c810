package com.ixtanex.kangarooread.utils.payment;

import android.app.Activity;

import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.utils.Constants;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Hands a server-signed WeChat Pay order to WeChat. WeChat answers to wxapi.WXPayEntryActivity.
 */
public class WXPayUtil {
    private final Activity activity;
    private final WechatPayBean bean;
    private final Constants.PAYMENT paymentType;
    private final int orderId;
    private final int orderType;

    public WXPayUtil(Activity activity, WechatPayBean bean, Constants.PAYMENT paymentType, int orderId, int orderType) {
        this.activity = activity;
        this.bean = bean;
        this.paymentType = paymentType;
        this.orderId = orderId;
        this.orderType = orderType;
    }

    public void wechatPay() {
        // read back by the result routing (IntentHelper.paymentSuccessJump)
        BaseApplication.getInstance().paymentType = paymentType;
        BaseApplication.getInstance().orderId = orderId;

        // Fields are passed exactly as the server signed them, since the sign covers them.
        PayReq req = new PayReq();
        req.appId = bean.getAppId();
        req.partnerId = bean.getPartnerId();
        req.prepayId = bean.getPrepayId();
        req.packageValue = bean.getPackageValue();
        req.nonceStr = bean.getNonceStr();
        req.timeStamp = bean.getTimeStamp();
        req.sign = bean.getSign();
        // WeChat returns extData with its pay response, so the order reaches WXPayEntryActivity as
        // "orderId;orderType", e.g. "123;2".
        req.extData = orderId + ";" + orderType;
        PayAppLink.sendToWeChat(activity, req);
    }
}
