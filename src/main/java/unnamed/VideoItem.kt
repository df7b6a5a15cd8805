/*
 * One video as four immutable strings: title, thumbnail, playback URL and producer.
 */
package unnamed

class VideoItem(val title: String, val thumbnail: String, val url: String, val producer: String)
