/*
 * Implementations build the RemoteViews the ongoing notification displays each time they are
 * asked.
 */
package unnamed

import android.widget.RemoteViews

// The views of the ongoing notification-bar weather.
interface NotificationContent {

    fun createRemoteViews(): RemoteViews
}
