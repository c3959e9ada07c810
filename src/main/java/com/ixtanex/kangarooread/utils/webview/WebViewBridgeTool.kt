/*
 * Wraps one dsbridge web view for an Activity. At construction it applies settings and clients,
 * routes page events to an optional state listener, and exposes calls from native code into page
 * JavaScript handlers. loadUrl records the host that later link taps are compared against. The
 * chrome client hands file picks and full-screen video to the host Activity. release() tears the
 * view down for good.
 */
package com.ixtanex.kangarooread.utils.webview

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.course.entity.ContentBean
import com.ixtanex.kangarooread.course.entity.FileBean
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.LollipopFixedWebView
import com.ixtanex.kangarooread.utils.webview.entity.AppEmptyBean
import com.ixtanex.kangarooread.utils.webview.entity.AppShareWechatBean
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import java.lang.ref.WeakReference

import wendu.dsbridge.OnReturnValue

class WebViewBridgeTool(val context: Activity) {
    /**
     * Created lazily, but the init block touches it first, so the view always exists once the
     * constructor returns; after release() the same destroyed instance is still returned.
     */
    val mWebView: LollipopFixedWebView by lazy {
        LollipopFixedWebView(context)
    }

    /**
     * Holds the callback from the latest file chooser request; only the chrome client sets it, and
     * the host Activity must deliver the picked Uris to it when request code 11111 returns.
     */
    var showFileChooserCallBack: ValueCallback<Array<Uri>>? = null
        private set
    /**
     * The video view the page asked to show full screen, placed on top of the decor view while it
     * is shown.
     */
    var fullScreenView: View? = null
    private var onStateChangeListener:WebViewTool.OnStateChangeListener?=null

    fun setOnStateChangeListener(onStateChangeListener: WebViewTool.OnStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener
    }

    /**
     * Host of the last URL given to loadUrl; while it is null, link checks use the host of the
     * page currently shown.
     */
    private var trustedHost: String? = null

    fun loadUrl(url: String) {
        // Recorded before loading, so link taps from the first page are already judged against
        // this host.
        trustedHost = Uri.parse(url).host
        mWebView.loadUrl(url)
    }

    fun reload(){
        mWebView.reload()
    }

    /**
     * Settings and clients are applied before the JsApi object is registered under dsbridge's
     * default namespace, and both finish before any caller can load a page.
     */
    init {
        init()
        //addJavascriptObject
        mWebView.addJavascriptObject(JsApi(context), null)
    }

    private fun init() {
        mWebView.isHorizontalScrollBarEnabled = false
        mWebView.isVerticalScrollBarEnabled = false
        //支持多窗口
        mWebView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        //隐藏缩放按钮
        mWebView.settings.setBuiltInZoomControls(false)
        //支持缩放
        mWebView.settings.setSupportZoom(true)
        //开启JavaScript支持
        mWebView.settings.javaScriptEnabled = true
        //设置DOM storage API是否可用
        mWebView.settings.domStorageEnabled = true
        //允许页面加载完毕后缩放到窗口至与页面适配
        mWebView.settings.loadWithOverviewMode = true
        //是否使用viewport meta属性
        mWebView.settings.useWideViewPort = true
        // 排版适应屏幕
        mWebView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        //不使用缓存
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        //自动加载图片
        mWebView.settings.loadsImagesAutomatically = true
        //设置编码格式
        mWebView.settings.defaultTextEncodingName = "utf-8"
        //支持保存表单信息
        mWebView.settings.saveFormData = true
        //用户密码
        mWebView.settings.savePassword = true
        //支持本地文件的使用
        mWebView.settings.allowFileAccess = true
        //关闭js弹窗拦截
        mWebView.disableJavascriptDialogBlock(true)
        //设置UA
        mWebView.settings.userAgentString += "Native_Android"

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Only non-null titles reach the listener; with no listener set, the title is
                // dropped.
                if (title!=null&&onStateChangeListener!=null){
                    onStateChangeListener!!.onTitleChanged(title)
                }
            }

