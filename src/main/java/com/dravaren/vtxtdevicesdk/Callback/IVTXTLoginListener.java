package com.dravaren.vtxtdevicesdk.Callback;

/**
 * On success this delivers the login token. On failure it delivers a VTErrCode value.
 */
public interface IVTXTLoginListener {
    /**
     * 登录成功时的回调，携带着登录成功的token，
     *
     * @param token
     */
    void onSuccess(String token);

    /**
     * 登录失败的回调
     *
     * @param errCode
     */
    void onFail(int errCode);
}
