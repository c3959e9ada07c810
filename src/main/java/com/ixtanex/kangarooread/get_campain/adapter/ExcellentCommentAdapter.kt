/*
 * Binds post comments into rows that show the author's avatar, nickname, comment text and campaign
 * title. Tapping the avatar opens that user's home page. The isExpand flag, fixed at construction,
 * chooses between a plain text view and an ExpandTextView with a toggle label. In the toggle mode
 * each PostBean's own expand field records whether its text is open, so that state survives view
 * recycling and reaches the views through convert.
 */
package com.ixtanex.kangarooread.get_campain.adapter

import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.ExpandTextView
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import android.net.Uri
import com.chad.library.adapter.base.BaseViewHolder

class ExcellentCommentAdapter(list: List<PostBean>,private val isExpand:Boolean) :
    CommonAdapter<PostBean>(R.layout.item_previous_excellent_comment, list) {

    init {
        // Child clicks arrive only for views registered with addOnClickListener in convert, which
        // are the avatar and the toggle label.
        setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.iv_head -> {
                    var item = adapter.getData().get(position) as PostBean
                    IntentHelper.showUserHomeV2Activity(mContext,item.userId)
                }
                R.id.tv_expand ->{
                    var item = adapter.getData().get(position) as PostBean
                    // only one comment stays expanded at a time
                    adapter.data.forEach {
                        // Matching is by id, so the tapped comment is skipped here and keeps its
                        // current state for the flip below.
                        if ((it as PostBean).id!=item.id){
                            it.expand = false;
                        }
                    }
                    item.expand = !item.expand
                    // A full rebind is needed because the loop above can collapse rows anywhere in
                    // the list, not only the tapped one.
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder, it: PostBean?) {
        it?.let {
            // An empty avatar string falls back to a local placeholder image instead of being
            // parsed as a URI.
            if (it.accountAvatar.isEmpty()) {
                holder.getView<SimpleDraweeView>(R.id.iv_head).setActualImageResource(
                    R.mipmap.no_data)
            } else {
                val uri = Uri.parse(it.accountAvatar)
                showResizeImg(uri,
                    holder.getView(R.id.iv_head),
                    ConvertUtils.dp2px(40f),
                    ConvertUtils.dp2px(40f)
                )
            }
            holder.setText(R.id.account_name, it.accountNickname)
                .setText(R.id.tv_comment,it.content)
                .setText(R.id.tv_previous_render_title,it.campTitle)
                .setGone(R.id.top, holder.adapterPosition == 0)
                .setGone(R.id.tv_comment,!isExpand)
                .setGone(R.id.ll_comment_expand,isExpand!!)
                .setText(R.id.tv_expand,if(it.expand)"收起" else "展开")
                .addOnClickListener(R.id.tv_expand)
                .addOnClickListener(R.id.iv_head)
            if (isExpand!!){
                // The callbacks show the toggle and set its label when the text reports expanding
                // or collapsing, and hide it on onLoss.
                holder.getView<ExpandTextView>(R.id.tv_comment_expand) .setText(it.content,it.expand,object : ExpandTextView.Callback{
                    override fun onExpand() {
                        holder.setGone(R.id.tv_expand,true)
                            .setText(R.id.tv_expand,"收起")
                    }

                    override fun onCollapse() {
                        holder.setGone(R.id.tv_expand,true)
                            .setText(R.id.tv_expand,"展开")
                    }

                    override fun onLoss() {
                        holder.setGone(R.id.tv_expand,false)
                    }

                })
                holder.getView<ExpandTextView>(R.id.tv_comment_expand).setChanged(it.expand)

            }

        }

    }
}
