/*
 * Holds the state of one bound device, including the book it is reading. It is Serializable so it
 * can travel in a Bundle or an Intent extra, as DeviceManagerFragment passes it.
 */
package com.ixtanex.kangarooread.device.entity

import com.ixtanex.kangarooread.search.entity.SearchBook
import java.io.Serializable

class DeviceInfoBean : Serializable {
    var bindRecordId: Int = 0
    var electricQuantity: Int = 0
    var online: Boolean = false
    var deviceImg: String = ""
    var deviceNickname: String = ""
    var model: String = ""
    /**
     * Defaults to an empty SearchBook, so callers read it without null checks. An id of 0 or less
     * means no book.
     */
    var readingBook: SearchBook = SearchBook()
    var version: String = ""
    var deviceId: String = ""
    var deviceImgSmall: String = ""
}
