/*
 * Reports an express ad's load as a show and its click as a click to the given analytics.
 */
package unnamed

import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.ads.AdAnalytics

class ExpressAdListener(private val analytics: AdAnalytics) : OhExpressAdView.OhExpressAdViewListener {

    override fun onAdLoaded(adView: OhExpressAdView) = analytics.trackShow()

    override fun onAdClicked(adView: OhExpressAdView) = analytics.trackClick()
}
