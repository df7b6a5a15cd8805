/*
 * Forwards every received broadcast, whatever its action, to ToggleManager.refreshRegion so the
 * toggle state is re-evaluated.
 */
package com.oh.app.module.toggle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ToggleStateReceiver : BroadcastReceiver() {
 override fun onReceive(context: Context?, intent: Intent?) {
  ToggleManager.refreshRegion(ToggleManager)
 }
}
