/*
 * Runs a CovidWebView through its page loads. When a page starts, it shows the bar, records the
 * URL and tells the listener. On finish it hides the bar and reports success. On a main-frame
 * error it reports the failure and its description, then loads the default page.
 */
package unnamed

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.oh.app.module.covid.CovidWebView

class CovidWebViewClient(private val covidWebView: CovidWebView) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        covidWebView.progressBar.visibility = View.VISIBLE
        // The URL is recorded before listeners hear of it, so they already see it in the view's
        // list.
        covidWebView.pushNewUrl(url)
        covidWebView.webViewListener?.onLoadingStateChanged(true)
        covidWebView.webViewListener?.onUrlChanged(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        covidWebView.progressBar.visibility = View.GONE
        covidWebView.webViewListener?.onLoadingStateChanged(false)
        covidWebView.webViewListener?.onLoadResult(true, null)
        covidWebView.webViewListener?.onPageFinished()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // The check is != false, so a null request counts as main-frame too. Errors from
        // sub-resources such as images are ignored.
        if (request?.isForMainFrame != false) {
            covidWebView.webViewListener?.onLoadResult(false, error?.description?.toString())
            covidWebView.loadDefaultPage()
        }
    }
}
