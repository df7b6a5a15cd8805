/*
 * Reports this device to a server once, then keeps the stored record in step with the region code
 * and the push client id. reportDeviceInfo reads a JSON record from a KeyValueStore. If there is
 * none, it builds a new record with a device id hashed from a random UUID and POSTs it. Otherwise
 * it compares the stored region and client id with the current ones and PUTs an updated copy only
 * when either differs. Both paths run in a coroutine on Dispatchers.IO, and a response whose
 * checked integer field is 0 replaces the stored record with the response's nested object, so the
 * next call compares against the server's version.
 */
package com.oh.app.module.deviceInfo

import android.text.TextUtils
import com.igexin.sdk.PushManager
import com.oh.framework.app.base.BaseApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.UUID
import unnamed.AdPlacementHelper
import unnamed.HashUtils
import unnamed.KeyValueStore
import unnamed.ReportUploader
import unnamed.StringDecoder

object ReportDeviceInfo {

    init {
        // Decoded but not stored
        StringDecoder.decode("")
    }

    /**
     * Name of the KeyValueStore holding the record; it is opened again inside each coroutine, and
     * the first-report callback writes through the instance opened at the start of the call.
     */
    @JvmField
    val storeName = StringDecoder.decode("")

    /**
     * Key of the stored JSON record; a non-empty value here is what sends a call down the update
     * path instead of the first-report path.
     */
    @JvmField
    val deviceInfoKey = StringDecoder.decode("")

    fun reportDeviceInfo(regionCode: String) {
        val mmkvHelper = KeyValueStore[storeName]

        // The branch is chosen synchronously on the caller's thread; a missing value reads as the
        // default, so it counts the same as an empty one.
        if (!TextUtils.isEmpty(mmkvHelper.getString(deviceInfoKey, ""))) {
            // Already registered: send an update when region or client id changed
            CoroutineScope(Dispatchers.IO).launch {
                val start = System.currentTimeMillis()

                val mmkvHelper = KeyValueStore[storeName]
                // The record is read again inside the coroutine, and an empty value ends the
                // update without any request.
                val deviceInfoReportedValue = mmkvHelper.getString(deviceInfoKey, "")
                if (TextUtils.isEmpty(deviceInfoReportedValue)) {
                    return@launch
                }
                try {
                    // The !! cannot throw here because empty and null were ruled out above; a
                    // record that is not valid JSON throws into the outer catch, so nothing is
                    // sent.
                    var jsonObject = JSONObject(deviceInfoReportedValue!!)
                    // If both the region and the client id match what is stored, no request is
                    // made; a change in either one updates both fields and sends the PUT.
                    if (jsonObject.optString(StringDecoder.decode(""), "") == regionCode && jsonObject.optString(
                            StringDecoder.decode("")
                        ) == getClientId()
                    ) {
                        return@launch
                    }

                    StringDecoder.decode("")
                    StringDecoder.decode("")
                    jsonObject.put(StringDecoder.decode(""), regionCode)
                    jsonObject.put(StringDecoder.decode(""), getClientId())

                    // Values computed here are not used
                    StringDecoder.decode("")
                    StringDecoder.decode("") + jsonObject
                    // The PUT target is a fixed prefix plus a field read from the stored record,
                    // so a record without that field throws in getString and skips the update.
                    val url = StringDecoder.decode("") + jsonObject.getString(StringDecoder.decode(""))
                    ReportUploader().put(url, jsonObject.toString()) {
                        // Values computed here are not used
                        StringDecoder.decode("")
                        StringDecoder.decode("")
                        StringDecoder.decode("")
                        System.currentTimeMillis() - start
                        StringDecoder.decode("")
                        StringDecoder.decode("")
                        StringDecoder.decode("") + it
                        try {
                            jsonObject = JSONObject(it)
                            // A missing field reads as -1 here, so only a parsed response with
                            // this value equal to 0 overwrites the record; any other response
                            // leaves the old record in place.
                            if (jsonObject.optInt(StringDecoder.decode(""), -1) == 0) {
                                val result = jsonObject.getJSONObject(StringDecoder.decode(""))
                                mmkvHelper.putString(
                                    deviceInfoKey,
                                    result.toString()
                                )
                            }
                        } catch (e: Throwable) {
                        }
                    }


                } catch (e: Throwable) {
                }
            }
        } else {
            // First report: register a newly generated device id
            CoroutineScope(Dispatchers.IO).launch {
                val start = System.currentTimeMillis()

                // A new random UUID is made on every first-report attempt, so each retry after a
                // failed response sends a different device id.
                val uuid = UUID.randomUUID().toString()
                var deviceId = ""
                try {
                    // If getting or running the digest throws, deviceId stays empty and the report
                    // is still built with that value.
                    val messageDigest = MessageDigest.getInstance(StringDecoder.decode(""))
                    val digest = messageDigest.digest(uuid.toByteArray(StandardCharsets.UTF_8))
                    deviceId = HashUtils.bytesToString(digest)
                } catch (e: Throwable) {
                }

                // Without a push client id nothing is sent or stored, so a later call goes through
                // the whole first-report path again.
                if (TextUtils.isEmpty(getClientId())) {
                    return@launch
                }
                try {
                    var jsonObject = JSONObject()
                    // The value returned by AdPlacementHelper.readString is stored in the record
                    // next to the device id, the client id and the region.
                    val reportKey = AdPlacementHelper.readString("", StringDecoder.decode(""), StringDecoder.decode(""))
                    jsonObject.put(StringDecoder.decode(""), reportKey)
                    jsonObject.put(StringDecoder.decode(""), deviceId)
                    jsonObject.put(StringDecoder.decode(""), getClientId())
                    jsonObject.put(StringDecoder.decode(""), regionCode)

                    // Values computed here are not used
                    StringDecoder.decode("")
                    StringDecoder.decode("") + jsonObject
                    val url = StringDecoder.decode("")
                    ReportUploader().post(url, jsonObject.toString()) {
                        // Values computed here are not used
                        StringDecoder.decode("")
                        StringDecoder.decode("")
                        StringDecoder.decode("")
                        System.currentTimeMillis() - start
                        StringDecoder.decode("")
                        StringDecoder.decode("")
                        StringDecoder.decode("") + it
                        try {
                            jsonObject = JSONObject(it)
                            if (jsonObject.optInt(StringDecoder.decode(""), -1) == 0) {
                                val result = jsonObject.getJSONObject(StringDecoder.decode(""))
                                mmkvHelper.putString(
                                    deviceInfoKey,
                                    result.toString()
                                )
                            }
                        } catch (e: Throwable) {
                        }
                    }
                } catch (e: Throwable) {
                }
            }
        }
    }

    private fun getClientId(): String? {
        return PushManager.getInstance()
            .getClientid(BaseApplication.getContext())
    }
}
