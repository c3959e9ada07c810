/*
 * Binds the benefit detail content list, choosing a layout by each item's itemType: 3 shows the
 * context string as text, 4 treats the context string as one image URL, and 6 shows the item's
 * imageList in a nested vertical list. Each image is drawn at the screen width less 30dp. Tapping
 * an image opens the image preview screen on the tapped picture.
 */
package com.ixtanex.kangarooread.benefit.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.benefit.entity.BenefitDetailVos
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.fresco.showImage

class BenefitDetailAdapter : BaseMultiItemQuickAdapter<BenefitDetailVos, BaseViewHolder>(arrayListOf()) {

    init {
        addItemType(3, R.layout.item_creator_content)
        addItemType(4, R.layout.item_creator_image)
        addItemType(6, R.layout.item_creator_image_list)

        // Only type 4 rows react to taps; their single URL is wrapped in a one-element list and
        // previewed at index 0. Text and list rows ignore the outer click, since list images have
        // their own listener.
        setOnItemClickListener { adapter, view, position ->
            if ((adapter.data[position] as BenefitDetailVos).itemType == 4) {
                IntentHelper.showImagePreviewActivity(mContext, arrayOf((adapter.data[position] as BenefitDetailVos).context).toMutableList(), 0)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: BenefitDetailVos?) {
        if (item != null) {
            when (helper.itemViewType) {
                3 -> {
                    helper.setText(R.id.tv_content, item.context)
                }
                4 -> {
                    // Target width is screen width minus 30dp, e.g. a 1080px screen at density 3
                    // gives 1080 - 90 = 990px.
                    showImage(helper.getView<SimpleDraweeView>(R.id.sd_img),
                            item.context, BaseActivity.screenWidth - ConvertUtils.dp2px(30f))
                }
                6 -> {
                    helper.getView<RecyclerView>(R.id.rv_benefit_detail).isFocusableInTouchMode = false
                    // The layout manager is kept across rebinds of a recycled holder, so it is
                    // only created when the holder has none yet.
                    if (helper.getView<RecyclerView>(R.id.rv_benefit_detail).layoutManager == null)
                        helper.getView<RecyclerView>(R.id.rv_benefit_detail).layoutManager = LinearLayoutManager(mContext)
                    // A new adapter is built on every bind so the nested list always shows this
                    // item's imageList, not that of a row the holder showed before.
                    helper.getView<RecyclerView>(R.id.rv_benefit_detail).adapter = object : CommonAdapter<String>(R.layout.item_creator_image, item.imageList) {
                        override fun convert(helper: BaseViewHolder, it: String?) {
                            if (it != null) {
                                showImage(helper.getView<SimpleDraweeView>(R.id.sd_img),
                                        it, BaseActivity.screenWidth - ConvertUtils.dp2px(30f))
                            }
                        }

                    }
                    (helper.getView<RecyclerView>(R.id.rv_benefit_detail).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
                        IntentHelper.showImagePreviewActivity(mContext, item.imageList, position)
                    }
                }
            }
        }
    }


}
