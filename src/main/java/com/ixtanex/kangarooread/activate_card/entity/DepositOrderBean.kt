/*
 * Stores order fields as raw strings and returns each one percent-encoded as UTF-8, so it can go
 * straight into a URL query. The setters keep the unencoded text.
 */
package com.ixtanex.kangarooread.activate_card.entity

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

//取值时返回URL编码后的值
class DepositOrderBean {
    /**
     * Encoding runs on every read. Reading a value and assigning it back encodes it twice: "a b"
     * becomes "a+b", then "a%2Bb".
     */
    var mch_id : String = ""
        get() = URLEncoder.encode(field, "utf-8")
    var nonce_str : String = ""
        get() {
            return URLEncoder.encode(field,"utf-8")
        }
    var sign : String = ""
        get() {
            return URLEncoder.encode(field,"utf-8")
        }
    var sign_type : String = ""
        get() {
            return URLEncoder.encode(field,"utf-8")
        }
    var timestamp : String = ""
        get() {
            return URLEncoder.encode(field,"utf-8")
        }
    var out_request_no : String = ""
        @Throws(UnsupportedEncodingException::class)
        get() {
            return URLEncoder.encode(field,"utf-8")
        }
    var service_id : String = ""
        @Throws(UnsupportedEncodingException::class)
        get() {
            return URLEncoder.encode(field,"utf-8")
        }
    var  mpPackage : String = ""
        get() {
            return URLEncoder.encode(field,"utf-8")
        }



}
