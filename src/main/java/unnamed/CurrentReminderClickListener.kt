/*
 * One stateless instance, so a single listener serves every such label.
 */
package unnamed

import android.view.View

// The label of the region that already is the reminder city: a tap changes nothing.
object CurrentReminderClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
