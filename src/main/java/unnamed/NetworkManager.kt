/*
 * request hands each GET to a cached thread pool shared by all instances, reads the whole body
 * only on HTTP 200, and posts the outcome through a shared main-looper Handler, so callers never
 * block.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

// HTTP GET off the main thread; the callback runs on the main thread with the body, or with null when it fails.
class NetworkManager {

    fun request(url: String, callback: (String?) -> Unit) {
        executor.execute {
            val body = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 15000
                    connection.readTimeout = 15000
                    // Any other status, even another 2xx, gives null, as do connection and read
                    // errors caught below; 15-second timeouts bound both the connect and each
                    // read.
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        connection.inputStream.bufferedReader().use { it.readText() }
                    } else {
                        null
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                null
            }
            mainHandler.post { callback(body) }
        }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool()
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
