// Stand-in for Baidu's privacy switches (Baidu mobads SDK), which no registry serves: no SDK is there to read them.
package com.baidu.mobads.sdk.api

object MobadsPermissionSettings {

    @JvmStatic
    fun setPermissionReadDeviceID(allowed: Boolean) {
    }

    @JvmStatic
    fun setPermissionAppList(allowed: Boolean) {
    }

    @JvmStatic
    fun setPermissionLocation(allowed: Boolean) {
    }

    @JvmStatic
    fun setPermissionStorage(allowed: Boolean) {
    }
}
