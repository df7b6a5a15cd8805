// Stand-in for Getui push (com.igexin), which no registry serves: the device never registers, so it has no client id.
package com.igexin.sdk

import android.content.Context

class PushManager private constructor() {

    fun getClientid(context: Context): String? = null

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
