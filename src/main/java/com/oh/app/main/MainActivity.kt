/*
 * Runs the app's main screen: a tabbed pager whose set of pages depends on OhAds.isNatureUser,
 * plus location and notification permission prompts, an exit dialog with an embedded ad, and two
 * ad controllers that are reloaded on demand. onCreate builds the pages through pagerController,
 * then checks location permission, passes the launch intent to handleIntent and starts the
 * start-up tasks. onNewIntent sends later intents through the same handleIntent. handleIntent may
 * set pendingAction, and the next back press runs it instead of showing the exit dialog. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and it reloads both
 * ad controllers on the main thread.
 */
package com.oh.app.main

import a.b.c.d.l5
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.oh.ad.core.OhAds
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.ads.AdAnalytics
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.common.RecycleHolderPool
import com.oh.app.databinding.ActivityMainBinding
import com.oh.app.databinding.HomeBackAlertBinding
import com.oh.app.enter.EnterActivity
import com.oh.app.module.city.CityListActivity
import com.oh.app.module.deviceInfo.ReportDeviceInfo
import com.oh.app.luckymodules.push.RequestNotificationPermissionDialog
import com.oh.app.module.setting.SettingActivity
import com.oh.app.main.calendar.CalendarFragment
import com.oh.app.main.day15.ForecastFragment
import com.oh.app.main.home.HomeFragment
import com.oh.app.main.profile.ProfileFragment
import com.oh.app.main.sleep.SleepFragment
import com.oh.app.main.tools.ToolsFragment
import com.oh.app.main.video.VideoFragment
import com.oh.app.main.view.TabContentView
import com.oh.app.permission.PermissionDispatcher
import com.oh.app.repositories.OhWeather
import com.zx.sdk.api.ZXManager
import con.op.wea.hh.AdController
import con.op.wea.hh.AppStartTasks
import con.op.wea.hh.AppUtils
import unnamed.EventLogger
import con.op.wea.hh.HomeBackAlert
import con.op.wea.hh.HomeBackAlertAdListener
import unnamed.LocationHelper
import con.op.wea.hh.LocationPermissionDialog
import con.op.wea.hh.LocationPermissionManager
import con.op.wea.hh.MainViewController
import con.op.wea.hh.NotificationPermissionPrompt
import unnamed.KeyValueStore
import unnamed.RegionManager
import unnamed.AdPlacementHelper
import con.op.wea.hh.ResumeTasks
import con.op.wea.hh.SdkHelper
import unnamed.StatusBarHelper
import unnamed.StringDecoder
import com.zx.sdk.api.ZXIDListener as ZxIdCallback
import com.zx.sdk.api.PermissionCallback as ZxPermissionCallback
import java.lang.ref.WeakReference

/**
 * Fields are initialized when the object is constructed, so locationHelper and both ad controllers
 * exist before onCreate runs.
 */
class MainActivity : OhAppCompatActivity() {

