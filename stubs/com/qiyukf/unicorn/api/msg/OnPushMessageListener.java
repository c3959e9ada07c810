// Stand-in for the Qiyu customer-service SDK (not served): receives messages pushed by staff.
package com.qiyukf.unicorn.api.msg;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public interface OnPushMessageListener {
    void onReceive(IMMessage message, PushMessageExtension extension);
}
