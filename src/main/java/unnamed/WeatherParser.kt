/*
 * Binds an already parsed JSON map onto Weather through fastjson.
 */
package unnamed

import com.alibaba.fastjson.JSONObject

object WeatherParser {

    fun parse(map: LinkedHashMap<String, Any>): Weather? = JSONObject(map).toJavaObject(Weather::class.java)
}
