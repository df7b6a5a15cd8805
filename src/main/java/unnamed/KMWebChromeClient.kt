/*
 * Shows a TempWebView's load progress on its bar and hides the bar once progress reaches 100. It
 * passes full-screen custom views to the view's listener, which may be null.
 */
package unnamed

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.oh.app.utils.TempWebView

class KMWebChromeClient(private val tempWebView: TempWebView) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        tempWebView.progressBar.progress = newProgress
        tempWebView.progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        tempWebView.listener?.onShowCustomView(view, callback)
    }
}
