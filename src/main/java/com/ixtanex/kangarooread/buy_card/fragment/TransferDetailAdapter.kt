/*
 * Binds the single group row built by SendCardDetailFragment. The row shows the logged-in user's
 * avatar and nickname, the group's count, and a nested RecyclerView with one line per
 * TransferBean. Each bind creates a new nested adapter over it.transferBeanList. Clicks on a
 * line's recycle button go back to fragment.showRecycleCardDialog with that record's
 * transferCardId.
 */
package com.ixtanex.kangarooread.buy_card.fragment

import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.buy_card.entity.RealTransferBean
import com.ixtanex.kangarooread.buy_card.entity.TransferBean
import com.ixtanex.kangarooread.utils.date.DateUtils

class TransferDetailAdapter(private val fragment: SendCardDetailFragment, list: MutableList<RealTransferBean>) : CommonAdapter<RealTransferBean>(R.layout.item_transfer_detail, list) {

    override fun convert(helper: BaseViewHolder, item: RealTransferBean?) {
        item?.let {
            // The avatar and nickname come from the current user held by BaseApplication, not from
            // the record, because the sender is always the viewer.
            helper.getView<SimpleDraweeView>(R.id.sev_avatar).setImageURI(BaseApplication.getInstance().user.accountVo.avatar)
            // With a count of 5, the label reads 出卡5张.
            helper.setText(R.id.tv_transfer_card_count, "出卡${it.count}张")
                    .setText(R.id.tv_name, BaseApplication.getInstance().user.accountVo.nickname)
            helper.getView<RecyclerView>(R.id.rv_transfer_card).layoutManager = LinearLayoutManager(fragment.context)
            // A new layout manager and adapter are set on every bind, so the nested list always
            // matches the current item.
            helper.getView<RecyclerView>(R.id.rv_transfer_card).adapter = object : CommonAdapter<TransferBean>(R.layout.item_transfer_sub_card, it.transferBeanList) {
                override fun convert(holder: BaseViewHolder, item: TransferBean?) {
                    item?.run {
                        // An empty toUser.name means the card has not been claimed. In that case
                        // the line shows a placeholder name and the expiry time with an
                        // auto-return note; otherwise it shows the recipient's name and
                        // createTime. The recycle button is visible only when recycle is true.
                        holder.setText(R.id.tv_card_info, card.name)
                                .setText(R.id.tv_name, if (TextUtils.isEmpty(toUser.name)) "暂未领取" else toUser.name)
                                .setText(R.id.tv_card_count, "x $quantity")
                                .setText(R.id.tv_expire_time, if (TextUtils.isEmpty(toUser.name)) DateUtils.getDate2String(expireTime, "MM月dd日 HH:mm") + "未领取自动退回" else DateUtils.getDate2String(createTime, "MM月dd日 HH:mm"))
                                .setGone(R.id.ll_recycle_card, recycle)
                                .addOnClickListener(R.id.ll_recycle_card)
                    }
                }
            }
            // The listener is set on the nested adapter, so position indexes transferBeanList, and
            // the item is cast back to TransferBean to read its id.
            helper.getView<RecyclerView>(R.id.rv_transfer_card).adapter.let { adapter ->
                (adapter as CommonAdapter<*>).setOnItemChildClickListener { meAdapter, view, position ->
                    when (view.id) {
                        R.id.ll_recycle_card -> {
                            fragment.showRecycleCardDialog((meAdapter.data[position] as TransferBean).transferCardId)
                        }
                    }
                }
            }
        }
    }
}
