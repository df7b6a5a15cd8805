/*
 * Builds URLs and answers remote config lookups with the defaults their callers pass.
 */
package unnamed

// Remote config reads: each names the path of a value in the app maker's remote config. That config is never
// fetched here, so every read gives the default the caller passes.
object AdPlacementHelper {

    /**
     * Adds no separators: base "x/" with parts "a" and "b" gives "x/ab", so callers must include
     * any slashes themselves.
     */
    fun buildUrl(base: String, vararg parts: String): String = base + parts.joinToString("")

    fun readString(default: String, vararg path: String): String = default

    fun getConfigInt(default: Int, vararg path: String): Int = default

    fun getInt(default: Int, vararg path: String): Int = default

    fun check(default: Boolean, vararg path: String): Boolean = default
}
