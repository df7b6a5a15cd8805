/*
 * Startup work: one refresh of the saved regions' weather that is not forced.
 */
package con.op.wea.hh

import com.oh.app.repositories.OhWeather

object AppStartTasks {

    // Fetches the saved regions' weather unless it was fetched in the last ten minutes.
    fun run() {
        OhWeather.requestWeatherForRegions(false)
    }
}
