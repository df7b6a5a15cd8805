/*
 * setTranslucent lets content extend under a transparent status bar and returns this helper, so
 * commit, which darkens the icons on API 23 and up, can be chained. Every other instance method or
 * factory delegates to one of the two or to the constructor, and statusBarHeight reads the
 * platform dimension on each access.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.oh.framework.app.base.BaseApplication

// Draws the activity under a transparent status bar with dark icons; the many names are the callers' forms of it.
class StatusBarHelper(private val activity: Activity) {

    fun setTranslucent() = apply {
        activity.window.run {
            // statusBarColor only takes effect with FLAG_TRANSLUCENT_STATUS cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            // ORing keeps flags already set; LAYOUT_FULLSCREEN draws content behind the bar and
            // LAYOUT_STABLE keeps insets steady.
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    fun commit() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older devices keep their icons
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.decorView.run {
                systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    fun configure() = setTranslucent()
    fun prepare() = setTranslucent()
    fun setup() = setTranslucent()
    fun init() = setTranslucent()
    fun setTransparent() = setTranslucent()
    fun transparentStatusBar() = setTranslucent()
    fun makeTransparent() = setTranslucent()
    fun setTransparentStatusBar() = setTranslucent()
    fun applyTranslucent() = setTranslucent()

    fun adjust() = commit()
    fun apply() = commit()
    fun defaultDark() = commit()
    fun refresh() = commit()
    fun update() = commit()
    fun applyStyle() = commit()
    fun setLightMode() = commit()
    fun setLightStatusBar() = commit()
    fun setLightStatusIcons() = commit()

    companion object {
        // instance is the companion object itself, not a helper.
        val instance = this

        val statusBarHeight: Int
            get() = BaseApplication.getContext().resources.run {
                val id = getIdentifier("status_bar_height", "dimen", "android")
                // getIdentifier returns 0 for an unknown name, so the height is then 0 rather than
                // an exception.
                if (id > 0) getDimensionPixelSize(id) else 0
            }
        val height: Int
            get() = statusBarHeight

        fun of(activity: Activity) = StatusBarHelper(activity)
        fun from(activity: Activity) = of(activity)
        fun with(activity: Activity) = of(activity)
        fun create(activity: Activity) = of(activity)
        fun forActivity(activity: Activity) = of(activity)
        fun attach(activity: Activity) = of(activity)
        fun instance(activity: Activity) = of(activity)
        fun getInstance(activity: Activity) = of(activity)
        fun translucent(activity: Activity) = of(activity)
    }
}
