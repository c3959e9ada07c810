/*
 * Shows one book bag from a VipBagBean as a card. `setData` stores the bean, and `initView` then
 * sets every group, button and text according to `bagStatus`. `init` runs once after the layout is
 * inflated and wires the four-column book grid and all click handlers. No click acts locally: each
 * one forwards ids or sequence numbers, read from the current bean, to the single
 * OnBagDetailClickListener. The receive-popup flag is read only inside `initView`, so it must be
 * set before `setData` to affect that render.
 */
package com.ixtanex.kangarooread.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.tab_vip.adapter.BagBorrowingAdapter
import com.ixtanex.kangarooread.tab_vip.entity.VipBagBean
import com.ixtanex.kangarooread.tab_vip.entity.VipBookBean
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration

import kotlinx.android.synthetic.main.layout_bag_detail.view.*

class BagDetailView : FrameLayout {
    // Nullable because every click handler calls it with `?.`, so a click with no listener
    // registered does nothing.
    private var listener: OnBagDetailClickListener? = null

    // Created on first access inside `init()` and reused across every `setData`, so each
    // `setNewData` replaces the grid's contents rather than the adapter.
    private val adapter by lazy {
        BagBorrowingAdapter()
    }

    // Holds the last bag passed to `setData`. Click handlers read it at click time, so they report
    // the values of the latest bag, not the bag shown when the handler was attached.
    private var bean: VipBagBean? = null

    // Read only by the status 5 branch of `initView`. Changing it redraws nothing until the next
    // `setData`.
    private var showReceiveBagPopup = false

    // Each callback passes raw values taken from the bean. Previous and next pass the neighbouring
    // sequence numbers, buy and return pass `bagOrderId`, and bag detail passes both `bagOrderId`
    // and `sequence`.
    interface OnBagDetailClickListener {
        fun onPreviousBagClick(seq: Int)
        fun onNextBagClick(seq: Int)
        fun onBuyBooksClick(bagId: Int)
        fun onReturnBookClick(bagId: Int)
        fun onBuyCardClick()
        fun onShowLogisticsClick(expressNo: String)
        fun onConfirmBagClick()
        fun onShowAllBags()
        fun onBagDetailClick(bagId: Int, seq: Int)
        fun onSingleBookClick(bookId: Int)
    }

    // Every constructor ends in `init(context, attrs)`, which inflates the layout and then wires
    // it. This one-argument form passes no attributes.
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    fun setOnBagDetailClickListener(listener: OnBagDetailClickListener) {
        this.listener = listener
    }

    fun getOnBagDetailClickListener(): OnBagDetailClickListener? = listener

    // Inflates with attachToRoot true, so the layout's children become children of this
    // FrameLayout. The synthetic view references used in `init()` resolve only after this step,
    // which is why inflation comes first.
    private fun init(context: Context, attrs: AttributeSet? = null) {
        LayoutInflater.from(context).inflate(
            R.layout.layout_bag_detail, this, true
        )
        init()
    }

    fun setShowReceiveBagPopup(showReceiveBagPopup: Boolean) {
        this.showReceiveBagPopup = showReceiveBagPopup
    }

    fun setData(bean: VipBagBean) {
        this.bean = bean
        initView()
    }

    private fun init() {
        // Both guards keep a repeated `init()` from replacing the layout manager or stacking a
        // second 9dp spacing decoration. The span count of 4 matches the decoration's column count
        // of 4.
        if (rv_bag_book_list.layoutManager == null) {
            rv_bag_book_list.layoutManager = GridLayoutManager(context, 4)
        }
        if (rv_bag_book_list.itemDecorationCount == 0) {
            rv_bag_book_list.addItemDecoration(
                GridItemDecoration(
                    ConvertUtils.dp2px(9f),
                    4, false
                )
            )
        }
        rv_bag_book_list.adapter = adapter
        // With no item animator, `setNewData` swaps the whole list without change animations.
        rv_bag_book_list.itemAnimator = null
        // The previous and next handlers send the same numbers that `initView` writes as these
        // labels' text. Because `initView` hides an arrow whose value is 0, a visible arrow was
        // last rendered with a non-zero sequence.
        tv_previous_bag.setOnClickListener {
            listener?.onPreviousBagClick(bean!!.previousSequence)
        }
        tv_next_bag.setOnClickListener {
            listener?.onNextBagClick(bean!!.nextSequence)
        }

        btn_buy_card.setOnClickListener {
            listener?.onBuyCardClick()
        }

        btn_buy_book.setOnClickListener {
            listener?.onBuyBooksClick(bean!!.bagOrderId)
        }

        btn_return_book.setOnClickListener {
            listener?.onReturnBookClick(bean!!.bagOrderId)
        }

        btn_show_logistics.setOnClickListener {
            listener?.onShowLogisticsClick(bean!!.expressNo)
        }

        // This button is visible only in status 7. It reports both the order id and the bag's
        // position in the sequence.
        btn_show_bag_detail.setOnClickListener {
            listener?.onBagDetailClick(bean!!.bagOrderId, bean!!.sequence)
        }

        btn_confirm_bag.setOnClickListener {
            listener?.onConfirmBagClick()
        }

        tv_show_all.setOnClickListener {
            listener?.onShowAllBags()
        }

        // `position` indexes `adapter.data`, which holds the filtered list, so the reported id
        // matches the tapped cell rather than the same index in the raw `bookList`.
        adapter.setOnItemClickListener { adapter, view, position ->
            listener?.onSingleBookClick((adapter.data[position] as VipBookBean).bookId)
        }
    }

