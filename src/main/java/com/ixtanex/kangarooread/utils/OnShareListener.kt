/*
 * Callback invoked with the PostBean that is to be shared.
 */
package com.ixtanex.kangarooread.utils

import com.ixtanex.kangarooread.home.entity.PostBean

interface OnShareListener {
    fun onShare(data: PostBean)
}
