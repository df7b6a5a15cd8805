/*
 * One boolean in its own store, read on each call and false until setEnabled first writes it.
 */
package unnamed

// Whether the home-screen widget is placed: the widget provider sets it, WidgetManager draws only while it is on.
object WidgetSettings {

    private const val storeName = "widget_settings"
    private const val enabledKey = "widget_enabled"

    fun isEnabled(): Boolean = KeyValueStore[storeName].getBoolean(enabledKey, false)

    fun setEnabled(enabled: Boolean) = KeyValueStore[storeName].putBoolean(enabledKey, enabled)
}
