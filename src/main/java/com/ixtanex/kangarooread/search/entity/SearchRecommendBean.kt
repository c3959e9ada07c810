package com.ixtanex.kangarooread.search.entity

/**
 * One section of the all-results search: type 1 books, 2 book lists, 3 readers, 4 courses,
 * 5 circles; count is the total number of hits, list holds the first few.
 */
class SearchRecommendBean {
    var type: Int = 0
    var label: String = ""
    /**
     * count can exceed list.size, since list carries only the first hits.
     */
    var count: Int = 0
    var list: MutableList<SearchBean> = ArrayList()
}
