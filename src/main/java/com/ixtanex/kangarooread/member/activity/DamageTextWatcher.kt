/*
 * After every edit, copies one book row's description into its ReadBookBean and refreshes that
 * row's character counter, so the text survives when the row is rebound.
 */
package com.ixtanex.kangarooread.member.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean

class DamageTextWatcher(private val helper: BaseViewHolder, private val item: ReadBookBean) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Shows the raw length against 100, e.g. 12 / 100; nothing here cuts the text.
        helper.getView<TextView>(R.id.tv_text_count).text = "${s.toString().length} / 100"
        item.damageText = s.toString()

    }
}
