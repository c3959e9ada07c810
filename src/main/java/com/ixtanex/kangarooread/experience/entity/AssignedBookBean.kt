/*
 * Serializable data for one assigned book; setters derive id from bookId and tagNameList from
 * tagVos.
 */
package com.ixtanex.kangarooread.experience.entity

import java.io.Serializable

class AssignedBookBean  : Serializable {


    /**
     * Assigning bookId = 42 also sets id = 42; assigning id alone leaves bookId unchanged.
     */
    var bookId = 0
        set(bookId) {
            field = bookId
            id=bookId;
        }
    var coverPicture = ""
    var description = ""
    var hasLiked = false//点赞状态
    var id = 0//和bookId保持一致，但是接口相异，所以做统一处理，其他地方尽量使用bookId，此id做适配
    var inPreferList = false//是否在书单中
    var marketPrice = 0f//售价
    var saleTitle = ""
    var score = 0f//星级
    var status = 0
    var tagIds = ""
    var tagNameList: MutableList<String> = ArrayList()
    var recommendReasonArr: List<String> = ArrayList()
    var bookAgeRange: TagBean = TagBean()
    var tagVos: List<TagBean> = ArrayList()
        set(tagVos) {
            field = tagVos
            // Names are appended in order; tagNameList is not cleared first.
            for (tagVo in tagVos) {
                tagNameList.add(tagVo.name)
            }
        }
}
