// Stand-in for the ZX device ID SDK (com.zx.sdk), which no registry serves: its ID server can't be reached.
package com.zx.sdk.api

import android.content.Context

fun interface PermissionCallback {
    fun onChecked()
}

fun interface ZXIDListener {
    fun onFailed(message: String)
}

object ZXManager {

    @JvmStatic
    fun allowPermissionDialog(allow: Boolean) {
    }

    @JvmStatic
    fun checkPermission(context: Context, callback: PermissionCallback) {
        callback.onChecked()
    }

    @JvmStatic
    fun getZXID(listener: ZXIDListener) {
        listener.onFailed("no ZX ID server")
    }
}
