/*
 * Only clicks act here: loading does nothing, while each click calls showLottieAnimation on the
 * owning Promote1Activity.
 */
package unnamed

import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.module.promote.Promote1Activity

// After a tap on the scan screen's ad, the ad gives way to the closing animation.
class Promote1AdListener(private val activity: Promote1Activity) : OhExpressAdView.OhExpressAdViewListener {

    override fun onAdLoaded(adView: OhExpressAdView) {
    }

    override fun onAdClicked(adView: OhExpressAdView) = activity.showLottieAnimation()
}
