// Stand-in for the Qiyu customer-service SDK (not served): the visitor's profile.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    /** JSON array text of {key, value, hidden} items. */
    public String data;
}
