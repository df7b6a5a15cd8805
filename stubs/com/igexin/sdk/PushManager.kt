// Stand-in for Getui push (com.igexin), which no registry serves: no push server; the client id is made once and kept.
package com.igexin.sdk

import android.content.Context
import java.util.UUID

class PushManager private constructor() {

    /**
     * Never null here; Getui gives null before it has registered.
     */
    fun getClientid(context: Context): String? {
        val prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE)
        return prefs.getString("clientid", null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("clientid", it).apply() }
    }

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
