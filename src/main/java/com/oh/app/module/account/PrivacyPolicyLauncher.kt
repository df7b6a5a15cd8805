/*
 * Starts the privacy policy activity; as a (Context) -> Unit object it can be passed wherever a
 * plain function is expected.
 */
package com.oh.app.module.account

import android.content.Context
import android.content.Intent
import com.oh.app.module.aboutwe.PrivacyPolicyActivity

object PrivacyPolicyLauncher : (Context) -> Unit {
    override fun invoke(context: Context) {
        context.startActivity(Intent(context, PrivacyPolicyActivity::class.java))
    }
}
