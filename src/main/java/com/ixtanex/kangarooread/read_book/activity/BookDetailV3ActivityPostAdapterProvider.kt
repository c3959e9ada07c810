/*
 * Each invoke creates a new PostHomePageAdapter, passing the fixed constructor argument 11.
 */
package com.ixtanex.kangarooread.read_book.activity

import com.ixtanex.kangarooread.home.adapter.PostHomePageAdapter

object BookDetailV3ActivityPostAdapterProvider : Function0<PostHomePageAdapter> {
    override operator fun invoke(): PostHomePageAdapter {
            return PostHomePageAdapter(11)
    }
}
