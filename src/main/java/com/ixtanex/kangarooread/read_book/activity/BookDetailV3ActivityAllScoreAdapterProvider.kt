/*
 * Each invoke builds a new StarAdapter from the regular empty, half and full star mipmaps, in that
 * order; the score provider passes the big variants.
 */
package com.ixtanex.kangarooread.read_book.activity

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.experience.adapter.StarAdapter

object BookDetailV3ActivityAllScoreAdapterProvider : Function0<StarAdapter> {
    override operator fun invoke(): StarAdapter {
                return StarAdapter(
                    R.mipmap.ic_empty_star_v2,
                    R.mipmap.ic_half_star_v2,
                    R.mipmap.ic_full_star_v2
                )
            }
}
