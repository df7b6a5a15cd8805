/*
 * Keeps a TempWebView's isLoading flag and progress bar in step with page loads. It tells the
 * view's listener about URL changes, finished loads and main-frame errors.
 */
package unnamed

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.oh.app.utils.TempWebView

class KMWebViewClient(private val tempWebView: TempWebView) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        tempWebView.isLoading = true
        tempWebView.progressBar.visibility = View.VISIBLE
        // The URL is pushed before the listener hears of it, so the view's history already holds
        // it.
        tempWebView.pushNewUrl(url)
        tempWebView.listener?.onUrlChanged(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        tempWebView.isLoading = false
        tempWebView.progressBar.visibility = View.GONE
        tempWebView.listener?.onLoadFinished(true, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // The check is != false, so a null request counts as main-frame too. Failures of
        // sub-resources are ignored.
        if (request?.isForMainFrame != false) {
            tempWebView.listener?.onLoadError()
        }
    }
}
