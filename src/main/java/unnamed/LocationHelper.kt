/*
 * Each locate call runs one round: it checks the coarse location permission, optionally shows the
 * searching dialog, then registers with LocationManager and starts it. LocationManager answers
 * through onResult, which unregisters, asks OhWeather for the located region's weather and either
 * passes the open dialog on to SuccessDialogCallback or closes it. The dialog field carries that
 * state between the two halves, and it stays null when dialogs were not asked for.
 */
package unnamed

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.LocationDialogLocateSuccessBinding
import com.oh.app.module.location.LocationManager
import com.oh.app.module.location.NeedPermissionDialogCallback
import com.oh.app.module.location.SuccessDialogCallback
import com.oh.app.module.location.UpdateWeatherDataCallback
import com.oh.app.repositories.OhWeather

// Locates the device through LocationManager and asks for the located region's weather. With dialogs it shows the
// searching dialog, then the success dialog; without the location permission it shows the permission dialog instead.
class LocationHelper(val activity: OhAppCompatActivity) : LocationManager.LocationCallback {

    var dialog: Dialog? = null
    val handler = Handler(Looper.getMainLooper())

    fun requestLocation(withDialogs: Boolean) = locate(withDialogs)

    fun locate(withDialogs: Boolean) {
        // Without the permission nothing is started and onResult never runs for this call; with
        // dialogs off it just returns.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED) {
            if (withDialogs) {
                activity.showDialog(permissionDialog())
            }
            return
        }
        if (withDialogs) {
            dialog = AppCompatDialog(activity).apply { setContentView(R.layout.location_dialog_locating) }
            activity.showDialog(dialog!!)
        }
        // Registering before start means a result reported during start still reaches onResult.
        LocationManager.addListener(this)
        LocationManager.start()
    }

    override fun onResult(success: Boolean) {
        // Unregistering first means later results reach this helper only after locate registers it
        // again.
        LocationManager.removeListener(this)
        val region = if (success) RegionManager.locatedRegion() else null
        if (region != null) {
            OhWeather.requestWeather(region.id, UpdateWeatherDataCallback)
        }
        // A failed locate or a missing located region dismisses the searching dialog instead, and
        // the field is cleared so a later round starts fresh.
        if (region != null && dialog != null) {
            SuccessDialogCallback(LocationDialogLocateSuccessBinding.inflate(activity.layoutInflater), region, this)()
        } else {
            activity.dismissDialog(dialog)
            dialog = null
        }
    }

    private fun permissionDialog(): Dialog {
        val callback = NeedPermissionDialogCallback(this)
        return AlertDialog.Builder(activity).setMessage(R.string.location_permission_needed)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> callback(dialog as Dialog, true) }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> callback(dialog as Dialog, false) }
            .create()
    }
}
