package com.ixtanex.kangarooread.utils

/**
 * Unchecked cast to the type the caller names.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any?.cast(): T = this as T