    companion object {
        val EXTRA_KEY_ONE = StringDecoder.decode("")

        /**
         * onCreate reads this key into launchedFromEnter, and that value stops handleIntent from
         * handing off to EnterActivity again.
         */
        val EXTRA_FROM_ENTER = StringDecoder.decode("")

        /**
         * onCreate reads this key; when it is true, both ad controllers are loaded on the next
         * main-loop pass.
         */
        val EXTRA_SHOW_ENTER = StringDecoder.decode("")

        /**
         * Replaced on every onCreate and never cleared in onDestroy, so it refers to the most
         * recently created instance. Because it is weak, get() can return null once that instance
         * has been collected.
         */
        private var activityRef: WeakReference<AppCompatActivity>? = null
        val activity: WeakReference<AppCompatActivity>?
            get() = activityRef

        @JvmStatic
        private fun delayedResumeTask() {
            // Posted from onResume with a 4000 ms delay; each resume posts its own run, and
            // earlier posts are not removed.
            ResumeTasks.run()
        }

        /**
         * Sends the user to a settings screen only when all three hold: a request time was stored
         * before, the device runs API 23 or later, and shouldShowRequestPermissionRationale is
         * false. In every other case it asks through the system dialog with code 1002. The request
         * time is stored after either branch, which restarts the once-a-day window that onCreate
         * checks.
         */
        fun requestLocationPermission(activity: MainActivity) {
            val lastRequest = KeyValueStore[LocationPermissionManager.PREFS_NAME]
                .getLong(LocationPermissionManager.KEY_LAST_REQUEST_TIME, 0L)
            // Asked before and the system will no longer show the dialog: send the user to the settings
            if (lastRequest > 0L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !activity.shouldShowRequestPermissionRationale(StringDecoder.decode(""))
            ) {
                // The first attempt uses an intent built from an action alone. If starting it
                // throws, the fallback builds a NEW_TASK intent whose data URI carries this app's
                // package name. Any failure of the fallback is swallowed.
                try {
                    activity.startActivity(Intent(StringDecoder.decode("")))
                } catch (e: Throwable) {
                    try {
                        val intent = Intent()
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = StringDecoder.decode("")
                        intent.data = Uri.fromParts(StringDecoder.decode(""), activity.packageName, null)
                        activity.startActivity(intent)
                    } catch (ignored: Throwable) {
                    }
                }

                // The toast is shown whether or not either activity start succeeded.
                Toast.makeText(
                    activity.applicationContext,
                    StringDecoder.decode(""),
                    Toast.LENGTH_LONG
                )
                    .show()
            } else {
                // Request code 1002 must match the check in onRequestPermissionsResult, or the
                // grant would never trigger locating.
                ActivityCompat.requestPermissions(
                    activity, arrayOf(
                        StringDecoder.decode("")
                    ), 1002
                )
            }
            LocationPermissionManager.setLastRequestTime(System.currentTimeMillis())
        }

        /**
         * handleIntent installs this as pendingAction, so the next back press returns the pager to
         * the home page instead of showing the exit dialog.
         */
        fun runPendingPagerAction(activity: MainActivity) {
            activity.pagerController.selectHomePage()
        }

        /**
         * Does the same two loads as handleReceiverIntent; onCreate posts it when the
         * EXTRA_SHOW_ENTER extra is true.
         */
        fun refreshAds(activity: MainActivity) {
            activity.adController.load(activity, StringDecoder.decode(""))
            activity.secondAdController.load(activity, StringDecoder.decode(""))
        }
    }

    var locationHelper = LocationHelper(this)

