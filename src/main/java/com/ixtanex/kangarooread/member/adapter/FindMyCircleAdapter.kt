/*
 * Displays circle rows in three layouts, chosen by each MyCircleBean's item type through
 * addItemType. Only my-circle rows receive data: a cover image, a title and an unread-count badge.
 * The find-more and show-more rows use their layouts unchanged, since their branches in convert
 * are empty.
 */
package com.ixtanex.kangarooread.member.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.member.entity.MyCircleBean

class FindMyCircleAdapter : BaseMultiItemQuickAdapter<MyCircleBean, BaseViewHolder>( mutableListOf()) {

    init {
        addItemType(MyCircleBean.TYPE_FIND_MORE,R.layout.item_find_more_circle)
        addItemType(MyCircleBean.TYPE_MY_CIRCLE,R.layout.item_my_circle)
        addItemType(MyCircleBean.TYPE_SHOW_MORE_MY_CIRCLE,R.layout.item_show_more_my_circle)
    }

    override fun convert(helper: BaseViewHolder, item: MyCircleBean?) {
        item?.also{
            when(helper.itemViewType){
                MyCircleBean.TYPE_FIND_MORE->{

                }
                MyCircleBean.TYPE_MY_CIRCLE->{
                    // The cover URI is set directly on the Fresco view.
                    helper.getView<SimpleDraweeView>(R.id.iv_img)
                            .setImageURI(it.coverPic)
                    // The badge is hidden when msgCount is zero or less and capped in its text, so
                    // 7 shows "7" and 150 shows "99+".
                    helper.setText(R.id.tv_title,it.title)
                            .setGone(R.id.tv_message_count, it.msgCount > 0)
                            .setText(R.id.tv_message_count, if (it.msgCount > 99) "99+" else it.msgCount.toString())
                }
                MyCircleBean.TYPE_SHOW_MORE_MY_CIRCLE->{

                }
            }
        }
    }
}
