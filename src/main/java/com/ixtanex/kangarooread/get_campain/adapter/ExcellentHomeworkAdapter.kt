/*
 * Binds homework posts into cards that show the author, campaign title, post title and text.
 * Optional media follow: a video cover, a horizontal strip of image thumbnails and an audio
 * duration. Tapping a card opens the post detail screen for that post's id. Each media block is
 * hidden through setGone when its list is empty. The image strip gets a new nested adapter on
 * every bind, while its layout manager and spacing are set up only once per recycled RecyclerView.
 */
package com.ixtanex.kangarooread.get_campain.adapter

import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.home.entity.VideoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemDecoration
import com.ixtanex.kangarooread.utils.fresco.showResizeImg

class ExcellentHomeworkAdapter(list: List<PostBean>) : CommonAdapter<PostBean>(R.layout.item_previous_excellent_post,list) {
    init {
        setOnItemClickListener { adapter, view, position ->
            val item = adapter.getData().get(position) as PostBean
            IntentHelper.showTalkDetailActivity(mContext,item.id.toString())
        }
    }
    override fun convert(holder: BaseViewHolder, it: PostBean?) {
        it?.let {
            if (it.accountAvatar.isEmpty()){
                holder.getView<SimpleDraweeView>(R.id.iv_head).setActualImageResource(R.mipmap.no_data)
            }else{
                val uri = Uri.parse(it.accountAvatar)
                showResizeImg(uri, holder.getView(R.id.iv_head),ConvertUtils.dp2px(40f), ConvertUtils.dp2px(40f))
            }
            // Only the first video's cover is loaded, resized to 150 by 200 dp; with no video, the
            // fl_video frame is hidden further down.
            if(it.videoList.isNotEmpty()){
                val videoBean = it.videoList[0] as VideoBean
                var uri = Uri.parse(videoBean.coverUrl)
                showResizeImg(uri, holder.getView(R.id.iv_excellent_post),ConvertUtils.dp2px(150f), ConvertUtils.dp2px(200f))
            }
            // The strip is configured only when there are images; otherwise rv_imagelist is hidden
            // by the setGone call below.
            if (it.imageList.size > 0) {
                val rv = holder.getView<RecyclerView>(R.id.rv_imagelist)
                initImageList(rv, it)
            }
            holder.setText(R.id.account_name, it.accountNickname)
                .setText(R.id.tv_previous_render_title,it.campTitle)
                .setText(R.id.account_name, it.accountNickname)
                .setText(R.id.title, it.title)
                .setText(R.id.content, it.content)
                .setGone(R.id.rv_imagelist, it.imageList.size > 0)
                .setGone(R.id.fl_video, it.videoList.isNotEmpty())
                .setGone(R.id.rl_audio, it.audioList.isNotEmpty())
                .setGone(R.id.iv_excellent_homework, it.isExcellent)
                .setText(R.id.tv_audio_duration,if (it.audioList.isNotEmpty())AppUtil.parseVideoTime((it.audioList[0] as AudioBean).duration * 1000) else "")
        }
    }

    private fun initImageList(rv: RecyclerView, it: PostBean) {
        // Rows are recycled, so the manager and the 10 dp spacing decoration are added only when
        // absent; adding a decoration on every bind would stack the spacing.
        if (rv.layoutManager == null) {
            rv.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        }
        if (rv.itemDecorationCount == 0) {
            rv.addItemDecoration(HorizonLinearItemDecoration(ConvertUtils.dp2px(10f)))
        }
        rv.isNestedScrollingEnabled = false
        // The nested list shows maxImageList, while the badge count and the preview screen use the
        // full imageList together with the tapped thumbnail's position.
        rv.adapter = object : CommonAdapter<String>(R.layout.item_post_homepage_iamge,it.maxImageList ) {
            override fun convert(helperItem: BaseViewHolder, data: String?) {
                // The badge appears at position 2 only when there are more than three images; with
                // five images it reads "+2", and with three or fewer it stays hidden.
                helperItem.getView<SimpleDraweeView>(R.id.image).setImageURI(data)
                // the third thumbnail shows how many images are hidden
                helperItem.setGone(R.id.tv_more, helperItem.layoutPosition == 2 && it.imageList.size > 3)
                    .setText(R.id.tv_more, "+" + (it.imageList.size - 3))
                    .addOnClickListener(R.id.image)
            }
        }
        (rv.adapter as CommonAdapter<*>).setOnItemChildClickListener { adapter, view, position ->
            IntentHelper.showImagePreviewActivity(mContext, it.imageList, position)
        }
    }
}
