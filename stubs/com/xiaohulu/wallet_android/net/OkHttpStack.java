// Stand-in for OkHttpStack (outside code, not in the tree): a Volley BaseHttpStack that does the
// HTTP with OkHttp 3 (request headers over additional ones, the request's timeout for connect,
// read and write).
package com.xiaohulu.wallet_android.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStack extends BaseHttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    private static RequestBody body(byte[] content, String contentType) {
        MediaType type = contentType == null ? null : MediaType.parse(contentType);
        return RequestBody.create(type, content == null ? new byte[0] : content);
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient call = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> headers = new HashMap<>();
        if (additionalHeaders != null) {
            headers.putAll(additionalHeaders);
        }
        headers.putAll(request.getHeaders());
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                builder.header(e.getKey(), e.getValue());
            }
        }

        boolean head = false;
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                @SuppressWarnings("deprecation")
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    @SuppressWarnings("deprecation")
                    String postType = request.getPostBodyContentType();
                    builder.post(body(postBody, postType));
                } else {
                    builder.get();
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                byte[] deleteBody = request.getBody();
                if (deleteBody == null) {
                    builder.delete();
                } else {
                    builder.delete(body(deleteBody, request.getBodyContentType()));
                }
                break;
            case Request.Method.POST:
                builder.post(body(request.getBody(), request.getBodyContentType()));
                break;
            case Request.Method.PUT:
                builder.put(body(request.getBody(), request.getBodyContentType()));
                break;
            case Request.Method.PATCH:
                builder.patch(body(request.getBody(), request.getBodyContentType()));
                break;
            case Request.Method.HEAD:
                builder.head();
                head = true;
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            default:
                throw new IllegalStateException("Unknown method type: " + request.getMethod());
        }

        Response response = call.newCall(builder.build()).execute();
        int code = response.code();
        List<Header> responseHeaders = new ArrayList<>();
        Headers h = response.headers();
        for (int i = 0; i < h.size(); i++) {
            responseHeaders.add(new Header(h.name(i), h.value(i)));
        }
        ResponseBody responseBody = response.body();
        boolean noBody = head || (code >= 100 && code < 200) || code == 204 || code == 304;
        if (noBody || responseBody == null) {
            response.close();
            return new HttpResponse(code, responseHeaders);
        }
        return new HttpResponse(code, responseHeaders, (int) responseBody.contentLength(), responseBody.byteStream());
    }
}
