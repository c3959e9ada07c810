/*
 * Each invoke returns a new TutorRecommendAdapter built with no arguments, so every caller gets
 * its own instance.
 */
package com.ixtanex.kangarooread.read_book.activity

import com.ixtanex.kangarooread.tab_find.adapter.TutorRecommendAdapter

object BookDetailV3ActivityTutorAdapterProvider : Function0<TutorRecommendAdapter> {
    override operator fun invoke(): TutorRecommendAdapter {
                return TutorRecommendAdapter()
            }
}
