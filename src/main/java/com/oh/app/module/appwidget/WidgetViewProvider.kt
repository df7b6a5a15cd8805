/*
 * Receives the system's widget lifecycle callbacks and records them in the stored widget setting
 * that WidgetManager reads. Updates redraw at once by calling updateWidgets directly, bypassing
 * the checks and exception handling in refreshIfEnabled. Placing the first widget and removing the
 * last one are both reported to EventLogger, and the first placement also triggers a SceneAdSdk
 * behavior.
 */
package com.oh.app.module.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Build
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk
import unnamed.EventLogger
import unnamed.StringDecoder
import unnamed.WidgetSettings

class WidgetViewProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        StringDecoder.decode("")
        // Set before drawing so the stored setting agrees with the widgets the system reports.
        WidgetSettings.setEnabled(true)
        WidgetManager.updateWidgets()
    }


    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        StringDecoder.decode("")
        WidgetSettings.setEnabled(true)
        EventLogger.log(StringDecoder.decode(""), StringDecoder.decode(""), Build.BRAND)
        EventLogger.track(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
        SceneAdSdk.triggerBehavior(10258, StringDecoder.decode(""))
    }

    /**
     * Called when the last widget is removed; storing false makes refreshIfEnabled skip any
     * further redraws.
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        StringDecoder.decode("")
        WidgetSettings.setEnabled(false)
        EventLogger.log(StringDecoder.decode(""), StringDecoder.decode(""), Build.BRAND)
        EventLogger.track(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        StringDecoder.decode("")
    }

    companion object {
        val tag = StringDecoder.decode("")
    }
}
