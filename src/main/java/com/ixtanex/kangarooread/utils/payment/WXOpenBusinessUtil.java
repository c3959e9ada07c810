package com.ixtanex.kangarooread.utils.payment;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;

/**
 * Opens WeChat pay-score (deposit-free rental) with the server-signed query string.
 * WeChat answers to wxapi.WXEntryActivity, which posts EventBusNotice.RefreshWXPayDeposit.
 */
public class WXOpenBusinessUtil {
    private final Context context;
    private final String query;

    public WXOpenBusinessUtil(Context context, String query) {
        this.context = context;
        this.query = query;
    }

    public void wechatOpenBusiness() {
        WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
        // businessType and extInfo are the same on every call. Only query varies.
        req.businessType = "wxpayScoreUse";
        req.query = query;
        req.extInfo = "{\"miniProgramType\": 0}";
        PayAppLink.sendToWeChat(context, req);
    }
}
