/*
 * Receives WeChat answers that are not payments, on a screen with no content of its own. onCreate
 * and onNewIntent both pass the incoming intent to handle, which offers it first to PayAppLink and
 * then to the WeChat API; if neither takes it, the screen closes at once. When the WeChat API
 * delivers an answer to onResp, business-view answers post pay-score events on the EventBus, and
 * every answer closes the screen. APP_ID is package-visible so WXPayEntryActivity builds its API
 * with the same id.
 */
package com.ixtanex.kangarooread.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice;
import com.ixtanex.kangarooread.utils.payment.PayAppLink;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat result screen for everything but payments (pay-score, mini program, sign-in, share):
 * it shows nothing of its own, passes the answer on and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API must exist before handle runs, because handle calls api.handleIntent.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so that a later getIntent returns it rather than the one that
        // first created the screen.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // The && short-circuits, so an intent PayAppLink takes never reaches the WeChat API. The
        // screen is finished here only when both handlers return false.
        if (!PayAppLink.handleIntent(intent, this) && !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only business-view (pay-score) answers post events; any other answer type just closes
        // the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            // pay-score: the deposit screens ask the server whether it is authorised
            EventBus.getDefault().post(new EventBusNotice.RefreshWXPayDeposit(""));
            // The refresh event is posted whatever the errCode is. The deposit screen is told to
            // close only on ERR_OK.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new EventBusNotice.ClosePayDepositActivity(""));
            }
        }
        // Every answer closes the screen, including ones that posted no event.
        finish();
    }
}