    /**
     * Must be set before handleIntent(intent, true) runs in onCreate, because that call reads it
     * to decide on the EnterActivity hand-off.
     */
    var launchedFromEnter = false
    /**
     * Holds the binding, page keys and fragments. onCreate fills it before handleIntent runs, and
     * handleIntent indexes into those lists.
     */
    val pagerController = MainViewController()
    /**
     * One-shot action: onBackPressed runs it and clears it, and the page-change listener set in
     * onCreate also clears it for one page key.
     */
    var pendingAction: Runnable? = null
    /**
     * The same controller pair is loaded by refreshAds and handleReceiverIntent. onDestroy marks
     * both destroyed and cancels their ads.
     */
    val adController = AdController()
    val secondAdController = AdController()
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Reads an action extra and removes it, so a later read of the same Intent object no longer
     * sees the action. The action is one of three: show the forecast page (optionally scrolled to
     * a city), show the home page, or open settings. Afterwards, a call from onCreate that was not
     * launched from EnterActivity hands the whole intent to EnterActivity. A null intent does
     * nothing.
     */
    fun handleIntent(intent: Intent?, fromCreate: Boolean) {
        intent ?: return

        val action = intent.getStringExtra(StringDecoder.decode(""))
        if (action != null) {
            intent.removeExtra(StringDecoder.decode(""))
            when (action) {
                StringDecoder.decode("") -> {
                    // A missing city extra becomes empty, which skips the scroll but still
                    // switches to the forecast tab.
                    val cityId = intent.getStringExtra(StringDecoder.decode(""))
                        ?: ""
                    with(pagerController) {
                        // indexOf returns -1 when the forecast key is absent. The index comes from
                        // pageKeys but is also used on fragments, so the two lists must stay
                        // aligned one-to-one.
                        val index = pageKeys.indexOf(MainViewController.PAGE_FORECAST)
                        if (index in 0 until pageKeys.size) {
                            // false switches pages without the smooth-scroll animation.
                            binding.viewPager.setCurrentItem(index, false)
                            val fragment = fragments[index]
                            if (fragment is ForecastFragment) {
                                // A null viewController skips the city scroll; the tab switch
                                // above has already happened.
                                val controller = fragment.viewController
                                if (controller != null && cityId.isNotEmpty()) {
                                    // Scroll to the page of the requested city
                                    for (i in 0 until controller.pageItems.size) {
                                        // Linear scan by regionCode in which the first match wins.
                                        // With no match the pager stays on its current page.
                                        if (cityId == controller.pageItems[i].regionCode) {
                                            controller.pager.scrollToPage(i)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Set even when the forecast page was not found, so the next back press goes
                    // to the home page rather than showing the exit dialog.
                    pendingAction = Runnable {
                        runPendingPagerAction(this)
                    }
                }
                StringDecoder.decode("") -> {
                    pagerController.selectHomePage()
                }
                // The return below also skips the EnterActivity hand-off, even on the onCreate
                // call.
                StringDecoder.decode("") -> {
                    val settingIntent = Intent(this, SettingActivity::class.java)
                    AppUtils.prepareIntent(settingIntent, this)
                    startActivity(settingIntent)
                    // Only this action consumes the intent
                    return
                }
            }
        }

        // Example: a cold launch without EXTRA_FROM_ENTER gives fromCreate true and
        // launchedFromEnter false, so EnterActivity starts with the original intent as an extra.
        // onNewIntent always passes false, so this branch never runs from there.
        if (fromCreate && !launchedFromEnter) {
            startActivity(Intent(this, EnterActivity::class.java).apply {
                putExtra(StringDecoder.decode(""), intent)
                putExtra(StringDecoder.decode(""), StringDecoder.decode(""))

                // CLEAR_TOP together with SINGLE_TOP brings an existing EnterActivity in the task
                // forward instead of stacking a second one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
            // Zero animations keep the hand-off from showing as a transition.
            overridePendingTransition(0, 0)
        }
    }

    /**
     * The receiver posts this through mainHandler, so the loads always run on the main thread.
     */
    private fun handleReceiverIntent() {
        adController.load(this, StringDecoder.decode(""))
        secondAdController.load(this, StringDecoder.decode(""))
    }

    /**
     * The non-local return inside apply leaves onBackPressed, so the exit dialog is built only
     * when no action is pending. super.onBackPressed is never called; the only way this path
     * closes the activity is finish() in the dialog callback.
     */
    override fun onBackPressed() {
        pendingAction?.apply {
            run()
            pendingAction = null
            return
        }

        // The clicked view passes isOk: true finishes the activity, false only dismisses the
        // dialog. HomeBackAlert decides which of the three views sends which value.
        val callback: (Dialog, Boolean) -> Unit = { dialog, isOk ->
            if (isOk) {
                finish()
            } else {
                dismissDialog(dialog)
            }
        }

        val binding = HomeBackAlertBinding.inflate(LayoutInflater.from(this))
        // Not cancelable, so a back press or an outside touch does not dismiss it; only the three
        // wired views close it.
        val dialog = AlertDialog.Builder(this).setView(binding.root)
            .setCancelable(false).create()

        // The header is filled only when there is a current region and weather for it; otherwise
        // the inflated layout keeps its defaults.
        val region = RegionManager.currentRegion()
        if (region != null) {
            val weather = OhWeather.getWeather(region.id)
            if (weather != null) {
                binding.weatherIconView.setImageResource(
                    weather.current?.condition?.iconRes ?: R.drawable.weather_icon_unknow
                )
                // Prefers displayName and falls back to name when displayName is empty.
                val name = if (region.displayName.isNotEmpty()) region.displayName else region.name
                if (region.isLocated()) {
                    // Location marker drawn in the padding after the name
                    val text = SpannableString(name + "     ")
                    // If the drawable or span fails, the title still shows the name followed by
                    // the plain padding spaces.
                    try {
                        val drawable = ContextCompat.getDrawable(this, R.drawable.svg_home_back_alert_location)
                        if (drawable != null) {
                            // Bounds must be set before use, or the ImageSpan would draw at zero
                            // size.
                            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                            text.setSpan(
                                ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
                                name.length + 2,
                                text.length - 1,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    } catch (ignored: Throwable) {
                    }
                    binding.titleLabel.text = text
                } else {
                    binding.titleLabel.text = name
                }
                // A null temperature is formatted as an empty string. The description is appended
                // right after the formatted temperature with no separator.
                val temperature = getString(R.string.temperature_c, weather.current?.temperature ?: "")
                binding.subtitleLabel.text = temperature + (weather.current?.condition?.description ?: "")
            }
        }

        binding.closeView.setOnClickListener { HomeBackAlert.onCloseClick(callback, dialog, it) }
        binding.actionButton1.setOnClickListener { HomeBackAlert.onActionButton1Click(callback, dialog, it) }
        binding.actionButton2.setOnClickListener { HomeBackAlert.onActionButton2Click(callback, dialog, it) }

        // The placement is chosen by OhAds.isNatureUser, and the same value names both the ad view
        // and its analytics.
        val placement = StringDecoder.decode(if (OhAds.isNatureUser) "" else "")
        val analytics = AdAnalytics(placement, StringDecoder.decode(""))
        // The request is recorded before the ad view exists. Each back press that reaches here
        // builds a new dialog and a new ad view.
        analytics.trackRequest()
        // 8 dp converted to whole pixels; for example, density 2.75 gives 22 px.
        val padding = (resources.displayMetrics.density * 8f).toInt()
        val adView = OhExpressAdView(this, placement)
        adView.setExpressAdViewListener(HomeBackAlertAdListener(analytics, binding, padding))
        binding.adContainerLayout.addView(adView)
        // A transparent window background lets only the inflated layout's own background show.
        dialog.window?.setBackgroundDrawableResource(R.color.white_00_transparent)
        showDialog(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so it applies when the window is created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // The decoded value is discarded.
        StringDecoder.decode("")
        activityRef = WeakReference(this)

        // Inside this block, activity and binding are pagerController's properties and this is the
        // controller, so the adapter and listener below receive the controller.
        with(pagerController) {
            activity = this@MainActivity
            binding = ActivityMainBinding.inflate(layoutInflater)
            binding.root.setBackgroundColor(Color.WHITE)
            // updateLayout is deferred until the root view has been attached and laid out.
            binding.root.post { updateLayout() }
            // One branch sets five pages and the other three; in both, home is at index 0 and
            // forecast at index 1.
            if (OhAds.isNatureUser) {
                pageKeys.addAll(
                    listOf(
                        MainViewController.PAGE_HOME,
                        MainViewController.PAGE_FORECAST,
                        MainViewController.PAGE_TOOLS,
                        MainViewController.PAGE_CALENDAR,
                        MainViewController.PAGE_PROFILE
                    )
                )
            } else {
                pageKeys.addAll(
                    listOf(
                        MainViewController.PAGE_HOME,
                        MainViewController.PAGE_FORECAST,
                        MainViewController.PAGE_PROFILE
                    )
                )
            }
            val fragmentManager = activity.supportFragmentManager
            for (i in 0 until pageKeys.size) {
                // The tag is a decoded prefix plus the index, so fragments restored after
                // recreation are reused by position. Position i must therefore map to the same
                // page key on every creation.
                val tag = StringDecoder.decode("") + i
                val fragment = fragmentManager.findFragmentByTag(tag) ?: when (pageKeyAt(i)) {
                    MainViewController.PAGE_HOME -> HomeFragment()
                    MainViewController.PAGE_FORECAST -> ForecastFragment()
                    MainViewController.PAGE_TOOLS -> ToolsFragment()
                    MainViewController.PAGE_PROFILE -> ProfileFragment()
                    MainViewController.PAGE_CALENDAR -> CalendarFragment()
                    MainViewController.PAGE_SLEEP -> SleepFragment()
                    MainViewController.PAGE_VIDEO -> VideoFragment()
                    else -> null
                }
                if (fragment != null) {
                    fragments.add(fragment)
                }
            }
            binding.viewPager.adapter = MainPagerAdapter(fragmentManager, this)
            // Keeps every page alive off screen; for example, 5 pages give a limit of 4.
            binding.viewPager.offscreenPageLimit = pageKeys.size - 1
            binding.viewPager.addOnPageChangeListener(MainPageChangeListener(this))
            // setupWithViewPager creates one tab per adapter page; the loop below replaces each
            // tab's view with a TabContentView.
            binding.tabLayout.setupWithViewPager(binding.viewPager)
            // A key not matched below leaves its TabContentView unconfigured.
            for (i in 0 until binding.tabLayout.tabCount) {
                val tab = binding.tabLayout.getTabAt(i) ?: continue
                val tabContentView = TabContentView(activity)
                when (pageKeyAt(i)) {
                    MainViewController.PAGE_HOME -> {
                        tabContentView.unselectedIconRes = R.drawable.main_tab_home
                        val title = activity.getString(R.string.main_tab_title_home)
                        tabContentView.setTitle(title)
                        tabContentView.setIconScale(1f)
                        tabContentView.setLottieRes(R.raw.lottie_tab_home)
                        // Only the home tab starts user-selected, which matches the pager's
                        // initial item 0 being home in both page sets.
                        tabContentView.isUserSelected = true
                    }
                    MainViewController.PAGE_FORECAST -> {
                        tabContentView.unselectedIconRes = R.drawable.main_tab_forecast
                        val title = activity.getString(R.string.main_tab_title_forecast)
                        tabContentView.setTitle(title)
                        tabContentView.setIconScale(1f)
                        tabContentView.setLottieRes(R.raw.lottie_tab_forecast)
                        tabContentView.isUserSelected = false
                    }
                    // Calendar, sleep and tools set both selected and unselected vector icons.
                    // Home, forecast, video and profile set only the unselected icon plus their
                    // own Lottie resource.
                    MainViewController.PAGE_CALENDAR -> {
                        tabContentView.unselectedIconRes = R.drawable.svg_tab_calendar_unselected
                        tabContentView.selectedIconRes = R.drawable.svg_tab_calendar_selected
                        tabContentView.setTitle(StringDecoder.decode(""))
                        tabContentView.setIconScale(0.8f)
                        tabContentView.setLottieRes(R.raw.lottie_tab_profile)
                        tabContentView.isUserSelected = false
                    }
                    MainViewController.PAGE_SLEEP -> {
                        tabContentView.unselectedIconRes = R.drawable.svg_tab_sleep_unselected
                        tabContentView.selectedIconRes = R.drawable.svg_tab_sleep_selected
                        tabContentView.setTitle(StringDecoder.decode(""))
                        tabContentView.setIconScale(0.8f)
                        tabContentView.setLottieRes(R.raw.lottie_tab_profile)
                        tabContentView.isUserSelected = false
                    }
                    MainViewController.PAGE_TOOLS -> {
                        tabContentView.unselectedIconRes = R.drawable.svg_tab_tool_unselected
                        tabContentView.selectedIconRes = R.drawable.svg_tab_tool_selected
                        val title = activity.getString(R.string.main_tab_title_tools)
                        tabContentView.setTitle(title)
                        tabContentView.setIconScale(1f)
                        tabContentView.setLottieRes(R.raw.lottie_tab_profile)
                        tabContentView.isUserSelected = false
                    }
                    MainViewController.PAGE_VIDEO -> {
                        tabContentView.unselectedIconRes = R.drawable.main_tab_video
                        val title = activity.getString(R.string.main_tab_title_video)
                        tabContentView.setTitle(title)
                        tabContentView.setIconScale(1f)
                        tabContentView.setLottieRes(R.raw.lottie_tab_video)
                        tabContentView.isUserSelected = false
                    }
                    MainViewController.PAGE_PROFILE -> {
                        tabContentView.unselectedIconRes = R.drawable.main_tab_profile
                        val title = activity.getString(R.string.main_tab_title_profile)
                        tabContentView.setTitle(title)
                        tabContentView.setIconScale(1f)
                        tabContentView.setLottieRes(R.raw.lottie_tab_profile)
                        tabContentView.isUserSelected = false
                    }
                }
                tab.customView = tabContentView
            }
            // The content view is set only after every tab view is configured.
            setContentView(binding.root)
        }

        // prepare must run before commit.
        StatusBarHelper.of(this).apply {
            prepare()
            commit()
        }

        // A null intent or a missing extra counts as false.
        launchedFromEnter = intent?.getBooleanExtra(EXTRA_FROM_ENTER, false) ?: false
        val showAd = intent?.getBooleanExtra(EXTRA_SHOW_ENTER, false) ?: false

        OhAds.setActivity(this)
        // Below API 23 there is no runtime permission check, so that case and the already-granted
        // case go straight to locating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(
                this,
                StringDecoder.decode("")
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val currentTime = System.currentTimeMillis()
            val lastRequest = KeyValueStore[LocationPermissionManager.PREFS_NAME]
                .getLong(LocationPermissionManager.KEY_LAST_REQUEST_TIME, 0L)
            // Example: a request 10 hours ago gives passed below one day, so no dialog appears,
            // and the city list opens only if no region is saved. A stored time of 0 makes passed
            // huge, so the dialog shows.
            val passed = currentTime - lastRequest
            // Ask at most once a day
            if (passed < DateUtils.DAY_IN_MILLIS) {
                if (RegionManager.regions.isEmpty()) {
                    startActivity(Intent(this@MainActivity, CityListActivity::class.java))
                    overridePendingTransition(0, 0)
                }
            } else {
                // The positive choice calls requestLocationPermission, which stores the time
                // itself. The negative choice stores the time here, so the dialog stays hidden for
                // a day, then opens the city list when no region is saved.
                showDialog(LocationPermissionDialog.create(this) { dialog, positive ->
                    dismissDialog(dialog)
                    if (positive) {
                        requestLocationPermission(this)
                    } else {
                        LocationPermissionManager.setLastRequestTime(currentTime)
                        if (RegionManager.regions.isEmpty()) {
                            startActivity(Intent(this, CityListActivity::class.java))
                        }
                    }
                })
            }
        } else {
            // The argument is true when no region is saved yet.
            locationHelper.locate(RegionManager.regions.isEmpty())
        }

        // Runs after launchedFromEnter is set, since handleIntent reads it.
        handleIntent(intent, true)
        LiveHandler(this)

        AppStartTasks.run()

        // Assigned after handleIntent has run. When the page with this key is shown it clears
        // pendingAction, so back stops redirecting to home.
        pagerController.pageChangedListener = object : MainViewController.OnPageChangedListener {
            override fun onPageChanged(pageKey: String) {
                if (pageKey == StringDecoder.decode("")) {
                    pendingAction = null
                }
            }
        }

        // The notification prompt is considered only when at least one region is saved and the
        // permission is not granted.
        if (!RegionManager.regions.isEmpty()) {
            val postNotificationGranted =
                PermissionDispatcher.check(
                    this,
                    PermissionDispatcher.PermissionType.POST_NOTIFICATION
                ) == PermissionDispatcher.PermissionResult.GRANTED
            if (!postNotificationGranted) {
                // The day threshold comes from AdPlacementHelper.getInt with a default of 1.
                val thresholdDays = AdPlacementHelper.getInt(
                    1,
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                )
                val lastPromptTime = NotificationPermissionPrompt.prefs
                    .getLong(NotificationPermissionPrompt.KEY_LAST_PROMPT_TIME, 0L)
                val shouldPrompt: Boolean
                // thresholdDays is an Int multiplied by a Long, so the product is a Long. Example
                // with threshold 1 and max 3: a prompt 5 hours ago skips the prompt. After 30
                // hours with count 2, the count becomes 3 and the prompt shows. Once the count
                // reaches 3 it never prompts again.
                if (System.currentTimeMillis() - lastPromptTime < thresholdDays * DateUtils.DAY_IN_MILLIS) {
                    StringDecoder.decode("")
                    shouldPrompt = false
                } else {
                    val maxPromptCount = AdPlacementHelper.getInt(
                        3,
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                    )
                    // The count and time are written before the dialog is shown, so a prompt
                    // counts even if the user dismisses it.
                    if (NotificationPermissionPrompt.prefs.getInt(NotificationPermissionPrompt.KEY_PROMPT_COUNT, 0) < maxPromptCount) {
                        val promptCount = NotificationPermissionPrompt.prefs
                            .getInt(NotificationPermissionPrompt.KEY_PROMPT_COUNT, 0)
                        NotificationPermissionPrompt.prefs
                            .putInt(NotificationPermissionPrompt.KEY_PROMPT_COUNT, promptCount + 1)
                        NotificationPermissionPrompt.prefs
                            .putLong(NotificationPermissionPrompt.KEY_LAST_PROMPT_TIME, System.currentTimeMillis())
                        shouldPrompt = true
                    } else {
                        StringDecoder.decode("")
                        shouldPrompt = false
                    }
                }
                if (shouldPrompt) {
                    RequestNotificationPermissionDialog(this).show()
                    // KEY_PROMPTED is set to true only on the path that showed the dialog.
                    NotificationPermissionPrompt.prefs.putBoolean(NotificationPermissionPrompt.KEY_PROMPTED, true)
                }
            }
        }

        if (showAd) {
            // Posting defers the loads until after onCreate has returned.
            mainHandler.post { refreshAds(this) }
        }

        // Registration failures are ignored; the matching unregister in onDestroy is also wrapped,
        // so a failed registration causes no error there.
        try {
            registerReceiver(
                enterBroadcastReceiver, IntentFilter(
                    StringDecoder.decode(""))
            )
        } catch (ignored: Throwable) {
        }

        SdkHelper.attach(this)

        if (OhAds.isNatureUser) {
            l5.M.M(this)
        }

        EventLogger.log(
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")
        )

        ZXManager.allowPermissionDialog(false)
        // getZXID is requested only inside the permission-check callback, so it runs after
        // checkPermission has answered.
        ZXManager.checkPermission(this, ZxPermissionCallback {
            ZXManager.getZXID(ZxIdCallback {

            })
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared RecycleHolderPool instance's pool whenever this activity is destroyed.
        RecycleHolderPool.getInstance().pool.clear()

        try {
            unregisterReceiver(enterBroadcastReceiver)
        } catch (ignored: Throwable) {
        }
        if (OhAds.isNatureUser) {
            l5.M.M(this)
        }
        // For each controller, isDestroyed is set before its current ad, if any, is cancelled.
        adController.isDestroyed = true
        adController.ad?.cancel()
        secondAdController.isDestroyed = true
        secondAdController.ad?.cancel()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Passes fromCreate false, so a new intent never triggers the EnterActivity hand-off.
        // setIntent is not called, so getIntent still returns the first intent.
        handleIntent(intent, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only code 1002, sent by requestLocationPermission, triggers locating here.
        if (requestCode == 1002) {
            var permissionSuccess = false

            // Success needs the matching permission's entry in grantResults to be GRANTED. The
            // index guard covers arrays of different lengths. Empty arrays, as when a request is
            // interrupted, leave success false.
            for ((index, permission) in permissions.withIndex()) {
                if (permission == StringDecoder.decode("")) {
                    if (index in grantResults.indices && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        permissionSuccess = true
                    }
                }
            }

            if (permissionSuccess) {
                locationHelper.locate(RegionManager.regions.isEmpty())
            } else if (RegionManager.regions.isEmpty()) {
                startActivity(Intent(this, CityListActivity::class.java))
            }
        }
        // Forwarded for every request code, not only 1002.
        LocationPermissionManager.onRequestPermissionsResult(permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Each resume schedules ResumeTasks 4000 ms later on the main looper.
        mainHandler.postDelayed({ delayedResumeTask() }, 4000)
    }

    override fun onStart() {
        super.onStart()

        // Device info is reported on every start, and only when a located region exists.
        RegionManager.locatedRegion()?.apply {
            ReportDeviceInfo.reportDeviceInfo(id)
        }

    }

    /**
     * Created with the activity; onReceive posts to mainHandler, so the ad loads run on a later
     * main-loop pass rather than inside onReceive.
     */
    val enterBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            mainHandler.post {
                handleReceiverIntent()
            }
        }

    }

}
