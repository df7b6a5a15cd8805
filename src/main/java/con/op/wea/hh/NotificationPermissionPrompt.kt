/*
 * Names the keys and the store that track the notification permission prompt; prefs opens the
 * store again on every read.
 */
package con.op.wea.hh

import unnamed.KeyValueStore

// When and how often the notification permission prompt was shown.
object NotificationPermissionPrompt {

    const val KEY_LAST_PROMPT_TIME = "last_prompt_time"
    const val KEY_PROMPT_COUNT = "prompt_count"
    const val KEY_PROMPTED = "prompted"

    val prefs: KeyValueStore.Store
        get() = KeyValueStore["notification_permission_prompt"]
}
