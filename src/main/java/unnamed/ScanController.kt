/*
 * start does nothing until both a result and a listener exist; the result may come at construction
 * or be set later.
 */
package unnamed

import android.animation.Animator
import android.content.Context

// A promotion screen's scan: its task is the running scan progress; once the progress completes the scan holds its
// result, and start() hands a held result to the listener.
class ScanController(val context: Context, var result: Any?) {

    interface Listener {
        fun onResult()

        fun onClose()
    }

    var task: Animator? = null
    var listener: Listener? = null

    fun start() {
        if (result != null) listener?.onResult()
    }

    companion object {
        /**
         * A single process-wide slot; assigning it replaces any earlier controller.
         */
        var pending: ScanController? = null
    }
}
