/*
 * Shows at most two membership cards fetched on every resume, keeps exactly one of them selected,
 * and drives a bottom button that buys the selected card. getSellingCard fills list and the
 * adapter, choosing the selection from selectedId, which starts from the "id" intent extra.
 * Tapping a row moves the selection, updates selectedId, rebinds the rows and relabels the button
 * through setBtnText. The buy button passes the selected card's id to checkRefer, and the server's
 * answer decides between opening order creation and opening code input. Each card row nests its
 * own four-column grid of perks, and the card's type picks which perk list it shows.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.buy_card.entity.CardBean
import com.ixtanex.kangarooread.buy_card.entity.CardServiceBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class BuyCardV2Activity : BaseListActivity() {

    /**
     * Perk rows for the nested grid of cards whose type is 2. Both lists use the same eight titles
     * in the same order and differ only in icons and values.
     */
    private val commonCardServiceList = arrayListOf<CardServiceBean>().apply {
        add(CardServiceBean(R.mipmap.icon_card_service_1, "会员期限", "12个月"))
        add(CardServiceBean(R.mipmap.icon_card_service_2, "每月配送", "12个书袋"))
        add(CardServiceBean(R.mipmap.icon_card_service_3, "每个书袋", "8本精装绘本"))
        add(CardServiceBean(R.mipmap.icon_card_service_4, "往返包邮", "平台包邮"))
        add(CardServiceBean(R.mipmap.icon_card_service_5, "绘本解析", "免费听/看"))
        add(CardServiceBean(R.mipmap.icon_card_service_6, "家长课堂", "免费学"))
        add(CardServiceBean(R.mipmap.icon_card_service_7, "专家定制", "专家定制书单"))
        add(CardServiceBean(R.mipmap.icon_card_service_8, "打卡工具", "奖励坚持"))
    }

    /**
     * Perk rows for cards of any type other than 2.
     */
    private val experienceCardServiceList = arrayListOf<CardServiceBean>().apply {
        add(CardServiceBean(R.mipmap.icon_card_service_9, "会员期限", "15天"))
        add(CardServiceBean(R.mipmap.icon_card_service_10, "每月配送", "1个书袋"))
        add(CardServiceBean(R.mipmap.icon_card_service_11, "每个书袋", "8本精装绘本"))
        add(CardServiceBean(R.mipmap.icon_card_service_12, "往返包邮", "平台包邮"))
        add(CardServiceBean(R.mipmap.icon_card_service_13, "绘本解析", "免费听/看"))
        add(CardServiceBean(R.mipmap.icon_card_service_14, "家长课堂", "免费学"))
        add(CardServiceBean(R.mipmap.icon_card_service_15, "专家定制", "专家定制书单"))
        add(CardServiceBean(R.mipmap.icon_card_service_16, "打卡工具", "奖励坚持"))
    }

    /**
     * Id of the card to select. It is seeded from the "id" extra (0 when absent) and follows row
     * taps, so the reload in onResume keeps the user's choice if that card is still among the
     * first two returned.
     */
    private var selectedId = 0

    override fun getActionBarBackgroundColor(): Int = 0

    override fun showBackBtn(): Boolean = true

    override fun showActionBar(): Boolean = true

    override fun getActionBarTitle(): String = "成为会员"

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration =
        LinearTopItemDecoration(ConvertUtils.dp2px(20f))

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    /**
     * Backing list shared by the adapter, the buy button and setBtnText. Every successful load
     * clears it and refills it.
     */
    private val list = arrayListOf<CardBean>()

    /**
     * Inflated against the RecyclerView's parent so its layout params fit, but not attached there.
     * onCreate adds it as a footer, so it sits under the cards whether or not any are loaded.
     */
    private val emptyView  by lazy {
        val view =
            layoutInflater.inflate(
                R.layout.empty_layout,
                findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
                false
            )
        return@lazy view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedId = intent.getIntExtra("id", 0)

        setBackgroundColor(Color.WHITE)

        // Refresh and load-more are both switched off here, and the matching callbacks onRefresh
        // and onLoadmore have empty bodies.
        setEnableRefresh(false)
        setEnableLoadmore(false)

        // The footer_buy_card layout, pinned to the bottom over the list, holds the buy and
        // help-center buttons. The click handlers below look those buttons up inside coverLayout.
        setCoverLayout(R.layout.footer_buy_card)
        setCoverLayoutGravity(Gravity.BOTTOM)

        adapter.addFooterView(emptyView)


        // Walks every row so only the tapped one stays selected. For example, tapping position 1
        // of two sets row 0 to false and row 1 to true, and selectedId takes row 1's id. The full
        // rebind then lets each row show or hide its perk grid.
        adapter.setOnItemClickListener { adapter, view, position ->
            adapter.data.forEachIndexed { index, item ->
                item as CardBean
                item.isSelected = index == position
                if (index == position) {
                    selectedId = item.id
                }
            }
            adapter.notifyDataSetChanged()
            setBtnText()
        }

        // Does nothing when no card is selected, as before the first successful load.
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.btn_create_order).setOnClickListener {
            list.firstOrNull { it.isSelected }?.run {
                checkRefer(id)
            }
        }
        findViewById<RelativeLayout>(R.id.coverLayout).findViewById<View>(R.id.btn_to_help_center).setOnClickListener {
            IntentHelper.showHelpCenterActivity(applicationContext)
        }

    }

    /**
     * Reloads on every return to the screen, including from the order and code screens this page
     * opens, and reapplies selectedId each time.
     */
    override fun onResume() {
        super.onResume()
        getSellingCard()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    /**
     * Shows a progress dialog and queries Urls.CHECK_REFER. A true result opens order creation for
     * the given card id, while false or null opens code input. A failure only shows the server's
     * message, when one is present.
     */
    private fun checkRefer(id: Int) {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, null, null, Urls.CHECK_REFER, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData == true) {
                    IntentHelper.showCreateOrderActivity(applicationContext, id, "")
                } else {
                    // 没有可用的邀请码
                    IntentHelper.showInputCodeActivity(applicationContext, true, "")
                }

            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    /**
     * Binds each card row. Type 2 picks one set of text colors, card image, grid tint and perk
     * list, and any other type picks the other set.
     */
    private val adapter by lazy {
        object : CommonAdapter<CardBean>(R.layout.item_card, list) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: CardBean?) {
                if (item != null) {
                    // mutate() gives this row's background its own drawable state, so the tint
                    // does not spread to other views that share the same drawable.
                    helper.getView<RecyclerView>(R.id.rv_service).run {
                        (background.mutate() as GradientDrawable).setColor(
                            Color.parseColor(
                                if (item.type == 2) "#FFF9F4" else "#FFF9EC"
                            )
                        )
                    }
                    helper.getView<SimpleDraweeView>(R.id.img_card).setActualImageResource(
                        if (item.type == 2) R.mipmap.icon_card_1 else R.mipmap.icon_card_2
                    )
                    // The perk grid is visible only on the selected card and gone on every other
                    // card.
                    helper.setGone(R.id.rv_service, item.isSelected)
                    helper.getView<RecyclerView>(R.id.rv_service).run {
                        // The layout manager is created once per view; the grid has four columns.
                        if (layoutManager == null) {
                            layoutManager = GridLayoutManager(applicationContext, 4)
                        }
                        // A new nested adapter is made on every bind, so a recycled row always
                        // shows the perk list that matches its current card's type.
                        adapter = object : CommonAdapter<CardServiceBean>(
                            R.layout.item_card_service,
                            if (item.type == 2) commonCardServiceList else experienceCardServiceList
                        ) {
                            override fun convert(
                                helper: BaseViewHolder,
                                item: CardServiceBean?
                            ) {
                                if (item != null) {
                                    helper.getView<SimpleDraweeView>(R.id.simpleImg)
                                        .setActualImageResource(item.icon)
                                    helper.setText(R.id.tv_title, item.title)
                                        .setText(R.id.tv_content, item.content)
                                }
                            }
                        }
                    }


                    // Both prices pass their string form through AppUtil.subZeroAndDot before the
                    // currency sign is added. The duration label joins serviceDuration and
                    // realUnit.
                    helper.setText(R.id.tv_card_name, item.name).setTextColor(
                        R.id.tv_card_name,
                        if (item.type == 2) Color.parseColor("#353535") else Color.parseColor("#7D5B09")
                    )
                        .setText(
                            R.id.tv_card_price,
                            "¥${AppUtil.subZeroAndDot(item.promotionPrice.toString())}"
                        )
                        .setTextColor(
                            R.id.tv_card_price,
                            if (item.type == 2) Color.parseColor("#353535") else Color.parseColor("#7D5B09")
                        )
                        .setText(R.id.tv_card_time, "会员期${item.serviceDuration}${item.realUnit}")
                        .setTextColor(
                            R.id.tv_card_time,
                            if (item.type == 2) Color.parseColor("#AA805D") else Color.parseColor("#C99F1A")
                        )
                        .setText(
                            R.id.tv_card_origin_price,
                            "¥${AppUtil.subZeroAndDot(item.price.toString())}"
                        )
                        .setTextColor(R.id.tv_card_origin_price, Color.parseColor("#AA805D"))
                    // Assigning flags outright leaves strike-through as the only paint flag on the
                    // original-price view.
                    helper.getView<TextView>(R.id.tv_card_origin_price).paint.flags =
                        Paint.STRIKE_THRU_TEXT_FLAG


                }
            }
        }
    }

    /**
     * Labels the buy button with the selected card's name and promotion price. It expects a card
     * to be selected; the load handler and the tap handler both set one before calling this.
     */
    private fun setBtnText() {
        (list.firstOrNull { it.isSelected == true } as CardBean).run {
            findViewById<RelativeLayout>(R.id.coverLayout).findViewById<CustomButton>(R.id.btn_create_order).setText(
                "立即购买${name}¥${
                    AppUtil.subZeroAndDot(
                        promotionPrice.toString()
                    )
                }"
            )
        }

    }

    /**
     * Every outcome dismisses the progress dialog. Null or empty data changes nothing, so list,
     * selection and button label keep their earlier state.
     */
    private fun getSellingCard() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.SELLING_CARD, object : RequestHelper.OnDataBack<List<CardBean>> {
            override fun onData(pData: List<CardBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData != null && pData.isNotEmpty()) {
                    // The card whose id came in the "id" extra starts selected if it is shown; if
                    // no shown card matches, the first card is selected instead, so after a
                    // successful load exactly one shown card is selected.
                    pData.take(2).firstOrNull { it.id == selectedId }?.run {
                        isSelected = true
                    } ?: kotlin.run {
                        pData.first().isSelected = true
                    }
                    list.clear()
                    // Only the first two cards returned are shown. Selection was set among these
                    // two above.
                    list.addAll(pData.take(2))
                    // Hands the adapter the same list instance it was built with, after the list
                    // was refilled.
                    adapter.setNewData(list)
                    setBtnText()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

}
