/*
 * Starts observing the FeedbackActivity's lifecycle when it is constructed, so it must be made
 * while that activity is still alive.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.oh.app.module.feedback.FeedbackActivity

// Pauses and resumes the feedback page's web view with its activity.
class FeedbackController(private val activity: FeedbackActivity) : LifecycleEventObserver {

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // The binding is read at each event, so activity.binding must be set before the first
            // pause or resume.
            Lifecycle.Event.ON_PAUSE -> activity.binding.ohWebView.pause()
            Lifecycle.Event.ON_RESUME -> activity.binding.ohWebView.resume()
            // It removes itself on destroy, so the lifecycle no longer holds a reference to it.
            Lifecycle.Event.ON_DESTROY -> activity.lifecycle.removeObserver(this)
            else -> {
            }
        }
    }
}
