/*
 * Defines int error codes grouped by area in blocks of one hundred: general codes from 1, search
 * codes from 0x65 (101), request codes from 0xc9 (201), and network-configuration codes from 0x12d
 * (301).
 */
package com.dravaren.vtxtdevicesdk.Callback;

/**
 * 错误代码
 */

public class VTErrCode {
    public static final int ERR_UNKNOWN = 0x01; //未知错误
    public static final int ERR_NET_UNKNOWN = 0x02; //网络连接失败

    /**
     * Each group opens with its own unknown code, so code only matching ERR_UNKNOWN misses 0x65,
     * 0xc9 and 0x12d.
     */
    public static final int SEARCH_UNKNOWN = 0x65; //未知错误
    public static final int SEARCH_BLE_NOT_SUPPORTED = 0x66; //设备不支持蓝牙
    public static final int SEARCH_PERMISSION_DENIED = 0x67; //蓝牙权限请求被拒绝
    public static final int SEARCH_DEVICE_NOT_FOUND = 0x68; //设备不存在
    public static final int SEARCH_WIFI_NOT_FOUND = 0x69; //未找到wifi
    public static final int SEARCH_DO_CANCEL = 0x6a; //搜索被取消
    public static final int SEARCH_WIFI_REFRESH_ERROR = 0x6b; //wifi刷新失败


    public static final int REQUEST_UNKNOWN = 0xc9; //未知错误
    public static final int REQUEST_DISCONNECT = 0xca; //连接断开
    public static final int REQUEST_TIMEOUT = 0xcb; //请求超时

    public static final int CONFIGNETWORK_UNKNOWN = 0x12d; //未知错误

    /**
     * These follow 0x12d in sequence up to 0x132, one code for each input the configuration step
     * rejects.
     */
    public static final int CONFIGNETWORK_SSID_INVALID = 0x12e; //ssid无效
    public static final int CONFIGNETWORK_PSW_INVALID = 0x12f; //密码无效
    public static final int CONFIGNETWORK_USERID_INVALID = 0x130; //UserID无效
    public static final int CONFIGNETWORK_TOKEN_INVALID = 0x131; //Token无效
    public static final int CONFIGNETWORK_GETOPENID_INVALID = 0x132; //OpenUUId无效

}
