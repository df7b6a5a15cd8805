/*
 * One shared Runnable, so the same task can be posted to a Handler and later removed from it.
 */
package unnamed

import com.oh.app.module.location.LocationManager

// Starts locating again after a failed attempt.
object RetryLocation {

    val task = Runnable { LocationManager.start() }
}
