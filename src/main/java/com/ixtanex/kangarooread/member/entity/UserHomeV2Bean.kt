/*
 * One grouped section of the newer user home timeline. It holds the posts, images and counts for a
 * day, month or year, and can hold its own nested day adapter. getItemType returns type unchanged
 * to the list adapter.
 */
package com.ixtanex.kangarooread.member.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ixtanex.kangarooread.circle.adapter.UserHomeDayAdapter

class UserHomeV2Bean : MultiItemEntity {
    //1.日 2.月 3.年 4.未知
    companion object{
        val TYPE_DAY = 1
        val TYPE_MONTH = 2
        val TYPE_YEAR = 3
        val TYPE_UNKOWN = 4
    }
    /**
     * Null until a caller assigns one; the bean does not create or clear it.
     */
    var adapter: UserHomeDayAdapter? = null
    var count = 0
    var createTime:Long = 0
    var date:String = ""
    var id = 0
    var imageList:MutableList<String> = ArrayList()
    var nextTime: Long = 0
    var postList:MutableList<UserPostBean> = ArrayList()
    var subtitle:String = ""
    var title : String = ""
    var type = TYPE_DAY

    /**
     * No range check is made, so a type outside 1 to 4 reaches the adapter as it is.
     */
    override fun getItemType(): Int {
        return type
    }
}
