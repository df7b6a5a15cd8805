/*
 * Logs events at info level under the tag EventLogger; all three entry points do the same.
 */
package unnamed

import android.util.Log

// The app's analytics events, written to Android's log.
object EventLogger {

    val instance: EventLogger
        get() = this

    fun log(event: String, vararg params: String?) {
        // Null params are dropped. Example: log("open", null, "home") writes "open home".
        Log.i("EventLogger", listOf(event, *params).filterNotNull().joinToString(" "))
    }

    fun logEvent(event: String, vararg params: String?) = log(event, *params)

    fun track(event: String, vararg params: String?) = log(event, *params)
}
