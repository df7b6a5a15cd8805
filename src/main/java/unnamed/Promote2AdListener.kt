/*
 * Ad loading is ignored; each click calls finish on the owning Promote2Activity, closing that
 * screen.
 */
package unnamed

import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.module.promote.Promote2Activity

// A tap on the result screen's ad ends the promotion.
class Promote2AdListener(private val activity: Promote2Activity) : OhExpressAdView.OhExpressAdViewListener {

    override fun onAdLoaded(adView: OhExpressAdView) {
    }

    override fun onAdClicked(adView: OhExpressAdView) = activity.finish()
}
