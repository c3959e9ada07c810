package com.ixtanex.kangarooread.get_campain.entity

class DetailBean {
    var payTime:Long = 0
    var userName: String = ""
    var img: String = ""

    // Masks the user name for display, keeping only its first and last characters
    val name: String get() {
        // Examples: "Li" gives "L*" and "Zhang" gives "Z*g"; empty and one-character names come
        // back unchanged.
        return when (userName.length) {
            0, 1 -> {
                userName
            }
            2 -> {
                userName[0].toString() + "*"
            }
            else -> {
                // Only one asterisk is written, whatever the name's length.
                userName[0].toString() + "*" + userName[userName.length - 1]
            }
        }
    }
}
