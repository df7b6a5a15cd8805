/*
 * Stores in a KeyValueStore the time the location permission was last requested, and stamps the
 * current time after an answered request.
 */
package con.op.wea.hh

import unnamed.KeyValueStore

// When the location permission was last asked for.
object LocationPermissionManager {

    const val PREFS_NAME = "location_permission"
    const val KEY_LAST_REQUEST_TIME = "last_request_time"

    fun setLastRequestTime(time: Long) {
        KeyValueStore[PREFS_NAME].putLong(KEY_LAST_REQUEST_TIME, time)
    }

    // An answered request counts as asked from the time of the answer.
    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
        // An interrupted request arrives with empty arrays and is not recorded.
        if (permissions.isNotEmpty() && grantResults.isNotEmpty()) {
            setLastRequestTime(System.currentTimeMillis())
        }
    }
}
