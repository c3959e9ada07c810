/*
 * Shows a city picker made of one header and a grouped list, and reports the chosen city to other
 * screens over EventBus before closing. The header holds the current device location, a grid of
 * history cities and a grid of hot cities; each of the three is filled by its own request or
 * callback started in onCreate. Each pick, whether from the location row, a grid cell or a grouped
 * row, first writes the four location fields through setLocation and then posts ChangeLocation
 * built from those fields. Location callbacks overwrite the same fields, falling back to a fixed
 * 杭州市 entry when no city is found.
 */
package com.ixtanex.kangarooread.map.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.map.entity.CityTagBean
import com.ixtanex.kangarooread.map.entity.LocalCityBean
import com.ixtanex.kangarooread.map.util.AndroidLocationUtils
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout

import org.greenrobot.eventbus.EventBus

/**
 * Also acts as the location listener: AndroidLocationUtils reports start, success, failure and
 * permission denial back through the on* overrides below.
 */
class ChooseCityActivity : BaseListActivity(), AndroidLocationUtils.OnGetLocationListener {
    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(getApplicationContext())
    }

    override fun getActionBarBackgroundColor(): Int
        = 0

    override fun getActionBarTitle(): String
        = "选择城市"

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * Current selection, shared by the location callbacks, setLocation and every click handler;
     * the posted ChangeLocation event always reads these four fields.
     */
    var latitude = 0.0
    var longitude = 0.0
    var city = ""
    var province = ""
    override fun isImmerse(): Boolean
        = true

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    private val locationUtils by lazy { AndroidLocationUtils(this,this) }
    /**
     * Outer list adapter: one row per CityTagBean, each row holding a tag title and its own nested
     * list of cities.
     */
    private val adapter by lazy {
        object : CommonAdapter<CityTagBean>(R.layout.item_choose_city, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: CityTagBean?) {
                if (item != null) {
                    helper?.setText(R.id.tag, item.tag)
                    // Recycled holders keep their nested RecyclerView, so the layout manager is
                    // created only the first time a holder is bound.
                    if (helper?.getView<RecyclerView>(R.id.recyclerView)?.layoutManager == null) {
                        helper?.getView<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(applicationContext)
                    }
                    // A new inner adapter is built on every bind and replaces the previous one, so
                    // the click listener below is attached afresh each time.
                    helper?.getView<RecyclerView>(R.id.recyclerView)?.adapter = object : CommonAdapter<LocalCityBean>(R.layout.item_city, item.appCityLocationList) {
                        override fun convert(holder: BaseViewHolder, it: LocalCityBean?) {
                            if (it != null) {
                                // With this adapter, setGone(id, true) shows the view, so the
                                // divider appears on every row but the last; for three cities,
                                // positions 0 and 1 show it and position 2 hides it.
                                holder?.setGone(R.id.line, holder.adapterPosition != item.appCityLocationList.size - 1)
                                    ?.setText(R.id.cityName, it.city)
                            }
                        }
                    }
                    (helper?.getView<RecyclerView>(R.id.recyclerView)?.adapter as CommonAdapter<*>)
                        .setOnItemClickListener { baseAdapter, _, position ->
                            val bean = baseAdapter.data[position] as LocalCityBean
                            // setLocation must run before the post, because the event is built
                            // from the fields rather than from bean.
                            setLocation(bean.longitude, bean.latitude, bean.city, bean.province)
                            EventBus.getDefault().post(EventBusNotice.ChangeLocation("",longitude,latitude,city,province))
                            finish()
                        }
                }
            }
        }
    }
    private val adapterHistory by lazy {
        object : CommonAdapter<LocalCityBean>(R.layout.item_history_city, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: LocalCityBean?) {
                if (item != null) {
                    helper?.setText(R.id.city, item.city)
                }
            }
        }
    }
    private val adapterHot by lazy {
        object : CommonAdapter<LocalCityBean>(R.layout.item_history_city, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: LocalCityBean?) {
                if (item != null) {
                    helper?.setText(R.id.city, item.city)
                }
            }
        }
    }
    /**
     * Inflated against the main list's parent with attachToRoot false, so it gets that parent's
     * layout params but is added to the adapter as a header; it needs super.onCreate to have set
     * the content view before first use.
     */
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.header_choose_city, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {

    }

    /**
     * setHeaderView must run before addHeaderView so the grids and click handlers exist; the three
     * requests and the location lookup run independently and fill the header as each result
     * arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableLoadmore(false)
        setEnableRefresh(false)
        setEnableOverScrollDrag(false)
        setHeaderView()
        adapter.addHeaderView(headerView)
        locationUtils.getPermission()
        getCityLocation()
        getHotCityLocation()
        getHistoryCityLocation()
    }

    private fun setHeaderView() {
        headerView.findViewById<RecyclerView>(R.id.rv_history).layoutManager = GridLayoutManager(applicationContext, 3)
        // Guards against stacking a second 15dp spacing decoration if the header is set up again
        // on the same view.
        if (headerView.findViewById<RecyclerView>(R.id.rv_history).itemDecorationCount == 0) {
            headerView.findViewById<RecyclerView>(R.id.rv_history).addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(15f), 3, false))
        }
        headerView.findViewById<RecyclerView>(R.id.rv_history).adapter = adapterHistory
        headerView.findViewById<RecyclerView>(R.id.rv_hot).layoutManager = GridLayoutManager(applicationContext, 3)
        if (headerView.findViewById<RecyclerView>(R.id.rv_hot).itemDecorationCount == 0) {
            headerView.findViewById<RecyclerView>(R.id.rv_hot).addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(15f), 3, false))
        }
        headerView.findViewById<RecyclerView>(R.id.rv_hot).adapter = adapterHot
        headerView.findViewById<View>(R.id.ll_location).setOnClickListener {
            // While the text still shows the locating string the tap is ignored, so an event is
            // only posted after a success or fallback has filled the fields.
            if (headerView.findViewById<TextView>(R.id.city).text.toString() != resources.getString(R.string.locating)) {
                EventBus.getDefault().post(EventBusNotice.ChangeLocation("",longitude,latitude,city,province))
                finish()
            }
        }
        adapterHistory.setOnItemClickListener { baseAdapter, view, position ->
            val bean = baseAdapter.data[position] as LocalCityBean
            setLocation(bean.longitude, bean.latitude, bean.city, bean.province)
            EventBus.getDefault().post(EventBusNotice.ChangeLocation("",longitude,latitude,city,province))
            finish()
        }
        adapterHot.setOnItemClickListener { baseAdapter, view, position ->
            val bean = baseAdapter.data[position] as LocalCityBean
            setLocation(bean.longitude, bean.latitude, bean.city, bean.province)
            EventBus.getDefault().post(EventBusNotice.ChangeLocation("",longitude,latitude,city,province))
            finish()
        }
    }

    /**
     * Returning false leaves this screen unsubscribed; it only posts events.
     */
    override fun registerEventbus(): Boolean {
        return false
    }

    /**
     * Clears the state label so no stale success or failure text shows during the lookup.
     */
    private fun setLoadingLocation() {
        headerView.findViewById<TextView>(R.id.city).text = resources.getString(R.string.locating)
        headerView.findViewById<TextView>(R.id.location_state).text = ""
    }

    private fun setDefaultLocation() {
        headerView.findViewById<TextView>(R.id.city).text = "杭州"
        headerView.findViewById<TextView>(R.id.location_state).text = "定位失败"
    }

    private fun setGpsLocation(city: String) {
        headerView.findViewById<TextView>(R.id.city).text = city
        headerView.findViewById<TextView>(R.id.location_state).text = "GPS定位"
    }

    /**
     * Takes longitude before latitude, unlike onGetLocationSuccess, which receives latitude first;
     * callers must keep this order.
     */
    fun setLocation(longitude: Double, latitude: Double, city: String, province: String) {
        this.latitude = latitude
        this.longitude = longitude
        this.city = city
        this.province = province
    }

    override fun onStartGetLocation() {
        setLoadingLocation()
    }

    /**
     * An empty city name counts as a failure and takes the same fallback path as
     * onGetLocationFailed.
     */
    override fun onGetLocationSuccess(latitude: Double, longitude: Double, city: String) {
        if (city.length > 0) {
            Logs.loge("Amap", "Latitude:" + latitude + ",Longitude:" + longitude)
            setGpsLocation(city)
            // The callback gives no province, so the province field keeps whatever it already
            // holds, an empty string unless set earlier.
            setLocation(longitude, latitude, city, province)
        } else {
            setDefaultLocation()
            // Fixed fallback: longitude 120.209947 and latitude 30.245853 paired with 杭州市 and 浙江省,
            // the same values used by onGetLocationFailed and onPermissionDenied.
            setLocation(120.209947, 30.245853, "杭州市", "浙江省")
        }
    }

    override fun onGetLocationFailed() {
        setDefaultLocation()
        setLocation(120.209947, 30.245853, "杭州市", "浙江省")
    }

    override fun onPermissionDenied() {
        setDefaultLocation()
        setLocation(120.209947, 30.245853, "杭州市", "浙江省")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getCityLocation() {
        // Loads the grouped city list; a null payload leaves the current groups as they are, and a
        // failure only shows a toast when a status is present.
        RequestHelper.doBaseRequest(this, 0, null,
            null, Urls.ALL_CITY_LOCATION, object : RequestHelper.OnDataBack<List<CityTagBean>> {
                override fun onData(pData: List<CityTagBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        // Replaces all groups at once; the header stays in place because it is
                        // held apart from the data list.
                        adapter.setNewData(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    private fun getHotCityLocation() {
        // Same request pattern, filling the hot-city grid in the header.
        RequestHelper.doBaseRequest(this, 0, null,
            null, Urls.HOT_CITY_LOCATION, object : RequestHelper.OnDataBack<List<LocalCityBean>> {
                override fun onData(pData: List<LocalCityBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        adapterHot.setNewData(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    private fun getHistoryCityLocation() {
        RequestHelper.doBaseRequest(this, 0, null,
            null, Urls.HISTORY_CITY_LOCATION, object : RequestHelper.OnDataBack<List<LocalCityBean>> {
                override fun onData(pData: List<LocalCityBean>?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        // An empty history hides both the grid and its label; a null payload
                        // leaves their visibility unchanged.
                        headerView.findViewById<View>(R.id.rv_history).visibility = if (pData.isEmpty()) View.GONE else View.VISIBLE
                        headerView.findViewById<View>(R.id.tv_history_text).visibility = if (pData.isEmpty()) View.GONE else View.VISIBLE
                        adapterHistory.setNewData(pData)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

}
