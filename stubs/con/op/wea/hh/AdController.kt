// Stand-in for the full-screen (interstitial) ad loader of the app maker's ad core: a placeholder dialog, nothing fetched.
package con.op.wea.hh

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class AdController {

    var isDestroyed = false
    var ad: Dialog? = null

    fun load(activity: Activity, placement: String) {
        if (isDestroyed || activity.isFinishing) return
        ad?.cancel()
        ad = Dialog(activity).apply {
            setContentView(TextView(activity).apply {
                text = "Ad"
                gravity = Gravity.CENTER
                minHeight = (resources.displayMetrics.density * 240).toInt()
                setBackgroundColor(Color.LTGRAY)
            })
            show()
        }
    }
}
