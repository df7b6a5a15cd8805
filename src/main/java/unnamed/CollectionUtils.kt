/*
 * Small helpers: an ArrayList built from varargs, and a sequence's first element or null.
 */
package unnamed

object CollectionUtils {

    fun <T> toArrayList(vararg items: T): ArrayList<T> = arrayListOf(*items)

    fun <T> firstChild(items: Sequence<T>): T? = items.firstOrNull()
}
