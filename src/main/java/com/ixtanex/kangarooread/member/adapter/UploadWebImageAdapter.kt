package com.ixtanex.kangarooread.member.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.ItemDragHelperCallback
import com.ixtanex.kangarooread.base.ItemTouchListener
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import java.util.Collections

class UploadWebImageAdapter(private val width: Int, imageList: List<String>) :
    CommonAdapter<String>(R.layout.item_upload, imageList), ItemTouchListener {

    // the "add image" placeholder entry, never a valid drop target
    private val defaultAddImg = "res://com.ixtanex.kangarooread/${R.mipmap.ic_upload_add}"
    /**
     * convert reads this flag, so a change affects only rows bound after it.
     */
    var showDelete=true

    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.apply {
            // The delete button shows only when showDelete is true and the entry is not a
            // resource.
            helper.setGone(R.id.item_image_delete, showDelete&& !startsWith("res"))
            if (startsWith("res")) {
                helper.getView<SimpleDraweeView>(R.id.img)
                    ?.setImageURI(this)
            } else if (startsWith("http")) {
                helper.getView<SimpleDraweeView>(R.id.img)
                    ?.setImageURI(this)
            } else {
                helper.getView<SimpleDraweeView>(R.id.img)
                    ?.setImageURI("file://$this")
            }
            helper.addOnClickListener(R.id.item_image_delete)
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Adapter positions include header rows, so headerLayoutCount is subtracted before
        // indexing mData. With one header, a drop at position 3 checks mData[2]. A negative index
        // means the target is a header, so the move is refused, as it is when the target is the
        // add placeholder.
        if(toPosition-headerLayoutCount>=0 &&mData[toPosition-headerLayoutCount]!=defaultAddImg){
            Collections.swap(mData, fromPosition - headerLayoutCount, toPosition - headerLayoutCount)
            // notifyItemMoved takes the raw adapter positions that the drag callback passed in.
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    /**
     * Swipe dismissal does nothing. The list order is already updated step by step in onItemMove.
     */
    override fun onItemDismiss(position: Int) {

    }

    /**
     * Nothing is needed when a drag ends, because mData already holds the final order.
     */
    override fun onClearView(mode: ItemDragHelperCallback.MODE, position: Int) {

    }

}
