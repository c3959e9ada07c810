package com.ixtanex.kangarooread.experience.entity

/**
 * id is the book list id, while authorId is the value passed when opening the author page.
 */
class BookBean {

    var author = ""
    var authorId = 0 //作者id，跳转页面传此值
    var authorImg = ""//作者头像
    var bgUrl = ""//背景图
    var bookCount = 0
    var coverPicture = ""//书图片
    var createTime = ""//最近更新
    var hostManagerDes = ""//主理人介绍
    var hostWriterDes = ""//撰书人介绍
    var hostWriterTitle = ""//撰书人 头衔
    var id = 0//书单id
    var introduction = ""//简介
    var officialBookList = false
    var scanNum = 0//浏览
    var selfBookList = false
    var title = ""

}
