/*
 * Draws a small horizontal scroll indicator, centred at the bottom of a RecyclerView and on top of
 * its items. It consists of a 25dp grey track and a 12dp yellow thumb whose offset follows the
 * scroll position. When the content does not overflow, the track is painted over in white.
 * Everything is recomputed on each draw pass.
 */
package com.ixtanex.kangarooread.utils.decoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils

class HorizontalScrollBarDecoration : RecyclerView.ItemDecoration() {

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val lineWidth = ConvertUtils.dp2px(2f)
        val scrollBarTotalWidth = ConvertUtils.dp2px(25f)
        val scrollBarCurrentWidth = ConvertUtils.dp2px(12f)
        val marginBottom = ConvertUtils.dp2px(0f)

        // This centres the track. For example, a 1080px-wide list with a 75px track gives startX =
        // 540 - 37 = 503 (integer division).
        val startX = (parent.width / 2 - scrollBarTotalWidth / 2).toFloat()
        // Lifting the line by its own width keeps the round-capped stroke inside the view.
        val bottom = (parent.height - marginBottom - lineWidth).toFloat()

        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#EDEDED")
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = lineWidth.toFloat()
        //Draw bar background
        val endX = startX + scrollBarTotalWidth
        c.drawLine(startX, bottom, endX, bottom, paint)


        val totalWidth = parent.computeHorizontalScrollExtent()
        val totalScrollWidth = parent.computeHorizontalScrollRange()
        val scrollWidth = parent.computeHorizontalScrollOffset()
        // delta is the distance that can be scrolled, so scale runs from 0 to 1. For example,
        // range 3000, extent 1000 and offset 500 give delta 2000 and scale 0.25, which shifts the
        // thumb by a quarter of the 13dp free space.
        val delta = totalScrollWidth - totalWidth
        if (delta > 0){
            val scale = scrollWidth / delta.toFloat()
            val dx = (scrollBarTotalWidth-scrollBarCurrentWidth) * scale
            //Draw bar
            paint.color = Color.parseColor("#FFD556")
            c.drawLine(startX + dx, bottom, startX + scrollBarCurrentWidth + dx, bottom, paint)
        }else{
            // White over the grey track hides the indicator when there is nothing to scroll.
            paint.color = Color.parseColor("#ffffff")
            c.drawLine(startX, bottom, endX, bottom, paint)
        }
    }

}
