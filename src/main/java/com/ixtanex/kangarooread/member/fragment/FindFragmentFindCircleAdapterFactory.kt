/*
 * Creates a new FindMyCircleAdapter with no arguments on every invoke, acting as a zero-argument
 * function.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.member.adapter.FindMyCircleAdapter

internal object FindFragmentFindCircleAdapterFactory : Function0<FindMyCircleAdapter> {
    override fun invoke(): FindMyCircleAdapter {
        return FindMyCircleAdapter()
    }
}
