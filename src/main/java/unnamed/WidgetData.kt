/*
 * provider must be the fully qualified name of a class in this app; count asks AppWidgetManager
 * for the placed ids, giving 0 when none exist, and getCityIds lists the single kind the app has.
 */
package unnamed

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.oh.app.module.appwidget.WidgetViewProvider

// One kind of the app's home-screen widgets, named by the class of its AppWidgetProvider.
class WidgetData(val provider: String) {

    // How many of this widget are placed on the home screen.
    fun count(context: Context): Int =
        AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context.packageName, provider)).size

    companion object {
        // The ids of the app's widget kinds.
        fun getCityIds(): Iterable<String> = listOf(WidgetViewProvider::class.java.name)
    }
}
