/*
 * Serializable record of one course item, with checks that read list emptiness to tell audio or
 * video courses apart and read the exam audio URL to tell whether a recording was sent.
 */
package com.ixtanex.kangarooread.get_campain.entity

import java.io.Serializable

class GetCourseDetailBean : Serializable {
    var audioUrl: String = ""
    var id = 0
    var audioCoverImage: String = ""
    var examInfo: String = ""
    var context: String = ""
    var courseId = 0
    var audioExamUrl: String = ""
    var audioExamName: String = ""
    var durationText: String = ""
    var duration: String = "0"
    var isSelected = false
    var startTime: String = ""
    var status = 0
    var title: String = ""
    var finishExercise = false
    var showInList = false

    /**
     * Any non-empty audioExamUrl counts as sent, and the empty default means nothing was sent.
     */
    fun hasSendAudio() = !audioExamUrl.isEmpty()

    var haveExercise = false
    var examOverTime = 0L
    var audioExamCommitTime = 0L

    var audioList: MutableList<SubClassAudioBean> = mutableListOf() //课程学习里面 班级课程的音频列表
    fun isAudioCourse() = !audioList.isEmpty()

    var videoUrl = ""
    var videoList: MutableList<SubClassVideoBean> = mutableListOf() //课程学习里面 班级课程的视频列表
    /**
     * Both checks can be true together, since nothing here makes audio and video exclusive.
     */
    fun isVideoCourse() = !videoList.isEmpty()

    var imgUrls = mutableListOf<String>()

    var videoCoverUrl: String = ""
    var hasHomework = false
    var simExamInfo: String = ""
}
