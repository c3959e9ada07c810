/*
 * Bundles a route name with the current host, login token, a device ID, a device description and
 * the app version, all read once when the object is built.
 */
package com.ixtanex.kangarooread.base

import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.DeviceUtils
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.umeng.socialize.utils.ContextUtil

class FlutterRouteBean (val route: String) {
    var url:String?
    var token:String?
    var deviceId:String?
    var deviceType:String
    var appVersion:String?

    init {
        url = Constants.getRealHost()
        token = BaseApplication.getInstance().token
        // The JPush registration ID is used as the device ID; only when it comes back empty does
        // the Android ID stand in.
        deviceId = if (JPushInterface.getRegistrationID(ContextUtil.getContext()) == "") {
            AppUtil.getAndroidId()
        } else {
            JPushInterface.getRegistrationID(ContextUtil.getContext())
        }
        // Joined as "<manufacturer> <model> Android<sdk version name>", with no space before the
        // version.
        deviceType = DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel() + " Android" + DeviceUtils.getSDKVersionName()
        appVersion = AppUtil.getAppVersionName(ContextUtil.getContext())
    }
}
