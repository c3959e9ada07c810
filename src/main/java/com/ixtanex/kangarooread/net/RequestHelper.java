/*
 * Sends HTTP requests through the shared Volley queue and unwraps a JSON envelope holding
 * resultStatus, data, hasMore and dataCount. doBaseRequest builds the URI, putting parameters in
 * the query for method 0 (GET in Volley) and in the body otherwise. It hands off to doRequest,
 * whose listener parses the response, converts data to the callback's declared type and routes the
 * status code to onData or onFail. doBaseSyncRequest builds the request the same way but blocks
 * for up to 30 seconds and returns the parsed object, or null on any failure.
 */
package com.ixtanex.kangarooread.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.RequestFuture;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.net.entity.ResultStatusBean;
import com.ixtanex.kangarooread.utils.Constants;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.ixtanex.kangarooread.utils.Logs;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestHelper {
    private static final String TAG = "RequestHelper";
    public static String genUUID() {
        return UUID.randomUUID().toString().toLowerCase();
    }

    /**
     * hasMore and cnt default to false and "0" when the response omits them. onFail always gets a
     * bean, built from a message when the server gave no usable status.
     */
    public interface OnDataBack<T> {
        void onData(T data, Boolean hasMore, String cnt);

        void onFail(ResultStatusBean bean);
    }

    private static <T> void doRequest(final Context context, int method, String uri, Map<String, String> header,
                                      Map<String, Object> params, final OnDataBack<T> back) {
        HubStringRequest stringRequest = new HubStringRequest(context, method, uri, header, params, response -> {
            Logs.loge(TAG, uri + "\n" + response);
            // Drop the response when the calling Activity is finishing, so neither callback runs.
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            JSONObject responseObj;
            try {
                // Unparseable text and a null parse result both report the generic network error.
                responseObj = JSON.parseObject(response);
            } catch (Exception e) {
                back.onFail(new ResultStatusBean("网络连接错误"));
                return;
            }
            if (responseObj == null) {
                back.onFail(new ResultStatusBean("网络连接错误"));
            } else {
                try {
                    ResultStatusBean resultStatusBean = JSON.parseObject(
                            responseObj.getJSONObject("resultStatus").toJSONString(), ResultStatusBean.class);
                    if (resultStatusBean != null) {
                        // 1000 is the only code treated as success.
                        if (resultStatusBean.getCode() == 1000) {
                            Boolean hasMore = responseObj.getBoolean("hasMore") == null ? false : responseObj.getBoolean("hasMore");
                            String cnt = responseObj.getString("dataCount") == null ? "0" : responseObj.getString("dataCount");
                            Object data = responseObj.get("data");
                            // The target type is read from the first generic interface of back's
                            // class. It is known only when that class directly implements
                            // OnDataBack with a type argument, as an anonymous class does;
                            // otherwise data is passed as null.
                            Type listType = back.getClass().getGenericInterfaces()[0];
                            if (listType instanceof ParameterizedType && data != null) {
                                Type type = ((ParameterizedType) listType).getActualTypeArguments()[0];
                                // JSON objects and arrays are re-serialized and parsed into that
                                // type; plain values such as strings or numbers are cast
                                // unchecked.
                                if (data instanceof JSON) {
                                    back.onData((T) JSONObject.parseObject(((JSON)data).toJSONString(), type), hasMore, cnt);
                                } else {
                                    back.onData((T) data, hasMore, cnt);
                                }
                            } else {
                                back.onData(null, hasMore, cnt);
                            }
                        } else {
                            // Codes 10002, 1001 and 1018 clear the stored user, and the last two
                            // also open the login screen when there is a context. onFail still
                            // runs for every non-success code.
                            if (resultStatusBean.getCode() == 10002) {
                                BaseApplication.getInstance().setUser(null);
                            } else if (resultStatusBean.getCode() == 1001 ||
                                    resultStatusBean.getCode() == 1018) {
                                BaseApplication.getInstance().setUser(null);
                                if (context != null) {
                                    IntentHelper.showLoginActivity(context);
                                }
                            }
                            back.onFail(resultStatusBean);
                        }
                    } else {
                        back.onFail(new ResultStatusBean("网络连接错误"));
                    }
                } catch (Exception e) {
                    back.onFail(new ResultStatusBean("网络连接错误"));
                }
            }
        }, error -> {
            // HTTP 429 gets a rate-limit message; any other Volley error, including one with no
            // response, gets the generic message.
            if (error.networkResponse != null && error.networkResponse.statusCode == 429) {
                back.onFail(new ResultStatusBean("操作过于频繁，请1分钟后再试"));
            } else {
                back.onFail(new ResultStatusBean("网络连接错误"));
            }
        });
        stringRequest.setShouldCache(true);
        HubRequestQueue.INSTANCE.getRequestQueue(context).add(stringRequest);
    }

    private static JSONObject doSyncRequest(final Context context, int method, String uri, Map<String, String> header, Map<String, Object> params) throws InterruptedException, ExecutionException, TimeoutException {
        RequestFuture<String> future = RequestFuture.newFuture();
        HubStringRequest stringRequest = new HubStringRequest(context, method, uri, header,
                params,
                future,
                future);
        stringRequest.setShouldCache(true);
        HubRequestQueue.INSTANCE.getRequestQueue(context).add(stringRequest);
        // Blocks the calling thread for up to 30 seconds; a timeout, interruption or request error
        // is thrown on to doBaseSyncRequest.
        String response = future.get(30, TimeUnit.SECONDS); // this will block
        Log.d(TAG, uri + "\n" + response);
        try {
            return JSON.parseObject(response);
        } catch (Exception e) {
            Logs.loge("debug", "error:" + e.toString());
            return null;
        }
    }

    public static <T> void doBaseRequest (Context context, int method, Map<String, Object> request, Object[] placeHolder, String _url, final OnDataBack<T> back) {
        // With a null context no request is sent and back is never called.
        if (context != null) {
            if (placeHolder == null) {
                doRequest(context, method, Constants.makeUri(_url, method == 0 ? request : null), null, method == 0 ? null : request, back);
            } else {
                doRequest(context, method, Constants.makePlaceHolderUri(_url, placeHolder, method == 0 ? request : null), null, method == 0 ? null : request, back);
            }
        }
    }

    /**
     * Returns null on timeout, interruption, request error or unparseable text, so callers cannot
     * tell these cases apart.
     */
    public static JSONObject doBaseSyncRequest (Context context, int method, Map<String, Object> request, Object[] placeHolder, String _url) {
        try {
            if (placeHolder == null) {
                return doSyncRequest(context, method, Constants.makeUri(_url, method == 0 ? request : null), null, method == 0 ? null : request);
            } else {
                return doSyncRequest(context, method, Constants.makePlaceHolderUri(_url, placeHolder, method == 0 ? request : null), null, method == 0 ? null : request);
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logs.loge("debug", "error:" + e.toString());

            return null;
        }
    }
}
