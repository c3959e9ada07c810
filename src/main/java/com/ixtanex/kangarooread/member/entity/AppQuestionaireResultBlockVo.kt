/*
 * Holds one result block's size, background image and text pieces.
 */
package com.ixtanex.kangarooread.member.entity

class AppQuestionaireResultBlockVo{
    var width = 0.0
    var height = 0.0
    var backgroundImg: String = ""
    var contextVoList:List<AppContextVo> = arrayListOf()

    /**
     * Width divided by height; returns 1 when height is zero.
     */
    fun getRatio():Float{
        if(height == 0.0){
            return 1f
        }
        return width.toFloat() / height.toFloat()
    }
}
