/*
 * Gets a single high-accuracy location fix from the AMap location SDK once the location
 * permissions are granted. Callers construct it with a callback listener and call getPermission().
 * AndPermission then calls back onSucceed or onFailed under the request code in the field
 * location. On success, init() builds and starts the client, and mLocationListener passes the fix
 * or its error to the caller's listener. onDestroy releases the client afterwards.
 */
package com.ixtanex.kangarooread.map.util;

import android.Manifest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixtanex.kangarooread.utils.Logs;
import com.umeng.socialize.utils.ContextUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 高德地图定位工具类
 */

public class MapLocationUtils implements PermissionListener{

    /**
     * 定位请求码
     */
    private final int location = 10001;

    /**
     * 定位结果回调
     */
    public interface  OnGetLocationListener{

        /**
         * 获取定位成功
         * @param location 看{@link AMapLocation}
         */
        void onGetLocationSuccess(AMapLocation location);

        /**
         * 获取定位失败
         * @param reason 错误码
         * @param info 错误信息
         */
        void onGetLocationFailed(int reason, String info);

        /**
         * 开始获取
         */
        void onStartGetLocation();

        /**
         * 权限被拒绝
         */
        void onPermissionDenied();
    }

    /**
     * May be null; every callback is guarded, so a null listener makes the class only log results.
     */
    private OnGetLocationListener listener = null;

    public MapLocationUtils(OnGetLocationListener listener) {
        this.listener = listener;
    }

    /**
     * 开始获取定位权限
     */
    public void getPermission() {
        // Both coarse and fine permissions are requested under one request code. The result comes
        // back asynchronously to onSucceed or onFailed, because this object is the callback.
        AndPermission.with(ContextUtil.getContext())
                .requestCode(location)
                .permission(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                .callback(this)
                .start();
    }

    /**
     * 定位声明的AMapLocationClient类对象
     */
    public AMapLocationClient mLocationClient = null;

    /**
     * 定位监听
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // An error code of 0 is the success case. Any other value goes to the failure branch
            // with the SDK's code and message.
            if (location.getErrorCode() == 0) {
                //解析定位结果
                StringBuilder res = new StringBuilder();

                res.append("Latitude:")
                        .append(location.getLatitude())
                        .append(",")
                        .append("Longitude:")
                        .append(location.getLongitude())
                        .append("\ncity:")
                        .append(location.getCity());
                Logs.e("debug", res.toString());
                // Hands the SDK's AMapLocation object straight to the caller, after logging
                // latitude, longitude and city.
                if (listener != null) listener.onGetLocationSuccess(location);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Logs.e("debug", "location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
                // The reason passed on is the SDK error code itself, not a code defined by this
                // class.
                if (listener != null) listener.onGetLocationFailed(location.getErrorCode(), location.getErrorInfo());
            }
        }
    };

    /**
     * 声明mLocationOption对象
     */
    public AMapLocationClientOption mLocationOption = null;

    /**
     *
     * 这里需要注意的是声明设置为多次定位后，记得调用stopLocation（）方法取消定位，
     * 不然在这个页面finish掉之后，定位仍然在继续，耗电。
     * 设置了定位监听和相关属性后，可以开始做定位了。
     * 调用mLocationClient.startLocation（）来开启。
     */
    private void init()
    {
        //声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(ContextUtil.getContext());
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving低功耗模式，Device_Sensors仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // Runs after startLocation() returns, so it signals that a request was issued, not that a
        // fix exists. With setOnceLocation(true), the listener should receive one result.
        if (listener != null) listener.onStartGetLocation();
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        // The request code filters out permission results from other requests that share this
        // callback type.
        if (requestCode == location) {
            Logs.e("debug", "onSucceed");
            // The client is created only here, so mLocationClient stays null until permission is
            // granted.
            init();
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // Denial only notifies the caller; no client is created and no location is requested.
        if (requestCode == location) {
            if (listener != null) listener.onPermissionDenied();
        }
    }

    /**
     * 销毁定位
     */
    public void onDestroy(){
        // Guards the case where permission was never granted and init() never ran.
        if(null != mLocationClient){
            mLocationClient.onDestroy();
        }
    }
}
