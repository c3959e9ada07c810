// Stand-in for the phone's pay apps (WeChat Pay, WeChat pay-score, Alipay; absent on this host): records what the app hands them and answers as they would, not paid unless a test sets PAID.
package com.ixtanex.kangarooread.utils.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PayAppLink {

    /** How the user leaves the pay app. */
    public enum Answer {
        PAID, CANCELLED, FAILED
    }

    // intent extra that marks an answer of this stand-in
    static final String EXTRA_COMMAND = "pay_app_link_command";

    private static volatile Answer answer = Answer.CANCELLED;
    private static final List<Object> SENT = Collections.synchronizedList(new ArrayList<Object>());

    private PayAppLink() {
    }

    /** A test's own call: how the next payments end. */
    public static void setAnswer(Answer a) {
        answer = a == null ? Answer.CANCELLED : a;
    }

    public static Answer getAnswer() {
        return answer;
    }

    /** Back to not paid, nothing sent. */
    public static void reset() {
        answer = Answer.CANCELLED;
        SENT.clear();
    }

    /** What was handed to the pay apps, oldest first: WeChat requests, and Alipay order strings. */
    public static List<Object> getSent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    /**
     * WeChat takes a pay or pay-score request and, once the user is done, opens the app's
     * wxapi.WXPayEntryActivity (pay) or wxapi.WXEntryActivity (other requests) with its answer.
     */
    public static boolean sendToWeChat(final Context context, BaseReq req) {
        SENT.add(req);
        final BaseResp resp;
        final String screen;
        if (req instanceof PayReq) {
            PayResp payResp = new PayResp();
            payResp.prepayId = ((PayReq) req).prepayId;
            payResp.extData = ((PayReq) req).extData;
            resp = payResp;
            screen = ".wxapi.WXPayEntryActivity";
        } else if (req instanceof WXOpenBusinessView.Req) {
            WXOpenBusinessView.Resp businessResp = new WXOpenBusinessView.Resp();
            businessResp.businessType = ((WXOpenBusinessView.Req) req).businessType;
            businessResp.extMsg = "";
            resp = businessResp;
            screen = ".wxapi.WXEntryActivity";
        } else {
            return false;
        }
        Answer a = answer;
        resp.errCode = a == Answer.PAID ? BaseResp.ErrCode.ERR_OK
                : a == Answer.CANCELLED ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_COMM;
        resp.transaction = req.transaction;
        final Bundle extras = new Bundle();
        resp.toBundle(extras);
        final int command = resp.getType();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + screen);
                intent.putExtras(extras);
                intent.putExtra(EXTRA_COMMAND, command);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            }
        });
        return true;
    }

    /** Hands WeChat's answer in intent to handler; false when the intent carries none. */
    public static boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_COMMAND) || intent.getExtras() == null) {
            return false;
        }
        int command = intent.getIntExtra(EXTRA_COMMAND, 0);
        Bundle extras = intent.getExtras();
        if (command == ConstantsAPI.COMMAND_PAY_BY_WX) {
            handler.onResp(new PayResp(extras));
        } else if (command == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            handler.onResp(new WXOpenBusinessView.Resp(extras));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Alipay pays orderInfo and returns when the user is done, as Alipay's pay call does:
     * resultStatus 9000 paid, 6001 cancelled, 4000 failed. Call it off the main thread.
     */
    public static Map<String, String> payWithAlipay(Activity activity, String orderInfo) {
        SENT.add(orderInfo);
        // Returns at once with the answer a test set. Alipay's real pay call waits while the user
        // is in Alipay's own screen.
        Answer a = answer;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", a == Answer.PAID ? "9000" : a == Answer.CANCELLED ? "6001" : "4000");
        result.put("result", "");
        result.put("memo", a == Answer.PAID ? "" : a == Answer.CANCELLED ? "用户取消" : "支付失败");
        return result;
    }
}
