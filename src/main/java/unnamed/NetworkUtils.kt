/*
 * Autoplay is decided by the player library's Wi-Fi check alone, read afresh on each call.
 */
package unnamed

import android.content.Context
import cn.jzvd.JZUtils

object NetworkUtils {

    // Videos start by themselves only on Wi-Fi, the player's own rule for playing without a data-use warning.
    fun isAutoPlayAllowed(context: Context): Boolean = JZUtils.isWifiConnected(context)
}
