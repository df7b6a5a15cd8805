/*
 * Reads string values from the application's manifest meta-data; channelKey and defaultChannel
 * hold a key name and a fallback name for callers.
 */
package unnamed

import android.content.pm.PackageManager
import com.oh.framework.app.base.BaseApplication

// The distribution channel, read from the application's meta-data in the manifest.
object ChannelConfig {

    val instance: ChannelConfig
        get() = this

    val channelKey = "channel"
    val defaultChannel = "official"

    fun readString(key: String): String? {
        val context = BaseApplication.getContext()
        // Null when the app has no meta-data bundle or no such key. A value of any type comes back
        // through toString, so an integer becomes its digits.
        return context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
    }

    fun getChannel(key: String): String? = readString(key)
}
