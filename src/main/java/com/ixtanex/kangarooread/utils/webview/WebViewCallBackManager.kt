/*
 * Keeps one shared registry of pending dsbridge completion handlers, keyed by string, with a
 * stored result string per key. A caller registers with add and may store a result with
 * saveCallbackParams. The entry is then finished by handleCallBack, handleCallBacks or clear, each
 * of which completes the handler and drops its entry.
 */
package com.ixtanex.kangarooread.utils.webview

import android.util.ArrayMap

import com.alibaba.fastjson.JSON
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.webview.entity.AppEmptyBean
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean

import wendu.dsbridge.CompletionHandler

/**
 * web callback 数据保存队列管理
 */
class WebViewCallBackManager private constructor() {
    companion object {
        /**
         * The single instance is built on first access under a lock.
         */
        private val holder: WebViewCallBackManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WebViewCallBackManager()
        }

        // Kotlin callers use getInstance() too, so it is a function, not a property
        fun getInstance(): WebViewCallBackManager = holder
    }

    private val callbackList: ArrayMap<String, CompletionHandler<String>> = ArrayMap()
    private val jsonResultList: ArrayMap<String, String> = ArrayMap()

    fun add(key: String, callback: CompletionHandler<String>) {
        // A repeated key keeps its first handler, and its result slot starts empty.
        if (!callbackList.containsKey(key)) {
            callbackList.put(key, callback)
        }
        if (!jsonResultList.containsKey(key)){
            jsonResultList.put(key,"")
        }
    }

    /**
     * 保存回调函数的返回属性
     */
    fun saveCallbackParams(key:String,jsonString:String){
        // Results for keys not registered through add are dropped.
        if (jsonResultList.containsKey(key)){
            jsonResultList.put(key,jsonString)
            Logs.loge("debug","save $key,value:"+jsonResultList[key])
        }
    }

    fun remove(key: String) {
        callbackList.remove(key)
        jsonResultList.remove(key)
    }

    fun getCallBack(key: String): CompletionHandler<String>? {
        return callbackList[key]
    }

    fun clear() {
        callbackList.forEach {
            // Every pending handler receives a serialized AppEmptyBean before both maps are
            // emptied.
            it.value.complete(JSON.toJSONString(AppEmptyBean()))
        }
        callbackList.clear()
        jsonResultList.clear()
    }

    fun handleCallBacks(){
        // 遍历副本，循环内会移除已处理的回调
        ArrayMap(callbackList).forEach {
            val key=it.key
            val value=it.value
            if (jsonResultList[key]!=null){
                Logs.loge("debug","handle $key,value:"+jsonResultList[key])
                // An empty slot, meaning no result was saved, completes with a serialized
                // AppResultBean("fail") and otherwise with the saved string.
                value.complete(if (jsonResultList[key]!!.isEmpty()) JSON.toJSONString(AppResultBean("fail")) else jsonResultList[key])
                remove(key)
            }
        }
    }

    fun handleCallBack(key: String,jsonString:String){
        val callBack=getCallBack(key)
        // Unknown or already-finished keys are ignored, so repeat calls do nothing.
        if (callBack!=null){
            callBack!!.complete(jsonString)
            remove(key)
        }
    }
}
