/*
 * Reads nested maps out of parsed JSON.
 */
package unnamed

object JsonMapUtils {

    // The map held under [key] one level down, or [default] when there is none.
    fun to2LevelMap(map: Map<*, *>, default: Map<Any?, Any?>, key: String): Map<Any?, Any?> {
        // A missing value, or one that is not a map, gives default. A map that is found is copied
        // into a LinkedHashMap, which keeps its order.
        val value = map[key] as? Map<*, *> ?: return default
        return LinkedHashMap<Any?, Any?>(value)
    }
}
