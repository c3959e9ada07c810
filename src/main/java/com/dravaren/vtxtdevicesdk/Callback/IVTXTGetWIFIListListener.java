/*
 * Has three hooks for a WiFi list request: its start, success with a WifiBean, and failure with an
 * int code.
 */
package com.dravaren.vtxtdevicesdk.Callback;

import com.dravaren.vtxtdevicesdk.Bean.WifiBean;

public interface IVTXTGetWIFIListListener {

    /**
     * 开始获取wifi列表的回调
     */
    void onStart();

    /**
     * 获取wifi列表成功时的回调，携带着wifi列表
     *
     * @param wifiList
     */
    void onSuccess(WifiBean wifiList);


    /**
     * 获取wifi列表失败的回调
     *
     * @param errCode
     */
    void onFail(int errCode);
}
