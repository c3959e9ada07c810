/*
 * Reports network configuration as a start, a success with no payload, or a failure with an int
 * code.
 */
package com.dravaren.vtxtdevicesdk.Callback;

public interface IVTXTconfigNetWorkListener {

    /**
     * 开始配网的回调
     */
    void onStart();

    /**
     * 配网成功的回调
     */
    void onSuccess();

    /**
     * 配网失败的回调
     * @param errCode
     */
    void onFail(int errCode);
}
