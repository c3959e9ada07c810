/*
 * Returns the launching intent's "bookId" Int extra as a function, 0 when absent.
 */
package com.ixtanex.kangarooread.flutter.activity

internal class ConfirmOrderActivityBookId(private val activity: ConfirmOrderActivity) : () -> Int {
    override fun invoke(): Int {
        return activity.intent.getIntExtra("bookId", 0)
    }
}
