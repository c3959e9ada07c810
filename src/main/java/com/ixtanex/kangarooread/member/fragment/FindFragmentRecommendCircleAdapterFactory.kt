/*
 * Creates a new FindRecommendAdapter with no arguments on every invoke, acting as a zero-argument
 * function.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.member.adapter.FindRecommendAdapter

internal object FindFragmentRecommendCircleAdapterFactory : Function0<FindRecommendAdapter> {
    override fun invoke(): FindRecommendAdapter {
        return FindRecommendAdapter()
    }
}
