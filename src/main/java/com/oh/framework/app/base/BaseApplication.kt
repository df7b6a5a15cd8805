/*
 * Keeps the Application in a static so any code can reach a Context; reading it before onCreate
 * throws UninitializedPropertyAccessException.
 */
package com.oh.framework.app.base

import android.app.Application
import android.content.Context

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun getContext(): Context = context

        val instance: Context
            get() = context
    }
}
