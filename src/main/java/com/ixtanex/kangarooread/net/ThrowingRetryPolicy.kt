/*
 * Retry policy with a fixed 10-second timeout that never retries: any error is thrown straight
 * back to Volley.
 */
package com.ixtanex.kangarooread.net

import com.android.volley.RetryPolicy
import com.android.volley.VolleyError

class ThrowingRetryPolicy : RetryPolicy {
    override fun getCurrentTimeout(): Int {
        return 10000
    }

    override fun getCurrentRetryCount(): Int {
        return 0
    }

    override fun retry(error: VolleyError) {
        throw error
    }
}
