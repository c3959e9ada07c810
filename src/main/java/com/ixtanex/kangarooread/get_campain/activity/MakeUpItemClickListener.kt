/*
 * Turns a tap on a make-up exam time into an order request on Get2680DetailActivity, using the
 * tapped entry of MakeupExamBean's list.
 */
package com.ixtanex.kangarooread.get_campain.activity

import com.ixtanex.kangarooread.get_campain.entity.MakeupExamBean
import com.ixtanex.kangarooread.get_campain.entity.MakeupTimeBean
import com.ixtanex.kangarooread.utils.OnItemClickListener

class MakeUpItemClickListener(private val pData: MakeupExamBean, private val activity: Get2680DetailActivity) : OnItemClickListener{
    override fun OnItemClick(position: Int) {
        // A tap at a position at or beyond the current list size creates no order.
        if (pData.makeupExamList.size > position){
            (pData.makeupExamList[position] as MakeupTimeBean).let {
                activity.createMakeUpExamOrder(it)
            }
        }
    }

}
