/*
 * videosAvailable counts both an unset value and an empty string as no videos, and
 * onVideosReadyCallback calls done at once on the caller's thread.
 */
package unnamed

// The weather-video feed's JSON, kept in a KeyValueStore. No line of the app names the feed's server, so nothing is
// fetched: a request for the videos ends at once with what is stored.
object VideoDataStore {

    private const val STORE_NAME = "weather_videos"
    private const val VIDEOS_KEY = "videos"

    fun videosString(): String? = KeyValueStore[STORE_NAME].getString(VIDEOS_KEY, null)

    fun videosAvailable(): Boolean = !videosString().isNullOrEmpty()

    fun onVideosReadyCallback(done: () -> Unit) = done()
}
