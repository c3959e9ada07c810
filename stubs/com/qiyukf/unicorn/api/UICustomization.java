// Stand-in for the Qiyu customer-service SDK (not served): chat screen look.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public String rightAvatar;
}
