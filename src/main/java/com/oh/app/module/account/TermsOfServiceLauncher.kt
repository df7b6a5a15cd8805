/*
 * Starts the terms of service activity; as a (Context) -> Unit object it can be passed wherever a
 * plain function is expected.
 */
package com.oh.app.module.account

import android.content.Context
import android.content.Intent
import com.oh.app.module.aboutwe.TermsOfServiceActivity

object TermsOfServiceLauncher : (Context) -> Unit {
    override fun invoke(context: Context) {
        context.startActivity(Intent(context, TermsOfServiceActivity::class.java))
    }
}
