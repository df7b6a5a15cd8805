/*
 * Sends a GET for a device record, using a fixed prefix plus a field taken from the given JSON as
 * the URL.
 */
package com.oh.app.module.deviceInfo

import org.json.JSONObject
import unnamed.ReportUploader
import unnamed.StringDecoder

suspend fun retrieveRemoteDeviceInfo(deviceInfo: String?, start: Long) {
    try {
        // A null or malformed deviceInfo, or a missing field, throws and is swallowed, so no
        // request is made.
        val infoJson = JSONObject(deviceInfo!!)
        val pathSuffix = infoJson.getString(StringDecoder.decode(""))
        val url = StringDecoder.decode("") + pathSuffix
        ReportUploader().get(url) {
            // Values computed here are not used
            StringDecoder.decode("")
            StringDecoder.decode("")
            StringDecoder.decode("")
            System.currentTimeMillis() - start
            StringDecoder.decode("")
            StringDecoder.decode("")
            StringDecoder.decode("") + it
        }
    } catch (e: Throwable) {
    }
}
