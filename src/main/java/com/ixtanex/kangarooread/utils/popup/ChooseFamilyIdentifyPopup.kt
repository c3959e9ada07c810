/*
 * Asks the user to pick a family role toward the named baby from a four-column grid, greeting them
 * by the nickname of the application's current user. Selection lives in each bean's selected flag.
 * A tap clears every flag in the list, sets the tapped one and rebinds all rows, whose text colour
 * and background follow the flag. The next button reports the selected position through the
 * listener, or shows a toast and reports nothing if none is selected. The popup slides up from
 * below over 200 ms and slides back down on dismiss.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.read_book.entity.FamilyIdentifyBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration

import razerdp.basepopup.BasePopupWindow

class ChooseFamilyIdentifyPopup(private val context: Context, private val list: MutableList<FamilyIdentifyBean>, private val babyName : String,
                                listener: OnItemClickListener) : BasePopupWindow(context) {

    /**
     * Created lazily on its first use inside init, and that same instance then receives the item
     * click listener.
     */
    private val adapter by lazy {
        object : CommonAdapter<FamilyIdentifyBean>(R.layout.item_family_identify, list) {
            override fun convert(helper: BaseViewHolder, item: FamilyIdentifyBean?) {
                item?.run {
                    helper.setText(R.id.tv_content, roleStr)
                        .setTextColor(R.id.tv_content, Color.parseColor(if(selected) "#784B02" else "#999999"))
                        .setBackgroundRes(R.id.tv_content, if(selected) R.drawable.bg_ffcc33_20dp else R.drawable.bg_f5f5f5_20dp)
                }
            }
        }
    }

    init {
        findViewById<TextView>(R.id.tv_title).text = "Hi " + BaseApplication.getInstance().user.accountVo.nickname
        findViewById<TextView>(R.id.tv_baby_info).text = "你是${babyName}的"
        with(findViewById<RecyclerView>(R.id.recycler_view)) {
            layoutManager = GridLayoutManager(context,4)
            addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(18f),4,false))
            // The left side is the RecyclerView's own adapter property; the qualified right side
            // is this popup's lazy adapter.
            adapter = this@ChooseFamilyIdentifyPopup.adapter
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            list.forEach {
                it.selected = false
            }
            list[position].selected = true
            adapter.notifyDataSetChanged()
        }
        findViewById<View>(R.id.tv_next_btn).setOnClickListener {
            val selected = list.find { it.selected }
            if(selected == null) {
                AppUtil.showShort("请先选择您的身份")
                return@setOnClickListener
            }
            val index = list.indexOf(selected)
            // A -1 from indexOf is turned into 0; the popup does not dismiss itself here, so
            // closing is up to the listener.
            listener.OnItemClick(if(index == -1) 0 else index)
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_choose_family_ifentify)
    }

    override fun onCreateShowAnimation(): Animation? {
        return getTranslateVerticalAnimation(1f,0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation? {
        return getTranslateVerticalAnimation(0f,1f, 200)
    }
}
