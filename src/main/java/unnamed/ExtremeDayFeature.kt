/*
 * A flag held in memory: on by default, and back on after each process start.
 */
package unnamed

// The switch of the extreme-day card on the home feed.
object ExtremeDayFeature {
    var isEnabled = true
}
