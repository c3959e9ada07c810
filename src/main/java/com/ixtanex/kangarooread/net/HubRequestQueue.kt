/*
 * Lazily builds one shared Volley request queue backed by an OkHttp stack and hands the same queue
 * to every caller.
 */
package com.ixtanex.kangarooread.net

import android.annotation.SuppressLint
import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.xiaohulu.wallet_android.net.OkHttpStack
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

@SuppressLint("StaticFieldLeak")
object HubRequestQueue {
    private var mRequestQueue: RequestQueue? = null

    fun getRequestQueue(ctx: Context): RequestQueue {
        // The first call creates and starts the queue; later calls reuse it and ignore the context
        // they pass.
        if (mRequestQueue == null) {
            // The OkHttp client accepts modern TLS, compatible TLS and plain cleartext
            // connections.
            mRequestQueue = Volley.newRequestQueue(
                    ctx,
                    OkHttpStack(OkHttpClient.Builder().connectionSpecs(
                            listOf(ConnectionSpec.MODERN_TLS,
                                    ConnectionSpec.COMPATIBLE_TLS,
                                    ConnectionSpec.CLEARTEXT)).build()))
            mRequestQueue!!.start()
        }
        return mRequestQueue!!
    }
}
