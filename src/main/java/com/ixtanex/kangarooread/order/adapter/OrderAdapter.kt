/*
 * Renders a mixed list of order records. Each OrderBean's item type picks both the row layout and
 * the binding rules, and taps are routed to detail or confirmation screens. The init block maps
 * each handled type to a layout and installs one click listener, and convert then fills the
 * recycled row for that same type. Tapping a type 2 row starts a two-request chain:
 * getMyCardService checks the member's card service, then checkConfirmBag asks whether the bag may
 * be confirmed. The answer leads to a dialog from showDialog, to the baby info and course screen,
 * or straight to bag confirmation.
 */
package com.ixtanex.kangarooread.order.adapter

import android.app.Activity
import android.content.Context
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.member.entity.CheckConfirmBean
import com.ixtanex.kangarooread.member.entity.MyCardBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.order.entity.OrderBean
import com.ixtanex.kangarooread.order.entity.SubOrderBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.decoration.LinearItemWithBorderV2Decoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent

/**
 * Multi-type adapter over the given order list. Both the constructor context and the library's
 * mContext are used for navigation; dialogs and requests go through mContext only.
 */
class OrderAdapter(val context: Context, val list: MutableList<OrderBean>) : BaseMultiItemQuickAdapter<OrderBean, BaseViewHolder>(list) {
    init {
        // Each itemType value from OrderBean picks the layout inflated for that row. The same
        // value comes back as helper.itemViewType in convert, so a type must be registered here
        // and also handled there to be drawn with content.
        addItemType(1, R.layout.item_order_type_1)
        addItemType(2, R.layout.item_order_type_2)
        addItemType(3, R.layout.item_order_type_3)
        addItemType(4, R.layout.item_order_type_4)
        addItemType(5, R.layout.item_order_type_5)
        addItemType(6, R.layout.item_order_type_6)
        // Type 7, types 9 through 20 and type 999 reuse the type 1 layout, so every view id their
        // convert branches touch, such as tv_total1 for type 20, must exist in item_order_type_1.
        addItemType(7, R.layout.item_order_type_1)
        addItemType(8, R.layout.item_order_type_8)
        addItemType(9, R.layout.item_order_type_1)
        addItemType(10, R.layout.item_order_type_1)
        addItemType(11, R.layout.item_order_type_1)
        addItemType(12, R.layout.item_order_type_1)
        addItemType(13, R.layout.item_order_type_1)
        addItemType(14, R.layout.item_order_type_1)
        addItemType(15, R.layout.item_order_type_1)
        addItemType(16, R.layout.item_order_type_1)
        addItemType(17, R.layout.item_order_type_1)
        addItemType(18, R.layout.item_order_type_1)
        addItemType(19, R.layout.item_order_type_1)
        addItemType(20, R.layout.item_order_type_1)
        addItemType(37, R.layout.item_order_type_37)
        // Type 999 gets the type 1 layout but has no branch in the click listener or in convert,
        // so such a row is inflated, left unbound and ignores taps.
        addItemType(999, R.layout.item_order_type_1)
        // One listener serves every row. It reads the tapped row straight from data by position
        // and branches on its item type, so position must index data directly.
        setOnItemClickListener { adapter, view, position ->
            Logs.loge("debug", "position:${position}")
            val item = data[position]
            when (item.itemType) {
                // These types all open the order detail screen with the order's type and id. Types
                // 4, 5, 7, 8, 10 and 15 below do the same in their own branches.
                1, 9, 11, 12, 13, 14, 16, 17, 18, 19, 20, 37 -> {
                    IntentHelper.showOrderDetailActivity(context, item.type, item.id)
                    return@setOnItemClickListener
                }
                2 -> { // 待确认包裹
                    // The confirmation chain only starts when mContext is an Activity; otherwise
                    // the tap does nothing.
                    if (null != mContext && mContext is Activity) {
                        getMyCardService(position)
                    }
                    return@setOnItemClickListener
                }
                3 -> { // 备货中、已发货
                    // Stocking and shipped bags open the bag detail screen keyed by bag order id
                    // and bag sequence rather than by the order id.
                    IntentHelper.showBagDetailActivity(context, item.bagOrderId, item.bagSequence)
                    return@setOnItemClickListener
                }
                4 -> { // 待支付
                    IntentHelper.showOrderDetailActivity(context, item.type, item.id)
                    return@setOnItemClickListener
                }
                5 -> { // 赔书单
                    IntentHelper.showOrderDetailActivity(context, item.type, item.id)
                    return@setOnItemClickListener
                }
                6 -> { // 退书单
                    // Both branches open the same damage report screen. An affiliated return
                    // passes its bag order id, while an ordinary one passes 0 in that place and
                    // adds the order id.
                    if (item.bookFacade) { //是不是挂靠
                        IntentHelper.showDamageReportDetailV2Activity(context, item.bagOrderId)
                        return@setOnItemClickListener
                    } else {
                        IntentHelper.showDamageReportDetailV2Activity(context, 0, item.id)
                        return@setOnItemClickListener
                    }
                }
                7 -> { // GET 已付款无包裹
                    IntentHelper.showOrderDetailActivity(context, item.type, item.id)
                    return@setOnItemClickListener
                }
                8 -> { //积分单
                    IntentHelper.showOrderDetailActivity(context, item.type, item.id)
                    return@setOnItemClickListener
                }
                10, 15 -> { // 单品
                    IntentHelper.showOrderDetailActivity(context, item.type, item.id)
                    return@setOnItemClickListener
                }
            }
        }
    }

