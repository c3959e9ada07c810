/*
 * One column of two stacked recommendations; bottom keeps its blank default when there is no
 * partner.
 */
package com.ixtanex.kangarooread.tab_find.entity

class RealRecommendBookBean{
    var top:RecommendBookBean= RecommendBookBean()
    var bottom:RecommendBookBean= RecommendBookBean()
}
