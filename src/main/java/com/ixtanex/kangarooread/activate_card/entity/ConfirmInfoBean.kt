/*
 * Holds one confirmation entry whose sequence number picks one of four end icons in rotation.
 */
package com.ixtanex.kangarooread.activate_card.entity

import com.ixtanex.kangarooread.R

class ConfirmInfoBean{
    var sequence:Int = 1
    var babyDes:String = ""
    var saveMoney:Float = 0f
    var ageRange:String = ""


    /**
     * Rotates icons by sequence: 1, 5, 9 give icon_end_1; 2, 6 give icon_end_2; 3, 7 give
     * icon_end_3; anything else, including 4, 8 or 0, gives icon_end_4.
     */
    val img: Int get() {
        if ((sequence-1)%4==0){
            return R.mipmap.icon_end_1
        }else
        if ((sequence-2)%4==0){
            return R.mipmap.icon_end_2
        }else
        if ((sequence-3)%4==0){
            return R.mipmap.icon_end_3
        }else{
            return R.mipmap.icon_end_4
        }
    }
}
