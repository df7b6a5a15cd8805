// Stand-in for the app maker's ad core (com.oh.ad.core), which no registry serves: no ad network is reached.
package com.oh.ad.core

import android.app.Activity

object OhAds {

    val obrarenChannel: String? = null

    // No install attribution can be had, so the user counts as a natural (organic) one.
    @get:JvmName("getNatureUser")
    var isNatureUser = true

    // The Baidu app id comes from the ad config, which is never fetched here.
    @get:JvmName("baiduAppId")
    var baiduAppId = ""

    fun isNatureUser(): Boolean = isNatureUser

    fun getBaiduAppId(): String = baiduAppId

    fun setActivity(activity: Activity) {
    }
}
