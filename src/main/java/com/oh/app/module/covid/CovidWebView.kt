/*
 * Wraps a WebView and a thin horizontal progress bar in one RelativeLayout, sets the WebView's
 * settings, clients and touch handling, and keeps its own stack of visited urls. Each constructor
 * calls init, which builds both child views and hands this view to the WebView and Chrome clients.
 * The webView, progressBar and listener fields are internal, so other code in the same module can
 * reach them. Urls enter urlHistory through pushNewUrl, and back and loadDefaultPage read that
 * stack rather than the WebView's own history. Gestures and long presses go to a single
 * WebViewListener, and destroy tears the WebView down and clears process-wide storage and cookies.
 */
package com.oh.app.module.covid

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
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.framework.app.base.BaseApplication
import java.util.Stack
import kotlin.math.absoluteValue
import unnamed.CovidWebChromeClient
import unnamed.CovidWebViewClient
import unnamed.StringDecoder

class CovidWebView : RelativeLayout {

    companion object {
        @JvmField
        val baseUrl = StringDecoder.o("")

        /**
         * These are the only values passed to onWebMove, and WebMoveType limits annotated
         * parameters to them.
         */
        const val WEB_MOVE_UP = 1
        const val WEB_MOVE_DOWN = 2
    }

    @SuppressLint("SyntheticAccessor")
    fun init(context: Context) {
        webView = CompatWebView(context)
        var params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.layoutParams = params
        addView(webView)
        progressBar = ProgressBar(context, null, 0, android.R.style.Widget_Holo_Light_ProgressBar_Horizontal)
        // The bar is 3 density-independent pixels tall, for example 9 px at density 3.0. It is
        // added after the WebView and has no layout rules, so it sits at the top and draws over
        // the page.
        params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (3 * resources.displayMetrics.density).toInt())
        progressBar.layoutParams = params
        progressBar.setBackgroundColor(Color.WHITE)
        // ClipDrawable shows its primary_red_light color from the left edge in proportion to its
        // level. ProgressBar maps progress out of max 100 onto that level, so progress 40 reveals
        // the left 40%.
        val clipDrawable = ClipDrawable(ColorDrawable(ContextCompat.getColor(context,
                R.color.primary_red_light)), Gravity.LEFT, ClipDrawable.HORIZONTAL)
        progressBar.progressDrawable = clipDrawable
        progressBar.progress = 0
        progressBar.max = 100
        addView(progressBar)
        setSaveEnabled(true)
        webView.setAlwaysDrawnWithCacheEnabled(true)
        webView.setAnimationCacheEnabled(true)
        webView.drawingCacheBackgroundColor = 0x00000000
        webView.isDrawingCacheEnabled = true
        webView.setWillNotCacheDrawing(false)
        webView.isSaveEnabled = true
        webView.background = null
        webView.rootView.background = null
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.setScrollbarFadingEnabled(true)
        val webSettings = webView.settings
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = true
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.setAppCacheEnabled(true)
        webSettings.setAppCachePath(getContext().cacheDir.absolutePath)
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true // enable javascript to access the localStorage for web page
        webSettings.setGeolocationDatabasePath(getContext().filesDir.toString())
        webSettings.setSupportZoom(true)
        webSettings.setDisplayZoomControls(false)
        webSettings.builtInZoomControls = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.setTextZoom(100)
        webSettings.useWideViewPort = true
        webSettings.defaultTextEncodingName = StringDecoder.o("")
        // loading image resources
        webSettings.loadsImagesAutomatically = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings.blockNetworkImage = false
        // enable javascript to execute
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setGeolocationEnabled(true)
        // This later call overrides the setSupportMultipleWindows(true) above, so the setting ends
        // up false.
        webSettings.setSupportMultipleWindows(false)
        webSettings.saveFormData = false
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

