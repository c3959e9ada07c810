/*
 * Renders each unbought book as a selectable row with damage type choices, a description box and a
 * nested grid of damage photos. All row state lives in the ReadBookBean, so every rebind restores
 * selection, type, text and images from it. Taps on the checkbox and type labels go to the
 * activity's child click listener. The nested grid hands add taps to the activity's image chooser
 * through addImgPosition and handles deletes itself.
 */
package com.ixtanex.kangarooread.member.activity

import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration

class ReportDamageAdapter(private val activity: ReportDamageActivity, list: MutableList<ReadBookBean>?) : CommonAdapter<ReadBookBean>(R.layout.item_report_damage, list) {
    override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
        if (item != null) {
            helper.getView<Book>(R.id.book).setBookImage(item.coverPicture)
            helper.getView<Book>(R.id.book).setIconVisible(item.audioCount)
            helper.getView<View>(R.id.ll_checkbox_report).isSelected = item.selected
            helper.getView<View>(R.id.tv_damage_type_1).isSelected = item.damageType == 1
            helper.getView<View>(R.id.tv_damage_type_2).isSelected = item.damageType == 2
            helper.getView<View>(R.id.tv_damage_type_99).isSelected = item.damageType == 99
            // The watcher from the previous binding is removed before setText; otherwise setting
            // the text would write this item's text into the recycled row's old bean.
            if (helper.getView<View>(R.id.et_damage_text).tag is TextWatcher) {
                helper.getView<EditText>(R.id.et_damage_text).removeTextChangedListener((helper.getView<View>(R.id.et_damage_text).tag as TextWatcher))
            }
            // The photo count leaves out the add tile when present, e.g. [a, b, add] shows 2/9.
            // The form shows only while the row is selected, and the photo area only for types
            // other than 1.
            helper.setText(R.id.tv_book_name, "${item.saleTitle}")
                    .setText(R.id.et_damage_text, item.damageText)
                    .setText(R.id.tv_text_count, "${item.damageText.length} / 100")
                    .setText(R.id.tv_damage_img_count, "损坏照片，必填${if(item.damageImgs.contains(activity.defaultAddImg)) item.damageImgs.size - 1 else item.damageImgs.size}/9")
                    .setGone(R.id.ll_report_layout, item.selected)
                    .setGone(R.id.ll_report_damage_imgs, item.damageType != 1)
                    .addOnClickListener(R.id.ll_checkbox_report)
                    .addOnClickListener(R.id.tv_damage_type_1)
                    .addOnClickListener(R.id.tv_damage_type_2)
                    .addOnClickListener(R.id.tv_damage_type_99)

            // A new watcher is made for each bind and kept in the view's tag, so the next bind can
            // remove it.
            val textWatcher = DamageTextWatcher(helper, item)
            helper.getView<EditText>(R.id.et_damage_text).addTextChangedListener(textWatcher)
            helper.setTag(R.id.et_damage_text, textWatcher)
            if (helper.getView<RecyclerView>(R.id.packageDamageReportRecyclerView).layoutManager == null) {
                helper.getView<RecyclerView>(R.id.packageDamageReportRecyclerView).layoutManager = GridLayoutManager(activity.applicationContext, 3)
            }

            if (helper.getView<RecyclerView>(R.id.packageDamageReportRecyclerView).itemDecorationCount == 0) {
                helper.getView<RecyclerView>(R.id.packageDamageReportRecyclerView).addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(15f), 3, false))
            }

            // Normalizes the list before the grid adapter receives the same list: below nine
            // entries the add tile is added, and above nine it is dropped.
            activity.onImageListChanges(item.damageImgs)

            val data = item.damageImgs

            helper.getView<RecyclerView>(R.id.packageDamageReportRecyclerView).adapter = DamageImageAdapter(data)
            (helper.getView<RecyclerView>(R.id.packageDamageReportRecyclerView).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, view, position ->
                if (adapter.data[position] == activity.defaultAddImg) {
                    // Stores the adapter position, which counts the header, so this line and the
                    // activity subtract 1 to reach the data index; the chooser's limit is 9 minus
                    // the real photos.
                    activity.addImgPosition = helper.adapterPosition
                    Constants.showChooseImagesActivity(activity, activity.maxImageCount - this@ReportDamageAdapter.data[activity.addImgPosition-1].damageImgs.filter { it != activity.defaultAddImg }.size, false, 11111)
                }
            }
            (helper.getView<RecyclerView>(R.id.packageDamageReportRecyclerView).adapter as CommonAdapter<*>).setOnItemChildClickListener { adapter, view, position ->
                item.damageImgs.removeAt(position)
                // Rebinding the whole row refreshes the count text and reruns onImageListChanges,
                // which puts back the add tile after a delete.
                notifyItemChanged(helper.adapterPosition)
            }


        }

    }
}
