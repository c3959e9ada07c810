/*
 * Supplies a new CreatorAdapter each time it is invoked as a function.
 */
package com.ixtanex.kangarooread.creator.fragment

import com.ixtanex.kangarooread.creator.adapter.CreatorAdapter

internal object CreatorAdapterProvider : () -> CreatorAdapter { override fun invoke() = CreatorAdapter() }
