/*
 * Each invoke builds a new StarAdapter from the big empty, half and full star mipmaps, in that
 * order, matching the argument layout of the all-score provider.
 */
package com.ixtanex.kangarooread.read_book.activity

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.experience.adapter.StarAdapter

object BookDetailV3ActivityScoreAdapterProvider : Function0<StarAdapter> {
    override operator fun invoke(): StarAdapter {
                return StarAdapter(
                    R.mipmap.ic_empty_star_big_v2,
                    R.mipmap.ic_half_star_big_v2,
                    R.mipmap.ic_full_star_big_v2
                )
            }
}
