/*
 * Login request body with app key, app secret and an encrypt flag, serialized by Gson under those
 * key names.
 */
package com.dravaren.vtxtdevicesdk.Bean;

import com.google.gson.annotations.SerializedName;

public class LoginReqBody {
    /**
     * Fields start as empty strings and false, so a fresh instance still serializes all three keys
     * instead of omitting null ones.
     */
    @SerializedName("appKey")
    private String appKey = "";
    @SerializedName("appSecret")
    private String appSecret = "";
    @SerializedName("encrypt")
    private Boolean encrypt = false;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * Returns a boxed Boolean; if setEncrypt(null) was called, unboxing the result throws
     * NullPointerException.
     */
    public Boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(Boolean encrypt) {
        this.encrypt = encrypt;
    }
}
