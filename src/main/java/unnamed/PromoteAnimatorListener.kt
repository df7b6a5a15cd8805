/*
 * Ties one animator to the activity's scanController: start stores it as the task, cancel sets a
 * flag, and end clears the task, keeps the final animated value as the result, destroys the ad and
 * calls start to deliver it.
 */
package unnamed

import android.animation.Animator
import android.animation.ValueAnimator
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.module.promote.Promote1Activity

// Follows the scan progress: it is the scan's task while it runs; when it reaches its end the ad is released and the
// scan reports its result.
class PromoteAnimatorListener(
    private val activity: Promote1Activity,
    private val adView: OhExpressAdView
) : Animator.AnimatorListener {

    private var cancelled = false

    override fun onAnimationStart(animation: Animator) {
        activity.scanController.task = animation
    }

    override fun onAnimationEnd(animation: Animator) {
        // Android calls onAnimationEnd after a cancel too, so the flag stops a cancelled scan,
        // like a finishing screen, from reporting.
        if (cancelled || activity.isFinishing) return
        activity.scanController.task = null
        activity.scanController.result = (animation as ValueAnimator).animatedValue
        adView.destroy()
        activity.scanController.start()
    }

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
