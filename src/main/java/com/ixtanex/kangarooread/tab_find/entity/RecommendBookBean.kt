/*
 * One recommended book with its id, liked flag, cover, title and recommendation text.
 */
package com.ixtanex.kangarooread.tab_find.entity

class RecommendBookBean{
    var bookId: Int = 0
    var hasLiked: Boolean = false//true已标记false未标识
    var coverPicture:String = ""//封面地址
    var bookTitle:String = ""//书名
    var recommendMsg:String=""//推荐语
}
