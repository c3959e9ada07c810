/*
 * Gson envelope with a numeric code, a message and a DeviceInfo payload under the key data.
 */
package com.dravaren.vtxtdevicesdk.Bean;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoBean {
    @SerializedName("code")
    private Integer code;

    @SerializedName("msg")
    private String msg;

    /**
     * Null when the JSON has no data key, so check it before reading any device field.
     */
    @SerializedName("data")
    private DeviceInfo data;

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

    public DeviceInfo getData() {
        return data;
    }

    public void setData(DeviceInfo data) {
        this.data = data;
    }
}
