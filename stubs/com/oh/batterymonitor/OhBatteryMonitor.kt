// Stand-in for the app maker's battery monitor service (com.oh.batterymonitor): it reads Android's battery broadcast.
package com.oh.batterymonitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.RemoteException
import com.oh.framework.app.base.BaseApplication
import java.util.concurrent.CopyOnWriteArrayList

object OhBatteryMonitor {

    interface OnBatteryLevelListener {
        fun onBatteryChargingStatusChanged(chargingType: Int)

        fun onBatteryCharged(lastChargingTimestamp: Int)

        fun onBatteryLevelUpdated(batteryChargingType: Int, batteryLevel: Int)

        fun onBatteryRemainingTimeUpdated(remainingTimeInMin: Int)
    }

    interface BatteryService {
        @Throws(RemoteException::class)
        fun stop()
    }

    var batteryService: BatteryService? = null
        private set

    private val listeners = CopyOnWriteArrayList<OnBatteryLevelListener>()
    private var charged = false

    private val context: Context
        get() = BaseApplication.getContext()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = report(intent)
    }

    private fun batteryIntent(): Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

    private fun levelOf(intent: Intent): Int {
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        return if (scale > 0) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale else 0
    }

    fun getBatteryLevel(): Int = batteryIntent()?.let(::levelOf) ?: 0

    fun getBatteryRemainingTimeInMin(): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0
        val millis = (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager).computeChargeTimeRemaining()
        return if (millis > 0) ((millis + 59999) / 60000).toInt() else 0
    }

    fun addBatteryLevelListener(listener: OnBatteryLevelListener) {
        listeners.add(listener)
        if (batteryService == null) {
            context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            batteryService = object : BatteryService {
                override fun stop() {
                    context.unregisterReceiver(receiver)
                    batteryService = null
                }
            }
        }
    }

    fun removeBatteryLevelListener(listener: OnBatteryLevelListener) {
        listeners.remove(listener)
    }

    fun requestChargingStatus() {
        batteryIntent()?.let(::report)
    }

    fun release() {
        listeners.clear()
    }

    private fun report(intent: Intent) {
        val chargingType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        val level = levelOf(intent)
        val full = chargingType != 0 &&
            intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_FULL
        val remaining = getBatteryRemainingTimeInMin()
        for (listener in listeners) {
            listener.onBatteryChargingStatusChanged(chargingType)
            listener.onBatteryLevelUpdated(chargingType, level)
            listener.onBatteryRemainingTimeUpdated(remaining)
            if (full && !charged) listener.onBatteryCharged((System.currentTimeMillis() / 1000).toInt())
        }
        charged = full
    }
}
