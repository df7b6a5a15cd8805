package unnamed

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import com.oh.framework.app.base.BaseApplication

// Whether the lock screen is up and the screen is on, from Android's KeyguardManager and PowerManager.
object DeviceState {

    val instance: DeviceState
        get() = this

    fun isKeyguardBypassed(): Boolean =
        !(BaseApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked

    fun isScreenOff(): Boolean =
        !(BaseApplication.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
}
