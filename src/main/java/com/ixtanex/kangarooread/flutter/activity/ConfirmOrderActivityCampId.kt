/*
 * Returns the launching intent's "CAMP_ID" Int extra as a function, 0 when absent.
 */
package com.ixtanex.kangarooread.flutter.activity

internal class ConfirmOrderActivityCampId(private val activity: ConfirmOrderActivity) : () -> Int {
    override fun invoke(): Int {
        return activity.intent.getIntExtra("CAMP_ID", 0)
    }
}
