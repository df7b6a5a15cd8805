/*
 * Passes an express ad's load and click events on to AdAnalytics, so a show is recorded only after
 * the ad has loaded.
 */
package con.op.wea.hh

import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.ads.AdAnalytics
import com.oh.app.databinding.HomeBackAlertBinding

// The exit dialog's ad: once it has loaded, its container gets the padding round it.
class HomeBackAlertAdListener(
    private val analytics: AdAnalytics,
    private val binding: HomeBackAlertBinding,
    private val padding: Int
) : OhExpressAdView.OhExpressAdViewListener {

    override fun onAdLoaded(adView: OhExpressAdView) {
        // The padding is added only here, so while no ad has loaded the container has none of it.
        binding.adContainerLayout.setPadding(padding, padding, padding, padding)
        analytics.trackShow()
    }

    override fun onAdClicked(adView: OhExpressAdView) = analytics.trackClick()
}
