package com.dravaren.vtxtdevicesdk.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Response envelope of the vendor cloud: a code (0 = success), a message and data carrying the
 * login token. The data field may be null when the response carries none.
 */
public class LoginBean {
    /**
     * code is a boxed Integer and stays null when the key is missing. Comparing it with 0 in Java
     * unboxes it and throws on null.
     */
    @SerializedName("code")
    private Integer code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private Data data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * token stays null when the data object lacks the key.
     */
    public static class Data {
        @SerializedName("token")
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
