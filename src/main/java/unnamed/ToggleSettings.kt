/*
 * isEnabled reads the store on each call and defaults to on when the switch was never written.
 */
package unnamed

// The user's switch for the notification-bar tool (the ongoing "toggle" notification).
object ToggleSettings {

    const val storeName = "toggle_settings"
    const val key = "toggle_enabled"

    val instance: ToggleSettings
        get() = this

    fun isEnabled(): Boolean = KeyValueStore[storeName].getBoolean(key, true)
}
