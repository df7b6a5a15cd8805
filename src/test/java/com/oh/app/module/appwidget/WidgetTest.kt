/*
 * Robolectric tests place the home-screen widget with the shadow AppWidgetManager and read what it
 * draws. The widget's ImageView holds a bitmap, and the DescribingCanvas shadow appends the drawn
 * text and ovals to that bitmap's description, so one string shows the picture's content. Weather
 * is staged in the current region's realtime cache, and refreshes run through RequestManager with
 * the looper idled until the callback fires. The second test switches the widget off and checks
 * that a later refresh leaves the last picture unchanged.
 */
package com.oh.app.module.appwidget

import android.appwidget.AppWidgetManager
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.text.format.DateUtils
import android.widget.ImageView
import com.oh.app.R
import com.oh.app.idle
import com.oh.app.main.MainActivity
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.request.RequestManager
import com.oh.app.selectOnlyRegion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyCanvas
import unnamed.KeyValueStore
import unnamed.WidgetSettings

// Robolectric's canvas describes only the bitmaps drawn on a picture: this one adds its words and round shapes.
@Implements(Canvas::class)
class DescribingCanvas : ShadowLegacyCanvas() {
    @Implementation
    override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
        // Calling the parent first keeps the legacy canvas's own record, and then only the drawn
        // slice from start to end is added.
        super.drawText(text, start, end, x, y, paint)
        appendDescription(" text " + text.subSequence(start, end))
    }

    @Implementation
    override fun drawOval(oval: RectF, paint: Paint) {
        super.drawOval(oval, paint)
        // toHexString gives the ARGB int without padding, so an opaque color such as the one
        // expected below reads ff9e9e9e.
        appendDescription(" oval #" + Integer.toHexString(paint.color))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DescribingCanvas::class])
class WidgetTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow of the app's widget manager creates widgets and returns the views they currently
     * show.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val region = Region("310115", "Pudong", "", 0, "")

    // The widget shows the second forecast day (WidgetManager.kt:164-168): today, when the list starts yesterday.
    private fun storeWeather(summary: String, low: String, high: String) {
        val now = System.currentTimeMillis()
        // Dates are epoch milliseconds: the first entry is one day back, and the second is now and
        // carries the values passed in.
        KeyValueStore[RequestManager.cacheName].putString(RequestManager.realtimeDataKeyPrefix + region.id,
            """{"current":{"condition":{"type":"CLOUDY","description":"Cloudy"}},"dailyForecasts":[
            {"date":${now - DateUtils.DAY_IN_MILLIS},"highTemp":"20","lowTemp":"10","summary":"Sunny"},
            {"date":$now,"highTemp":"$high","lowTemp":"$low","summary":"$summary"}]}""")
    }

    private fun placeWidget(): Int {
        selectOnlyRegion(region)
        // The region must be current before the widget is created, because the picture is read
        // right after creation with no idling.
        return widgets.createWidget(WidgetViewProvider::class.java, R.layout.app_widget_home_view)
    }

    private fun widgetImage(id: Int) = widgets.getViewFor(id).findViewById<ImageView>(R.id.content_image_view)

    /**
     * The description comes from the bitmap's shadow, which DescribingCanvas writes into while
     * drawing.
     */
    private fun picture(id: Int) = shadowOf((widgetImage(id).drawable as BitmapDrawable).bitmap).description

    // The refresh's URLs are hidden, so it ends at once with nothing new; it still stores its time.
    private fun weatherRefreshed() {
        var done = false
        RequestManager.requestWeatherData(region.id, true) { done = true }
        // There is no time limit: the loop waits for the callback and idles the looper so that
        // main-thread callbacks can be delivered.
        while (!done) {
            Thread.sleep(10)
            idle()
        }
    }

    @Test
    fun placedWidgetShowsTheRegionsIconAndTemperaturesAndOpensTheMainScreen() {
        storeWeather("Cloudy", "16", "25")
        val id = placeWidget()

        // The grey circle is weather_icon_unknow, the icon of every condition until the icons are drawn.
        assertEquals("Bitmap (72 x 75) oval #ff9e9e9e text Cloudy~16~25°", picture(id))
        // The tap starts MainActivity from the application context, so the started intent is read
        // from the app's shadow.
        widgetImage(id).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    // WidgetManager observes the widget setting under a hidden store and key (WidgetManager.kt:80), the weather
    // cache's store and refresh-time key in this build (RequestManager.kt:91): each refresh makes it read WidgetSettings.
    @Test
    fun afterTheWidgetIsSwitchedOffRefreshesNoLongerDrawIt() {
        storeWeather("Cloudy", "16", "25")
        val id = placeWidget()
        storeWeather("Rain", "12", "18")
        weatherRefreshed()
        assertEquals("Bitmap (72 x 75) oval #ff9e9e9e text Rain~12~18°", picture(id))

        // onDisabled, which Android calls when the last instance of a widget is removed, must turn
        // the stored setting off.
        WidgetViewProvider().onDisabled(app)
        assertFalse(WidgetSettings.isEnabled())
        storeWeather("Sunny", "20", "30")
        weatherRefreshed()
        // The picture still shows the Rain values, so the refresh after switching off drew nothing
        // new.
        assertEquals("Bitmap (72 x 75) oval #ff9e9e9e text Rain~12~18°", picture(id))
    }
}
