/*
 * A RelativeLayout that stacks a full-size WebView with a thin horizontal progress bar on top of
 * it, applies one fixed set of WebSettings in init, and attaches web clients built with this
 * instance. It keeps its own stack of visited URLs, which back uses instead of the WebView
 * history. A touch listener sorts finished vertical swipes into WEB_MOVE_UP or WEB_MOVE_DOWN and
 * reports them to the WebViewListener. destroy stops the page, clears its data and app-wide web
 * storage and session cookies, then nulls a static field found by reflection.
 */
package com.oh.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.oh.app.R
import com.oh.framework.app.base.BaseApplication

import java.util.Stack

import kotlin.annotation.AnnotationRetention

import unnamed.KMWebChromeClient
import unnamed.KMWebViewClient
import unnamed.StringDecoder

class TempWebView : RelativeLayout {

    /**
     * Below API 23 (M) the WebView is built on a context from createConfigurationContext with an
     * empty Configuration; from API 23 on, the given context is used as is.
     */
    @SuppressLint("SetJavaScriptEnabled")
    class CustomWebView(context: Context) : WebView(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) context.createConfigurationContext(Configuration()) else context)
    interface WebViewListener {
        fun onUrlChanged(url: String?)
        fun onLoadFinished(loaded: Boolean, url: String?)
        fun onLoadError()
        fun onScrollEnabledChanged(enabled: Boolean)
        fun onScrollDirection(direction: Int)
        fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?)
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class WebMoveType

    private lateinit var webView: CustomWebView
    internal lateinit var progressBar: ProgressBar
    var isLoading = false
    internal var listener: WebViewListener? = null
    /**
     * Holds visited URLs in order. pushNewUrl adds to it and back removes from it; the top entry
     * is taken as the current page.
     */
    private val urlHistory = Stack<String>()
    /**
     * Y of the last ACTION_DOWN. The touch listener compares it with lastTouchY on ACTION_UP.
     */
    private var touchDownY = 0F
    private var lastTouchY = 0F

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    // No default page is loaded.
    internal fun loadDefaultPage() {
    }

    // Records a URL in the history unless it is the current top entry.
    internal fun pushNewUrl(url: String?) {
        // Null URLs, URLs equal to one decoded value and URLs starting with another decoded value
        // are not recorded.
        if (url != null && url != StringDecoder.decode("") && !url.startsWith(StringDecoder.decode(""))) {
            var top: String? = null
            try {
                // peek on an empty Stack throws, so top stays null and the first URL is always
                // pushed.
                top = urlHistory.peek()
            } catch (e: Exception) {
            }
            // TextUtils.equals also accepts null, so repeated reports of the same page add only
            // one entry.
            if (!TextUtils.equals(url, top)) {
                urlHistory.push(url)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun init(context: Context) {
        webView = CustomWebView(context)
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(webView)
        progressBar = ProgressBar(context, null, 0, android.R.style.Widget_Holo_Light_ProgressBar_Horizontal)
        // The bar is 3 dp high. For example, density 2.75 gives 8.25, which toInt cuts to 8 px.
        progressBar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (resources.displayMetrics.density * 3).toInt())
        progressBar.setBackgroundColor(Color.WHITE)
        // The ClipDrawable shows a left-anchored slice sized by progress over max. At progress 40
        // of 100, the left 40% is drawn in red.
        val drawable = ClipDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.primary_red_light)), Gravity.LEFT, ClipDrawable.HORIZONTAL)
        progressBar.progressDrawable = drawable
        progressBar.progress = 0
        progressBar.max = 100
        addView(progressBar)
        isSaveEnabled = true
        webView.isAlwaysDrawnWithCacheEnabled = true
        webView.isAnimationCacheEnabled = true
        webView.drawingCacheBackgroundColor = 0
        webView.isDrawingCacheEnabled = true
        webView.setWillNotCacheDrawing(false)
        webView.isSaveEnabled = true
        webView.background = null
        webView.rootView.background = null
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.isScrollbarFadingEnabled = true
        val webSettings = webView.settings
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = true
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.setAppCacheEnabled(true)
        webSettings.setAppCachePath(this.context.cacheDir.absolutePath)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationDatabasePath(this.context.filesDir.toString())
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.textZoom = 100
        webSettings.useWideViewPort = true
        webSettings.defaultTextEncodingName = StringDecoder.decode("")
        webSettings.loadsImagesAutomatically = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings.blockNetworkImage = false
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setGeolocationEnabled(true)
        webSettings.setSupportMultipleWindows(false)
        webSettings.saveFormData = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView.webViewClient = KMWebViewClient(this)
        webView.webChromeClient = KMWebChromeClient(this)
        // lastTouchY is reset on each ACTION_DOWN. A tap with no ACTION_MOVE leaves a delta of 0,
        // so nothing is reported.
        webView.setOnTouchListener { _, event ->
            when {
                event.action == MotionEvent.ACTION_DOWN -> {
                    touchDownY = event.y
                    lastTouchY = event.y
                }
                event.action == MotionEvent.ACTION_MOVE -> {
                    lastTouchY = event.y
                }
                event.action == MotionEvent.ACTION_UP -> {
                    // Positive delta means the finger moved down the screen. Down at y=500 and up
                    // at 504 gives +4 > 3, which reports WEB_MOVE_UP. The opposite direction needs
                    // more than 100 px.
                    if (lastTouchY - touchDownY > 0 && Math.abs(lastTouchY - touchDownY) > 3) {
                        listener?.onScrollDirection(WEB_MOVE_UP)
                    } else if (lastTouchY - touchDownY < 0 && Math.abs(lastTouchY - touchDownY) > 100) {
                        // Up at 380 after down at 500 gives -120. WEB_MOVE_DOWN is reported only
                        // if the page can still scroll up, that is, it is not at its top.
                        if (webView.canScrollVertically(-1)) {
                            listener?.onScrollDirection(WEB_MOVE_DOWN)
                        }
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the WebView still scrolls and
            // handles clicks.
            false
        }
    }

    fun setWebViewListener(listener: WebViewListener?) {
        this.listener = listener
    }

    fun loadUrl(url: String?) {
        webView.loadUrl(url)
    }

    fun loadAssetFile(filePath: String) {
        // The asset path is appended to a decoded prefix and loaded like any other URL.
        webView.loadUrl(StringDecoder.decode("") + filePath)
    }

    /**
     * For the stack [A, B, C], the first pop drops C and the second pop removes B and loads it,
     * which leaves [A]. With fewer than two entries, nothing is loaded and the result is false.
     */
    fun back(): Boolean {
        if (urlHistory.size < 2) {
            return false
        }
        var back = false
        try {
            urlHistory.pop()
            loadUrl(urlHistory.pop())
            back = true
        } catch (e: Exception) {
        }
        return back
    }

    @SuppressLint("NewApi")
    fun destroy() {
        // Loading is stopped and the view is paused before its data is cleared and destroy is
        // called on it.
        webView.stopLoading()
        webView.onPause()
        webView.clearHistory()

        //再释放内存
        webView.clearCache(true)
        webView.clearFormData()
        webView.clearSslPreferences()
        webView.destroyDrawingCache()
        webView.removeAllViews()
        webView.destroy()

        // WebStorage and CookieManager are shared by the whole app, so this clears data for every
        // WebView in the process, not just this one.
        WebStorage.getInstance().deleteAllData() // 删除所有的Web存储
        // createInstance comes first because CookieSyncManager.getInstance throws if no instance
        // exists.
        CookieSyncManager.createInstance(BaseApplication.getContext())
        CookieSyncManager.getInstance().startSync()
        CookieManager.getInstance().removeSessionCookie() // 移除cookies

        try {
            // Looks up a class and one of its declared fields by decoded names, then sets that
            // field to null. Passing null as the target only works for a static field, and any
            // failure is printed and ignored.
            val clazz = Class.forName(StringDecoder.decode(""))
            val field = clazz.getDeclaredField(StringDecoder.decode(""))
            field.isAccessible = true
            field[null] = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun pause() {
        webView.onPause()
    }

    fun resume() {
        webView.onResume()
    }

    companion object {

        /**
         * These are the values passed to onScrollDirection by the touch listener in init.
         */
        const val WEB_MOVE_UP = 1
        const val WEB_MOVE_DOWN = 2
        val BLANK_URL = StringDecoder.decode("")
    }
}
