/*
 * Keeps home-screen weather widgets in step with the widget setting and renders what they show. A
 * stored-setting observer posts to the main thread, where updateEnabled registers or unregisters a
 * broadcast receiver. That receiver runs on a private worker thread and posts refreshes back to
 * the main thread, rate-limited by a stored timestamp. refreshIfEnabled needs both
 * receiverRegistered and the stored setting before calling updateWidgets, which copies the
 * region's weather into cached fields and draws each widget offscreen into a bitmap. The cached
 * weather, the flag and both handlers are shared singleton state.
 */
package com.oh.app.module.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RemoteViews
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.drawToBitmap
import com.oh.app.R
import com.oh.app.databinding.AppWidgetHomeViewProxyBinding
import com.oh.app.main.MainActivity
import com.oh.app.repositories.OhWeather
import com.oh.framework.app.base.BaseApplication
import unnamed.DeviceState
import unnamed.IntentTagger
import unnamed.KeyValueStore
import unnamed.RegionManager
import unnamed.StringDecoder
import unnamed.WeatherCondition
import unnamed.WidgetSettings

// 管理桌面天气小部件的刷新
object WidgetManager {
    private val tag = StringDecoder.decode("")

    init {
        StringDecoder.decode("")
    }

    private val lastUpdateKey = StringDecoder.decode("")

    private val preferences = KeyValueStore.instance[StringDecoder.decode("")]

    /**
     * Tracks whether timeChangeReceiver should be registered; only updateEnabled changes it, and
     * refreshIfEnabled and the receiver both stop while it is false.
     */
    private var receiverRegistered = false

    /**
     * The no-argument Handler binds to the looper of whichever thread first touches this object,
     * so that thread must have one; the observer, the delayed check and the receiver all post
     * their work here.
     */
    private val mainHandler = Handler()
    /**
     * Broadcasts for timeChangeReceiver are delivered on this background thread, which is started
     * once when the object is created.
     */
    private val workerHandler: Handler =
        Handler(HandlerThread(StringDecoder.decode("") ).also(HandlerThread::start).looper)

    /**
     * Last weather values read by updateWidgets; they keep their earlier contents when no region
     * or weather is available. They start empty, giving the unknown icon and a title of just "~".
     */
    private var currentWeather : WeatherCondition? = null
    private var weatherSummary = ""
    private var temperatureRange = ""

    private val timeChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val i = intent ?: return

