/*
 * Holds the switch's key and, on each access, looks up the named KeyValueStore.
 */
package unnamed

// The user's switch for the app's notifications.
object NotificationPrefs {

    const val key = "notification_enabled"

    val store: KeyValueStore.Store
        get() = KeyValueStore["notification_prefs"]
}
