/*
 * Shows a region's weather alarms as swipeable pages with a tab strip above them, one
 * ExtremeFragment per alarm. onCreate reads the region, start index and source tag from the
 * launching intent and titles the header with the region's name. It then builds parallel lists of
 * alarms and fragments from the cached weather for that region. These lists feed a ViewPager and a
 * TabLayout whose tabs get ExtremeTabView custom views. Tab index, page index and alarm index are
 * assumed to match throughout.
 */
package com.oh.app.module.extremeday

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityExtremeDayBinding
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.region.Region
import com.oh.app.repositories.weather.AlarmData
import unnamed.StatusBarHelper
import unnamed.StringDecoder

class ExtremeDayActivity : OhAppCompatActivity() {

    /**
     * Intent extra keys read in onCreate; a caller must put the region, start index, alarm and
     * source tag under these same keys.
     */
    companion object {
        @JvmField
        val REGION_EXTRA = StringDecoder.decode("")
        @JvmField
        val POSITION_EXTRA = StringDecoder.decode("")
        @JvmField
        val ALARM_EXTRA = StringDecoder.decode("")
        @JvmField
        val SOURCE_EXTRA = StringDecoder.decode("")
    }

    private lateinit var binding: ActivityExtremeDayBinding
    private var region: Region? = null
    private var alarmData: AlarmData? = null
    private var sourceTag: String = ""
    /**
     * -1 means no tab is preselected; any value outside the alarm range is ignored when choosing
     * the first page.
     */
    private var selectedTab: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExtremeDayBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val statusBarHelper = StatusBarHelper.getInstance(this)
        statusBarHelper.setup()
        statusBarHelper.applyStyle()
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        region = intent?.getParcelableExtra(REGION_EXTRA)
        // A missing extra or a null intent both yield -1.
        selectedTab = intent?.getIntExtra(POSITION_EXTRA, -1) ?: -1
        alarmData = intent?.getParcelableExtra(ALARM_EXTRA)
        sourceTag = intent?.getStringExtra(SOURCE_EXTRA) ?: ""

        findViewById<Toolbar>(R.id.toolbar).run {
            // The toolbar shows no title text; the region name goes into headerTitleLabel instead.
            title = ""
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Falls back to name when displayName is null or empty, and ends up empty if there is no
        // region.
        var titleLabel = region?.displayName ?: ""
        if (titleLabel.isEmpty()) {
            titleLabel = region?.name ?: ""
        }
        binding.headerTitleLabel.text = titleLabel

        // Both lists are filled in lockstep, so index i in each refers to the same alarm; with no
        // region, no cached weather or no alarms, both stay empty.
        val alarms = arrayListOf<AlarmData>()
        val fragments = arrayListOf<Fragment>()
        region?.let { currentRegion ->
            OhWeather.instance.getWeather(currentRegion.id)?.alarms?.forEach { alarm ->
                alarms.add(alarm)
                fragments.add(ExtremeFragment().also {
                    it.alarmData = alarm
                    it.sourceTag = sourceTag
                    it.refreshView()
                })
            }
        }

        binding.viewPager.run {
            // getItem hands back the prebuilt fragment for the page, and only the visible page is
            // moved to the resumed state.
            adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int) = fragments[position]
                override fun getCount(): Int = fragments.size
            }
            offscreenPageLimit = 1
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // ExtremeTabView keeps its own selected look apart from the TabLayout's, so every
                // tab is cleared before the new one is marked.
                override fun onPageSelected(position: Int) {
                    for (index in 0 until binding.tabLayout.tabCount) {
                        val tabView = binding.tabLayout.getTabAt(index)?.customView
                        if (tabView is ExtremeTabView) {
                            tabView.setTabSelected(false)
                        }
                    }
                    val tabView = binding.tabLayout.getTabAt(position)?.customView
                    if (tabView is ExtremeTabView) {
                        tabView.setTabSelected(true)
                    }
                }
            })
        }

        binding.tabLayout.run {
            setTabTextColors(Color.parseColor(StringDecoder.decode("")), Color.parseColor(StringDecoder.decode("")))
            // This creates one tab per adapter page, so tabCount equals fragments.size. The custom
            // views below must be set after this call.
            setupWithViewPager(binding.viewPager)
            for (index in 0 until tabCount) {
                getTabAt(index)?.run {
                    val tabView = ExtremeTabView(this@ExtremeDayActivity)
                    // Guards against a tab with no matching alarm; such a tab keeps a blank
                    // ExtremeTabView.
                    if (index < alarms.size) {
                        tabView.setTabSelected(index == selectedTab)
                        tabView.setTitle(alarms[index].type + StringDecoder.decode(""))
                        tabView.setColor(alarms[index].level)
                    }
                    customView = tabView
                }
            }
        }

        // With three alarms, selectedTab 2 opens the third page, while -1 or 5 leaves the pager on
        // page 0.
        if (selectedTab in 0 until alarms.size) {
            binding.viewPager.currentItem = selectedTab
        }

        // A single alarm or no alarm needs no tab strip.
        if (fragments.size <= 1) {
            binding.tabLayout.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
