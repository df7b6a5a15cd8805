// Stand-in for the ad analytics reported to the app maker's ad backend: the events go to Android's log.
package com.oh.app.ads

import android.util.Log

class AdAnalytics(val placement: String, val tag: String) {

    fun trackRequest() = log("request")

    fun sendStart() = trackRequest()

    fun trackShow() = log("show")

    fun trackClick() = log("click")

    private fun log(event: String) {
        Log.i("AdAnalytics", "$event placement=$placement tag=$tag")
    }
}