            // Reads a stored timestamp (0 when absent) and ignores broadcasts arriving within 1000
            // ms of it; e.g. stored 10000 and now 10800 gives 800, so nothing is posted.
            val lastUpdate = preferences.getLong(StringDecoder.decode(""), 0)
            if (System.currentTimeMillis() - lastUpdate > 1000) {
                // Hands off to the main thread so the refresh and the flag check run on the same
                // thread as updateEnabled.
                mainHandler.post { handleTimeChange(i) }
            }
        }

        private fun handleTimeChange(intent: Intent) {
            // Checked again because the receiver may have been unregistered after this was posted
            // but before it runs.
            if (!receiverRegistered) {
                return
            }
            StringDecoder.decode("") + intent.action

            refreshIfEnabled()

            // Stored after the refresh, so the next 1000 ms window is measured from the end of
            // this update.
            preferences.putLong(lastUpdateKey, System.currentTimeMillis())
        }
    }

    /**
     * Kotlin initializes object members in declaration order, so mainHandler and
     * timeChangeReceiver must be declared above this block for it to use them.
     */
    init {
        StringDecoder.decode("")
        StringDecoder.decode("")
        // Each change to the watched stored value re-reads WidgetSettings on the main thread and
        // passes it to updateEnabled.
        KeyValueStore.instance.registerObserver(StringDecoder.decode(""), StringDecoder.decode(""), object: ContentObserver(mainHandler) {
            override fun onChange(selfChange: Boolean) {
                StringDecoder.decode("")
                StringDecoder.decode("")
                mainHandler.post { applyWidgetSetting() }
            }

            private fun applyWidgetSetting() {
                updateEnabled(WidgetSettings.isEnabled())
            }
        })
        // After 2000 ms, stores whether any widget of this provider is actually placed on the home
        // screen.
        mainHandler.postDelayed(::checkWidgetsPresent, 2000)
    }

    private fun checkWidgetsPresent() {
        StringDecoder.decode("")
        val app = BaseApplication.getContext()
        val manager = AppWidgetManager.getInstance(app)
        val widgetIds = manager.getAppWidgetIds(
                ComponentName(app.packageName, WidgetViewProvider::class.java.name))
        // A null or empty id array counts as no widget and stores false.
        val widgetPresent = widgetIds != null && widgetIds.isNotEmpty()
        WidgetSettings.setEnabled(widgetPresent)
    }

    private fun updateEnabled(enabled: Boolean) {
        StringDecoder.decode("") + enabled
        // An unchanged state only refreshes, so the receiver is never registered twice.
        if (receiverRegistered == enabled) {
            refreshIfEnabled()
            return
        }
        receiverRegistered = enabled
        if (enabled) {
            registerReceiver()
        } else {
            unregisterReceiver()
        }
        // After unregistering, this returns at once because receiverRegistered is already false.
        refreshIfEnabled()
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(StringDecoder.decode(""))
        intentFilter.addAction(StringDecoder.decode(""))
        intentFilter.addAction(StringDecoder.decode(""))
        intentFilter.addAction(StringDecoder.decode(""))
        intentFilter.addAction(StringDecoder.decode(""))
        intentFilter.addAction(StringDecoder.decode(""))
        try {
            // Passing workerHandler makes onReceive run off the main thread; any failure to
            // register is swallowed.
            BaseApplication.getContext().registerReceiver(timeChangeReceiver, intentFilter, null, workerHandler)
        } catch (ignore: Throwable) {

        }
    }

    private fun unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws, and that is ignored here.
            BaseApplication.getContext().unregisterReceiver(timeChangeReceiver)
        } catch (ignore: Throwable) {

        }
    }

    /**
     * Does nothing unless both the in-memory flag and the stored setting are on. Exceptions from
     * updateWidgets are caught and dropped here, unlike for callers that invoke updateWidgets
     * directly.
     */
    fun refreshIfEnabled() {
        StringDecoder.decode("")
        if (!receiverRegistered) return
        try {
            if (!WidgetSettings.isEnabled()) {
                return
            }
            updateWidgets()
        } catch (e: Throwable) {
            StringDecoder.decode("") + e
        }
    }

    fun updateWidgets() {
        StringDecoder.decode("")
        // With no current region the cached weather stays as it was, but widgets are still redrawn
        // below.
        RegionManager.currentRegion()?.also {
            val weatherInfo = OhWeather.getWeather(it.id)
            if (weatherInfo != null) {
                weatherInfo.current.also {current->
                    currentWeather = current?.condition
                    weatherSummary = current?.summary?:""
                }
                // With at least two daily forecasts, the summary at index 1 replaces the current
                // one and its temperature range is taken; with fewer, temperatureRange keeps
                // whatever an earlier call stored.
                weatherInfo.dailyForecasts.also { days->
                    if(days.size > 1){
                        days[1].also {
                            weatherSummary = it.summary ?: ""
                            temperatureRange = it.temperatureRange
                        }

                    }
                }
            }

        }
        val app = BaseApplication.getContext()
        val manager = AppWidgetManager.getInstance(app)
        val widgetIds = manager.getAppWidgetIds(ComponentName(app.packageName, WidgetViewProvider::class.java.name))
                ?: return
        for (widgetId in widgetIds) {
            StringDecoder.decode("") + widgetId

            val views = RemoteViews(app.packageName, R.layout.app_widget_home_view)

            // Four device classes choose the icon width percentage, the vertical biases, the title
            // size in sp and the width-to-height ratio; they are checked in order: large screen,
            // tablet, non-compact, compact.
            var contentPercent = 1f
            var iconBias = 0f
            var titlePercent = 0f
            var titleSize = 12f
            var ratio = 1f
            if(DeviceState.isLargeScreen()){
                contentPercent = 0.78f
                ratio = 0.81f
                iconBias = 0f
                titlePercent = 0.5f
                titleSize = 14f


            }else if(DeviceState.isTablet()){
                contentPercent = 0.88f
                ratio = 0.75f
                iconBias = 0.18f
                titlePercent = 1.0f
                titleSize = 18f
            }else if(!DeviceState.isCompact()){
                contentPercent = 0.72f
                ratio = 0.95f
                iconBias = 0f
                titlePercent = 0.0f
                titleSize = 12f
            } else {
                contentPercent = 0.8f
                ratio = 1f
                iconBias = 0.05f
                titlePercent = 1.0f
                titleSize = 14f
            }
            val displayMetrics =
                BaseApplication.getContext().resources.displayMetrics
            // Each widget image is a quarter of the screen width minus 32 dp; e.g. 1080 px at
            // density 3 gives 984, size 246 and, with ratio 0.95, height 258 after truncation.
            val width = (displayMetrics.widthPixels - displayMetrics.density * 32).toInt()
            val size = width / 4
            val height = (size / ratio).toInt()
            val widthSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) //固定宽高
            val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) //固定宽高
            // Inflated without a parent and never attached; it exists only to be drawn into a
            // bitmap for the RemoteViews.
            val proxy = AppWidgetHomeViewProxyBinding.inflate(LayoutInflater.from(BaseApplication.getContext()), null, false)
            proxy.iconImageView.setImageResource(currentWeather?.iconRes?: R.drawable.weather_icon_unknow)
            proxy.titleLabel.text = "${weatherSummary}~${temperatureRange}"
            proxy.titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize)
            (proxy.iconImageView.layoutParams as ConstraintLayout.LayoutParams).let {
                it.matchConstraintPercentWidth = contentPercent
                it.verticalBias = iconBias
                // Assigning the params back makes the view apply the changed percent and bias.
                proxy.iconImageView.layoutParams = it
            }

            (proxy.titleLabel.layoutParams as ConstraintLayout.LayoutParams).let {
                it.verticalBias = titlePercent
                proxy.titleLabel.layoutParams = it
            }
            // The view is measured and laid out at the exact size first because drawToBitmap
            // rejects a view that has not been laid out.
            proxy.root.measure(widthSpec, heightSpec)
            proxy.root.layout(0, 0, size, height)

            views.setImageViewBitmap(R.id.content_image_view, proxy.root.drawToBitmap(Bitmap.Config.ARGB_8888))

            // 点击小部件打开主界面
            val intent = Intent(BaseApplication.getContext(), MainActivity::class.java)
            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
            // NEW_TASK is required when starting from the application context; CLEAR_TOP with
            // SINGLE_TOP reuses a MainActivity already on top instead of creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            IntentTagger.tag(intent, StringDecoder.decode(""))
            // The fixed request code 0xC9 with FLAG_UPDATE_CURRENT means every widget shares one
            // PendingIntent, whose extras are replaced by the latest intent.
            val pendingIntent = PendingIntent.getActivity(BaseApplication.getContext(), 0xC9, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            views.setOnClickPendingIntent(R.id.content_image_view, pendingIntent)
            manager.updateAppWidget(widgetId, views)
        }
    }
}
