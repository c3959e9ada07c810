/*
 * Represents a Java-serializable book entry in search results. It holds reading and list flags,
 * integer audio and content markers, an age range and a language code that defaults to 1.
 */
package com.ixtanex.kangarooread.search.entity

import java.io.Serializable

class SearchBook:Serializable {

    var coverPicture :String= ""
    var id: Int = 0
    var hasRead = false
    var hasLiked = false
    var inBookList = false
    /**
     * JvmName keeps the accessors as getIsHaveAudio and setIsHaveAudio, which Kotlin would
     * otherwise name isHaveAudio and setHaveAudio.
     */
    @get:JvmName("getIsHaveAudio")
    @set:JvmName("setIsHaveAudio")
    var isHaveAudio: Int = 0
    @get:JvmName("getIsHaveContent")
    @set:JvmName("setIsHaveContent")
    var isHaveContent: Int = 0
    var mapped = false
    var minAge: Int = 0
    var maxAge: Int = 0
    var saleTitle:String = ""
    var publisher:String = ""
    var currentLanguage: Int = 1
    var showSwapButton = false
    var lookNum = 0

    //作者
    var author: String = ""
    var tagNameList: List<String> = ArrayList()
}
