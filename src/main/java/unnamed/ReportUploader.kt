/*
 * All three verbs funnel into send, which blocks while it connects, optionally writes a JSON body
 * and reads the reply only on HTTP 200; other statuses and exceptions become a null answer.
 */
package unnamed

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL

// The device report's HTTP requests, made on the caller's thread (its callers run on the IO dispatcher). The callback
// hears the body of an answered request; a failed one is logged and goes no further.
class ReportUploader {

    fun get(url: String, callback: (String) -> Unit) = send("GET", url, null, callback)

    fun post(url: String, body: String, callback: (String) -> Unit) = send("POST", url, body, callback)

    fun put(url: String, body: String, callback: (String) -> Unit) = send("PUT", url, body, callback)

    private fun send(method: String, url: String, body: String?, callback: (String) -> Unit) {
        val answer = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                // Only POST and PUT pass a body, and doOutput must be set before the output stream
                // is opened.
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    // Kotlin's toByteArray encodes the body as UTF-8.
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.bufferedReader().use { it.readText() }
                } else {
                    Log.w(TAG, "$method $url $body: HTTP ${connection.responseCode}")
                    null
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.w(TAG, "$method $url $body: $e")
            null
        }
        // The callback runs on this same thread and only with a 200 body; on failure callers hear
        // nothing, not even an empty string.
        answer?.let(callback)
    }

    companion object {
        const val TAG = "ReportUploader"
    }
}
