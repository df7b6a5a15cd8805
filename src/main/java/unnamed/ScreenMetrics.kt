/*
 * A process-wide, nullable width that starts unset as null.
 */
package unnamed

object ScreenMetrics {

    var width: Int? = null
}
