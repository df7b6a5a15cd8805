/*
 * Work done on resume: one refresh of the saved regions' weather that is not forced.
 */
package con.op.wea.hh

import com.oh.app.repositories.OhWeather

object ResumeTasks {

    // Back on the main screen: refreshes the saved regions' weather unless it was fetched in the last ten minutes.
    fun run() {
        OhWeather.requestWeatherForRegions(false)
    }
}
