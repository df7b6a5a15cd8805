/*
 * A plain process-wide count that starts at zero on each launch.
 */
package unnamed

// Counts the news containers made, so each gets its own of the reserved ids hold_id_000..030.
object HoldIdCounter {

    var count = 0
}
