// Stand-in for the Qiyu customer-service SDK (not served): extra data of a pushed message.
package com.qiyukf.unicorn.api.msg;

public class PushMessageExtension {
}
