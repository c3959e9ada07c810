package com.dravaren.vtxtdevicesdk.Callback;

/**
 * Receives the bind ID once network setup succeeds. The caller is expected to keep it for later
 * use.
 */
public interface IVTGetBindIdListener {
    /**
     * 配网成功时的回调，携带着配网成功的扫码ID,用户应该存储这个信息以便下一次接着操作
     *
     * @param bindId
     */
    void onSuccess(String bindId);

    /**
     * 配网失败的回调
     *
     * @param errCode
     */
    void onFail(int errCode);
}
