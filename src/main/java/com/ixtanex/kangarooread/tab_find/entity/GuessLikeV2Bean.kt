/*
 * Holds recommendations tied to a base book title and regroups them into two-row columns for
 * display.
 */
package com.ixtanex.kangarooread.tab_find.entity

class GuessLikeV2Bean{
    var baseBookTitle:String=""
    var recommendBookList:MutableList<RecommendBookBean> = mutableListOf()

    /**
     * Pairs item i with item i+times, where times is half the size rounded up: 5 books give times
     * 3 and the pairs (0,3), (1,4), (2, none). An empty list returns an empty result.
     */
    fun getRealRecommendList():MutableList<RealRecommendBookBean>{
        val tmp = mutableListOf<RealRecommendBookBean>()
        val isOdd = recommendBookList.size % 2
        val period = recommendBookList.size / 2
        val times = if (isOdd != 0) {
            period + 1//有1个是单独数据
        } else {
            period
        }
        if (times > 0) {
            for (i in 0 until times) {
                val bean = RealRecommendBookBean()
                bean.top = recommendBookList[i]
                if (recommendBookList.size > i + times)
                    bean.bottom = recommendBookList[i + times]
                tmp.add(bean)
            }
        }
        return tmp
    }
}
