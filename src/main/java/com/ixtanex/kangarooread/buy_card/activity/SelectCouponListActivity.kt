/*
 * Shows a paged list of the user's coupons for one purchase and returns the coupon the user taps.
 * The intent extras decide which of three coupon requests getData makes. Each request fills the
 * shared adapter, replacing its data on page 1 and appending on later pages, and then stops the
 * refresh and load-more indicators. The chosen coupon id is kept in selectCouponId, which the
 * adapter reads to tick the matching row; a tap updates it, posts it on the default EventBus and
 * closes the screen.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.CouponBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.EventBus

class SelectCouponListActivity : BaseListActivity() {

    /**
     * Each id extra defaults to 0 when absent, and getData treats 0 as not given.
     */
    private val cardId: Int by lazy { intent.getIntExtra("id_",0) }

    private val campId: Int by lazy { intent.getIntExtra("id__",0) }

    private val planId : Int by lazy { intent.getIntExtra("id___",0) }

    private val annualFeeId: Int by lazy { intent.getIntExtra("annualFeeId",0) }

    /**
     * A missing extra becomes an empty string, which getData treats as not given.
     */
    private val itemPointId: String by lazy { intent.getStringExtra("ITEM_POINT_IDS") ?: "" }

    /**
     * Holds the userCouponId of the chosen coupon; onCreate starts it from the "id" extra, so it
     * is 0 when none was passed, and convert compares each row against it.
     */
    var selectCouponId = 0

    private val adapter by lazy {
        object : CommonAdapter<CouponBean>(R.layout.item_select_coupon, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: CouponBean?) {
                item?.let {
                    // Row layout depends on value: with a non-zero value such as 5.0, the text
                    // "5.0" goes through AppUtil.subZeroAndDot and the unit and required-money
                    // views stay visible; with value 0 the moneyDes text is shown and both views
                    // are hidden. The remaining-time view is visible only when overDueDes is
                    // non-empty.
                    helper.setText(R.id.tv_coupon_type,it.title)
                        .setText(R.id.tv_available_time,it.startUseTime)
                        .setGone(R.id.tv_rest_time,it.overDueDes.isNotEmpty())
                        .setText(R.id.tv_rest_time,it.overDueDes)
                        .setText(R.id.tv_money,if (it.value != 0f) AppUtil.subZeroAndDot(it.value.toString()) else it.moneyDes)
                        .setText(R.id.tv_unit,it.unit)
                        .setGone(R.id.tv_unit,it.value != 0f)
                        .setText(R.id.tv_full_money,it.requiredMoney)
                        .setGone(R.id.tv_full_money,it.value != 0f)
                    // Only the row whose userCouponId equals selectCouponId is ticked;
                    // notifyDataSetChanged after a tap rebinds every row, so the old tick clears.
                    helper.getView<View>(R.id.iv_check_box).isSelected = selectCouponId == it.userCouponId
                }
            }
        }
    }

    override fun getActionBarBackgroundColor(): Int = 0

    override fun getActionBarTitle(): String = "选择优惠券"

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return LinearTopItemDecoration(ConvertUtils.dp2px(20f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Refresh goes back to page 1 so the response replaces the list instead of appending to
        // it.
        pageNum = 1
        getData()
    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {
        // pageNum is raised before the request, so the response handlers see a value above 1 and
        // append.
        pageNum++
        getData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preselected id is set before the first getData call, so rows are ticked from their
        // first bind.
        selectCouponId = intent.getIntExtra("id",0)
        pageNum = 1
        adapter.setOnItemClickListener { baseQuickAdapter, _, pos ->
            selectCouponId = (baseQuickAdapter.data[pos] as CouponBean).userCouponId
            baseQuickAdapter.notifyDataSetChanged()
            EventBus.getDefault().post(EventBusNotice.SelectCoupon("",(baseQuickAdapter.data[pos] as CouponBean).userCouponId))
            finish()
        }
        getData()
    }

    private fun getData(){
        // Picks the request by the first id that is set, in the order cardId, campId, then planId,
        // annualFeeId or a non-empty itemPointId. With cardId 5 and campId 3, only the card
        // request runs. When no id is set, no request is made.
        when{
            cardId != 0 -> getUserBuyCardCoupons()
            campId != 0 -> getUserBuyGetCoupons()
            planId != 0 -> getUserPurchaseScenarioCoupons()
            annualFeeId != 0 -> getUserPurchaseScenarioCoupons()
            itemPointId.isNotEmpty() -> getUserPurchaseScenarioCoupons()
        }
    }

    /**
     * 获取用户购买卡项时的优惠券
     */
    private fun getUserBuyCardCoupons(){
        // Sends the current page, the page size from the list screen and cardId.
        val params = ArrayMap<String,Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        params["cardId"] = cardId
        RequestHelper.doBaseRequest(this, 0,params,null,Urls.GET_USER_BUY_CARD_COUPONS,object : RequestHelper.OnDataBack<List<CouponBean>>{
            override fun onData(pData: List<CouponBean>?, hasMore: Boolean?, dataCount: String?) {
                // A null list leaves the adapter as it was, but the indicators are still stopped
                // below.
                pData?.let {
                    if (pageNum == 1){
                        adapter.setNewData(it)
                    }else
                        adapter.addData(it)
                }
                // A missing hasMore flag is taken as false, meaning no further pages.
                setHasMorePages(hasMore?:false)
                finishLoadmore()
                finishRefresh()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
                // On failure paging is turned off and both indicators are stopped; pageNum keeps
                // any increment made in onLoadmore.
                setHasMorePages(false)
                finishLoadmore()
                finishRefresh()
            }
        })
    }

    /**
     * 按campId获取用户可用的优惠券
     */
    private fun getUserBuyGetCoupons(){
        val params = ArrayMap<String,Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        params["campId"] = campId
        // Same page handling as the card request, but filtered by campId.
        RequestHelper.doBaseRequest(this, 0,params,null,Urls.GET_USER_BUY_GET_COUPONS,object : RequestHelper.OnDataBack<List<CouponBean>>{
            override fun onData(pData: List<CouponBean>?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    if (pageNum == 1){
                        adapter.setNewData(it)
                    }else
                        adapter.addData(it)
                }
                setHasMorePages(hasMore?:false)
                finishLoadmore()
                finishRefresh()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
                setHasMorePages(false)
                finishLoadmore()
                finishRefresh()
            }

        })
    }

    /**
     * 按planId、annualFeeId或itemPointId获取用户可用的优惠券
     */
    private fun getUserPurchaseScenarioCoupons(){
        val params = ArrayMap<String,Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        // Only the ids that are set are sent, so a screen opened with both planId and annualFeeId
        // sends both in one request.
        if (planId != 0) params["planId"] = planId
        if (annualFeeId != 0) params["annualFeeId"] = annualFeeId
        if (itemPointId.isNotEmpty()) params["itemPointId"] = itemPointId
        RequestHelper.doBaseRequest(this, 0,params,null,Urls.GET_USER_PURCHASE_SCENARIO_COUPONS,object : RequestHelper.OnDataBack<List<CouponBean>>{
            override fun onData(pData: List<CouponBean>?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    if (pageNum == 1){
                        adapter.setNewData(it)
                    }else
                        adapter.addData(it)
                }
                setHasMorePages(hasMore?:false)
                finishLoadmore()
                finishRefresh()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
                setHasMorePages(false)
                finishLoadmore()
                finishRefresh()
            }

        })
    }
}
