package com.ixtanex.kangarooread.utils.payment;

import android.app.Activity;

import com.ixtanex.kangarooread.base.base_activity.BaseActivity;
import com.ixtanex.kangarooread.base.base_activity.BaseFlutterActivity;
import com.ixtanex.kangarooread.net.RequestHelper;
import com.ixtanex.kangarooread.net.entity.ResultStatusBean;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.Constants;

/**
 * Answer of a WeChat Pay request for an order: closes the caller's progress dialog and hands the
 * signed order to WeChat.
 */
public class WechatPayOnDataBack implements RequestHelper.OnDataBack<WechatPayBean> {
    private final Activity activity;
    private final Constants.PAYMENT paymentType;
    private final int orderId;
    private final int orderType;

    public WechatPayOnDataBack(Activity activity, Constants.PAYMENT paymentType, int orderId, int orderType) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.orderId = orderId;
        this.orderType = orderType;
    }

    @Override
    public void onData(WechatPayBean data, Boolean hasMore, String cnt) {
        // The dialog is closed before anything else, on success and failure alike.
        dismissProgress(activity);
        // A null body closes the dialog and shows no message.
        if (data != null) {
            new WXPayUtil(activity, data, paymentType, orderId, orderType).wechatPay();
        }
    }

    @Override
    public void onFail(ResultStatusBean bean) {
        dismissProgress(activity);
        // A failure with no bean closes the dialog silently.
        if (bean != null) {
            AppUtil.showShort(bean.getMessage());
        }
    }

    // callers show the dialog and leave closing it to this callback
    static void dismissProgress(Activity activity) {
        // Only these two activity types have a dialog closed here. Any other activity is left as
        // it is.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissProgressDialog();
        } else if (activity instanceof BaseFlutterActivity) {
            ((BaseFlutterActivity) activity).dismissProgressDialog();
        }
    }
}
