/*
 * Builds a shareable weather card for one region, lets the user switch between today and tomorrow,
 * and either saves the card as a PNG or hands it to WeChat or another app. refreshWeatherViews
 * writes each value both to an on-screen view and to a cached field. createShareBitmap later
 * copies those fields into a separately inflated, off-screen layout, so the fields must be
 * refreshed before any share or download. Saving runs on a new thread and reports back through a
 * main-looper Handler, with the download button disabled in between. On API 23 and later, download
 * first requests a permission and resumes from onRequestPermissionsResult once it is granted.
 */
package com.oh.app.module.share

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityShareBinding
import com.oh.app.databinding.LayoutShareViewBinding
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.region.Region
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import unnamed.AqiLevelResolver
import unnamed.EventLogger
import unnamed.ImageResourcePicker
import unnamed.MenuItemHelper
import unnamed.RegionManager
import unnamed.StatusBarHelper
import unnamed.StringDecoder
import unnamed.WeChatApiHolder
import unnamed.WeatherCondition

class ShareActivity : OhAppCompatActivity() {

    /**
     * Background drawable id last applied by refreshWeatherViews. When it is 0, createShareBitmap
     * leaves the off-screen layout's default image in place.
     */
    var weatherImageRes: Int = 0
    /**
     * Icon id copied from the selected day's condition; it stays 0 until a condition is found.
     */
    var weatherIconRes: Int = 0
    /**
     * Each slogan id is picked once in onCreate, so switching tabs back and forth shows the same
     * slogan for each day instead of a new pick.
     */
    var todaySloganRes: Int = 0
    var tomorrowSloganRes: Int = 0
    /**
     * Slogan id of the currently selected tab; this is the one the exported bitmap uses.
     */
    var currentImageRes: Int = 0
    /**
     * Region passed in the launching intent; when it is null, refreshWeatherViews falls back to
     * RegionManager's current region.
     */
    var region: Region? = null
    lateinit var binding: ActivityShareBinding
    /**
     * Selects which branch of refreshWeatherViews runs. The two tab handlers set it before they
     * call that method.
     */
    var isTodaySelected: Boolean = true
    /**
     * SimpleDateFormat is not thread-safe; this instance is only used in onCreate, while
     * saveToFile builds its own formatter on the worker thread.
     */
    val dateFormat = SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault())
    /**
     * Both dates are formatted once at creation, so they do not roll over if the screen stays open
     * past midnight.
     */
    var todayDate: String = ""
    var tomorrowDate: String = ""
    /**
     * These text fields copy what the on-screen labels show, for createShareBitmap. They stay
     * empty if refreshWeatherViews returned early.
     */
    var weatherTitle: String = ""
    var temperatureText: String = ""
    var footerText: String = ""
    var regionName: String = ""
    var airQualityText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShareBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The translucent status bar plus top padding equal to the status bar height keeps the
        // toolbar from drawing underneath it.
        val statusBarCompat = StatusBarHelper.create(this)
        statusBarCompat.applyTranslucent()
        statusBarCompat.adjust()
        binding.root.setPadding(0, StatusBarHelper.height, 0, 0)
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Today and tomorrow each get their own pick, and both are kept for the life of the
        // activity.
        todaySloganRes = ImageResourcePicker.pick()
        tomorrowSloganRes = ImageResourcePicker.pick()

        // Tomorrow is found by adding one DAY_OF_YEAR to the same Calendar, which rolls the month
        // and year as needed; for example, Dec 31 becomes Jan 1 of the next year.
        val calendar = Calendar.getInstance()
        todayDate = dateFormat.format(calendar.time)
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        tomorrowDate = dateFormat.format(calendar.time)
        // Today is the default tab, matching the initial true of isTodaySelected.
        binding.shareTextLabel.setImageResource(todaySloganRes)
        // Each handler takes the activity as its first argument, so the listeners pass this
        // explicitly.
        binding.shareTodayLayout.setOnClickListener { onTodayTabClick(this, it) }
        binding.shareTomorrowLayout.setOnClickListener { onTomorrowTabClick(this, it) }
        binding.shareQqLayout.setOnClickListener { onShareOtherClick(this, it) }
        binding.shareWxLayout.setOnClickListener { onSessionClick(this, it) }
        binding.shareWxPubLayout.setOnClickListener { onMomentsClick(this, it) }
        binding.shareDownloadLayout.setOnClickListener { onDownloadClick(this, it) }

        // Read before refreshWeatherViews runs, because that method prefers this region over the
        // manager's current one.
        region = intent.getParcelableExtra(EXTRA_REGION)
        refreshWeatherViews()
        // Without an API object both WeChat entries are hidden. shareToWeChat only reaches sendReq
        // through a safe call, so it would send nothing.
        if (WeChatApiHolder.api == null) {
            binding.shareWxLayout.visibility = View.GONE
            binding.shareWxPubLayout.visibility = View.GONE
        }
        EventLogger.logEvent(StringDecoder.decode(""), null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen, judged by the id MenuItemHelper resolves. super is still
        // called, so the base class sees the item as well.
        if (MenuItemHelper.itemIdOf("CAYOLQ==", item) == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Runs after the prompt started by downloadShareImage. Each returned entry is compared
        // with the decoded permission name. If it matches and the live check now reports it
        // granted, the download restarts; otherwise a toast is shown for that entry.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (permission in permissions) {
            if (StringDecoder.decode("") == permission &&
                ContextCompat.checkSelfPermission(
                    this,
                    StringDecoder.decode("")
                ) == PackageManager.PERMISSION_GRANTED
            )
                // The decision uses checkSelfPermission rather than grantResults, so the current
                // grant state is what counts.
                downloadShareImage() else Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
        }
    }

    fun downloadShareImage() {
        // Shared entry point for the download button and the permission callback. Without the
        // permission it asks with request code 0 and returns, and onRequestPermissionsResult calls
        // back in later. Before API 23 there is no runtime check.
        EventLogger.logEvent(StringDecoder.decode(""), null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    StringDecoder.decode("")
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(StringDecoder.decode("")), 0)
                return
            }
        }
        // Disabling the layout stops a second tap from starting a parallel save. The block that
        // saveToFile posts restores all three changes.
        binding.ivDownload.visibility = View.GONE
        binding.tvDownload.text = getString(R.string.share_downloading)
        binding.shareDownloadLayout.isEnabled = false
        // The bitmap is built here on the main thread because it inflates and lays out views; only
        // the file write moves to the worker thread.
        val bitmap = createShareBitmap()
        Thread { bitmap.saveToFile(this) }.start()
    }

    fun createShareBitmap(): Bitmap {
        // Renders the card off-screen at full display size. It inflates a fresh layout with no
        // parent, copies in the cached fields, measures with EXACTLY specs, lays out at (0,0) and
        // draws. Without measure and layout the detached view has zero size, and drawToBitmap
        // would throw. On a 1080×2340 display the ARGB_8888 result takes 1080×2340×4 ≈ 10.1 MB.
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        val shareBinding =
            LayoutShareViewBinding.inflate(LayoutInflater.from(this), null, false)

        // Zero ids are skipped so the layout keeps its own default image instead of being cleared.
        weatherImageRes.takeIf { it != 0 }?.let { shareBinding.weatherImageView.setImageResource(it) }
        weatherIconRes.takeIf { it != 0 }?.let { shareBinding.shareWeatherIcon.setImageResource(it) }
        currentImageRes.takeIf { it != 0 }?.let { shareBinding.shareTextLabel.setImageResource(it) }
        shareBinding.shareWeatherTitle.text = weatherTitle
        shareBinding.shareTemperatureLabel.text = temperatureText
        shareBinding.shareDateLabel.text = footerText
        shareBinding.shareRegionLabel.text = regionName
        shareBinding.shareAqiLabel.text = airQualityText

        shareBinding.root.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        shareBinding.root.layout(0, 0, width, height)

        return shareBinding.root.drawToBitmap(Bitmap.Config.ARGB_8888)
    }

    // Runs on a worker thread; the result is reported back on the main thread.
    fun Bitmap.saveToFile(activity: ShareActivity) {
        // The path is recorded before the write so the media scan below gets it even when writing
        // fails.
        var savedPath = ""
        // The outer try covers building the path and directories, and the inner try covers the
        // write. A failure in either makes success false.
        val success = try {
            // The time is formatted with Locale.ENGLISH, so the file name does not vary with the
            // device language.
            val dateStamp = StringDecoder.decode("") +
                    SimpleDateFormat(StringDecoder.decode(""), Locale.ENGLISH).format(Date())
            // The path joins the external storage root, a decoded directory piece, the stamp and a
            // decoded suffix.
            val file = File(
                Environment.getExternalStorageDirectory().path + StringDecoder.decode("") +
                        dateStamp + StringDecoder.decode("")
            )
            // Missing parent directories are created. If that fails, opening the stream throws and
            // the inner catch returns false.
            file.parentFile?.let { if (!it.exists()) it.mkdirs() }
            savedPath = file.path
            try {
                FileOutputStream(file).use {
                    // PNG is lossless, so the quality hint of 50 does not change the output. use
                    // closes the stream even when compress or flush throws.
                    compress(Bitmap.CompressFormat.PNG, 50, it)
                    it.flush()
                }
                true
            } catch (e: Throwable) {
                StringDecoder.decode("") + e
                false
            }
        } catch (e: Throwable) {
            StringDecoder.decode("") + e
            false
        }

        // Toasts and view changes must run on the UI thread, hence the post. If the activity is
        // finishing, everything is skipped, including the button reset and the scan.
        Handler(Looper.getMainLooper()).post {
            if (activity.isFinishing) return@post
            if (success) {
                Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_LONG).show()
            }
            // Undoes the busy state that downloadShareImage set before starting the thread.
            activity.binding.tvDownload.text = activity.getString(R.string.share_download)
            activity.binding.ivDownload.visibility = View.VISIBLE
            activity.binding.shareDownloadLayout.isEnabled = true
            try {
                // The scan makes the new file visible to gallery apps. It runs after a failure
                // too, using whatever path was set, and any exception from it is ignored.
                MediaScannerConnection.scanFile(
                    activity,
                    arrayOf(savedPath),
                    arrayOf(StringDecoder.decode(""))
                ) { _, _ -> }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * These click adapters receive the activity that registered them; view is unused. Session and
     * moments differ only in the flag passed to shareToWeChat.
     */
    fun onSessionClick(activity: ShareActivity, view: View) {
        activity.shareToWeChat(false)
    }

    fun onMomentsClick(activity: ShareActivity, view: View) {
        activity.shareToWeChat(true)
    }

    fun onDownloadClick(activity: ShareActivity, view: View) {
        activity.downloadShareImage()
    }

    fun shareToWeChat(isTimeline: Boolean) {
        // Logs an event named by the scene. It then checks that the decoded package is installed:
        // getPackageInfo throws if it is missing, which shows a toast and returns before any
        // bitmap is built.
        val logEventName = StringDecoder.decode(if (isTimeline) "" else "")
        EventLogger.logEvent(logEventName, null)
        try {
            packageManager.getPackageInfo(StringDecoder.decode(""), 0)
        } catch (e: Exception) {
            Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
            return
        }
        try {
            StringDecoder.decode("")
            // The full-size card becomes the image object, and a separate scaled copy becomes the
            // thumbnail.
            val shareBitmap = createShareBitmap()
            val wxMediaMessage = WXMediaMessage()
            wxMediaMessage.mediaObject = WXImageObject(shareBitmap)
            // The thumbnail is one tenth of the display on each side; for example, 1080×2340 gives
            // 108×234. It is compressed to PNG bytes for thumbData.
            val reqBitmap = Bitmap.createScaledBitmap(
                shareBitmap,
                resources.displayMetrics.widthPixels / 10,
                resources.displayMetrics.heightPixels / 10, true
            )
            val output = ByteArrayOutputStream()
            reqBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            wxMediaMessage.thumbData = output.toByteArray()
            val req = SendMessageToWX.Req()
            req.transaction = StringDecoder.decode("")
            req.message = wxMediaMessage
            // The scene decides where the image goes: timeline when isTimeline is true, otherwise
            // a chat session.
            req.scene =
                if (isTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            // Any exception while building or sending is caught and dropped, so a failed share
            // gives no message.
            WeChatApiHolder.api?.sendReq(req)
        } catch (e: Throwable) {
        }
    }

    fun onShareOtherClick(activity: ShareActivity, view: View) {
        // Uses the same install check as shareToWeChat, against a different decoded package,
        // before logging and building anything.
        try {
            activity.packageManager.getPackageInfo(StringDecoder.decode(""), 0)
        } catch (e: Exception) {
            Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show()
            return
        }
        EventLogger.logEvent(StringDecoder.decode(""), null)
        try {
            val shareBitmap = activity.createShareBitmap()
            // insertImage stores the bitmap in MediaStore images and returns its URI as a string.
            // If it returns null, Uri.parse throws and the catch below ends the share.
            val shareImgData =
                Uri.parse(MediaStore.Images.Media.insertImage(activity.contentResolver, shareBitmap, null, null))
            val shareIntent = Intent().apply {
                // The action, extra key, MIME type and target component all come from decoded
                // strings; the image URI is the only extra.
                action = StringDecoder.decode("")
                putExtra(StringDecoder.decode(""), shareImgData)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                type = StringDecoder.decode("")
                component = ComponentName(
                    StringDecoder.decode(""),
                    StringDecoder.decode("")
                )
            }
            activity.startActivity(Intent.createChooser(shareIntent, StringDecoder.decode("")))
        } catch (e: Throwable) {
        }
    }

    fun onTodayTabClick(activity: ShareActivity, view: View) {
        // The tab handlers mirror each other. Each sets the flag, gives the selected title
        // black_color and the other black_40_transparent, shows only the selected underline, then
        // refreshes. The flag must be set first because refreshWeatherViews picks its branch from
        // it.
        activity.isTodaySelected = true
        activity.binding.shareTodayTitle.setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.black_color
            )
        )
        activity.binding.shareTomorrowTitle.setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.black_40_transparent
            )
        )
        activity.binding.shareTodayBottomView.visibility = View.VISIBLE
        activity.binding.shareTomorrowBottomView.visibility = View.INVISIBLE
        activity.refreshWeatherViews()
        EventLogger.logEvent(StringDecoder.decode(""), null)
    }

    fun onTomorrowTabClick(activity: ShareActivity, view: View) {
        // The flag is false here, so the tomorrow branch of refreshWeatherViews runs.
        activity.isTodaySelected = false
        activity.binding.shareTodayTitle.setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.black_40_transparent
            )
        )
        activity.binding.shareTomorrowTitle.setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.black_color
            )
        )
        activity.binding.shareTodayBottomView.visibility = View.INVISIBLE
        activity.binding.shareTomorrowBottomView.visibility = View.VISIBLE
        activity.refreshWeatherViews()
        EventLogger.logEvent(StringDecoder.decode(""), null)
    }

    /**
     * If no region can be resolved, or OhWeather has no data for it, this returns and leaves every
     * field and view unchanged. Otherwise each value goes to both a view and its field, so
     * createShareBitmap can reproduce the on-screen card.
     */
    @SuppressLint("")
    fun refreshWeatherViews() {
        val region = region ?: RegionManager.currentRegion() ?: return
        val weather = OhWeather.getWeather(region.id) ?: return

        // displayName is preferred; when it is empty, name is used instead.
        val displayName = region.displayName.ifEmpty { region.name }
        regionName = displayName
        binding.shareRegionLabel.text = displayName

        // Today uses the current condition, the first daily forecast and current air quality.
        // Tomorrow uses the second daily forecast's weather and the first entry of
        // airQuality.infos.
        if (isTodaySelected) {
            currentImageRes = todaySloganRes
            binding.shareTextLabel.setImageResource(todaySloganRes)

            weather.current?.condition?.let {
                weatherIconRes = it.iconRes
                weatherTitle = it.description
                binding.shareWeatherIcon.setImageResource(it.iconRes)
                binding.shareWeatherTitle.text = it.description

                // getWeatherImageRes draws at random, so each refresh, including a tab switch, can
                // change the background. A 0 for an unknown type keeps both the previous image and
                // the previous field.
                getWeatherImageRes(it).takeIf { id -> id != 0 }?.let { imageRes ->
                    weatherImageRes = imageRes
                    binding.weatherImageView.setImageResource(imageRes)
                }
            }

            weather.dailyForecasts.firstOrNull()?.let { forecast ->
                val temp = MenuItemHelper.appendAndBuild(
                    StringBuilder().append(forecast.highTemp).append('~'), forecast.lowTemp, '\u00b0'
                )
                temperatureText = temp
                binding.shareTemperatureLabel.text = temp
                // The date label only changes when a first forecast exists; otherwise the previous
                // date stays.
                binding.shareDateLabel.text = todayDate
                footerText = todayDate
            }

            // The air text is the value, a space, then whatever AqiLevelResolver returns for that
            // value. For example, 57 becomes "57 " followed by the level for 57.
            val current = weather.airQuality.current
            "${current.value} ${AqiLevelResolver.levelOf(current.value)}".also {
                airQualityText = it
                binding.shareAqiLabel.text = it
            }
        } else {
            currentImageRes = tomorrowSloganRes
            binding.shareTextLabel.setImageResource(tomorrowSloganRes)

            // With fewer than two daily forecasts, the icon, title, temperature and date keep what
            // the last refresh set, even though the slogan has already switched to tomorrow's.
            weather.dailyForecasts.getOrNull(1)?.let { forecast ->
                forecast.weather.let {
                    getWeatherImageRes(it).takeIf { id -> id != 0 }?.let { imageRes ->
                        weatherImageRes = imageRes
                        binding.weatherImageView.setImageResource(imageRes)
                    }
                    weatherIconRes = it.iconRes
                    weatherTitle = it.description
                    binding.shareWeatherIcon.setImageResource(it.iconRes)
                    binding.shareWeatherTitle.text = it.description
                }

                val temp = MenuItemHelper.appendAndBuild(
                    StringBuilder().append(forecast.highTemp).append('~'), forecast.lowTemp, '\u00b0'
                )
                temperatureText = temp
                binding.shareTemperatureLabel.text = temp
                binding.shareDateLabel.text = tomorrowDate
                footerText = tomorrowDate
            }

            // If infos is empty, the air quality text shown for today stays in place.
            weather.airQuality.infos.firstOrNull()?.let { aqi ->
                "${aqi.aqiValue} ${AqiLevelResolver.levelOf(aqi.aqiValue)}".also {
                    airQualityText = it
                    binding.shareAqiLabel.text = it
                }
            }
        }
    }

    companion object {
        @JvmField
        val LOG_TAG: String = StringDecoder.decode("")

        @JvmField
        val EXTRA_REGION: String = StringDecoder.decode("")
    }

    // Picks one of the share background images matching the weather type, or 0 if none.
    fun getWeatherImageRes(condition: WeatherCondition): Int = when (condition.type) {
        // Each branch matches a decoded type string and returns one of four drawable ids.
        // Random().nextInt(4) yields 0 to 3, so the index is always in range.
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_clear_day,
            R.drawable.share_image_clear_day_1,
            R.drawable.share_image_clear_day_2,
            R.drawable.share_image_clear_day_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_clear_night,
            R.drawable.share_image_clear_night_1,
            R.drawable.share_image_clear_night_2,
            R.drawable.share_image_clear_night_3
        )[Random().nextInt(4)]
        // The cloudy group serves three branches, and cloudy_night serves two.
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_cloudy,
            R.drawable.share_image_cloudy_1,
            R.drawable.share_image_cloudy_2,
            R.drawable.share_image_cloudy_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_cloudy,
            R.drawable.share_image_cloudy_1,
            R.drawable.share_image_cloudy_2,
            R.drawable.share_image_cloudy_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_cloudy_night,
            R.drawable.share_image_cloudy_night_1,
            R.drawable.share_image_cloudy_night_2,
            R.drawable.share_image_cloudy_night_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_cloudy,
            R.drawable.share_image_cloudy_1,
            R.drawable.share_image_cloudy_2,
            R.drawable.share_image_cloudy_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_cloudy_night,
            R.drawable.share_image_cloudy_night_1,
            R.drawable.share_image_cloudy_night_2,
            R.drawable.share_image_cloudy_night_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_overcast,
            R.drawable.share_image_overcast_1,
            R.drawable.share_image_overcast_2,
            R.drawable.share_image_overcast_3
        )[Random().nextInt(4)]
        // The rain group serves seven branches and the thunder shower group two.
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_rain,
            R.drawable.share_image_rain_1,
            R.drawable.share_image_rain_2,
            R.drawable.share_image_rain_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_thunder_shower,
            R.drawable.share_image_thunder_shower_1,
            R.drawable.share_image_thunder_shower_2,
            R.drawable.share_image_thunder_shower_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_thunder_shower,
            R.drawable.share_image_thunder_shower_1,
            R.drawable.share_image_thunder_shower_2,
            R.drawable.share_image_thunder_shower_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_rain,
            R.drawable.share_image_rain_1,
            R.drawable.share_image_rain_2,
            R.drawable.share_image_rain_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_rain,
            R.drawable.share_image_rain_1,
            R.drawable.share_image_rain_2,
            R.drawable.share_image_rain_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_rain,
            R.drawable.share_image_rain_1,
            R.drawable.share_image_rain_2,
            R.drawable.share_image_rain_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_rain,
            R.drawable.share_image_rain_1,
            R.drawable.share_image_rain_2,
            R.drawable.share_image_rain_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_rain,
            R.drawable.share_image_rain_1,
            R.drawable.share_image_rain_2,
            R.drawable.share_image_rain_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_rain,
            R.drawable.share_image_rain_1,
            R.drawable.share_image_rain_2,
            R.drawable.share_image_rain_3
        )[Random().nextInt(4)]
        // The snow group serves seven consecutive branches.
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_snow,
            R.drawable.share_image_snow_1,
            R.drawable.share_image_snow_2,
            R.drawable.share_image_snow_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_snow,
            R.drawable.share_image_snow_1,
            R.drawable.share_image_snow_2,
            R.drawable.share_image_snow_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_snow,
            R.drawable.share_image_snow_1,
            R.drawable.share_image_snow_2,
            R.drawable.share_image_snow_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_snow,
            R.drawable.share_image_snow_1,
            R.drawable.share_image_snow_2,
            R.drawable.share_image_snow_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_snow,
            R.drawable.share_image_snow_1,
            R.drawable.share_image_snow_2,
            R.drawable.share_image_snow_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_snow,
            R.drawable.share_image_snow_1,
            R.drawable.share_image_snow_2,
            R.drawable.share_image_snow_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_snow,
            R.drawable.share_image_snow_1,
            R.drawable.share_image_snow_2,
            R.drawable.share_image_snow_3
        )[Random().nextInt(4)]
        // The dust group serves four branches, while foggy and haze each have one.
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_dust,
            R.drawable.share_image_dust_1,
            R.drawable.share_image_dust_2,
            R.drawable.share_image_dust_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_dust,
            R.drawable.share_image_dust_1,
            R.drawable.share_image_dust_2,
            R.drawable.share_image_dust_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_dust,
            R.drawable.share_image_dust_1,
            R.drawable.share_image_dust_2,
            R.drawable.share_image_dust_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_dust,
            R.drawable.share_image_dust_1,
            R.drawable.share_image_dust_2,
            R.drawable.share_image_dust_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_foggy,
            R.drawable.share_image_foggy_1,
            R.drawable.share_image_foggy_2,
            R.drawable.share_image_foggy_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_haze,
            R.drawable.share_image_haze_1,
            R.drawable.share_image_haze_2,
            R.drawable.share_image_haze_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_windy,
            R.drawable.share_image_windy_1,
            R.drawable.share_image_windy_2,
            R.drawable.share_image_windy_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_windy,
            R.drawable.share_image_windy_1,
            R.drawable.share_image_windy_2,
            R.drawable.share_image_windy_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_windy,
            R.drawable.share_image_windy_1,
            R.drawable.share_image_windy_2,
            R.drawable.share_image_windy_3
        )[Random().nextInt(4)]
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_windy,
            R.drawable.share_image_windy_1,
            R.drawable.share_image_windy_2,
            R.drawable.share_image_windy_3
        )[Random().nextInt(4)]
        // This is the last of five branches sharing the windy group. Any unmatched type reaches
        // else and returns 0, which refreshWeatherViews treats as keeping the current image.
        StringDecoder.decode("") -> arrayOf<Int>(
            R.drawable.share_image_windy,
            R.drawable.share_image_windy_1,
            R.drawable.share_image_windy_2,
            R.drawable.share_image_windy_3
        )[Random().nextInt(4)]
        else -> arrayOf<Int>(0)[0]
    }
}
