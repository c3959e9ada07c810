/*
 * Input filter that checks the text as it would read after each edit. It refuses the edit by
 * returning an empty replacement when that text starts with a point or holds two points; null
 * accepts the edit.
 */
package com.ixtanex.kangarooread.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Money input: at most the given digits after the point, and no leading point.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int digits;

    public DecimalDigitsInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) return null;
        if (result.startsWith(".")) return "";
        int dot = result.indexOf('.');
        if (dot >= 0) {
            if (result.indexOf('.', dot + 1) >= 0) return "";
            // With digits 2, "12.345" gives 6 - 2 - 1 = 3 digits after the point and is refused.
            if (result.length() - dot - 1 > digits) return "";
        }
        return null;
    }
}
