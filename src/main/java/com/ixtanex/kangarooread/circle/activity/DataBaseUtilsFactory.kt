/*
 * Returns a fresh DataBaseUtils on each call, for use wherever a zero-argument factory function is
 * expected.
 */
package com.ixtanex.kangarooread.circle.activity

import com.ixtanex.kangarooread.utils.data_base.DataBaseUtils

internal object DataBaseUtilsFactory : () -> DataBaseUtils {
    override fun invoke(): DataBaseUtils = DataBaseUtils()
}
