/*
 * Plays an animated rain radar over a map. onCreate binds the views, centers the AMap on the
 * stored location and adds one ground overlay over a fixed latitude/longitude box. It then starts
 * a coroutine that downloads the cached weather item images into frameImages by index, and starts
 * playback once every download has been tried. During playback a main-looper Handler runnable
 * steps a 0–120 slider every 80 ms, and each slider value picks frame progress/6 for the overlay.
 * Touching the slider pauses playback, and the slider listener then shows frames itself, while a
 * receiver and onResume toggle a no-network hint.
 */
package com.oh.app.module.rainradar

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.Toast

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.GroundOverlay
import com.amap.api.maps.model.GroundOverlayOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MyLocationStyle
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityRainRadarBinding
import com.oh.app.module.location.LocationManager
import com.oh.app.repositories.OhWeather

import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.RegionManager
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class RainRadarActivity : OhAppCompatActivity() {

    private lateinit var mapInstance: AMap
    private lateinit var groundOverlay: GroundOverlay
    private lateinit var binding: ActivityRainRadarBinding

    /**
     * True while the handler loop is scheduled; it decides whether the runnable or the slider
     * listener sets the overlay image.
     */
    private var playing = false
    private var sliderOriginX = 0

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Captured once at creation; every forecast label is an offset in minutes from this instant.
     */
    private val currentTime: Calendar = Calendar.getInstance()
    private val forecastTime: Calendar = Calendar.getInstance()
    private var timeFormat = SimpleDateFormat(StringDecoder.o(""), Locale.getDefault())
    /**
     * Frame bitmaps keyed by URL index; an index that failed or has not loaded yet reads as null.
     */
    private var frameImages = SparseArray<BitmapDescriptor?>()
    /**
     * Kept so onDestroy can cancel any downloads still running.
     */
    private var imagesJob: Job? = null

    // Shows the "no network" hint whenever connectivity changes
    private val networkBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A SecurityException from the service lookup becomes null, so a null lookup, a null
            // active network and a disconnected network all show the hint.
            val networkInfo: NetworkInfo? = try {
                this@RainRadarActivity.getSystemService(StringDecoder.o("")) as ConnectivityManager
            } catch (e: SecurityException) {
                null
            }?.activeNetworkInfo
            if (networkInfo?.isConnected == true) {
                binding.tvNoNetwork.visibility = View.GONE
            } else {
                binding.tvNoNetwork.visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent; the root must be a FrameLayout for the cast below.
        val view = layoutInflater.inflate(R.layout.activity_rain_radar, null, false)

        // Looks up a required child view and fails with its resource name when it is missing
        fun <T : View> requiredView(id: Int): T =
            view.findViewById<T>(id)
                ?: throw NullPointerException(StringDecoder.o("") + view.resources.getResourceName(id))

        // The binding is built by hand, so these arguments must stay in the constructor's order,
        // and any missing view fails here with its resource name.
        binding = ActivityRainRadarBinding(
            (view as FrameLayout),
            requiredView(R.id.bg),
            requiredView(R.id.iv_back),
            requiredView(R.id.iv_play),
            requiredView(R.id.iv_refresh),
            requiredView(R.id.iv_relocate),
            requiredView(R.id.iv_zoom_in),
            requiredView(R.id.iv_zoom_out),
            requiredView(R.id.ll_gaps),
            requiredView(R.id.ll_labels),
            requiredView(R.id.ll_tip),
            requiredView(R.id.map_ui),
            requiredView(R.id.map_view),
            requiredView(R.id.slider),
            requiredView(R.id.toolbar),
            requiredView(R.id.transition_lottie),
            requiredView(R.id.tv_current_region),
            requiredView(R.id.tv_no_network),
            requiredView(R.id.tv_time)
        )
        setContentView(binding.root)
        val statusBarHelper = StatusBarHelper.attach(this)
        statusBarHelper.setup()
        statusBarHelper.makeTransparent()
        // Pushes the map controls below the status bar, which the previous call made transparent.
        binding.mapUi.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        binding.tvCurrentRegion.text = RegionManager.instance.currentRegion()?.name
        // The MapView needs every lifecycle callback forwarded; the matching onResume, onPause,
        // onSaveInstanceState and onDestroy calls are below.
        binding.mapView.onCreate(savedInstanceState)
        mapInstance = binding.mapView.map
        mapInstance.showBuildings(false)
        mapInstance.isMyLocationEnabled = true
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW)
        mapInstance.myLocationStyle = myLocationStyle
        mapInstance.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    LocationManager.latitude.toDouble(),
                    LocationManager.longitude.toDouble()
                ), 7f
            )
        )
        mapInstance.uiSettings.apply {
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
            isZoomControlsEnabled = false
            isCompassEnabled = false
        }
        // Radar frames cover this fixed geographic area
        groundOverlay = mapInstance.addGroundOverlay(
            GroundOverlayOptions()
                .anchor(0.5f, 0.5f)
                .positionFromBounds(
                    LatLngBounds.Builder()
                        .include(LatLng(12.7700338517, 63.8148899733, false))
                        .include(LatLng(56.3833398551, 143.536486117, false))
                        .build()
                )
                .zIndex(1.0f)
        )
        binding.ivPlay.setOnClickListener {
            if (playing) {
                pausePlayback()
            } else {
                startPlayback()
            }
        }
        binding.ivBack.setOnClickListener { finish() }
        binding.slider.apply {
            // 120 minutes of forecast; with progress/6 as the frame index, values 0..120 address
            // frames 0..20, e.g. progress 45 gives frame 7.
            max = 120
            // Playback pauses before the drag, and returning false lets the SeekBar still handle
            // the touch, so the loop never moves the thumb against the user.
            setOnTouchListener { v, _ ->
                v.performClick()
                pausePlayback()
                false
            }
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Resets from currentTime before adding, so offsets don't pile up across
                    // changes.
                    forecastTime.time = currentTime.time
                    forecastTime.add(Calendar.MINUTE, progress)
                    binding.tvTime.text = timeFormat.format(forecastTime.time)
                    // Keep the time label above the slider thumb
                    binding.tvTime.translationX =
                        ((sliderOriginX - binding.slider.left - (sliderOriginX - binding.slider.right) - 12) / 120f) * progress.toFloat()
                    if (!playing) {
                        // Only when paused; while playing, the runnable sets the image itself.
                        groundOverlay.setImage(frameImages[(progress.toFloat() / 6f).toInt()])
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

                override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
            })
        }
        binding.ivZoomIn.setOnClickListener { mapInstance.moveCamera(CameraUpdateFactory.zoomIn()) }
        binding.ivZoomOut.setOnClickListener { mapInstance.moveCamera(CameraUpdateFactory.zoomOut()) }
        binding.ivRefresh.setOnClickListener {
            // Pausing first means the progress reset shows frame 0 through the slider listener
            // instead of restarting the loop.
            pausePlayback()
            binding.slider.progress = 0
            Toast.makeText(this, StringDecoder.o(""), Toast.LENGTH_SHORT).show()
        }
        binding.ivRelocate.setOnClickListener {
            // Keeps the user's zoom but resets bearing and tilt to 0 at the stored location.
            val zoom = mapInstance.cameraPosition.zoom
            mapInstance.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                        LatLng(LocationManager.latitude.toDouble(), LocationManager.longitude.toDouble()),
                        zoom, 0f, 0f
                    )
                )
            )
        }
        // retrieveImagesAsync returns only after its child download job ends, so playback starts
        // once every URL has been tried; startPlayback touches views, hence the switch to Main.
        imagesJob = CoroutineScope(Dispatchers.IO).launch {
            retrieveImagesAsync()
            withContext(Dispatchers.Main) {
                startPlayback()
            }
        }
        binding.tvNoNetwork.setOnClickListener { startActivity(Intent(StringDecoder.o(""))) }
        val intentFilter = IntentFilter()
        intentFilter.addAction(StringDecoder.o(""))
        intentFilter.addAction(StringDecoder.o(""))
        intentFilter.addAction(StringDecoder.o(""))
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(networkBroadcastReceiver, intentFilter)
        // A zero delay still defers the fade until after onCreate returns; alpha then goes from 0
        // to 1 over 1500 ms.
        binding.root.postDelayed({
            binding.mapUi.visibility = View.VISIBLE
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 1500
            animator.addUpdateListener { binding.mapUi.alpha = it.animatedValue as Float }
            animator.start()
        }, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.mapView.onDestroy()
        // Cancelling the job and clearing the handler stops frames from being posted to a
        // destroyed activity.
        imagesJob?.cancel()
        handler.removeCallbacksAndMessages(null)
        unregisterReceiver(networkBroadcastReceiver)
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
        // Repeats the receiver's check so the hint is right each time the activity returns to the
        // foreground.
        val networkInfo: NetworkInfo? = try {
            getSystemService(StringDecoder.o("")) as ConnectivityManager
        } catch (e: SecurityException) {
            null
        }?.activeNetworkInfo
        if (networkInfo?.isConnected == true) {
            binding.tvNoNetwork.visibility = View.GONE
        } else {
            binding.tvNoNetwork.visibility = View.VISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.mapView.onSaveInstanceState(outState)
    }

    fun pausePlayback() {
        // Removing every callback stops the loop; calling it while already paused is harmless.
        handler.removeCallbacksAndMessages(null)
        binding.ivPlay.setImageResource(R.drawable.svg_radar_play)
        playing = false
    }

    fun startPlayback() {
        // Clearing first keeps repeated start calls from stacking two loops, which would double
        // the speed.
        handler.removeCallbacksAndMessages(null)
        handler.post(object : Runnable {

            override fun run() {
                // Wraps from 120 back to 0, so one loop is 121 steps, about 9.7 s at 80 ms each.
                if (binding.slider.progress == 120) {
                    binding.slider.progress = 0
                } else {
                    // This fires onProgressChanged, which updates the time label; because playing
                    // is true, it leaves the image to the lines below.
                    binding.slider.progress++
                }
                // Null frames are skipped, so the overlay keeps showing the last loaded image.
                if (frameImages[((binding.slider.progress.toFloat() / 6f).toInt())] != null) {
                    groundOverlay.setImage(frameImages[(binding.slider.progress.toFloat() / 6f).toInt()])
                }
                handler.postDelayed(this, 80)
            }
        })
        binding.ivPlay.setImageResource(R.drawable.svg_radar_pause)
        playing = true
    }

    private suspend fun retrieveImagesAsync() = withContext(Dispatchers.IO) {
        // With no cached weather the list is empty, no frames load and playback cycles without
        // images.
        val urls = ArrayList(OhWeather.instance.loadCachedWeather()?.items.orEmpty().map { it.imageUrl })
        launch {
            // Sequential, so frame i matches URL i and is shown for progress 6i through 6i+5.
            for (i in urls.indices) {
                runCatching {
                    // The inner catch turns an Exception into a null result and onFailure handles
                    // any other throwable, so either way a failed frame is stored as null.
                    try {
                        BitmapDescriptorFactory.fromBitmap(
                            URL(urls[i]).openConnection().inputStream.use {
                                BitmapFactory.decodeStream(it)
                            }
                        )
                    } catch (e: Exception) {
                        null
                    }
                }.onSuccess {
                    // Writes happen on Main because the handler and the slider listener read the
                    // SparseArray there.
                    withContext(Dispatchers.Main) { frameImages.put(i, it) }
                }.onFailure {
                    withContext(Dispatchers.Main) { frameImages.put(i, null) }
                }
            }
        }
    }

    companion object {
        /**
         * Runs once when the class is initialized; the result is discarded.
         */
        init {
            StringDecoder.o("")
        }
    }
}
