package unnamed

object CollectionUtils {

    fun <T> toArrayList(vararg items: T): ArrayList<T> = arrayListOf(*items)
}
