/*
 * Per-row state for typing a card code. The watcher saves each edit into cardCode and then shows
 * or hides that row's delete icon through layoutManager.
 */
package com.ixtanex.kangarooread.buy_card.entity

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixtanex.kangarooread.R

class EntityCardScanBean(val position: Int) {
    var cardCode: String = ""
    var layoutManager: LinearLayoutManager? = null

    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // cardCode is updated even when layoutManager is null; only the icon toggle is
            // skipped.
            cardCode = s?.toString() ?: ""
            if (layoutManager != null) {
                // Looks up the view at position + 1, so a bean with position 2 reads view 3. It
                // stops if that view isn't laid out or has no iv_delete.
                val llMain =
                    layoutManager!!.findViewByPosition(position + 1) ?: return
                val ivDelete: View =
                    llMain.findViewById<View>(R.id.iv_delete) ?: return
                // A null Editable counts as length 0, which hides the icon.
                ivDelete.visibility = if (s?.length ?: 0 > 0) View.VISIBLE else View.GONE
            }
        }
    }

}
