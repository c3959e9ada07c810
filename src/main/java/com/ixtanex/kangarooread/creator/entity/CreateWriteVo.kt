package com.ixtanex.kangarooread.creator.entity

/**
 * 关于作者
 */

class CreateWriteVo {
    var createTime = ""//	string(date-time)
    var id = 0//	integer(int32) id
    var level = 1 //用户等级
    var status = 0//	integer
    var updateTime = ""//	string(date-time)
    var userAvator = ""//	string 用户头像
    var userId = 0//	integer(int32) 作家id
    var userName = ""//	string 作家名称
    var userPic = ""//	string 作者头像
    var userShowName = ""//	string

    var userTitle = ""//	string 作者头衔
    var userSign = ""//	string 个性签名

    /**
     * Splits on commas, so "a,b" gives ["a", "b"]. An empty userTitle gives one empty string, not
     * an empty list.
     */
    val titleList: MutableList<String> get() {
        return userTitle.split(",").toMutableList()
    }

}
