package com.ixtanex.kangarooread.net.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * resultStatus of every response: code 1000 is success, message is shown to the user.
 */
public class ResultStatusBean {
    /**
     * Defaults to 0, which is not the 1000 success code, when the response leaves it out.
     */
    private int code;
    // the backend names it "msg"; "message" is read too
    @JSONField(name = "msg", alternateNames = {"message"})
    private String message = "";

    public ResultStatusBean() {
    }

    /**
     * Builds a status carrying only a message, with code left at 0.
     */
    public ResultStatusBean(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ResultStatusBean{code=" + code + ", message='" + message + "'}";
    }
}
