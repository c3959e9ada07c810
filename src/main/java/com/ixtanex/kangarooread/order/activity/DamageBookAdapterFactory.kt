/*
 * Supplies a new DamageBookAdapter over an empty list on each call.
 */
package com.ixtanex.kangarooread.order.activity

internal object DamageBookAdapterFactory : () -> DamageBookAdapter {
    override fun invoke(): DamageBookAdapter {
        return DamageBookAdapter(mutableListOf())
    }

}
