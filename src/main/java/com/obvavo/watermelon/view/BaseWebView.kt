/*
 * Extends WebView with preset settings and two inner clients that forward page-load and JavaScript
 * dialog events to assignable Kotlin callback properties. Every constructor runs initWebView and
 * installs a BaseWebViewClient and a BaseWebChromeClient, so callers only set the listener
 * properties; assigning a different client stops those listeners from firing. Links with an http
 * or https scheme load in this view, while other schemes are handed to an ACTION_VIEW intent.
 * doJsMethod calls a named page function with escaped string arguments, and back steps through
 * history.
 */
package com.obvavo.watermelon.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

@SuppressLint("SetJavaScriptEnabled")
class BaseWebView : WebView {
    /**
     * Nullable listeners are skipped with ?.invoke when unset.
     */
    var onPageTitleListener: ((title: String?) -> Unit)? = null
    var onPageIconListener: ((icon: Bitmap?) -> Unit)? = null
    var onLoadListener: ((progress: Int) -> Unit)? = null
    var onStartListener: (() -> Unit)? = null
    var onEndListener: (() -> Unit)? = null
    var onErrorLoad: ((errorCode: Int) -> Unit)? = null
    /**
     * Dialog listeners default to returning false, which tells WebView the dialog was not handled
     * and lets it show its own; a listener returning true must later confirm or cancel the
     * JsResult itself.
     */
    var onAlertListener: ((message: String?, result: JsResult?) -> Boolean) = { _, _ -> false }
    var onConfirmListener: ((message: String?, result: JsResult?) -> Boolean) = { _, _ -> false }
    /**
     * The prompt result arrives typed as JsResult, so supplying prompt text means casting it to
     * JsPromptResult.
     */
    var onPromptListener: ((message: String?, default: String?, result: JsResult?) -> Boolean) =
        { _, _, _ -> false }

    constructor(context: Context?) : super(context) {
        initWebView(settings)
        webViewClient = BaseWebViewClient()
        webChromeClient = BaseWebChromeClient()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initWebView(settings)
        webViewClient = BaseWebViewClient()
        webChromeClient = BaseWebChromeClient()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initWebView(settings)
        webViewClient = BaseWebViewClient()
        webChromeClient = BaseWebChromeClient()
    }


    fun setJavascriptInterface(javascriptInterface: Any?, javascriptInterfaceName: String?) {
        addJavascriptInterface(javascriptInterface, javascriptInterfaceName)
    }

    /**
     * Example: doJsMethod("show", "a'b", "c") builds javascript:show('a\'b','c'); methodName is
     * inserted unescaped.
     */
    fun doJsMethod(methodName:String,vararg par:String){
        val buffer = StringBuffer()
        buffer.append("javascript:")
                .append(methodName).append("(")
        par.forEachIndexed { index, s ->
            //转义反斜杠、引号和换行，防止参数跳出JS字符串
            val escaped = s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
            buffer.append("'").append(escaped).append("'")
            // Commas go between arguments only, and with no arguments the call is show().
            if (index<par.size-1){
                buffer.append(",")
            }
        }
        buffer.append(")")
        // evaluateJavascript exists from API 19 and its empty callback drops the result; there the
        // javascript: prefix is parsed as a JS statement label, so the same string works for both
        // paths.
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(buffer.toString()){

            }
        } else {
            loadUrl(buffer.toString())
        }
    }

    /**
     * apply returns the canGoBack Boolean unchanged, so false means nothing was done and the
     * caller must handle back itself.
     */
    fun back(): Boolean {
        return canGoBack().apply {
            if (this) {
                goBack()
            }
        }

    }

    private fun initWebView(webSettings: WebSettings) {
        //启用JavaScript
        settings.javaScriptEnabled = true

        //自适应屏幕
        settings.useWideViewPort = true
        // With useWideViewPort, pages honour their viewport tag, and overview mode zooms out to
        // fit the content width.
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(false)
        settings.setDisplayZoomControls(false)
        // Each load goes to the network rather than the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE //加载模式
        settings.setAllowFileAccess(true) //允许访问文件
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setLoadsImagesAutomatically(true) //支持自动加载图片
        settings.defaultTextEncodingName = "utf-8" //设置编码格式

        if (Build.VERSION.SDK_INT>=21){
            // Blocks http subresources on https pages; below API 21 the platform default stays.
            settings.mixedContentMode=WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        // Enables localStorage and sessionStorage for page scripts.
        settings.domStorageEnabled = true
    }


    /**
     * Open so subclasses can override single callbacks and still keep the listener forwarding.
     */
    open inner class BaseWebViewClient : WebViewClient() {

        /**
         * Returning false for a null url lets WebView load it itself. For a scheme such as tel:123
         * an ACTION_VIEW intent is started using the outer view's context; if no app handles it,
         * the thrown exception is caught and true still stops WebView from loading that url.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url == null) return false
            try {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (view == null) return true
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(intent)
                    return true
                }
            } catch (e: Exception) {
                return true
            }
            view?.loadUrl(url)
            //告诉WebView自己处理
            return true
        }

        override fun onLoadResource(view: WebView?, url: String?) {

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            onStartListener?.invoke()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            onEndListener?.invoke()
        }

        /**
         * errorCode is one of the WebViewClient ERROR_ constants.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            onErrorLoad?.invoke(errorCode)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Cancelling the handler makes WebView abort the load that had the certificate error.
            handler?.cancel()
            handler?.handleMessage(null)

            super.onReceivedSslError(view, handler, error)
        }
    }

    inner class BaseWebChromeClient : WebChromeClient() {
        /**
         * newProgress runs from 0 to 100.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            onLoadListener?.invoke(newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            onPageTitleListener?.invoke(title)
        }

        override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
            onPageIconListener?.invoke(icon)
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            // The listener's Boolean goes straight back to WebView as the handled flag.
            return onAlertListener.invoke(message,result)
        }

        override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            return onConfirmListener.invoke(message,result)
        }

        override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
            return onPromptListener.invoke(message,defaultValue,result)
        }
    }
}
