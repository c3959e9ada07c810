/*
 * Receives the WeChat Pay answer in the same way as WXEntryActivity. Each intent goes first to
 * PayAppLink, then to the WeChat API, and the screen closes if neither takes it. onResp passes pay
 * answers to PayResultHandler as paid or not paid, then always finishes.
 */
package com.ixtanex.kangarooread.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixtanex.kangarooread.utils.payment.PayAppLink;
import com.ixtanex.kangarooread.utils.payment.PayResultHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay result screen: WeChat opens it with the answer to a WXPayUtil request. It shows
 * nothing of its own, routes the answer and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares WXEntryActivity.APP_ID, so both entry screens register the API under one id.
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // The order of the checks matters: PayAppLink sees the intent first, and finish is called
        // only when neither handler claims it.
        if (!PayAppLink.handleIntent(intent, this) && !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only COMMAND_PAY_BY_WX answers reach PayResultHandler; other types just close the
        // screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                PayResultHandler.paid(this);
            } else {
                // The boolean separates a user cancel from every other non-OK errCode, which
                // PayResultHandler receives as false.
                PayResultHandler.notPaid(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL);
            }
        }
        finish();
    }
}
