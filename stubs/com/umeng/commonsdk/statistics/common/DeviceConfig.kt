// Stand-in for umeng's device info (com.umeng.commonsdk), which no registry serves: the id is Android's own.
package com.umeng.commonsdk.statistics.common

import android.content.Context
import android.provider.Settings

object DeviceConfig {

    @JvmStatic
    fun getDeviceIdForGeneral(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