        // Both clients receive this wrapper rather than the bare WebView.
        webView.webViewClient = CovidWebViewClient(this)
        webView.webChromeClient = CovidWebChromeClient(this)
        // The vertical drag is measured from ACTION_DOWN to the last ACTION_MOVE and is judged
        // only at ACTION_UP.
        webView.setOnTouchListener { v: View, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartY = event.y
                    touchY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    touchY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    // A downward drag of more than 3 px counts as WEB_MOVE_UP. For example, down
                    // at y=200 and up at y=210 gives 10.
                    if ((touchY - touchStartY).let { it > 0 && it.absoluteValue > 3f }) {
                        webViewListener?.onWebMove(WEB_MOVE_UP)
                    } else if ((touchY - touchStartY).let { it < 0 && it.absoluteValue > 100f }) {
                        if (webView.canScrollVertically(-1)) {
                            webViewListener?.onWebMove(WEB_MOVE_DOWN)
                        }
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the WebView still scrolls, zooms and
            // handles clicks.
            false
        }
        webView.setOnLongClickListener { v ->
            val result = webView.hitTestResult
            webViewListener?.onHitTestResult(result)
            // Returning false lets the WebView's default long-press handling run after the
            // listener has seen the hit test.
            false
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context) : super(context) {
        // Property initializers run before this body, so urlHistory and the touch fields exist
        // when init installs its listeners.
        init(context)
    }

    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    fun resume() {
        webView.onResume()
    }

    fun pause() {
        webView.onPause()
    }

    fun loadUrl(url: String?) {
        webView.loadUrl(url)
    }

    fun loadAssetFile(filePath: String) {
        val url = StringDecoder.o("") + filePath
        webView.loadUrl(url)
    }

    // reloads the last known page through the asset loader
    internal fun loadDefaultPage() {
        // Stack.peek throws EmptyStackException on an empty stack, so with no history the
        // WebView's current url is used instead.
        val url: String? = try {
            urlHistory.peek()
        } catch (e: Exception) {
            webView.url
        }
        loadUrl(StringDecoder.o(""))
        loadAssetFile(StringDecoder.o("") + url)
    }

    // records a visited url unless it repeats the latest entry
    internal fun pushNewUrl(url: String?) {
        if (url != null && url != StringDecoder.o("") && !url.startsWith(StringDecoder.o(""))) {
            var lastUrl: String? = null
            // On an empty stack peek throws, lastUrl stays null, and the first url is always
            // pushed.
            try {
                lastUrl = urlHistory.peek()
            } catch (e: Exception) {
            }
            // Only the top entry is compared, so A, B, A is kept as three entries, but A followed
            // by A again is stored once.
            if (!TextUtils.equals(url, lastUrl)) {
                urlHistory.push(url)
            }
        }
    }

    fun back(): Boolean {
        // Going back needs two entries: the current page and one to return to.
        if (urlHistory.size < 2) {
            return false
        }
        try {
            // pop the current page
            urlHistory.pop()
            // The previous page is popped as well. If it is later passed to pushNewUrl, the top no
            // longer matches it, so it is pushed back as the current entry.
            loadUrl(urlHistory.pop())
            return true
        } catch (e: Exception) {
        }
        return false
    }

    fun destroy() {
        // Loading stops and the WebView is paused before its data is cleared, and destroy comes
        // last.
        webView.stopLoading()
        webView.onPause()
        webView.clearHistory()
        webView.clearCache(true)
        webView.clearFormData()
        webView.clearSslPreferences()
        webView.destroyDrawingCache()
        webView.removeAllViews()
        // After destroy the WebView must not be used again, yet the lateinit field still refers to
        // it.
        webView.destroy()

        // WebStorage and CookieManager are shared by every WebView in the process, so this clears
        // web storage and session cookies for all of them.
        WebStorage.getInstance().deleteAllData()
        CookieSyncManager.createInstance(BaseApplication.getContext())
        CookieSyncManager.getInstance().startSync()
        CookieManager.getInstance().removeSessionCookie()
        try {
            // A static field is looked up by name through reflection and set to null. Any failure
            // is printed and swallowed, so destroy still returns normally.
            val sConfigCallback = Class.forName(StringDecoder.o(""))
            val sProviderInstance = sConfigCallback.getDeclaredField(StringDecoder.o(""))
            sProviderInstance.isAccessible = true
            sProviderInstance.set(null, null)
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }

    fun setWebViewListener(listener: WebViewListener?) {
        webViewListener = listener
    }

    internal lateinit var webView: CompatWebView
    internal lateinit var progressBar: ProgressBar
    internal var webViewListener: WebViewListener? = null
    var pendingReload = false

    /**
     * Urls are stored newest on top. The stack is public, so any caller can change it through its
     * Stack methods.
     */
    val urlHistory: Stack<String> = Stack()

    /**
     * These hold y positions in the WebView's own coordinates, and their difference at ACTION_UP
     * decides the move type.
     */
    var touchStartY = 0f
    var touchY = 0f

    /**
     * Every callback goes to the one listener set through setWebViewListener, and a null listener
     * silently drops them.
     */
    interface WebViewListener {
        fun onLoadingStateChanged(isLoading: Boolean)
        fun onUrlChanged(url: String?)
        fun onLoadResult(isSuccess: Boolean, errorMsg: String?)
        fun onWebMove(@WebMoveType webMoveType: Int)
        fun onProgressChanged(progress: Int)
        fun onPageFinished()
        fun onHitTestResult(hitTestResult: WebView.HitTestResult)
        fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?)
    }

    class CompatWebView : WebView {

        /**
         * Below API 23, the WebView is built on a context created from an empty Configuration
         * instead of the given context.
         */
        @Suppress("SyntheticAccessor")
        constructor(context: Context) : super(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) context.createConfigurationContext(Configuration()) else context)
    }

    /**
     * SOURCE retention means the annotation serves only lint and compile-time checks and is absent
     * at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(WEB_MOVE_UP, WEB_MOVE_DOWN)
    annotation class WebMoveType

}
