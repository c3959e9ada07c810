/*
 * Forwards each public call to one WifiConfigurator built from the Context given at construction.
 * getInstance keeps a single shared instance, though the public constructor also allows separate
 * ones. searchDevices calls release before startSearch. exit calls release but leaves the shared
 * instance set, so getInstance keeps returning the same object afterwards.
 */
package com.dravaren.vtxtdevicesdk.sdk;

import app.device.WifiConfigurator;

import android.content.Context;

import com.dravaren.vtxtdevicesdk.Callback.IVTGetOpenIdListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTDeviceInfoListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTDeviceSearchListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTGetWIFIListListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTLoginListener;
import com.dravaren.vtxtdevicesdk.Callback.IVTXTconfigNetWorkListener;

public class VTXTDeviceManager {
    private WifiConfigurator mDeviceManager;

    /**
     * Built from the first Context passed to getInstance and kept for the life of the class.
     */
    private static VTXTDeviceManager mInstance;

    public VTXTDeviceManager(Context context) {
        mDeviceManager = new WifiConfigurator(context);
    }

    /**
     * 获取设备管理对象实例
     *
     * @param context
     * @return
     */
    public static VTXTDeviceManager getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (mInstance == null) {
            mInstance = new VTXTDeviceManager(context);
        }

        return mInstance;
    }

    /**
     * 销毁实例对象
     */
    public void exit(){
        // mInstance is not cleared here, so a later getInstance returns this object with its
        // released configurator.
        mDeviceManager.release();;
    }


    /**
     * 开启一个设备搜索，你只需要注册一个监听器，接受搜索回调就可以了
     */
    public void searchDevices(int mode,int timeOut, IVTXTDeviceSearchListener listener) {
        // Releases the configurator's current state before every search, so starting a search also
        // ends whatever it was doing.
        mDeviceManager.release();
        mDeviceManager.startSearch(mode,timeOut,listener);
    }


    /**
     * 请求wifi列表
     */
    public void getWiFilist( IVTXTGetWIFIListListener listener) {
        mDeviceManager.requestWifiList(listener);
    }


    /**
     * 配置设备网络
     *
     * @param ssid
     * @param passWord
     * @param userId
     * @param uToken
     */
    public void configNetWork(String ssid,String passWord,String userId,String uToken, IVTXTconfigNetWorkListener listener) {
        // Arguments are forwarded unchanged; no null or empty check happens at this layer.
        mDeviceManager.configNetwork(ssid,passWord,userId,uToken,listener);
    }

    /**
     * 请求登录
     */
    public void getToken(String appKey,String appSecret, IVTXTLoginListener listener) {
        // Like the other request methods, this only delegates, and the result reaches the caller
        // through the listener.
        mDeviceManager.login(appKey,appSecret,listener);
    }

    /**
     * 请求OPENID
     */
    public void getVTOpenId(String uToken,String uuID, IVTGetOpenIdListener listener) {
        mDeviceManager.getOpenId(uToken,uuID,listener);
    }

    /**
     * 获取设备信息
     * @param ParamType
     * @param info
     * @param listener
     */
    public void getDeviceInfo(String ParamType,String info, IVTXTDeviceInfoListener listener) {
        // ParamType and info go to the configurator as given; their allowed values are not checked
        // here.
        mDeviceManager.getDeviceInfo(ParamType,info,listener);
    }
}
