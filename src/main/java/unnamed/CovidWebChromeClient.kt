/*
 * Shows a CovidWebView's loading progress on its progress bar and hides the bar at 100. It
 * forwards the progress and full-screen custom-view requests to the view's listener, which may be
 * null.
 */
package unnamed

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.oh.app.module.covid.CovidWebView

class CovidWebChromeClient(private val covidWebView: CovidWebView) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        covidWebView.progressBar.progress = newProgress
        covidWebView.progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
        covidWebView.webViewListener?.onProgressChanged(newProgress)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        covidWebView.webViewListener?.onShowCustomView(view, callback)
    }
}
