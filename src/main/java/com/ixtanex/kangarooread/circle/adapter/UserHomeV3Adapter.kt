/*
 * Binds user-home timeline rows of three kinds to their layouts. Day rows show a title, a subtitle
 * and a vertical list of posts. Month and year rows share one layout with a count and a
 * three-column grid of at most three images. Each day row's child adapter is stored on its bean,
 * so removeChild can delete one post or the whole row. Clicking a row whose type is 2 or 3 opens
 * the post list for the given userId, with that row's type and createTime.
 */
package com.ixtanex.kangarooread.circle.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.member.entity.UserHomeV2Bean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration

class UserHomeV3Adapter(private var userId: Int) : BaseMultiItemQuickAdapter<UserHomeV2Bean, BaseViewHolder>(arrayListOf()) {
  init {
    addItemType(UserHomeV2Bean.TYPE_DAY, R.layout.item_user_home_v3_day)
    addItemType(UserHomeV2Bean.TYPE_MONTH, R.layout.item_user_home_v3_month)
    addItemType(UserHomeV2Bean.TYPE_YEAR, R.layout.item_user_home_v3_month)

    setOnItemClickListener { adapter, _, position ->
      val bean = adapter.data[position] as UserHomeV2Bean
      if (bean.type == 2 || bean.type == 3) {
        IntentHelper.showUserPostListActivity(mContext, userId, bean.type, bean.createTime)
      }
    }
  }

  override fun convert(helper: BaseViewHolder, item: UserHomeV2Bean?) {
    item?.let {
      when (helper.itemViewType) {
        UserHomeV2Bean.TYPE_DAY -> {
          helper.setText(R.id.tv_item_title, it.date)
          helper.setText(R.id.tv_item_subtitle, it.title)
          val rv = helper.getView<RecyclerView>(R.id.rv_images)
          rv.isNestedScrollingEnabled = false
          if (rv.layoutManager == null) {
            rv.layoutManager = LinearLayoutManager(mContext)
          }
          // A new child adapter is built on every bind and replaces the one stored on the bean.
          it.adapter = UserHomeDayAdapter(it.postList)
          rv.adapter = it.adapter
        }
        UserHomeV2Bean.TYPE_MONTH, UserHomeV2Bean.TYPE_YEAR -> {
          helper.setText(R.id.tv_item_title, it.date)
              .setText(R.id.tv_item_subtitle, it.subtitle)
              .setText(R.id.tv_record_count, it.count.toString())

          val rv = helper.getView<RecyclerView>(R.id.rv_images)
          rv.isNestedScrollingEnabled = false
          // Forward touches on the image grid to the item view so the row click still fires
          rv.setOnTouchListener { _, event ->
            helper.itemView.onTouchEvent(event)
            // Returning false leaves the touch unconsumed, so the inner grid still handles it.
            false
          }
          if (rv.layoutManager == null) {
            rv.layoutManager = GridLayoutManager(mContext, 3)
          }
          // This check keeps a recycled view from gaining an extra spacing decoration on each
          // bind.
          if (rv.itemDecorationCount == 0) {
            rv.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10f), 3, false))
          }
          // Only the first three images are shown, and image clicks are cleared so the row click
          // applies.
          rv.adapter = GridImageAdapter(it.imageList.take(3).toMutableList()).apply {
            setOnItemClickListener(null)
          }
        }
      }
    }
  }

  fun removeChild(position: Int, childPosition: Int) {
    // When only one post is left, the whole row is removed rather than kept with no posts.
    if ((data[position] as UserHomeV2Bean).postList.size == 1) {
      remove(position)
    } else {
      (data[position] as UserHomeV2Bean).adapter?.remove(childPosition)
    }
  }

}
