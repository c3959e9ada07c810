// Stand-in for the Qiyu customer-service SDK (not served): a chat message.
package com.qiyukf.nimlib.sdk.msg.model;

public interface IMMessage {
    String getContent();
}
