/*
 * Keeps an ongoing custom notification in step with a stored region and a toggle setting.
 * refreshRegion records the region and schedules updateReceiverState on the main thread, which
 * registers or unregisters a broadcast receiver whenever the combined enabled state changes and
 * then starts both daemon services. While the receiver is registered, each matching broadcast is
 * moved to the main thread, where the notification is rebuilt and posted under id 860001 if ads
 * are enabled and the user is not a nature user. The receiverRegistered flag is the shared state
 * that gates all of this, including getActiveNotification.
 */
package com.oh.app.module.toggle

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.oh.ad.core.OhAds
import com.oh.app.R
import com.oh.app.ads.AdManager
import com.oh.app.repositories.region.Region
import com.oh.framework.app.base.BaseApplication
import com.oh.pmt.daemon.BaseService1
import com.oh.pmt.daemon.BaseService2
import unnamed.MenuItemHelper
import unnamed.NotificationContent
import unnamed.NotificationContentImpl
import unnamed.NotificationGate
import unnamed.NullSafety
import unnamed.RegionManager
import unnamed.ServiceExtras
import unnamed.StringDecoder
import unnamed.ToggleSettings

object ToggleManager {
 private var initialized = false
 private val logTag = StringDecoder.decode("")
 private val channelId = StringDecoder.decode("")
 private var receiverRegistered = false
 private var currentRegion: Region? = null
 private var handler: Handler? = null
 private val mainHandler = Handler(Looper.getMainLooper())
 private val notificationContent: NotificationContent = NotificationContentImpl()

 private var actionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
   intent ?: return
   // Posting moves the work onto the main looper, the same thread where updateReceiverState
   // changes receiverRegistered.
   mainHandler.post { handleIntent(intent) }
  }

  private fun handleIntent(intent: Intent) {
   // A broadcast queued before the receiver was unregistered finds the flag false and does
   // nothing.
   if (receiverRegistered) {
    NullSafety.log(StringDecoder.decode(""), intent.action)
    if (receiverRegistered) {
     if (AdManager.adsEnabled && !OhAds.isNatureUser()) {
      try {
       NotificationGate.instance.refresh()
       NotificationManagerCompat.from(BaseApplication.getContext())
        .notify(860001, buildNotification())
      } catch (e: Throwable) {
       NullSafety.log(StringDecoder.decode(""), e)
      }
     }
    }
   }
  }
 }

 /**
  * A null lookup keeps the previously stored region, so once a region has been seen, currentRegion
  * never becomes null again.
  */
 fun refreshRegion(manager: ToggleManager) {
  val region = RegionManager.instance.currentRegion()
  if (region != null) {
   currentRegion = region
  }
  mainHandler.post { ToggleManager.updateReceiverState() }
 }

 private fun updateReceiverState() {
  // True only when a region has been stored and the toggle setting is on; with no region it is
  // false whatever the setting says.
  val enabled = currentRegion != null && ToggleSettings.instance.isEnabled(
  )
  NullSafety.log(StringDecoder.decode(""), enabled)
  // Acting only on a change keeps repeated calls with the same result from registering twice or
  // restarting the services.
  if (receiverRegistered != enabled) {
   receiverRegistered = enabled
   if (enabled) {
    registerReceiver()
   }
   else {
    unregisterReceiver()
   }
   StringDecoder.decode("")
   val ctx = BaseApplication.getContext()
   NullSafety.apply(ctx, StringDecoder.decode(""))
   // Both services are started on every change, whether the receiver was just enabled or disabled.
   MenuItemHelper.startService(ctx, BaseService1::class.java, ServiceExtras.extraKey, ctx)
   MenuItemHelper.startService(ctx, BaseService2::class.java, ServiceExtras.extraKey, ctx)
  }
 }

 private fun registerReceiver() {
  try {
   val filter = IntentFilter()
   filter.addAction(StringDecoder.decode(""))
   filter.addAction(StringDecoder.decode(""))
   filter.addAction(StringDecoder.decode(""))
   filter.addAction(StringDecoder.decode(""))
   filter.addAction(StringDecoder.decode(""))
   filter.addAction(StringDecoder.decode(""))
   filter.addAction(StringDecoder.decode(""))
   // A failure here is swallowed, and the caller has already set receiverRegistered to true.
   BaseApplication.getContext().registerReceiver(actionReceiver, filter, null, handler)
  } catch (e: Throwable) {
  }
 }

 private fun unregisterReceiver() {
  try {
   // Unregistering a receiver that is not registered throws IllegalArgumentException, which this
   // catch absorbs.
   BaseApplication.getContext().unregisterReceiver(actionReceiver)
  } catch (e: Throwable) {
  }
 }

 fun buildNotification(): Notification {
  // Channels exist from API 26 and only take effect when the app also targets 26 or later;
  // creating a channel again with the same id does not add a second one.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
   val app = BaseApplication.getContext()
   if (app.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O) {
    try {
     val channel = NotificationChannel(
      channelId,
      channelId, NotificationManager.IMPORTANCE_LOW
     )
     val nm =
      app.getSystemService(StringDecoder.decode("")) as NotificationManager?
     nm?.createNotificationChannel(channel)
    } catch (e: Throwable) {
    }
   }
  }
  val notification: Notification
  // The two builds are the same except that only this branch sets a priority.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
   notification = NotificationCompat.Builder(BaseApplication.getContext(), channelId)
    .setSmallIcon(R.mipmap.ic_app_water_mark)
    .setContent(notificationContent.createRemoteViews())
    .setOngoing(true)
    .setShowWhen(false)
    .setPriority(4)
    .build()
  }
  else {
   notification = NotificationCompat.Builder(BaseApplication.getContext(), channelId)
    .setSmallIcon(R.mipmap.ic_app_water_mark)
    .setContent(notificationContent.createRemoteViews())
    .setOngoing(true)
    .setShowWhen(false)
    .build()
  }
  return notification
 }

 /**
  * Unlike the broadcast path, this does not check AdManager.adsEnabled; it returns null when the
  * receiver is not registered or the user is a nature user.
  */
 fun getActiveNotification(): Notification? {
  if (receiverRegistered && !OhAds.isNatureUser()) {
   NotificationGate.instance.refresh()
   return buildNotification()
  }
  return null
 }
}
