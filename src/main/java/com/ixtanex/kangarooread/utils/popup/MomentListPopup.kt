/*
 * Lists moment entries in a popup that slides in and out vertically over 200 ms. The constructor's
 * list is bound to a RecyclerView through a lazily built adapter. Tapping a row dismisses the
 * popup and then passes that row's position to the caller's listener. The top area and the close
 * button only dismiss.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.MaxRecyclerView
import com.ixtanex.kangarooread.home.entity.MomentBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

/**
 * desc:圈子详情列表菜单弹窗
 */
class MomentListPopup(
    private val context: Context,
    private val list: List<MomentBean>,
    private val listener: OnItemClickListener
) : BasePopupWindow(context) {
    /**
     * Built on first access, which happens in init. The icon depends on type: type 3 shows the
     * comment icon, and any other type, such as 1 or 5, shows the like icon.
     */
    private val adapter by lazy {
        object : CommonAdapter<MomentBean>(R.layout.item_moment, list) {
            override fun convert(helper: BaseViewHolder, item: MomentBean?) {
                // A null item leaves that row's views as they were, since nothing is set.
                item?.apply {
                    helper.setText(R.id.tv_role_str, this.relationName)
                        .setText(R.id.tv_moment_str, this.content)
                        .setText(R.id.tv_time, AppUtil.parseTime(this.factTime))
                        .setImageResource(
                            R.id.iv_icon,
                            if (item.type == 3) R.mipmap.ic_audio_danmu_comment else R.mipmap.ic_audio_danmu_like
                        )
                }
            }
        }
    }

    /**
     * Returns the context held by this class's own constructor property.
     */
    fun getContext_2(): Context = context

    init {
        findViewById<MaxRecyclerView>(R.id.rv).apply {
            // The this@MomentListPopup qualifier is needed because inside apply, a bare context or
            // adapter would resolve to the RecyclerView's own members.
            layoutManager = LinearLayoutManager(this@MomentListPopup.context)
            adapter = this@MomentListPopup.adapter
        }

        adapter.apply {
            // Position is the zero-based index into list, so the caller can look up
            // list[position]. Dismissal starts before the callback runs.
            onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    dismiss()
                    listener.OnItemClick(position)
                }
        }

        findViewById<View>(R.id.top).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_moment_list)
    }

    /**
     * Starts offset by one full height of the view and moves to rest in 200 ms; the dismiss
     * animation runs the same path backwards.
     */
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 200)
    }
}
