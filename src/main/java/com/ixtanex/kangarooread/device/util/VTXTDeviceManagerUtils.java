/*
 * Wraps a device SDK to put a device on Wi-Fi and then read back its open id and device info. A
 * progress dialog is shown on the hosting activity. The activity sits behind a SoftReference, so
 * dialog calls do nothing once it has been cleared. searchDevice and refreshWIFIList pass Wi-Fi
 * results straight to their listeners. configNetwork starts a chain: a server token request, then
 * configWifi, getVTOpenId and getDeviceInfo, each step started from the previous step's success
 * callback. These steps share mToken, randomStr and tvOpenId, so they must run in that order.
 */
package com.ixtanex.kangarooread.device.util;

import android.util.ArrayMap;

import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.base.base_activity.BaseActivity;
import com.ixtanex.kangarooread.net.RequestHelper;
import com.ixtanex.kangarooread.net.Urls;
import com.ixtanex.kangarooread.net.entity.ResultStatusBean;
import com.ixtanex.kangarooread.utils.Logs;
import com.dravaren.vtxtdevicesdk.Bean.DeviceInfo;
import com.dravaren.vtxtdevicesdk.Bean.WifiBean;
import com.dravaren.vtxtdevicesdk.Callback.IVTGetOpenIdListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTDeviceInfoListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTDeviceSearchListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTGetWIFIListListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTconfigNetWorkListener;
import com.dravaren.vtxtdevicesdk.sdk.VTLogUtil;
import com.dravaren.vtxtdevicesdk.sdk.VTXTDeviceManager;

import java.lang.ref.SoftReference;
import java.util.Map;

public class VTXTDeviceManagerUtils {

    private VTXTDeviceManager deviceManager;
    /**
     * Every dialog helper checks both the reference and get() before use, because the activity may
     * be collected while an SDK or network callback is still pending.
     */
    private SoftReference<BaseActivity> context;

    /**
     * Filled by the server response in configNetwork; while it is empty, configWifi, getVTOpenId
     * and getDeviceInfo skip their SDK calls.
     */
    private String mToken = "";
    /**
     * Set by a successful getVTOpenId, then read by getDeviceInfo and handed to the success
     * listener.
     */
    private String tvOpenId = "";
    /**
     * A three-character prefix, made anew by each configNetwork call, that is put in front of the
     * logged-in user's id to form the id sent to the SDK.
     */
    private String randomStr = "";

    /**
     * Turns on SDK debug logging for the whole process. If the activity is already gone,
     * deviceManager stays null and most methods below return early without calling their listener.
     */
    public VTXTDeviceManagerUtils(BaseActivity context) {
        VTLogUtil.DEBUG = true;
        this.context = new SoftReference<>(context);
        if (this.context.get() != null) {
            deviceManager = VTXTDeviceManager.getInstance(this.context.get());
        }
    }

    private void showProgressDialog(String msg) {
        if (context != null && context.get() != null) {
            context.get().showProgressDialog(msg);
        }
    }

    private void dismissProgressDialog() {
        if (context != null && context.get() != null) {
            context.get().dismissProgressDialog();
        }
    }

    private void setProgressDialogMsg(String msg) {
        if (context != null && context.get() != null) {
            context.get().setProgressDialogMsg(msg);
        }
    }

    public void resetSearchStatus() {
        if (deviceManager == null) return;
        deviceManager.exit();
    }

