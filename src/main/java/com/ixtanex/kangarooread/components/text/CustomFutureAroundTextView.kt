/*
 * Gives a text view the rounded display font at construction, using CustomFontTextView.loadFont.
 * That call returns null when the asset is missing or unreadable, and the bold system typeface is
 * used then.
 */
package com.ixtanex.kangarooread.components.text

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.ixtanex.kangarooread.components.CustomFontTextView

/**
 * Text in the rounded display font (assets fonts/future_around.ttf when shipped, else bold).
 */
class CustomFutureAroundTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        typeface = CustomFontTextView.loadFont(context, "fonts/future_around.ttf") ?: Typeface.DEFAULT_BOLD
    }
}
