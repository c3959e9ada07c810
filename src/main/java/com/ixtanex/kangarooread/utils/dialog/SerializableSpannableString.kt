package com.ixtanex.kangarooread.utils.dialog

import android.os.Parcel
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils

import java.io.Serializable

/**
 * SpannableString has no no-arg constructor, so this is written as a replacement holding the text
 * and its parcelable spans (colour, size, style...) as parcel bytes, and rebuilt when read; other
 * span objects are not kept.
 */
class SerializableSpannableString(context: String) : SpannableString(context), Serializable {

    private fun writeReplace(): Any {
        val parcel = Parcel.obtain()
        TextUtils.writeToParcel(this, parcel, 0)
        return Written(parcel.marshall()).also { parcel.recycle() }
    }

    private class Written(val bytes: ByteArray) : Serializable {
        private fun readResolve(): Any {
            val parcel = Parcel.obtain()
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            val text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
            parcel.recycle()
            return SerializableSpannableString(text.toString()).apply {
                if (text is Spanned) text.getSpans(0, text.length, Any::class.java).forEach {
                    setSpan(it, text.getSpanStart(it), text.getSpanEnd(it), text.getSpanFlags(it))
                }
            }
        }
    }
}
