/*
 * Receives the outcome of a device-info request: a DeviceInfo on success, or an int error code.
 */
package com.dravaren.vtxtdevicesdk.Callback;

import com.dravaren.vtxtdevicesdk.Bean.DeviceInfo;

public interface IVTXTDeviceInfoListener {
    /**
     * 获取设备信息成功时的回调，携带着设备信息对象，
     *
     * @param deviceInfo
     */
    void onSuccess(DeviceInfo deviceInfo);

    /**
     * 获取设备信息失败的回调
     *
     * @param errCode
     */
    void onFail(int errCode);
}
