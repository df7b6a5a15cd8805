// Stand-in for the app's ad switch, set by the app maker's ad backend: the placeholder ads are on.
package com.oh.app.ads

object AdManager {

    var adsEnabled = true
}
