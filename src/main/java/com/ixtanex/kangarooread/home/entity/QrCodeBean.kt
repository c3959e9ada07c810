/*
 * Holds one CDN address string, cdnUrl, which is empty until set.
 */
package com.ixtanex.kangarooread.home.entity

class QrCodeBean {
    var cdnUrl: String = ""
}
