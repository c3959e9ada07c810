/*
 * Supplies a new PostHomePageAdapter, built with the argument 4, each time it is invoked.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.home.adapter.PostHomePageAdapter

internal object FindFragmentAdapterFactory : Function0<PostHomePageAdapter> {
    override fun invoke(): PostHomePageAdapter {
        return PostHomePageAdapter(4)
    }
}
