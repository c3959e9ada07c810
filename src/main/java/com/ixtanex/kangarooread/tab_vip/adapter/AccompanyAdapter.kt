/*
 * Binds accompany posts into item_vip_accompany cells and routes taps on them. The click handler
 * is set once in init and reads the tapped post from the adapter's current data by position, so it
 * follows later list changes. convert fills each row's cover, avatar, title and media tag.
 */
package com.ixtanex.kangarooread.tab_vip.adapter

import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.tab_vip.entity.VipAccompanyPostBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AccompanyAdapter(private val list: MutableList<VipAccompanyPostBean>) : CommonAdapter<VipAccompanyPostBean>(R.layout.item_vip_accompany, list) {
    init {
        onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as VipAccompanyPostBean
            // Type 7 opens talk detail with the post id as a string; every other type goes to the
            // read-book screen with no post argument.
            if (bean.type == 7) {
                IntentHelper.showTalkDetailActivity(mContext, bean.id.toString())
            } else {
                IntentHelper.showReadBookActivity(mContext)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: VipAccompanyPostBean?) {
        item?.run {
            helper.getView<SimpleDraweeView>(R.id.sd_cover_img).setImageURI(item.image)
            helper.getView<SimpleDraweeView>(R.id.sd_head).setImageURI(item.recorderAvatar)
            helper.run {
                // setGone shows a view on true and hides it as GONE on false. The tag appears only
                // for video or audio posts, and the avatar only for a non-empty URL. The icon is
                // the video one whenever videoPost is set, else the audio one.
                setText(R.id.tv_post_title, item.title)
                        .setGone(R.id.ic_tag, item.videoPost || item.audioPost)
                        .setGone(R.id.sd_head, item.recorderAvatar.isNotEmpty())
                        .setImageResource(
                                R.id.ic_tag,
                                if (item.videoPost) R.mipmap.ic_accompany_video
                                else R.mipmap.ic_accompany_post_audio
                        )
            }
        }
    }
}
