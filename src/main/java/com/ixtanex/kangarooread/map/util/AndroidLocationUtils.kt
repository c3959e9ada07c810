/*
 * Gets a one-off device position from the network provider after asking for location permission,
 * turns it into a city name with Geocoder, and reports it through OnGetLocationListener. The path
 * is getPermission, then AndPermission calls back onSucceed or onFailed; onSucceed registers for
 * updates, onLocationChanged takes the first fix, and onGetLocationSuccess geocodes on an IO
 * coroutine before calling the listener on the main thread. The Activity is held through a
 * SoftReference, and the LocationManager is resolved from it lazily. getLocationInfo is a separate
 * blocking call that builds a PoiItem from an AppLocationBean.
 */
package com.ixtanex.kangarooread.map.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

import com.ixtanex.kangarooread.circle.entity.PoiItem
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.webview.entity.AppLocationBean
import com.umeng.socialize.utils.ContextUtil
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

import java.io.IOException
import java.lang.ref.SoftReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("DEPRECATION")
class AndroidLocationUtils(activity: Activity, onGetLocationListener: OnGetLocationListener?) :
        PermissionListener, LocationListener {
    /**
     * Request code for AndPermission; onSucceed and onFailed ignore results carrying any other
     * code.
     */
    private val location = 10001
    /**
     * Each use dereferences this again, so the helper does not keep the Activity strongly
     * reachable.
     */
    private var refrene: SoftReference<Activity>? = SoftReference(activity)
    private var listener: OnGetLocationListener? = onGetLocationListener
    /**
     * The value is resolved once, on first access; if the Activity is already cleared then, null
     * is cached and stays null.
     */
    private val mMyLocation: LocationManager? by lazy {
        refrene?.get()?.let { it.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    }

    /**
     * Entry point. When hasPermission returns true, the request starts at once; otherwise a dialog
     * is shown first and the request starts only on OK. Cancel does nothing, so no listener method
     * fires.
     */
    fun getPermission() {
        if (refrene != null) {
            if (AndPermission.hasPermission(refrene!!.get()!!, listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))) {
                AndPermission.with(refrene!!.get()!!).requestCode(location)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .callback(this)
                        .start()
            } else {
                // The show call below casts the Activity, so this branch needs a FragmentActivity.
                CommonDialogFragment.newInstance(DialogContent().apply { title = "APP需要您的同意，才能在使用期间访问位置，用于给您推荐附近的活动" })
                        .setOnEnterListener(
                                object : CommonDialogFragment.OnEnterListener {
                                    override fun onClickOk() {
                                        AndPermission.with(refrene!!.get()!!).requestCode(location)
                                                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                                                .callback(this@AndroidLocationUtils)
                                                .start()
                                    }

                                    override fun onClickCancel() {
                                    }
                                }).show((refrene!!.get()!! as FragmentActivity).supportFragmentManager, "CommonDialogFragment")
            }
        }
    }

    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
        if (requestCode == location) {
            Logs.e("debug","onSucceed")
            // Returning here happens before onStartGetLocation, so the listener hears nothing at
            // all.
            if (mMyLocation==null) return
            listener?.onStartGetLocation()

            // Only the network provider is used; if it is off, failure is reported rather than
            // waiting for it.
            if (mMyLocation!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // If neither permission is held, this returns after onStartGetLocation was already
                // sent, with no later callback.
                if (ActivityCompat.checkSelfPermission(refrene!!.get()!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(refrene!!.get()!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                // Running on the UI thread gives requestLocationUpdates the main Looper to deliver
                // onLocationChanged on; if the Activity is gone, nothing is registered.
                refrene?.get()?.runOnUiThread {
                    // Zero minimum time and distance ask for a fix as soon as one exists;
                    // onLocationChanged unregisters after the first.
                    mMyLocation!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, this@AndroidLocationUtils)
                }
            } else {
                listener?.onGetLocationFailed()
            }
        }
    }

    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
        if (requestCode == location) {
            listener?.onPermissionDenied()
        }
    }

    /**
     * Blocking reverse-geocode, called from the IO coroutine. Returns the first result's locality,
     * or "" on IOException, no result, or a null or empty locality.
     */
    private fun getAddress(latitude: Double, longitude: Double): String {
        val geocoder = Geocoder(refrene?.get() ?: ContextUtil.getContext())
        var addresses: List<Address>? = null
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, /*这里的1代表最大返回结果数*/1)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        var city: String?
        if (addresses != null) {
            if (addresses.size > 0) {
                val address = addresses[0]
                city = address.locality
                if (city != null && !city.isEmpty()) {
                    return city
                }
            }
        }
        return ""
    }

    override fun onLocationChanged(location: Location) {
        Logs.loge("Amap2", "Latitude:" + location.latitude + ",Longitude:" + location.longitude)
        // Unregistering on the first fix makes this a single-shot lookup.
        mMyLocation?.removeUpdates(this)
        // This scope is not tied to any lifecycle, so the listener can still be called after the
        // Activity is gone.
        CoroutineScope(Dispatchers.IO).launch {
            onGetLocationSuccess(location.latitude, location.longitude)
        }
    }

    /**
     * These three overrides only delegate to the interface defaults.
     */
    override fun onProviderDisabled(provider: String) {
        super.onProviderDisabled(provider)
    }

    override fun onProviderEnabled(provider: String) {
        super.onProviderEnabled(provider)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        super.onStatusChanged(provider, status, extras)
    }

    /**
     * onGetLocationSuccess arrives on the main thread with transformed coordinates; city may be
     * "".
     */
    interface OnGetLocationListener {
        fun onStartGetLocation()
        fun onGetLocationSuccess(latitude: Double, longitude: Double, city: String)
        fun onPermissionDenied()
        fun onGetLocationFailed()
    }

    /**
     * The city is looked up from the raw coordinates, while the listener gets the transformed
     * pair, index 0 as latitude and 1 as longitude.
     */
    private suspend fun onGetLocationSuccess(latitude: Double, longitude: Double) {
        val city = getAddress(latitude, longitude)
        val latlng = CoordinateUtil.transformFromWGSToGCJ(latitude, longitude)
        withContext(Dispatchers.Main) {
            listener?.onGetLocationSuccess(latlng[0], latlng[1], city)
        }
    }

    /**
     * Runs Geocoder on the calling thread. Province and district are filled only when a non-empty
     * locality exists; otherwise city, province and district all stay "".
     */
    fun getLocationInfo(bean: AppLocationBean): PoiItem {
        val geocoder = Geocoder(refrene?.get() ?: ContextUtil.getContext())
        var addresses: List<Address>? = null
        try {
            addresses = geocoder.getFromLocation(bean.latitude.toDouble(), bean.longitude.toDouble(), 1)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        var city = ""
        var provincename = ""
        var disName = ""
        if (addresses != null) {
            if (addresses.isNotEmpty()) {
                val address = addresses[0]
                Logs.e("Amap2 GPS 国家: ", address.countryName)
                Logs.e("Amap2 GPS 省份: ", address.adminArea)
                if (address.locality != null && address.locality.isNotEmpty()) {
                    city = address.locality
                    provincename = address.adminArea ?: ""
                    disName = address.subLocality ?: ""
                }
            }
        }

        // As in onGetLocationSuccess, geocoding used the bean's raw coordinates; only the PoiItem
        // point gets the transformed ones.
        val latlng = CoordinateUtil.transformFromWGSToGCJ(bean.latitude.toDouble(), bean.longitude.toDouble())
        return PoiItem().apply {
            title = bean.organizationTitle
            latLonPoint.latitude = latlng[0]
            latLonPoint.longitude = latlng[1]
            cityName = city
            adName = disName
            provinceName = provincename
            address = bean.address
        }
    }

}
