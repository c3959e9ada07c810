/*
 * Acts as a zero-argument factory that returns a new CreatorAdapter on each call.
 */
package com.ixtanex.kangarooread.home.activity

import com.ixtanex.kangarooread.creator.adapter.CreatorAdapter

object CreatorAdapterProvider : (() -> CreatorAdapter) {
    override fun invoke(): CreatorAdapter {
        return CreatorAdapter()
    }
}
