/*
 * Answers device-state questions on demand through the Application context. Nothing is cached, so
 * each call reads the system state at that moment.
 */
package unnamed

import android.app.KeyguardManager
import android.content.Context
import android.content.res.Configuration
import android.os.PowerManager
import com.oh.framework.app.base.BaseApplication

// Whether the lock screen is up and the screen is on, from Android's KeyguardManager and PowerManager, and the
// screen's size class.
object DeviceState {

    val instance: DeviceState
        get() = this

    /**
     * True whenever the keyguard is not locked at that moment.
     */
    fun isKeyguardBypassed(): Boolean =
        !(BaseApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked

    /**
     * True when PowerManager reports the device as not interactive.
     */
    fun isScreenOff(): Boolean =
        !(BaseApplication.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

    // The screen's size class: large, extra large (a tablet) or small.
    private val screenSize: Int
        get() = BaseApplication.getContext().resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

    fun isLargeScreen(): Boolean = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE

    fun isTablet(): Boolean = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE

    fun isCompact(): Boolean = screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
}
