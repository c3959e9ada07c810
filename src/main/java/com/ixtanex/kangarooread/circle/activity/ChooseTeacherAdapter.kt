/*
 * Binds each ActivityTeacherBean to a row showing its avatar, its name, a selection tick driven by
 * isSelected and a horizontal strip of tag images. The owning activity toggles isSelected and
 * calls notifyItemChanged, so convert is where that flag becomes visible.
 */
package com.ixtanex.kangarooread.circle.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.circle.entity.ActivityTeacherBean

class ChooseTeacherAdapter(private val activity: ChooseActivityTeacherActivity, list:List<ActivityTeacherBean>) : CommonAdapter<ActivityTeacherBean>(R.layout.item_choose_teacher,list) {


    override fun convert(helper: BaseViewHolder, item: ActivityTeacherBean?) {
        // A null item leaves the recycled row as it was.
        item?.run {
            helper.getView<SimpleDraweeView>(R.id.iv_teacher).setImageURI(avatar)
            helper.setText(R.id.tv_teacher_name,this.name)
            // The tag strip is visible only when the bean has at least one tag, and gone
            // otherwise.
            helper.setGone(R.id.rv_teacher_tag, !teacherTag.isEmpty())
            helper.getView<View>(R.id.iv_select).isSelected = this.isSelected
            // Keeps the inner strip out of nested scrolling with the outer list.
            helper.getView<RecyclerView>(R.id.rv_teacher_tag).isNestedScrollingEnabled = false
            helper.getView<RecyclerView>(R.id.rv_teacher_tag).run {
                layoutManager = LinearLayoutManager(activity.applicationContext, LinearLayoutManager.HORIZONTAL,false)
                // A new layout manager and adapter are set on every bind because the row may have
                // been recycled from another teacher; only the first two tags are shown.
                adapter = object : CommonAdapter<String>(R.layout.item_teacher_tag, teacherTag.take(2)) {
                    override fun convert(holder: BaseViewHolder, item: String?) {
                        item?.run {
                            holder.getView<SimpleDraweeView>(R.id.iv_teacher_tag).setImageURI(this)
                        }
                    }

                }
            }

        }
    }
}
