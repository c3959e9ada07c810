/*
 * Purchase sheet for choosing a tool SKU. It first shows the given course price and picture and
 * lists the SKUs in a two-column grid. Tapping an in-stock SKU stores its position in index, swaps
 * in that SKU's price and image, and redraws the grid so the chosen row is highlighted. Tapping an
 * out-of-stock entry changes nothing. The confirm button does not dismiss; it passes 0 and the
 * popup itself to the listener.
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
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.ToolSkuBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClick2Listener
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import razerdp.basepopup.BasePopupWindow

class BuyToolsPopup(
    context: Context,
    coursePrice: String,
    pic: String,
    list: List<ToolSkuBean>,
    listener: OnItemClick2Listener
) : BasePopupWindow(context) {
    /**
     * Adapter position of the chosen SKU; -1 means nothing is chosen yet, so no row starts
     * highlighted.
     */
    var index = -1

    init {
        //sku ui
        setSkuUI(coursePrice, pic)

        //关闭
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.out).setOnClickListener { dismiss() }

        //确定
        findViewById<View>(R.id.tv_sure_btn).setOnClickListener {
            listener.OnItemClick(0, this)
        }

        //时长
        findViewById<RecyclerView>(R.id.rv_child).layoutManager = GridLayoutManager(context, 2)
        // Adds the 10 dp grid spacing only when no decoration is attached, so the spacing is never
        // stacked twice.
        if (findViewById<RecyclerView>(R.id.rv_child).itemDecorationCount == 0)
            findViewById<RecyclerView>(R.id.rv_child).addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10f), 2,false))

        findViewById<RecyclerView>(R.id.rv_child).adapter =
            object : CommonAdapter<ToolSkuBean>(R.layout.item_course_time, list) {
                override fun convert(holder: BaseViewHolder, item: ToolSkuBean?) {
                    item?.let {
                        // Order matters: an out-of-stock entry stays grey even when its position
                        // equals index. Only an in-stock selected entry gets the brown style, and
                        // all others get dark text.
                        when {
                            !it.hasStock() -> {
                                holder.setTextColor(R.id.tv_name, Color.parseColor("#999999"))
                                    .setBackgroundRes(R.id.tv_name, R.drawable.bg_f5f5f5_15dp)
                            }
                            holder.adapterPosition == index -> {
                                holder.setTextColor(R.id.tv_name, Color.parseColor("#AF582D"))
                                    .setBackgroundRes(R.id.tv_name, R.drawable.bg_af582d_15dp)
                            }
                            else -> {
                                holder.setTextColor(R.id.tv_name, Color.parseColor("#333333"))
                                    .setBackgroundRes(R.id.tv_name, R.drawable.bg_f5f5f5_15dp)
                            }
                        }
                        holder.setText(R.id.tv_name, it.title)
                    }
                }
            }

        (findViewById<RecyclerView>(R.id.rv_child).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as ToolSkuBean
            // The stock check here mirrors the grey styling, so greyed entries never become the
            // selection.
            if (item.hasStock()) {

                index = position

                // salePrice is converted to text and passed through AppUtil.subZeroAndDot before
                // it is displayed.
                val price = item.salePrice.toString()
                setSkuUI(AppUtil.subZeroAndDot(price), item.imgUrl)

                // Rebinds every row so the previously chosen entry loses its highlight and the new
                // one gains it.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Used by the initial setup and by each selection, so the header shows either the course
     * defaults or the last chosen SKU.
     */
    private fun setSkuUI(price: String, img: String) {
        findViewById<TextView>(R.id.tv_price_flash).text = price
        findViewById<SimpleDraweeView>(R.id.iv_course_pic).setImageURI(img)
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_buy_tools)

    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, 200)

    override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0f, 1f, 200)
}
