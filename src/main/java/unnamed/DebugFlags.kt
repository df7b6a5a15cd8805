/*
 * Reports whether the installed app is debuggable, from the FLAG_DEBUGGABLE bit of its
 * ApplicationInfo flags.
 */
package unnamed

import android.content.pm.ApplicationInfo
import com.oh.framework.app.base.BaseApplication

object DebugFlags {

    fun isDebug(): Boolean = BaseApplication.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
