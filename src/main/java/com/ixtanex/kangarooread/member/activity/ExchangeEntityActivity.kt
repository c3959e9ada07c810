/*
 * Builds the confirmation screen from the ExchangeBean and count passed in the intent. addressInfo
 * is then filled from the default-address request or from a ChooseAddress event, and each change
 * is redrawn through setAddressView. The button checks that an address exists and that the total
 * points do not exceed bean.totalPoints. Only then does exchange() post the goods id, count and
 * address fields, closing the screen on success.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.member.entity.ExchangeBean
import com.ixtanex.kangarooread.member.entity.MyAddressBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Exchanges points for physical goods: shows the goods and the points it costs for the chosen
 * count, takes a shipping address (default address first, or one picked from the address list)
 * and sends the exchange with it.
 */
class ExchangeEntityActivity : CommonActivity() {

    /**
     * A missing or wrong-type extra gives an empty ExchangeBean instead of a crash.
     */
    private val bean: ExchangeBean by lazy {
        (intent.getSerializableExtra("bean") as? ExchangeBean) ?: ExchangeBean()
    }

    private val count: Int by lazy {
        // A missing extra or a value of 0 or below becomes 1, so the count multiplier is at least
        // 1.
        intent.getIntExtra("COUNT", 1).coerceAtLeast(1)
    }

    /**
     * id 0 means no address yet; the button, the default-address callback and setAddressView all
     * test it.
     */
    private var addressInfo = MyAddressBean()

    override fun getLayoutId(): Int {
        return R.layout.activity_exchange_entity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleDraweeView>(R.id.sd_image).setImageURI(bean.imgUrl)
        findViewById<TextView>(R.id.tv_title).text = bean.title
        findViewById<TextView>(R.id.tv_count).text = "x$count"
        // Per-unit points times count, e.g. 50 points × 3 = 150; the same total is checked against
        // bean.totalPoints on click.
        val points = bean.points * count
        findViewById<TextView>(R.id.tv_points).text =
            if (bean.salePrice > 0) "${points}积分+¥${AppUtil.subZeroAndDot((bean.salePrice * count).toString())}" else "${points}积分"
        findViewById<RelativeLayout>(R.id.rl_select_address).setOnClickListener {
            // Sends the current address id, which is 0 when none is set.
            IntentHelper.showMyAddressListActivity(applicationContext, addressInfo.id)
        }
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            // The address check comes first, so with no address a points shortage is not reported.
            when {
                addressInfo.id == 0 -> AppUtil.showShort("请填写收货地址")
                points > bean.totalPoints -> AppUtil.showShort("积分不足")
                else -> exchange()
            }
        }
        // Drawn once with the empty address so the input prompt shows while the default loads.
        setAddressView()
        getDefaultAddress()
    }

    private fun setAddressView() {
        val empty = addressInfo.id == 0
        findViewById<TextView>(R.id.tv_input_address).visibility = if (empty) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_address).visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_user_name).text = addressInfo.name
        findViewById<TextView>(R.id.tv_user_phone).text = addressInfo.phone
        // The parts are joined with no separator.
        findViewById<TextView>(R.id.tv_address).text = "${addressInfo.province}${addressInfo.city}${addressInfo.county}${addressInfo.address}"
    }

    private fun getDefaultAddress() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_DEFAULT_ADDRESS, object : RequestHelper.OnDataBack<MyAddressBean> {
            override fun onData(pData: MyAddressBean?, hasMore: Boolean?, dataCount: String?) {
                // A picked address wins over a default that arrives later.
                if (pData != null && addressInfo.id == 0) {
                    addressInfo = pData
                    setAddressView()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // A null status shows nothing.
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    private fun exchange() {
        val params = ArrayMap<String, Any>()
        params["pointsShopGoodsId"] = bean.pointsShopGoodsId
        params["count"] = count
        params["addressId"] = addressInfo.id
        params["province"] = addressInfo.province
        params["city"] = addressInfo.city
        params["county"] = addressInfo.county
        params["address"] = addressInfo.address
        params["contactName"] = addressInfo.name
        params["contactPhone"] = addressInfo.phone
        // The dialog is dismissed in both callbacks.
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.EXCHANGE_POINTS_GOODS_ORDER, object : RequestHelper.OnDataBack<Any> {
            override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                AppUtil.showShort("兑换成功")
                // On success the screen closes; a failure leaves it open for another try.
                finish()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseAddress(params: EventBusNotice.ChooseAddress) {
        // A null item resets to an empty address, which shows the prompt again and blocks the
        // button.
        addressInfo = params.getItem() ?: MyAddressBean()
        setAddressView()
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "确认兑换"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return true
    }
}
