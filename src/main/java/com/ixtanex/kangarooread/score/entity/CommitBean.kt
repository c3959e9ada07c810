/*
 * A plain holder for points, content and storyTimePoints values.
 */
package com.ixtanex.kangarooread.score.entity

class CommitBean {
    var points = 0
    var content = ""
    var storyTimePoints = 0
}
