/*
 * Creates a FindFragmentAroundCityCircleAdapter over a fresh empty mutable list on each invoke, so
 * each adapter starts with its own list.
 */
package com.ixtanex.kangarooread.member.fragment

import com.ixtanex.kangarooread.member.entity.ActivityBean

internal object FindFragmentAroundCityCircleAdapterFactory : Function0<FindFragmentAroundCityCircleAdapter> {
    override fun invoke(): FindFragmentAroundCityCircleAdapter {
        return FindFragmentAroundCityCircleAdapter(mutableListOf<ActivityBean>())
    }
}
