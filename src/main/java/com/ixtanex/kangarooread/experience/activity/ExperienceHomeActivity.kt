/*
 * Shows a baby's experience plan built from one server request, sent on every onResume for the
 * intent's "id" extra. The response fills a header (name, age, tags, picture, suggestions), a
 * footer (coupon and card buttons) and the list of experience items. Pull-to-refresh and load-more
 * are off, so onResume is the only reload path. The latest plan is kept in planBean, and the item
 * click handler reads babyAge from it to build each redirect link. Users who are not logged in are
 * sent to login instead.
 */
package com.ixtanex.kangarooread.experience.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.experience.entity.ExperienceBean
import com.ixtanex.kangarooread.experience.entity.PlanBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class ExperienceHomeActivity : BaseListActivity() {
    /**
     * Defaults to 0 when the extra is missing, and that 0 is still sent as the request argument.
     */
    private val babyId by lazy {
        intent.getIntExtra("id", 0)
    }
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    /**
     * Starts empty; after each successful request, setNewData replaces the rows wholesale.
     */
    private val adapter by lazy {
        ExperienceHomeAdapter(ArrayList())
    }

    /**
     * Inflated with the RecyclerView's parent as the layout root but not attached; its first use
     * is addHeaderView in onCreate.
     */
    private val headerView: View by lazy {
        this.layoutInflater.inflate(
            R.layout.header_experience,
            this.findViewById<RecyclerView>(R.id.recyclerView)?.parent as ViewGroup,
            false
        )
    }
    private val footerView: View by lazy {
        this.layoutInflater.inflate(
            R.layout.footer_experience,
            this.findViewById<RecyclerView>(R.id.recyclerView)?.parent as ViewGroup,
            false
        )
    }

    /**
     * Holds the last plan from the server, so a click reads the babyAge current at click time.
     */
    private var planBean = PlanBean()

    /**
     * Header and footer are added only once here; later responses only rebind their contents.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setBackgroundColor(Color.parseColor("#FFD228"))
        adapter.addHeaderView(headerView)
        adapter.addFooterView(footerView)
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "体验好奇说绘本"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    /**
     * Because the request runs here, returning from screens opened by this one, such as login or
     * activation, reloads the plan.
     */
    override fun onResume() {
        super.onResume()
        getPlanInfo()
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun registerEventbus(): Boolean {
        return false
    }


    /**
     * Tags fill at most two slots: one tag shows only the left view, an empty list hides both, and
     * entries past the second are ignored.
     */
    private fun setHeaderView(pData: PlanBean) {
        headerView.findViewById<TextView>(R.id.tv_baby_name).text = "${pData.babyName}的体验计划"
        headerView.findViewById<TextView>(R.id.tv_baby_FAGE).text = pData.babyAgeStr
        if (pData.tagList.size > 0) {
            headerView.findViewById<TextView>(R.id.tv_tag_left).visibility = View.VISIBLE
            headerView.findViewById<TextView>(R.id.tv_tag_left).text = pData.tagList[0]
        } else {
            headerView.findViewById<TextView>(R.id.tv_tag_left).visibility = View.GONE
        }
        if (pData.tagList.size > 1) {
            headerView.findViewById<TextView>(R.id.tv_tag_right).visibility = View.VISIBLE
            headerView.findViewById<TextView>(R.id.tv_tag_right).text = pData.tagList[1]
        } else {
            headerView.findViewById<TextView>(R.id.tv_tag_right).visibility = View.GONE
        }
        // A sex of 1 picks the male image; any other value shows the female one.
        headerView.findViewById<SimpleDraweeView>(R.id.sd_baby_img).setActualImageResource(if (pData.sex == 1) R.mipmap.male else R.mipmap.female)
        // Joins suggestions with newlines, with none after the last entry, so ["a","b"] gives
        // "a\nb". An empty list gives "" because the last-index lookup only runs inside map. An
        // earlier entry equal to the last one also gets no newline.
        headerView.findViewById<TextView>(R.id.tv_suggestion).text =
            pData.suggestionList.map {
                if (it == pData.suggestionList[pData.suggestionList.size - 1]) it else it + "\n"
            }.fold("") { b, s -> b + s }
        headerView.findViewById<View>(R.id.sd_baby_img).setOnClickListener {
            IntentHelper.showActivateStep2Activity(applicationContext, "publicityBack")
        }
    }

    /**
     * The buy-card button shows only for a positive expCardId and opens the purchase screen for
     * that card. The coupon button opens the same screen with no card id.
     */
    private fun setFooterView(pData: PlanBean) {
        footerView.findViewById<View>(R.id.tv_btn_buy_card).visibility =
            if (pData.expCardId > 0) View.VISIBLE else View.GONE
        footerView.findViewById<View>(R.id.tv_btn_coupon).setOnClickListener {
            IntentHelper.showBuyCardActivity(applicationContext)
        }
        footerView.findViewById<View>(R.id.tv_btn_buy_card).setOnClickListener {
            IntentHelper.showBuyCardActivity(applicationContext, pData.expCardId)
        }
    }


    private fun getPlanInfo() {
        // On success a null body is ignored; on failure the status message is shown only when a
        // status is given.
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(babyId.toString()), Urls.GET_PLAN_INFO, object : RequestHelper.OnDataBack<PlanBean> {
            override fun onData(pData: PlanBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.apply {
                    planBean = this
                    setHeaderView(this)
                    setFooterView(this)
                    adapter.setNewData(pData.experienceVoList)
                    // Registered again on every response, replacing the previous listener; it acts
                    // only on btn_shadow, which the adapter wires as a child click.
                    adapter.setOnItemChildClickListener { adapter, view, position ->
                        if (view.id == R.id.btn_shadow) {
                            if (BaseApplication.getInstance().isLogin) {
                                val redirectType = (adapter.data[position] as ExperienceBean).redirectType
                                val redirectUrl = (adapter.data[position] as ExperienceBean).redirectUrl
                                // Type 2 links get babyAge as a query parameter, joined with &
                                // when a ? is already present, so "p?x=1" becomes
                                // "p?x=1&babyAge=3". Other types append "&babyAge=3" to a
                                // non-empty link, or give just "babyAge=3" when the link is empty.
                                val url = if (redirectType == 2)
                                    "$redirectUrl${if (redirectUrl.contains("?")) "&" else "?"}babyAge=${planBean.babyAge}"
                                else
                                    "$redirectUrl${if (redirectUrl.isEmpty()) "" else "&"}babyAge=${planBean.babyAge}"
                                IntentHelper.jumpRedirectUrl(
                                    applicationContext,
                                    (adapter.data[position] as ExperienceBean).redirectType,
                                    url, ""
                                )
                            } else {
                                IntentHelper.showLoginActivity(applicationContext)
                            }
                        }
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.apply {
                    AppUtil.showShort(this.message)
                }
            }
        })
    }
}
