/*
 * Request body for a page recording. Every field starts null.
 */
package com.ixtanex.kangarooread.device.entity

class RecordAudioRequest {
    var pageId: String? = null
    var audio: String? = null
    var duration: Int? = null
}
