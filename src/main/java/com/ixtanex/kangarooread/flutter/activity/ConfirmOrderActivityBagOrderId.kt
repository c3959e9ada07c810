/*
 * Returns the launching intent's "bagOrderId" Int extra as a function, 0 when absent.
 */
package com.ixtanex.kangarooread.flutter.activity

internal class ConfirmOrderActivityBagOrderId(private val activity: ConfirmOrderActivity) : () -> Int {
    override fun invoke(): Int {
        return activity.intent.getIntExtra("bagOrderId", 0)
    }
}
