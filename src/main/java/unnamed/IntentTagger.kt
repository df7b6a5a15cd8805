/*
 * Stores the tag as a string extra under a fixed key; a later tag replaces an earlier one.
 */
package unnamed

import android.content.Intent

// Marks an Intent with the place that sent it.
object IntentTagger {

    private const val tagExtra = "com.oh.app.extra.INTENT_TAG"

    fun tag(intent: Intent, tag: String) {
        intent.putExtra(tagExtra, tag)
    }
}
