package com.dravaren.vtxtdevicesdk.Callback;

import com.dravaren.vtxtdevicesdk.Bean.WifiBean;

/**
 * onStart signals that a search has begun. After that, the search ends through onSuccess or
 * onFail.
 */
public interface IVTXTDeviceSearchListener {
    /**
     * 开始搜索的回调
     */
    void onStart();

    /**
     * 搜索成功时的回调
     *
     * @param wifiBean
     */
    void onSuccess(WifiBean wifiBean);

    /**
     * 搜索失败的回调
     *
     * @param errCode
     */
    void onFail(int errCode);
}
