package com.dravaren.vtxtdevicesdk.Callback;

/**
 * Receives the open ID on success. The caller should keep it, because unbinding needs it.
 */
public interface IVTGetOpenIdListener {
    /**
     * openID获取成功的回调，开发者应该存储这个openId,用于解绑；
     *
     * @param openId
     */
    void onSuccess(String openId);

    /**
     * openID获取失败的回调
     * @param errCode
     */
    void onFail(int errCode);
}
