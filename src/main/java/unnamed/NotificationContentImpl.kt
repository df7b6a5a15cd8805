/*
 * Reads only what NotificationGate last cached, so NotificationGate.refresh must run beforehand
 * for fresh data, and fills the toggle layout from it.
 */
package unnamed

import android.widget.RemoteViews
import com.oh.app.R
import com.oh.framework.app.base.BaseApplication

// The notification-bar weather: the region, its condition, the temperature now and today's range.
class NotificationContentImpl : NotificationContent {

    override fun createRemoteViews(): RemoteViews {
        val views = RemoteViews(BaseApplication.getContext().packageName, R.layout.layout_toggle_notification)
        val region = NotificationGate.instance.region
        val current = NotificationGate.instance.weather?.current
        // An empty displayName falls back to name, and with no region the label is cleared.
        views.setTextViewText(R.id.toggle_region_label, region?.displayName?.ifEmpty { region.name } ?: "")
        // Without current weather the other views keep the layout's defaults; a missing low with a
        // high of 25 ends the label in ~25°.
        if (current != null) {
            views.setImageViewResource(R.id.toggle_weather_icon, current.condition.iconRes)
            views.setTextViewText(R.id.toggle_temperature_label, "${current.temperature ?: ""}°")
            views.setTextViewText(R.id.toggle_weather_label,
                "${current.condition.description} ${current.lowTemp ?: ""}~${current.highTemp ?: ""}°")
        }
        return views
    }
}
