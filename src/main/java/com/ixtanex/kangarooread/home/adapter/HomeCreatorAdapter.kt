/*
 * Binds creator feed entries (WriterPageBean) to three layouts: article, video and topic. convert
 * fills text, images and tag rows for each type, and for topics it also builds a nested horizontal
 * avatar list. onAttachedToRecyclerView gives videos one grid span and everything else two. The
 * adapter starts with an empty list, so entries must be supplied through the base adapter's data
 * before anything shows. Because holders are recycled, each optional view is set to shown or gone
 * on every bind, not only when it has content.
 */
package com.ixtanex.kangarooread.home.adapter

import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.creator.entity.WriterPageBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.fresco.showResizeCachedBlurImg

class HomeCreatorAdapter :
    BaseMultiItemQuickAdapter<WriterPageBean, BaseViewHolder>(ArrayList<WriterPageBean>()) {
    /**
     * A null item binds nothing, and a view type other than the three registered ones is left as
     * it is.
     */
    override fun convert(helper: BaseViewHolder, item: WriterPageBean?) {
        item?.let {
            when (helper.itemViewType) {
                // The author tag shows only the text before the first comma of userTitle: "a,b"
                // shows "a", and a value with no comma shows in full. The view count is pv passed
                // through AppUtil.formatNum, followed by a fixed suffix.
                WriterPageBean.TYPE_ARTICLE -> {
                    //图片
                    (helper.getView(R.id.iv_cover) as SimpleDraweeView).setImageURI(it.imageUrls)
                    (helper.getView(R.id.tv_title) as TextView).text = it.title
                    (helper.getView(R.id.tv_creator_name) as TextView).text = it.userShowName
                    (helper.getView(R.id.tv_author_tag) as TextView).text = it.userTitle.split(",")[0]
                    (helper.getView(R.id.tv_like_count) as TextView).text =AppUtil.formatNum(it.pv.toString(),false) +"人看过"
                    // setGone(id, true) shows the view and setGone(id, false) hides it. With two
                    // tags, the row and tags 1 and 2 show while tag 3 is gone. With no tags the
                    // whole row is hidden, and tags past the third are never shown.
                    if (it.tagVoList.isNotEmpty()) {
                        helper.setGone(R.id.ll_tags, true)
                        helper.setText(R.id.tv_tag_1, it.tagVoList[0].name)
                        // The else branches matter here: without them, a recycled holder that last
                        // showed three tags would keep a stale second or third tag.
                        if (it.tagVoList.size > 1) {
                            helper.setGone(R.id.ll_tag_2, true).setText(
                                R.id.tv_tag_2,
                                it.tagVoList[1].name
                            )

                        } else helper.setGone(R.id.ll_tag_2, false)

                        if (it.tagVoList.size > 2) {
                            helper.setGone(R.id.ll_tag_3, true).setText(
                                R.id.tv_tag_3,
                                it.tagVoList[2].name
                            )
                        } else helper.setGone(R.id.ll_tag_3, false)
                    } else {
                        helper.setGone(R.id.ll_tags, false)
                    }

                }

                // Binds the same fields as an article, plus the author avatar.
                WriterPageBean.TYPE_VIDEO -> {
                    //封面
                    (helper.getView(R.id.iv_avatar) as SimpleDraweeView).setImageURI(it.userAvator)
                    (helper.getView(R.id.iv_cover) as SimpleDraweeView).setImageURI(it.imageUrls)
                    (helper.getView(R.id.tv_title) as TextView).text = it.title
                    (helper.getView(R.id.tv_creator_name) as TextView).text = it.userShowName
                    (helper.getView(R.id.tv_author_tag) as TextView).text = it.userTitle.split(",")[0]
                    (helper.getView(R.id.tv_like_count) as TextView).text =AppUtil.formatNum(it.pv.toString(),false) +"人看过"
                    if (it.tagVoList.isNotEmpty()) {
                        helper.setGone(R.id.ll_tags, true)
                        helper.setText(R.id.tv_tag_1, it.tagVoList[0].name)
                        if (it.tagVoList.size > 1) {
                            helper.setGone(R.id.ll_tag_2, true).setText(
                                R.id.tv_tag_2,
                                it.tagVoList[1].name
                            )
                        } else helper.setGone(R.id.ll_tag_2, false)

                        if (it.tagVoList.size > 2) {
                            helper.setGone(R.id.ll_tag_3, true).setText(
                                R.id.tv_tag_3,
                                it.tagVoList[2].name
                            )
                        } else helper.setGone(R.id.ll_tag_3, false)
                    } else {
                        helper.setGone(R.id.ll_tags, false)
                    }
                }
                // The blurred cover is loaded at (screen width minus 30dp) by 132dp, and only when
                // coverImage is non-empty.
                WriterPageBean.TYPE_TOPIC -> {
                    //封面
                    if (it.mpTopicVo.coverImage.isNotEmpty()){
                        val uri = Uri.parse(it.mpTopicVo.coverImage)
                        showResizeCachedBlurImg(
                            uri, helper.getView(R.id.sd_blur_img) as SimpleDraweeView, BaseActivity.screenWidth-ConvertUtils.dp2px(30f), ConvertUtils.dp2px(
                            132f))
                    }
                    (helper.getView(R.id.rvMember) as RecyclerView).layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
                    (helper.getView(R.id.rvMember) as RecyclerView).adapter = object : CommonAdapter<String>(R.layout.item_avatar,it.mpTopicVo.picUrls){
                        // The nested list gets a new horizontal layout manager and a new adapter
                        // on every bind, built over this topic's picUrls. Each non-null URL is
                        // loaded into one avatar view.
                        override fun convert(holder: BaseViewHolder, it: String?) {
                            it?.let {_it ->
                                (holder.getView(R.id.iv_avatar) as SimpleDraweeView).setImageURI(_it)
                            }
                        }

                    }
                    (helper.getView(R.id.tv_topic_title) as TextView).text = it.mpTopicVo.title
                    (helper.getView(R.id.tv_discuss_count) as TextView).text =it.mpTopicVo.attendCount.toString() + "位家长在讨论"
                    // The member row is hidden when picUrls is empty and shown otherwise, and this
                    // is reset on every bind.
                    helper.setGone(R.id.rvMember ,it.mpTopicVo.picUrls.isNotEmpty())
                }
                else -> {
                }
            }
        }

    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Only videos take one span; articles, topics and unknown types take two.
                    return when(getItemViewType(position)){
                        WriterPageBean.TYPE_VIDEO->1
                        else->2
                    }


                }
            }
        }
    }

    /**
     * Each of the three types handled in convert is registered here with its own layout.
     */
    init {
        addItemType(WriterPageBean.TYPE_ARTICLE, R.layout.item_home_creator_article)
        addItemType(WriterPageBean.TYPE_VIDEO, R.layout.item_home_creator_video)
        addItemType(WriterPageBean.TYPE_TOPIC, R.layout.item_home_creator_topic)
    }




}
