/*
 * Listens to a confirmation dialog for a liked book and passes that book to the adapter for
 * removal.
 */
package com.ixtanex.kangarooread.tab_find.adapter

import com.ixtanex.kangarooread.tab_find.entity.RecommendBookBean
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

class ShowRemovePreferDialogListener(
    private val adapter: BabyLikeAdapter,
    private val bean: RecommendBookBean
) : CommonDialogFragment.OnEnterListener {

    override fun onClickOk() {}

    /**
     * The removal runs on the cancel button; OK does nothing.
     */
    override fun onClickCancel() {
        adapter.removePreferBookShelf(bean)
    }
}
