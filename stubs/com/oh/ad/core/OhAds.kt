// Stand-in for the app maker's ad core (com.oh.ad.core), which no registry serves: no ad network is reached.
package com.oh.ad.core

object OhAds {

    val obrarenChannel: String? = null
}
