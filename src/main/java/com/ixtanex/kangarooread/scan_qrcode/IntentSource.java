package com.ixtanex.kangarooread.scan_qrcode;

/**
 * Encapsulates the source of the Intent that started this activity; this is used to determine what
 * type of data gets encoded in the resultant Intent from the activity.
 */
enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