    /**
     * 你的订阅服务已暂停
     */
    private fun showResumeDialog() {
        // Purely informational: both button callbacks are empty, so closing the dialog changes
        // nothing. Nothing is shown if mContext is not a FragmentActivity.
        if (null != mContext && mContext is FragmentActivity) {
            val content = DialogContent()
            content.title = "订阅服务已暂停"
            content.content = "你已申请了暂停订阅服务，无法确认书袋。请先申请恢复订阅。"
            content.showCancelBtn = false
            content.ok = "知道了"
            val dialog = CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickCancel() {
                }

                override fun onClickOk() {
                }
            })
            dialog.show((mContext as FragmentActivity).supportFragmentManager, "CommonDialogFragment")
        }
    }

    /**
     * Fetches the member's card service and decides whether the tapped bag may go on to
     * confirmation. The progress dialog shown first is dismissed in both callbacks before anything
     * else runs, so checkConfirmBag starts with no dialog on screen.
     */
    private fun getMyCardService(position: Int) {
        // 我的卡券
        (mContext as BaseActivity).showProgressDialog()
        RequestHelper.doBaseRequest(mContext as Activity, 0, null, null, Urls.MY_CARD_SERVICE, object : RequestHelper.OnDataBack<MyCardBean> {
            override fun onData(pData: MyCardBean?, hasMore: Boolean?, dataCount: String) {
                (mContext as BaseActivity).dismissProgressDialog()
                pData?.let {
                    // Only an activated card moves on. With a null response or no activated card,
                    // the tap ends with no message; a paused card shows the resume notice instead
                    // of checking the bag.
                    if (it.hasActivatedCard()) { // 是不是订阅服务
                        if (it.mpActivatedCardVo.hasPaused) { //是不是暂停订阅
                            showResumeDialog()
                        } else {
                            checkConfirmBag(position)
                        }
                    }
                }
            }

            // Failures only dismiss the progress dialog and toast the server message when a status
            // object arrives.
            override fun onFail(resultStatus: ResultStatusBean?) {
                (mContext as BaseActivity).dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * Binds one recycled row by its view type, and a null item binds nothing. Views a branch does
     * not set keep whatever an earlier binding of the same type left in them. In this library
     * setGone(id, flag) shows the view when flag is true and hides it when false, so
     * setGone(R.id.tv_to_pay, it.showPay) shows the pay button only when showPay is true.
     */
    override fun convert(helper: BaseViewHolder, item: OrderBean?) {
        item?.also {
            when (helper.itemViewType) {
                1, 9 -> { //已付款无包裹
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    // The first sub-order supplies the name and price; with an empty subOrderList
                    // both are blank instead of indexing past the end. The top margin is shown
                    // only on the row at adapter position 0, which gives the first card spacing
                    // from the top of the list.
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, if (it.subOrderList.size > 0) it.subOrderList[0].title else "")
                            .setText(R.id.tv_first_book_price, if (it.subOrderList.size > 0) "¥" + AppUtil.subZeroAndDot(it.subOrderList[0].price.toString()) else "")
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setGone(R.id.tv_to_pay, it.showPay)
                            .setText(R.id.tv_quantity, "共" + it.quantity + "件")
                            .setText(R.id.tv_goods_count, "x" + it.quantity)
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                }
                2 -> { //订阅池确认
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    // Only the thumbnail, the bag number label and the status are bound. A tap on
                    // this type goes through the confirmation chain rather than to a detail
                    // screen.
                    helper.setText(R.id.tv_more_info, "第" + it.bagSequence + "个书袋")
                            .setText(R.id.tv_status_label, item.statusLabel)
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                }
                3 -> { //订阅池
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    // tv_first_book_price holds the item count taken from subOrderList.size here,
                    // not a price. The status line is visible only when desc is non-empty, and the
                    // shipping and return buttons follow showShipping and showReturn.
                    helper.setText(R.id.tv_more_info, "第" + it.bagSequence + "个书袋")
                            .setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_price, "共" + it.subOrderList.size + "件")
                            .setText(R.id.tv_status, item.desc)
                            .setGone(R.id.tv_to_shipping, item.showShipping)
                            .setGone(R.id.tv_to_return, item.showReturn)
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                            .setGone(R.id.tv_status, item.desc.isNotEmpty())
                }
                4 -> { //待付款
                    // Unpaid rows show the overdue day count where other types show a book name,
                    // amount in the first price slot and payAmount as the total.
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, "逾期${it.overDueDays}天")
                            .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.amount.toString()))
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setGone(R.id.tv_to_pay, it.showPay)
                }
                5 -> { // 赔书单
                    // Compensation rows list every sub-order in a nested RecyclerView. The count
                    // line uses subOrderList.size, so three sub-orders give a total of 3.
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setGone(R.id.tv_to_pay, it.showPay)
                            .setText(R.id.tv_bottom_start, "共" + it.subOrderList.size + "件")
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                    val recyclerView = helper.getView<RecyclerView>(R.id.rv_list)
                    // A fresh layout manager and adapter are built on every bind, so a recycled
                    // row never keeps the previous order's sub-orders.
                    recyclerView!!.layoutManager = LinearLayoutManager(context)
                    recyclerView.adapter = object : CommonAdapter<SubOrderBean>(R.layout.item_sub_order_book, it.subOrderList) {
                        override fun convert(holder: BaseViewHolder, item: SubOrderBean?) {
                            item?.let {
                                holder.getView<Book>(R.id.view_book).setBookImage(it.coverPictureUrl)
                                holder.setText(R.id.tv_book_name, it.title)
                                        .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.price.toString()))
                            }
                        }
                    }
                    // Freezing the nested list's layout makes it ignore later layout requests and
                    // scroll calls while it sits inside the row.
                    helper.getView<RecyclerView>(R.id.rv_list).isLayoutFrozen = true
                }
                6 -> { //退书单
                    // Affiliated returns show the bag block with a nested sub-order list and hide
                    // the gdd block. Other returns hide the bag block and bind single-order fields
                    // into the gdd block instead.
                    if (item.bookFacade) { //挂靠的
                        helper.setGone(R.id.ll_bag, true)
                                .setGone(R.id.ll_gdd, false)
                                .setText(R.id.tv_status_label, item.statusLabel)
                                .setGone(R.id.tv_to_pay, it.showPay)
                                .setText(R.id.tv_bottom_start, "共" + it.subOrderList.size + "件")
                                .setGone(R.id.top_margin, helper.adapterPosition == 0)
                        val recyclerView = helper.getView<RecyclerView>(R.id.rv_list)
                        recyclerView!!.layoutManager = LinearLayoutManager(context)
                        recyclerView.adapter = object : CommonAdapter<SubOrderBean>(R.layout.item_sub_order_book, it.subOrderList) {
                            override fun convert(holder: BaseViewHolder, item: SubOrderBean?) {
                                item?.let {
                                    holder.getView<Book>(R.id.view_book).setBookImage(it.coverPictureUrl)
                                    holder.setText(R.id.tv_book_name, it.title)
                                            .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.price.toString()))
                                }
                            }
                        }
                        helper.getView<RecyclerView>(R.id.rv_list).isLayoutFrozen = true
                    } else {
                        helper.setGone(R.id.ll_bag, false)
                                .setGone(R.id.ll_gdd, true)
                        helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                        // Both price texts are cleared and tv_total1 is hidden, so this row
                        // carries only the status, description, title, quantity total and an
                        // optional pay button.
                        helper.setText(R.id.tv_status_label_gdd, item.statusLabel)
                                .setText(R.id.tv_first_book_name, item.desc)
                                .setText(R.id.tv_title_gdd, it.orderTitle)
                                .setText(R.id.tv_first_book_price, "")
                                .setText(R.id.tv_goods_count, "")
                                .setGone(R.id.tv_quantity, true)
                                .setText(R.id.tv_quantity, "共" + it.quantity + "件")
                                .setGone(R.id.tv_to_pay_gdd, it.showPay)
                                .setGone(R.id.tv_total1, false)
                                .setText(R.id.tv_total_price, "")
                    }
                }
                7 -> { //GET 已付款无包裹(2)
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    // Get orders show the course title as the product name and a fixed order label
                    // instead of orderTitle.
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, it.collegeCourseTitle)
                            .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.amount.toString()))
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setGone(R.id.tv_to_pay, it.showPay)
                            .setText(R.id.tv_more_info, "Get订单")
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                }
                8 -> { //积分商品
                    // Points goods read their product details from pointsGoodsItemVo, and the
                    // tv_to_pay button follows showShipping, not showPay.
                    helper.getView<SimpleDraweeView>(R.id.sd_goods_img).setImageURI(it.thumbnailImageUrl)
                    // A cash part is added only when it is above zero. A salePrice of 0 shows the
                    // sale points alone, while a positive salePrice shows the points, a plus sign
                    // and ¥ with that price. The total follows the same rule with payPoints and
                    // payAmount.
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setText(R.id.tv_goods_count, "共" + item.pointsGoodsItemVo.quantity + "件")
                            .setText(R.id.tv_goods_name, item.pointsGoodsItemVo.goodsName)
                            .setText(R.id.tv_goods_status, if (item.pointsGoodsItemVo.salePrice > 0) item.pointsGoodsItemVo.salePoints.toString() + "积分+¥" + item.pointsGoodsItemVo.salePrice else item.pointsGoodsItemVo.salePoints.toString() + "积分")
                            .setText(R.id.tv_goods_num, "x" + item.pointsGoodsItemVo.quantity)
                            .setText(R.id.tv_total_price, if (item.payAmount > 0) item.pointsGoodsItemVo.payPoints.toString() + "积分+¥" + item.payAmount else item.pointsGoodsItemVo.payPoints.toString() + "积分")
                            .setGone(R.id.tv_to_pay, item.showShipping)
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                }
                10, 15 -> { //单品
                    // Single-item types 10 and 15 hide tv_goods_count and show the quantity only
                    // in the total line.
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, item.desc)
                            .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.amount.toString()))
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setGone(R.id.tv_to_pay, it.showPay)
                            .setText(R.id.tv_quantity, "共" + it.quantity + "件")
                            .setGone(R.id.tv_goods_count, false)
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                }
                11 -> {
                    // Type 11 matches 10 and 15 but also shows the x-prefixed quantity beside the
                    // price.
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, item.desc)
                            .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.amount.toString()))
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setGone(R.id.tv_to_pay, it.showPay)
                            .setText(R.id.tv_quantity, "共" + it.quantity + "件")
                            .setText(R.id.tv_goods_count, "x" + it.quantity)
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                }
                13 -> {
                    // Type 13 hides the quantity total and blanks the goods count, and keeps the
                    // pay button tied to showPay.
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, item.desc)
                            .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.amount.toString()))
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setGone(R.id.tv_to_pay, it.showPay)
                            .setGone(R.id.tv_quantity, false)
                            .setText(R.id.tv_goods_count, "")
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                }
                12 -> {
                    // Type 12 always hides the pay button, whatever showPay holds, while still
                    // showing the quantity total.
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, item.desc)
                            .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.amount.toString()))
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setGone(R.id.tv_to_pay, false)
                            .setText(R.id.tv_quantity, "共" + it.quantity + "件")
                            .setText(R.id.tv_goods_count, "")
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                }
                14 -> {
                    // Type 14 fills both price slots from payAmount; amount is not shown.
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, item.desc)
                            .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setGone(R.id.tv_to_pay, false)
                            .setGone(R.id.tv_quantity, false)
                            .setText(R.id.tv_goods_count, "")
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                }
                16 -> {
                    // From type 16 through 20 the pay button is always hidden. This type hides the
                    // quantity total but keeps an x-prefixed count.
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, item.desc)
                            .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.amount.toString()))
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setGone(R.id.tv_to_pay, false)
                            .setGone(R.id.tv_quantity, false)
                            .setText(R.id.tv_goods_count, "x${it.quantity}")
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                }
                17 -> {
                    // Type 17 hides the goods count and never touches tv_quantity, which keeps its
                    // state from the layout or an earlier binding.
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, item.desc)
                            .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.amount.toString()))
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                            .setGone(R.id.tv_to_pay, false)
                            .setGone(R.id.tv_goods_count, false)
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setGone(R.id.top_margin, helper.adapterPosition == 0)
                }
                18 -> {
                    // Type 18 hides the first price and the goods count, leaving payAmount as the
                    // only figure.
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, item.desc)
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setGone(R.id.tv_first_book_price, false)
                            .setGone(R.id.tv_goods_count, false)
                            .setGone(R.id.tv_to_pay, false)
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                }
                19 -> {
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    // Type 19 shows the unit amount and the x-prefixed quantity but hides the
                    // quantity total.
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, item.desc)
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setText(R.id.tv_first_book_price, "¥" + AppUtil.subZeroAndDot(it.amount.toString()))
                            .setText(R.id.tv_goods_count, "x${it.quantity}")
                            .setGone(R.id.tv_quantity, false)
                            .setGone(R.id.tv_to_pay, false)
                            .setText(R.id.tv_total_price, "¥" + AppUtil.subZeroAndDot(it.payAmount.toString()))
                }
                20 -> {
                    helper.getView<SimpleDraweeView>(R.id.sd_book_icon).setImageURI(it.thumbnailImageUrl)
                    // Type 20 blanks both price texts and hides tv_total1 while making the
                    // quantity total visible.
                    helper.setText(R.id.tv_status_label, item.statusLabel)
                            .setText(R.id.tv_first_book_name, item.desc)
                            .setText(R.id.tv_more_info, it.orderTitle)
                            .setText(R.id.tv_first_book_price, "")
                            .setText(R.id.tv_goods_count, "")
                            .setGone(R.id.tv_quantity, true)
                            .setText(R.id.tv_quantity, "共" + it.quantity + "件")
                            .setGone(R.id.tv_to_pay, false)
                            .setGone(R.id.tv_total1, false)
                            .setText(R.id.tv_total_price, "")
                }
            37 -> {
                // Points orders show status, title and quantity here; the total text is built
                // below from both payment parts.
                helper.setText(R.id.tv_status_label, item.statusLabel)
                        .setText(R.id.tv_more_info, it.orderTitle)
                        .setText(R.id.tv_quantity, "共${it.quantity}件")

                var title = ""
                // Both parts at zero give ¥0, and both positive give the cash amount, a plus sign
                // and the points, for example payAmount above 0 with payPoint 300. Cash only gives
                // just the ¥ amount. Any other case, such as payAmount 0 with payPoint 200, falls
                // to the last branch and shows only the 200 points.
                title = if (it.payAmount == 0f && it.payPoint == 0) {
                    "¥0"
                } else if (it.payAmount > 0f && it.payPoint > 0) {
                    "¥${AppUtil.subZeroAndDot(it.payAmount.toString())} + ${it.payPoint}积分"
                } else if (it.payAmount > 0f) {
                    "¥${AppUtil.subZeroAndDot(it.payAmount.toString())}"
                } else {
                    "${it.payPoint}积分"
                }
                helper.setText(R.id.tv_total_price, title)
                        .setGone(R.id.tv_to_shipping, item.showShipping)

                val recyclerView = helper.getView<RecyclerView>(R.id.rv_list)
                // Forward touches on the list to the item so the whole row stays clickable
                recyclerView.setOnTouchListener { v, event ->
                    helper.itemView.onTouchEvent(event)
                    // Returning false leaves the event unconsumed, so the nested list still
                    // handles its own touches after the row has seen them.
                    false
                }
                // Recycled holders keep their layout manager and decorations, so these are added
                // only once per view. The count check stops a second border decoration from
                // stacking on every rebind.
                if (recyclerView!!.layoutManager == null) recyclerView!!.layoutManager = LinearLayoutManager(mContext)
                if (recyclerView.itemDecorationCount == 0) {
                    // 15 dp converted to pixels for the screen's density, for example 45 px at
                    // density 3, and passed as the border decoration's first argument.
                    val margin = ConvertUtils.dp2px(15f)
                    recyclerView.addItemDecoration(LinearItemWithBorderV2Decoration(margin, 0, 0))
                }
                // A new PointsSubOrderAdapter is set on every bind, so the nested list always
                // shows this order's sub-orders.
                recyclerView.adapter = PointsSubOrderAdapter(it.subOrderList)
            }
            }
        }
    }

    /**
     * The dialog shows only a title with a single button. Tapping it opens bag confirmation, but
     * only when nextStep is true.
     */
    private fun showDialog(str: String, nextStep: Boolean, position: Int) {
        if (null != mContext && mContext is FragmentActivity) {
            val content = DialogContent()
            content.title = str
            content.content = ""
            content.showCancelBtn = false
            content.ok = "知道了"
            val dialog = CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickOk() {
                    if (nextStep) {
                        // The row is read from data again when the button is pressed. It reflects
                        // the list at that moment, not when the request began.
                        val item = data[position]
                        IntentHelper.showConfirmBagActivity(context, item.bagOrderId, item.bagSequence, item.serviceCardId)
                    }
                }

                override fun onClickCancel() {
                }
            })
            dialog.show((mContext as FragmentActivity).supportFragmentManager, "CommonDialogFragment")
        }
    }

    /**
     * Asks the server whether the bag in the row at position may be confirmed, sending that
     * order's id. A non-empty message always goes to showDialog, which can still lead on to bag
     * confirmation when nextStep is true. With no message, a false nextStep ends the flow.
     * Otherwise needCourse true opens the baby info and course screen, and needCourse false opens
     * bag confirmation directly.
     */
    private fun checkConfirmBag(position: Int) {
        if (null != mContext && mContext is Activity) {
            RequestHelper.doBaseRequest(mContext as Activity, 0, null, arrayOf(data[position].id.toString()), Urls.CHECK_CONFIRM_V2, object : RequestHelper.OnDataBack<CheckConfirmBean> {
                override fun onData(pData: CheckConfirmBean?, hasMore: Boolean?, dataCount: String) {
                    pData?.let {
                        // The row is read when the response arrives, so position must still point
                        // at the same order by then.
                        var item = data[position]
                        // The flags are sent as the strings 0 or 1. Inside the needCourse branch
                        // needCourse always becomes 1, and needBabyInfo becomes 1 only when the
                        // response asks for it, so needBabyInfo false with needCourse true sends 0
                        // and 1.
                        var needBabyInfo = "0"
                        var needCourse = "0"
                        if (it.message.isNotEmpty()) {
                            showDialog(it.message, pData.nextStep, position)
                        } else {
                            if (it.nextStep) {
                                if (it.needCourse) {
                                    if (it.needBabyInfo) {
                                        needBabyInfo = "1"
                                    }
                                    if (it.needCourse) {
                                        needCourse = "1"
                                    }
                                    IntentHelper.showBabyInfoAndCourseActivity(mContext, needBabyInfo, needCourse, item.bagOrderId.toString(), item.serviceCardId.toString())
                                } else {
                                    IntentHelper.showConfirmBagActivity(mContext, item.bagOrderId, item.bagSequence, item.serviceCardId)
                                }
                            }
                        }
                    }
                }

                // Failures only toast the server message; no dialog or navigation follows.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
        }
    }

    /**
     * Two-button notice shown only when mContext is a FragmentActivity. The cancel-side button
     * opens the book house screen with argument 1, while the ok button does nothing.
     */
    private fun showAppointmentBlockDialog() {
        if (null != mContext && mContext is FragmentActivity) {
            val content = DialogContent()
            content.title = "你心愿单的书还没准备好，若要现在确认书袋，请先取消心愿单"
            content.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            content.content = ""
            content.showCancelBtn = true
            content.ok = "不取消"
            content.cancel = "去取消"
            val dialog = CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                override fun onClickCancel() {
                    IntentHelper.showBookHouseActivity(mContext, 1)
                }

                override fun onClickOk() {
                }
            })
            dialog.show((mContext as FragmentActivity).supportFragmentManager, "CommonDialogFragment")
        }
    }
}