    /**
     * The dialog opened here is closed in both outcomes before the listener runs.
     */
    public void searchDevice(final OnWifiSearchListener listener) {
        if (deviceManager == null) return;
        showProgressDialog("正在连接设备和查找可用Wi-Fi");
        deviceManager.searchDevices(10 * 1000, 4, new IVTXTDeviceSearchListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(WifiBean wifiBean) {
                dismissProgressDialog();
                listener.onWifiSearchSuccess(wifiBean);
            }

            @Override
            public void onFail(int errMsg) {
                dismissProgressDialog();
                listener.onWifiSearchFail(errMsg);
            }
        });
    }

    /**
     * No dialog is shown; both outcomes are passed straight to the listener.
     */
    public void refreshWIFIList(final OnGetWifiListListener listener) {
        deviceManager.getWiFilist(new IVTXTGetWIFIListListener() {

            @Override
            public void onSuccess(WifiBean wifiBeanResult) {
                listener.onGetWifiListSuccess(wifiBeanResult);
            }

            @Override
            public void onFail(int errMsg) {
                listener.onGetWifiListFail(errMsg);
            }

            @Override
            public void onStart() {
            }

        });
    }

    /**
     * randomStr is made before the null checks, so even a call that returns early replaces it. For
     * example, if genUUID returned "a1b2c3…" and the user id were 42, the SDK would get "a1b42".
     */
    public void configNetwork(final String etSSid, final String etPsw, final OnWifiConfigListener listener) {
        randomStr = RequestHelper.genUUID().substring(0, 3);
        if (deviceManager == null) return;
        if (context.get() == null) return;
        showProgressDialog("正在配置网络...");
        Map<String, Object> map = new ArrayMap<>();
        map.put("secret", "YOUR_SECRET");
        RequestHelper.doBaseRequest(context.get(), 0,
                map, null, Urls.GET_WAN_XUE, new RequestHelper.OnDataBack<String>() {
                    @Override
                    public void onData(String value, Boolean more, String message) {
                        // The token must be stored before configWifi runs, because configWifi
                        // reads mToken and does nothing while it is empty.
                        mToken = value;
                        configWifi(etSSid, etPsw, listener);
                    }

                    @Override
                    public void onFail(ResultStatusBean status) {
                        dismissProgressDialog();
                        // Server status codes and SDK error codes both reach onWifiConfigFail, so
                        // the listener sees both kinds through one method.
                        listener.onWifiConfigFail(status.getCode());
                    }
                }
        );
    }

    /**
     * Requires a logged-in user and a non-empty token. Otherwise no SDK call is made, no listener
     * method runs, and the dialog from configNetwork is left open.
     */
    private void configWifi(final String etSSid, final String etPsw, final OnWifiConfigListener listener) {
        if (deviceManager == null) return;
        Logs.loge("debug", "configNetWork userId:" + randomStr + BaseApplication.getInstance().getUser_2().getId());
        if (BaseApplication.getInstance().isLogin() && !mToken.isEmpty()) {
            deviceManager.configNetWork(
                    mToken,
                    randomStr + BaseApplication.getInstance().getUser_2().getId(),
                    etSSid,
                    etPsw,
                    new IVTXTconfigNetWorkListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                            // The dialog stays open while the chain moves on; getDeviceInfo closes
                            // it.
                            getVTOpenId(listener);//自动联网成功才开始查找提供码
                        }

                        @Override
                        public void onFail(int errCode) {
                            dismissProgressDialog();
                            listener.onWifiConfigFail(errCode);
                        }
                    }
            );
        }
    }

    /**
     * Public so a caller can run the open-id step again on its own. It reuses the mToken and
     * randomStr left by the last configNetwork call, so the id it sends matches the one used for
     * the network setup.
     */
    public void getVTOpenId(final OnWifiConfigListener listener) {
        if (deviceManager == null) return;
        if (BaseApplication.getInstance().isLogin() && !mToken.isEmpty()) {
            Logs.loge("debug", "getVTOpenId userId:" + randomStr + BaseApplication.getInstance().getUser_2().getId());
            deviceManager.getVTOpenId(
                    mToken,
                    randomStr + BaseApplication.getInstance().getUser_2().getId(),
                    new IVTGetOpenIdListener() {
                        @Override
                        public void onSuccess(String vtOpenId) {
                            tvOpenId = vtOpenId;
                            // tvOpenId is assigned first because getDeviceInfo reads it from the
                            // field.
                            getDeviceInfo(listener);
                        }

                        @Override
                        public void onFail(int errCode) {
                            Logs.loge("debug", "getVTOpenId errCode:" + errCode);
                            // 306 keeps the progress dialog open for the caller
                            if (errCode != 306) {
                                dismissProgressDialog();
                            }
                            listener.onWifiConfigFail(errCode);
                        }
                    }
            );
        }
    }

    private void getDeviceInfo(final OnWifiConfigListener listener) {
        if (deviceManager == null) return;
        if (BaseApplication.getInstance().isLogin() && !mToken.isEmpty()) {
            // The open id sent here is also passed to onWifiConfigSuccess with the device info.
            deviceManager.getDeviceInfo(mToken, tvOpenId, new IVTXTDeviceInfoListener() {
                @Override
                public void onSuccess(DeviceInfo deviceInfo) {
                    dismissProgressDialog();

                    listener.onWifiConfigSuccess(deviceInfo, tvOpenId);
                }

                @Override
                public void onFail(int errCode) {
                    dismissProgressDialog();
                    listener.onWifiConfigFail(errCode);
                }
            });
        }
    }

    /**
     * Receives the outcome of the configNetwork chain. A failure may carry a server status code or
     * an SDK error code.
     */
    public interface OnWifiConfigListener{
        void onWifiConfigSuccess(DeviceInfo deviceInfo, String openId);
        void onWifiConfigFail(int errCode);
    }

    /**
     * Receives the outcome of searchDevice.
     */
    public interface OnWifiSearchListener{
        void onWifiSearchSuccess(WifiBean wifiBean);
        void onWifiSearchFail(int errCode);
    }

    /**
     * Receives the outcome of refreshWIFIList.
     */
    public interface OnGetWifiListListener{
        void onGetWifiListSuccess(WifiBean wifiBean);
        void onGetWifiListFail(int errCode);
    }
}