    // Returns early when no bean has been set. The three sequence labels are written for every
    // status. Each branch then sets the visibility of every switched view, so nothing from the
    // previous status lingers. A status outside 1–8 leaves all views as they were.
    private fun initView() {
        bean ?: return
        tv_index.text = bean!!.sequence.toString()
        tv_previous_bag.text = bean!!.previousSequence.toString()
        tv_next_bag.text = bean!!.nextSequence.toString()
        when (bean!!.bagStatus) {
            // Hides the sequence row, both arrows and all actions, and shows only the no-card
            // group with the bean's content. The book grid is not updated in this branch.
            1 -> {
                group_book_sequence.visibility = View.GONE
                tv_previous_bag.visibility = View.GONE
                tv_next_bag.visibility = View.GONE
                group_is_borrowing.visibility = View.GONE
                btn_buy_book.visibility = View.GONE
                btn_return_book.visibility = View.GONE
                btn_show_logistics.visibility = View.GONE
                btn_show_bag_detail.visibility = View.GONE
                group_not_touch_confirm_time.visibility = View.GONE
                group_have_not_card.visibility = View.VISIBLE
                group_to_confirm_bag.visibility = View.GONE
                fl_receive_bag_popup.visibility = View.GONE
                tv_have_not_card.text = bean!!.content
            }
            // The only branch that shows both the buy and return buttons. The content goes to the
            // return-time text. Books with ids 357 and 265 are dropped before display: for
            // example, ids [265, 10, 357] show only 10. A null `bookList` is passed through as
            // null.
            2 -> {
                group_book_sequence.visibility = View.VISIBLE
                tv_previous_bag.visibility =
                    if (bean!!.previousSequence == 0) View.GONE else View.VISIBLE
                tv_next_bag.visibility =
                    if (bean!!.nextSequence == 0) View.GONE else View.VISIBLE
                group_is_borrowing.visibility = View.VISIBLE
                btn_buy_book.visibility = View.VISIBLE
                btn_return_book.visibility = View.VISIBLE
                btn_show_logistics.visibility = View.GONE
                btn_show_bag_detail.visibility = View.GONE
                group_not_touch_confirm_time.visibility = View.GONE
                group_have_not_card.visibility = View.GONE
                group_to_confirm_bag.visibility = View.GONE
                fl_receive_bag_popup.visibility = View.GONE
                tv_return_time.text = bean?.content
                adapter.setNewData(bean!!.bookList?.filterNot { it.bookId == 357 || it.bookId == 265 })
            }

            // Shows the same filtered book grid as status 2, without buy or return. The logistics
            // button appears only when `expressNo` is non-empty, and it sends that number to the
            // listener.
            3 -> {
                group_book_sequence.visibility = View.VISIBLE
                tv_previous_bag.visibility =
                    if (bean!!.previousSequence == 0) View.GONE else View.VISIBLE
                tv_next_bag.visibility =
                    if (bean!!.nextSequence == 0) View.GONE else View.VISIBLE
                group_is_borrowing.visibility = View.VISIBLE
                btn_buy_book.visibility = View.GONE
                btn_return_book.visibility = View.GONE
                btn_show_logistics.visibility = if (bean!!.expressNo.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                btn_show_bag_detail.visibility = View.GONE
                group_not_touch_confirm_time.visibility = View.GONE
                group_have_not_card.visibility = View.GONE
                group_to_confirm_bag.visibility = View.GONE
                fl_receive_bag_popup.visibility = View.GONE
                tv_return_time.text = bean?.content
                adapter.setNewData(bean!!.bookList?.filterNot { it.bookId == 357 || it.bookId == 265 })
            }

            // Shows only the confirm-time group with the content. The adapter is not refreshed, so
            // it keeps whatever list it last received, hidden along with the borrowing group.
            4 -> {
                group_book_sequence.visibility = View.VISIBLE
                tv_previous_bag.visibility =
                    if (bean!!.previousSequence == 0) View.GONE else View.VISIBLE
                tv_next_bag.visibility =
                    if (bean!!.nextSequence == 0) View.GONE else View.VISIBLE
                group_is_borrowing.visibility = View.GONE
                btn_buy_book.visibility = View.GONE
                btn_return_book.visibility = View.GONE
                btn_show_logistics.visibility = View.GONE
                btn_show_bag_detail.visibility = View.GONE
                group_not_touch_confirm_time.visibility = View.VISIBLE
                group_have_not_card.visibility = View.GONE
                group_to_confirm_bag.visibility = View.GONE
                fl_receive_bag_popup.visibility = View.GONE
                tv_confirm_bag_time.text = bean?.content
            }

            // Shows the confirm group, plus the receive popup when the flag is set. The tip uses a
            // fixed first-bag wording when `sequence` is 1. Otherwise it interpolates the number,
            // so sequence 3 produces the text containing "第3个".
            5 -> {
                group_book_sequence.visibility = View.VISIBLE
                tv_previous_bag.visibility =
                    if (bean!!.previousSequence == 0) View.GONE else View.VISIBLE
                tv_next_bag.visibility =
                    if (bean!!.nextSequence == 0) View.GONE else View.VISIBLE
                group_is_borrowing.visibility = View.GONE
                btn_buy_book.visibility = View.GONE
                btn_return_book.visibility = View.GONE
                btn_show_logistics.visibility = View.GONE
                btn_show_bag_detail.visibility = View.GONE
                group_not_touch_confirm_time.visibility = View.GONE
                group_have_not_card.visibility = View.GONE
                group_to_confirm_bag.visibility = View.VISIBLE
                tv_to_confirm_bag.text = bean?.content
                fl_receive_bag_popup.visibility =
                    if (showReceiveBagPopup) View.VISIBLE else View.GONE
                tv_receive_bag_tip.text = if (bean!!.sequence == 1) {
                    "点击领取你的首个书袋"
                } else {
                    "点击领取你的第${bean!!.sequence}个书袋"
                }
            }

            // Shows the same filtered book grid with no buy, return or logistics actions, but adds
            // the bag-detail button.
            7 -> {
                group_book_sequence.visibility = View.VISIBLE
                tv_previous_bag.visibility =
                    if (bean!!.previousSequence == 0) View.GONE else View.VISIBLE
                tv_next_bag.visibility =
                    if (bean!!.nextSequence == 0) View.GONE else View.VISIBLE
                group_is_borrowing.visibility = View.VISIBLE
                btn_buy_book.visibility = View.GONE
                btn_return_book.visibility = View.GONE
                btn_show_logistics.visibility = View.GONE
                btn_show_bag_detail.visibility = View.VISIBLE
                group_not_touch_confirm_time.visibility = View.GONE
                group_have_not_card.visibility = View.GONE
                group_to_confirm_bag.visibility = View.GONE
                fl_receive_bag_popup.visibility = View.GONE
                tv_return_time.text = bean?.content
                adapter.setNewData(bean!!.bookList?.filterNot { it.bookId == 357 || it.bookId == 265 })
            }

            // Statuses 6 and 8 share one display: the filtered book grid with every action button
            // hidden.
            6, 8 -> {
                group_book_sequence.visibility = View.VISIBLE
                tv_previous_bag.visibility =
                    if (bean!!.previousSequence == 0) View.GONE else View.VISIBLE
                tv_next_bag.visibility =
                    if (bean!!.nextSequence == 0) View.GONE else View.VISIBLE
                group_is_borrowing.visibility = View.VISIBLE
                btn_buy_book.visibility = View.GONE
                btn_return_book.visibility = View.GONE
                btn_show_logistics.visibility = View.GONE
                btn_show_bag_detail.visibility = View.GONE
                group_not_touch_confirm_time.visibility = View.GONE
                group_have_not_card.visibility = View.GONE
                group_to_confirm_bag.visibility = View.GONE
                fl_receive_bag_popup.visibility = View.GONE
                tv_return_time.text = bean?.content
                adapter.setNewData(bean!!.bookList?.filterNot { it.bookId == 357 || it.bookId == 265 })
            }
        }
    }
}
