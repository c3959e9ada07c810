package com.ixtanex.kangarooread.utils.dialog

import android.text.SpannableString

import java.io.Serializable

/**
 * Serializable marker only; span objects attached later are not themselves made serializable by
 * this class.
 */
class SerializableSpannableString(context: String) : SpannableString(context), Serializable
