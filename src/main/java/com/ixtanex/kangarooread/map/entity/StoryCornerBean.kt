/*
 * Holds a story corner's location, display text and images, tags, and its past and recent activity
 * lists. Every field has a non-null default: empty strings, zero coordinates and empty lists, so a
 * freshly built bean reads as a blank corner with no activities.
 */
package com.ixtanex.kangarooread.map.entity

import com.ixtanex.kangarooread.member.entity.ActivityBean

class StoryCornerBean{
    var id : Int = 0
    var title : String = ""
    var longitude : Double = 0.0
    var latitude : Double =  0.0
    var desc : String = ""
    var distance : String = ""
    var image : String = ""
    var address : String = ""
    var detailImage : List<String> = ArrayList()
    var tagList : List<StoryCornerTagBean> = ArrayList()
    var previousActivities : List<ActivityBean> = ArrayList()
    var recentActivities : List<ActivityBean> = ArrayList()
    var haveActivities : Boolean = false
    var province : String = ""
    var city : String = ""
    var county : String = ""
}
