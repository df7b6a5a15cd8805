/*
 * The list is read once at object init and rewritten whole by save, which also broadcasts
 * regionsChangedAction. currentRegion resolves the saved id against the in-memory list, while the
 * catalogue queries reread the CSV asset on every call. Callers who edit regions directly must
 * call save to persist and announce the change.
 */
package unnamed

import android.content.Intent
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.oh.app.repositories.region.Region
import com.oh.framework.app.base.BaseApplication

// The saved regions, the one the user picked and the located one, kept in a KeyValueStore.
object RegionManager {

    private const val storeName = "regions"
    private const val regionsKey = "regions"
    private const val currentKey = "current_region"
    private const val catalogueFile = "region_catalogue.csv"
    const val regionsChangedAction = "com.oh.app.action.REGIONS_CHANGED"

    val instance: RegionManager
        get() = this

    val regions: MutableList<Region> = ArrayList()
    private var currentId = ""

    init {
        load()
    }

    internal fun load() {
        val store = KeyValueStore[storeName]
        // Clearing first lets load run again without duplicating entries.
        regions.clear()
        JSON.parseArray(store.getString(regionsKey, null) ?: "[]").forEach {
            // Missing displayName or fullName become empty strings, and a missing flags reads as 0
            // through getIntValue.
            val json = it as JSONObject
            regions.add(Region(json.getString("id"), json.getString("name"), json.getString("displayName") ?: "",
                json.getIntValue("flags"), json.getString("fullName") ?: ""))
        }
        currentId = store.getString(currentKey, "") ?: ""
    }

    /**
     * A saved id that matches no region falls back to the first one, and with no regions the
     * result is null.
     */
    fun currentRegion(): Region? = regions.firstOrNull { it.id == currentId } ?: defaultRegion()

    fun defaultRegion(): Region? = regions.firstOrNull()

    fun locatedRegion(): Region? = regions.firstOrNull { it.isLocated() }

    fun select(region: Region) {
        currentId = region.id
        save()
    }

    fun save() {
        val array = JSONArray()
        regions.forEach {
            array.add(JSONObject().fluentPut("id", it.id).fluentPut("name", it.name)
                .fluentPut("displayName", it.displayName).fluentPut("flags", it.flags).fluentPut("fullName", it.fullName))
        }
        val store = KeyValueStore[storeName]
        store.putString(regionsKey, array.toJSONString())
        store.putString(currentKey, currentId)
        val context = BaseApplication.getContext()
        // setPackage keeps the broadcast inside this app.
        context.sendBroadcast(Intent(regionsChangedAction).setPackage(context.packageName))
    }

    // The region catalogue: one "code,province[,city[,district[,area]]]" line per place, its level told by its last
    // column: a district is a 4-column line, an area inside a district a 5-column one.
    private fun catalogue(): List<List<String>> = try {
        // Lines are split on every comma, so no field may contain one.
        BaseApplication.getContext().assets.open(catalogueFile).bufferedReader().useLines { lines ->
            lines.map { it.split(',') }.toList()
        }
    } catch (e: java.io.IOException) {
        emptyList()
    }

    fun queryAreas(province: String?, city: String?, code: String?): List<AreaRecord> =
        catalogue().filter {
            // Each null filter matches anything, so a call with all three null returns every
            // 5-column line; a line c,P,C,D,A passes for province P and city C.
            it.size == 5 && (province == null || it[1] == province) && (city == null || it[2] == city) &&
                (code == null || it[0] == code)
        }.map { AreaRecord(it[0], it[1], it[2], it[3], it[4]) }

    fun queryDistricts(city: String?, code: String?): List<DistrictRecord> =
        catalogue().filter { it.size == 4 && (city == null || it[2] == city) && (code == null || it[0] == code) }
            .map { DistrictRecord(it[0], it[1], it[2], it[3]) }
}
