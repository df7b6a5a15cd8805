/*
 * appendGreeting changes both the caller's builder and out, while appendRegion only returns the
 * joined text and leaves out untouched.
 */
package unnamed

// Builds the parts of the spoken weather report.
object TextAppender {

    // The greeting: prefix, app name and suffix, added to the report.
    fun appendGreeting(prefix: String, builder: StringBuilder, appName: String, suffix: String, out: StringBuffer) {
        // out receives the whole builder text, including anything already in it.
        out.append(builder.append(prefix).append(appName).append(suffix))
    }

    // The region's name after its prefix, for the report's next sentence.
    fun appendRegion(prefix: String, regionName: String, out: StringBuffer): String = prefix + regionName
}
