/*
 * Keeps the dismissal in a KeyValueStore, so it survives restarts; it reads false until it is set.
 */
package unnamed

// Whether the user has closed the extreme-day card.
object DismissState {

    private const val storeName = "extreme_day"
    private const val dismissKey = "dismissed"

    var hasDismiss: Boolean
        get() = KeyValueStore[storeName].getBoolean(dismissKey, false)
        set(value) = KeyValueStore[storeName].putBoolean(dismissKey, value)
}
