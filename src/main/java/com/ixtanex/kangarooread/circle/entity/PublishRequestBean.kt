/*
 * Mutable request holder for publishing a post, gathering text, media and book lists, flags, and
 * the ids linking it to a circle, topic, activity, clock-in or camp course. Every property
 * defaults to zero, false, empty string or empty list.
 */
package com.ixtanex.kangarooread.circle.entity

import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.home.entity.BookBean
import com.ixtanex.kangarooread.home.entity.VideoBean

class PublishRequestBean {
    var accompanyDuration = 0
    var accompanyPost = false
    var accountId = 0
    /**
     * Typed as read-only List, so callers replace the whole list by assignment rather than adding
     * to the default ArrayList.
     */
    var audioList: List<AudioBean> = ArrayList()
    var bookList: List<BookBean> = ArrayList()
    var campPic = ""
    var campTitle = ""
    var circleMsg = false
    var circleRule = ""
    var circleTitle = ""
    var content = ""
    var courseType = ""
    var haveExercise = false
    var imageList: List<String> = ArrayList()
    var addFlag = false
    var postId = 0
    var postSource = 0
    var title = ""
    var topicId = 0
    var topicName = ""
    var type = ""
    var videoList: List<VideoBean> = ArrayList()
    var activityId = 0
    var bookId = 0
    var circleId = 0
    var circleTopicId = 0
    var clockInDailyId = 0
    var clockInRecordId = 0
    var userId = 0
    var id = 0
    var campId = 0
    var campSubCourseId = 0
    var campCourseId = 0
}
