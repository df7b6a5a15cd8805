package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.oh.framework.app.base.BaseApplication

// Named key-value stores kept in the application's SharedPreferences.
object KeyValueStore {

    val instance: KeyValueStore
        get() = this

    operator fun get(name: String): Store =
        Store(BaseApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))

    fun getStore(name: String): Store = get(name)

    class Store(val mmkv: SharedPreferences) {

        fun getString(key: String, defaultValue: String?): String? = mmkv.getString(key, defaultValue)

        fun getLong(key: String, defaultValue: Long): Long = mmkv.getLong(key, defaultValue)

        fun getInt(key: String, defaultValue: Int): Int = mmkv.getInt(key, defaultValue)

        fun getBoolean(key: String, defaultValue: Boolean): Boolean = mmkv.getBoolean(key, defaultValue)

        fun putString(key: String, value: String) = mmkv.edit().putString(key, value).apply()

        fun putLong(key: String, value: Long) = mmkv.edit().putLong(key, value).apply()

        fun putInt(key: String, value: Int) = mmkv.edit().putInt(key, value).apply()

        fun putFloat(key: String, value: Float) = mmkv.edit().putFloat(key, value).apply()

        fun putBoolean(key: String, value: Boolean) = mmkv.edit().putBoolean(key, value).apply()
    }
}
