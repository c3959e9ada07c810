/*
 * Binds each report block to an item with a background image at the block's ratio and a nested
 * list of text entries. Holders are recycled, so it remembers each nested list's first layout
 * params and gives the special margins only to the last block. It also adds a layout manager and a
 * decoration just once per view.
 */
package com.ixtanex.kangarooread

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import java.util.WeakHashMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.AppQuestionaireResultBlockVo
import com.ixtanex.kangarooread.utils.decoration.LinearItemDecoration

class ResultBlockAdapter(
    private val activity: QuestionResultActivity,
    list: MutableList<AppQuestionaireResultBlockVo>
) :
    CommonAdapter<AppQuestionaireResultBlockVo>(R.layout.item_result, list) {
    /**
     * Weak keys mean detached item views are not held by this map.
     */
    private val originalParams = WeakHashMap<View, ViewGroup.LayoutParams>()

    override fun convert(helper: BaseViewHolder, item: AppQuestionaireResultBlockVo?) {
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.sd_bg).aspectRatio = it.getRatio()
            helper.getView<SimpleDraweeView>(R.id.sd_bg).setImageURI(it.backgroundImg)
            val rvText = helper.getView<RecyclerView>(R.id.rv_text)
            // The params are captured before any reset, so even a view first bound at the last
            // position stores its inflated params.
            val original = originalParams.getOrPut(rvText) { rvText.layoutParams }
            // Example: a view bound at the last index gets new params and is later recycled for
            // index 0; its params are no longer the stored ones, so they are restored.
            if (helper.adapterPosition == data.size - 1) {
                resetLayoutParams(rvText)
            } else if (rvText.layoutParams !== original) {
                rvText.layoutParams = original
            }
            if (helper.getView<RecyclerView>(R.id.rv_text).layoutManager == null) {
                helper.getView<RecyclerView>(R.id.rv_text).layoutManager =
                    LinearLayoutManager(activity.applicationContext)
            }
            // Reused views keep their decorations; without this check each bind would add another
            // 5dp of spacing.
            if (helper.getView<RecyclerView>(R.id.rv_text).itemDecorationCount == 0) {
                helper.getView<RecyclerView>(R.id.rv_text).addItemDecoration(
                    LinearItemDecoration(
                        ConvertUtils.dp2px(
                            5f
                        )
                    )
                )
            }
            helper.getView<RecyclerView>(R.id.rv_text).adapter =
                ResultContextAdapter(it.contextVoList)
        }
    }

    /**
     * Margins are given in dp and converted to pixels for the current screen.
     */
    private fun resetLayoutParams(view: View) {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.topMargin = ConvertUtils.dp2px(23f)
        params.leftMargin = ConvertUtils.dp2px(54f)
        params.rightMargin = ConvertUtils.dp2px(54f)
        view.layoutParams = params
    }
}