            // Falls back to the platform default poster if decoding the resource throws.
            override fun getDefaultVideoPoster(): Bitmap? {
                return try {
                    BitmapFactory.decodeResource(context.resources,R.mipmap.payment_result)
                } catch (e: Exception) {
                    super.getDefaultVideoPoster()
                }

            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                // Stored so the Activity can complete it later; returning true tells WebView that
                // this code handles the request.
                showFileChooserCallBack = filePathCallback
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                // Only images are offered, and the pick goes to the Activity's onActivityResult
                // under request code 11111, not to this class.
                context.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 11111)
                return true
            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return super.onJsAlert(view, url, message, result)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                if (consoleMessage != null) {
                    // Logs each console message with its line number and source.
                    Logs.loge("webview debug", "\n-- From line " + consoleMessage.lineNumber() + "\n" + consoleMessage.message() + "\nof " + consoleMessage.sourceId())
                }
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                if (view != null) {
                    // Forces landscape and adds the view to the decor view, which is cast to
                    // FrameLayout; any other decor class throws ClassCastException.
                    context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    fullScreenView = view
                    fullScreenView?.setBackgroundColor(context.resources.getColor(R.color.black))
                    (context.window.decorView as FrameLayout).addView(fullScreenView)
                    setFullScreen()
                }
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                // Reverses onShowCustomView: returns to portrait, removes the view and clears the
                // full-screen flag.
                if (fullScreenView != null) {
                    context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    (context.window.decorView as FrameLayout).removeView(fullScreenView)
                    quitFullScreen()
                }
            }
        }
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Only http and https links are decided here; other schemes fall through to the
                // default handling.
                if (url != null && view != null && (url.startsWith("http:") || url.startsWith("https:"))) {
                    // Pages loaded straight through mWebView.loadUrl trust the host of the page shown.
                    val host = trustedHost ?: view.url?.let { Uri.parse(it).host }
                    // Example: after loadUrl on host h, a link to another page on h loads in this
                    // view, while a link to any other host goes to an external app via
                    // ACTION_VIEW; either way, true stops WebView from loading it itself.
                    if (host != null && Uri.parse(url).host == host) {
                        view.loadUrl(url)
                    } else {
                        // If no app can handle the intent, the link is only logged and nothing
                        // opens.
                        try {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: Exception) {
                            Logs.loge("webview debug", "no activity to open $url")
                        }
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // onStartLoad and onStopLoad bracket each page load that WebView reports, when a
            // listener is set.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (onStateChangeListener != null)
                    onStateChangeListener!!.onStartLoad()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (onStateChangeListener != null) {
                    onStateChangeListener!!.onStopLoad()
                }
            }
        }

    }

    /**
     * Hides the status bar while a custom view is on screen.
     */
    private fun setFullScreen() {
        context.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun quitFullScreen() {
        val params = context.window.attributes
        // Masks out only the FLAG_FULLSCREEN bit and keeps every other window flag as it was.
        params.flags = params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        context.window.attributes = params
        context.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * After this the instance must not load or call into the page again, because mWebView stays
     * the destroyed view.
     */
    fun release() {
        // Removing all children of the parent detaches the web view together with any siblings in
        // that parent.
        if (mWebView.parent != null) {
            (mWebView.parent as ViewGroup).removeAllViews()
        }
        mWebView.stopLoading()
        // JavaScript is turned off before the cache and history are cleared and the view is
        // destroyed, so page scripts stop during teardown.
        mWebView.settings.javaScriptEnabled = false
        mWebView.clearCache(true)
        mWebView.clearHistory()
        mWebView.removeAllViews()
        mWebView.destroy()
    }

    /**
     * js 交互 setUserInfo
     */
    fun jsSetUserInfo(userInfo:UserBean){
        // Sends the user as a JSON string to the page handler jsSetUserInfo; the handler's reply
        // is ignored apart from a log line.
        mWebView.callHandler("jsSetUserInfo", arrayOf(JSON.toJSONString(userInfo)),{retValue->
            Logs.loge("debug","android call js method ret")
        })
    }

    /**
     * Passes the content as JSON to jsSetRichText and logs whatever the handler returns.
     */
    fun jsSetRichText(content:ContentBean){
        mWebView.callHandler("jsSetRichText", arrayOf(JSON.toJSONString(content)),{retValue->
            Logs.loge("debug","android call js method ret:$retValue")
        })
    }

    /**
     * Passes the file bean as JSON to jsSetFileUrl and logs the handler's reply.
     */
    fun jsSetFileUrl(content:FileBean){
        mWebView.callHandler("jsSetFileUrl", arrayOf(JSON.toJSONString(content)),{retValue->
            Logs.loge("debug","android call js method ret:$retValue")
        })
    }

    fun jsShowShareWechat(bean:AppEmptyBean,callBack: OnReturnValue<String>){
        // Unlike the other calls, the handler's reply goes straight to the caller's callback,
        // unparsed.
        mWebView.callHandler("jsShowShareWechat", arrayOf(JSON.toJSONString(bean)),callBack)
    }

    fun jsShareWechat(bean:AppEmptyBean){
        mWebView.callHandler("jsShareWechat", arrayOf(JSON.toJSONString(bean)),{ret->
            val retBean=JSONObject.parseObject(ret,AppShareWechatBean::class.java)
            Share2WX.Builder().apply {
                // The Activity is held through a WeakReference, so the pending share does not keep
                // it reachable.
                mActivity = WeakReference(context)
                thumb = retBean.thumb
                title = retBean.title
                description = ""
                path = retBean.path
                // The progress dialog shows on start and is dismissed on result, cancel or error;
                // when the context is not a BaseActivity, every callback does nothing.
                shareListener = object :UMShareListener{
                    override fun onResult(p0: SHARE_MEDIA?) {
                        if (context is BaseActivity){
                            (context as BaseActivity).dismissProgressDialog()
                        }
                    }

                    override fun onCancel(p0: SHARE_MEDIA?) {
                        if (context is BaseActivity){
                            (context as BaseActivity).dismissProgressDialog()
                        }
                    }

                    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                        if (context is BaseActivity){
                            (context as BaseActivity).dismissProgressDialog()
                        }
                    }

                    override fun onStart(p0: SHARE_MEDIA?) {
                        if (context is BaseActivity){
                            (context as BaseActivity).showProgressDialog()
                        }
                    }
                }
            }.build().share()
        })
    }
}
