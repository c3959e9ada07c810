/*
 * Sets the typeface once, at construction, from the number font asset, and falls back to the bold
 * system typeface when loading fails. loadFont is shared with other text views.
 */
package com.ixtanex.kangarooread.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text in the number font (assets fonts/number.ttf when shipped, else the bold system face).
 */
class CustomFontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        typeface = loadFont(context, "fonts/number.ttf") ?: Typeface.DEFAULT_BOLD
    }

    companion object {
        /**
         * Returns null instead of throwing when the asset is missing or unreadable, so each caller
         * picks its own fallback.
         */
        internal fun loadFont(context: Context, path: String): Typeface? =
            try {
                Typeface.createFromAsset(context.assets, path)
            } catch (e: Exception) {
                null
            }
    }
}
