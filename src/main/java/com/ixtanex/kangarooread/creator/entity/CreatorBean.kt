/*
 * Carries one entry of the creator page, and its numeric type decides which list layout shows it.
 */
package com.ixtanex.kangarooread.creator.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

//创作者页面数据
class CreatorBean : MultiItemEntity {

    var author = ""
    var bookId = 0
    var code = ""
    var context = ""
    var createTime = ""
    var id = 0
    var postId = 0  //唯一id
    var priority = 0//	integer 权重值
    var recommendReason = ""
    var saleTitle = ""
    var shelfAdd = false
    var type = 0

    var updateTime = ""
    var ageTag = ""      //年龄段
    var coverPicture = ""     //封面url

    override fun getItemType(): Int {
        // Types 1 to 5 map to themselves, and any other value, such as 0 or 7, falls back to 1,
        // the creation list layout.
        return when (type) {
            1 -> 1 //创作版列表
            2 -> 2 //关于作者
            3 -> 3 //作者图书
            4 -> 4 //作者动态
            5 -> 5 //书单推荐
            else -> 1
        }
    }
}
