/*
 * Wraps SharedPreferences by store name and adds change notices within the process: each put
 * through a Store calls the ContentObservers registered for that store name and key. get makes a
 * new Store on every call. Android returns the same SharedPreferences for a given name, so all
 * Stores with that name share the same data.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.database.ContentObserver
import com.oh.framework.app.base.BaseApplication

// Named key-value stores kept in the application's SharedPreferences.
object KeyValueStore {

    val instance: KeyValueStore
        get() = this

    operator fun get(name: String): Store =
        Store(BaseApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE), name)

    fun getStore(name: String): Store = get(name)

    /**
     * Each entry holds a store name, a key and an observer. Duplicates are allowed, so an observer
     * registered twice is notified twice.
     */
    private val observers = ArrayList<Triple<String, String, ContentObserver>>()

    // The observer hears each value put under the key in the named store.
    fun registerObserver(name: String, key: String, observer: ContentObserver) {
        observers.add(Triple(name, key, observer))
    }

    private fun changed(name: String, key: String) =
        observers.filter { it.first == name && it.second == key }.forEach { it.third.dispatchChange(false, null) }

    /**
     * name is used only to route change notices; all reads and writes go through mmkv.
     */
    class Store(val mmkv: SharedPreferences, private val name: String) {

        // A key that holds a value of another type reads as the caller's default.
        fun getString(key: String, defaultValue: String?): String? = read(defaultValue) { mmkv.getString(key, defaultValue) }

        fun getLong(key: String, defaultValue: Long): Long = read(defaultValue) { mmkv.getLong(key, defaultValue) }

        fun getInt(key: String, defaultValue: Int): Int = read(defaultValue) { mmkv.getInt(key, defaultValue) }

        fun getBoolean(key: String, defaultValue: Boolean): Boolean = read(defaultValue) { mmkv.getBoolean(key, defaultValue) }

        /**
         * Android's getters throw ClassCastException when the key holds another type, for example
         * getInt on a stored string; that case returns the caller's default.
         */
        private fun <T> read(defaultValue: T, get: () -> T): T = try { get() } catch (e: ClassCastException) { defaultValue }

        /**
         * apply writes to disk in the background but updates the in-memory value first, so
         * observers notified right after the put already read the new value.
         */
        fun putString(key: String, value: String) = mmkv.edit().putString(key, value).apply().also { changed(name, key) }

        fun putLong(key: String, value: Long) = mmkv.edit().putLong(key, value).apply().also { changed(name, key) }

        fun putInt(key: String, value: Int) = mmkv.edit().putInt(key, value).apply().also { changed(name, key) }

        fun putFloat(key: String, value: Float) = mmkv.edit().putFloat(key, value).apply().also { changed(name, key) }

        fun putBoolean(key: String, value: Boolean) = mmkv.edit().putBoolean(key, value).apply().also { changed(name, key) }
    }
}
