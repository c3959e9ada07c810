/*
 * A text view that folds long text to collapsedLines and shows all of it when expanded. setText
 * stores the content and callback and setChanged flips the state; both end in applyState.
 * applyState measures the text at the current width with a StaticLayout, then sets maxLines and
 * ellipsis and reports the outcome. If the view has no width yet, it marks itself pending and
 * onLayout retries it.
 */
package com.ixtanex.kangarooread.components

import android.content.Context
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text folded to a few lines (the layout's maxLines, else 3) that can be unfolded. The Callback
 * says which state is shown, or onLoss when the text fits and needs no toggle.
 */
class ExpandTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface Callback {
        fun onExpand()
        fun onCollapse()
        fun onLoss()
    }

    /**
     * An XML maxLines is used only when it is a real limit; any value outside 1 until
     * Int.MAX_VALUE falls back to 3.
     */
    private val collapsedLines: Int = if (maxLines in 1 until Int.MAX_VALUE) maxLines else 3
    private var content: String = ""
    private var expanded = false
    private var callback: Callback? = null
    private var pending = false

    fun setText(content: String?, expanded: Boolean, callback: Callback) {
        this.content = content ?: ""
        this.expanded = expanded
        this.callback = callback
        text = this.content
        applyState()
    }

    fun setChanged(expanded: Boolean) {
        this.expanded = expanded
        applyState()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (pending) {
            // Runs after the current layout pass rather than inside it, since applyState changes
            // maxLines and ellipsize.
            post { applyState() }
        }
    }

    private fun applyState() {
        // The width left for text, e.g. a 300 px view with 16 px compound padding on each side
        // leaves 268.
        val available = width - compoundPaddingLeft - compoundPaddingRight
        // Before the first layout the width is unknown; the state is applied once it is.
        if (available <= 0) {
            pending = true
            return
        }
        pending = false
        // With 3 collapsed lines, a 2-line text calls onLoss whatever expanded says. A 5-line text
        // calls onExpand or onCollapse.
        if (lineCountOf(available) <= collapsedLines) {
            maxLines = Int.MAX_VALUE
            ellipsize = null
            callback?.onLoss()
        } else if (expanded) {
            maxLines = Int.MAX_VALUE
            ellipsize = null
            callback?.onExpand()
        } else {
            maxLines = collapsedLines
            ellipsize = TextUtils.TruncateAt.END
            callback?.onCollapse()
        }
    }

    /**
     * Counts the lines the full content takes with the view's paint, spacing and padding,
     * regardless of the maxLines now set.
     */
    private fun lineCountOf(width: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(content, 0, content.length, paint, width)
                .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                .setIncludePad(includeFontPadding)
                .build().lineCount
        } else {
            @Suppress("DEPRECATION")
            StaticLayout(content, paint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, includeFontPadding).lineCount
        }
    }
}
