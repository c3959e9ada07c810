/*
 * Supplies a new CourseToolAdapter over an empty list on each call.
 */
package com.ixtanex.kangarooread.order.activity

internal object CourseToolAdapterFactory : () -> CourseToolAdapter {
    override fun invoke(): CourseToolAdapter {
        return CourseToolAdapter(mutableListOf())
    }

}
