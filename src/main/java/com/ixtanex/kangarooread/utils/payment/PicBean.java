package com.ixtanex.kangarooread.utils.payment;

/**
 * Picture sent by a web page as a base64 data URL (appShareBase64).
 */
public class PicBean {
    /**
     * Non-null until setBase64Str is given null.
     */
    private String base64Str = "";

    public String getBase64Str() {
        return base64Str;
    }

    public void setBase64Str(String base64Str) {
        this.base64Str = base64Str;
    }
}
