/*
 * Wraps DetailBean entries in a list that defaults to empty instead of null.
 */
package com.ixtanex.kangarooread.get_campain.entity

import java.util.ArrayList

class DetailListBean {
    var detailVos: List<DetailBean> = ArrayList()
}
