/*
 * Shows one day's horoscope for a constellation. The constellation comes from the launching
 * intent, or from today's date when the intent has none. onCreate builds the view binding by hand,
 * sets up a transparent status bar and a toolbar, then fills every rating, lucky value and
 * description. Each value is drawn from a java.util.Random seeded with a calendar field plus the
 * constellation's ordinal. The same sign on the same day therefore shows the same values on every
 * launch. An express ad view is appended to the ad container at the end.
 */
package com.oh.app.module.constellation

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.oh.ad.core.OhAds
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityConstellationBinding
import com.oh.app.view.RobotoMediumTextView
import com.oh.framework.app.base.BaseApplication
import unnamed.ConstellationHelper
import unnamed.MenuItemHelper
import unnamed.StatusBarHelper
import unnamed.StringDecoder
import java.util.Calendar
import java.util.Random

class ConstellationActivity : OhAppCompatActivity() {

    companion object {
        @JvmField
        val EXTRA_CONSTELLATION = StringDecoder.decode("")
    }

    lateinit var binding: ActivityConstellationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent, so the root's own layout params are not applied until
        // setContentView attaches it.
        val view = layoutInflater.inflate(R.layout.activity_constellation, null, false)

        // Looks up a view of the layout and fails with its resource name when it is missing
        fun <T : View> findRequiredView(id: Int): T =
            view.findViewById<T>(id)
                ?: throw NullPointerException(StringDecoder.decode("") + view.resources.getResourceName(id))

        // Builds the binding directly from the inflated tree. Any missing id stops creation with
        // an exception naming that resource.
        binding = ActivityConstellationBinding(
            view as ConstraintLayout,
            findRequiredView<FrameLayout>(R.id.ad_layout),
            findRequiredView<View>(R.id.divider_1),
            findRequiredView<View>(R.id.divider_2),
            findRequiredView<RobotoMediumTextView>(R.id.header_title_label),
            findRequiredView<ConstellationRatingView>(R.id.healthy_rating_view),
            findRequiredView<View>(R.id.indicator),
            findRequiredView<AppCompatImageView>(R.id.iv_cover),
            findRequiredView<LinearLayout>(R.id.ll_lucky),
            findRequiredView<LinearLayout>(R.id.ll_overall),
            findRequiredView<ConstellationRatingView>(R.id.love_rating_view),
            findRequiredView<ConstellationRatingView>(R.id.over_all_rating_view),
            findRequiredView<Toolbar>(R.id.toolbar),
            findRequiredView<TextView>(R.id.tv_desc),
            findRequiredView<TextView>(R.id.tv_lucky_color),
            findRequiredView<TextView>(R.id.tv_lucky_constellation),
            findRequiredView<TextView>(R.id.tv_lucky_number),
            findRequiredView<TextView>(R.id.tv_overall),
            findRequiredView<ConstellationRatingView>(R.id.wealthy_rating_view),
            findRequiredView<ConstellationRatingView>(R.id.work_rating_view)
        )
        setContentView(binding.root)

        with(StatusBarHelper.of(this)) {
            transparentStatusBar()
            commit()
        }

        // Top padding equal to the status bar height keeps content from sitting under the now
        // transparent bar.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        // Title is cleared because the header label shows the constellation name instead.
        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val currentDate = Calendar.getInstance()

        // A missing or null extra falls back to the sign for the current date.
        var constellation = intent.getSerializableExtra(EXTRA_CONSTELLATION) as Constellation?
        if (constellation == null) {
            constellation = ConstellationHelper.getConstellation(Calendar.getInstance())
        }

        binding.ivCover.setImageResource(constellation.coverResId)
        binding.headerTitleLabel.text = constellation.constellationName
        val overallScore = ConstellationHelper.getOverallScore(currentDate, constellation)
        binding.tvOverall.text = overallScore.toString()
        binding.overAllRatingView.setLevel(overallScore)

        // Seed is a calendar field plus the ordinal. For example, week 10 and ordinal 2 give seed
        // 12, and the value stays fixed until that field changes. nextInt(3)+3 yields levels 3 to
        // 5, and nextInt(4)+2 yields levels 2 to 5. Different signs on different days can share a
        // seed: day 5 with ordinal 3 and day 6 with ordinal 2 both give seed 8.
        binding.healthyRatingView.setLevel(Random().apply { setSeed(currentDate[Calendar.WEEK_OF_YEAR] + constellation.ordinal.toLong()) }.nextInt(3) + 3)
        binding.loveRatingView.setLevel(Random().apply { setSeed(currentDate[Calendar.DAY_OF_MONTH] + constellation.ordinal.toLong()) }.nextInt(4) + 2)
        binding.workRatingView.setLevel(Random().apply { setSeed(currentDate[Calendar.DAY_OF_WEEK] + constellation.ordinal.toLong()) }.nextInt(3) + 3)
        binding.wealthyRatingView.setLevel(Random().apply { setSeed(currentDate[Calendar.WEEK_OF_MONTH] + constellation.ordinal.toLong()) }.nextInt(4) + 2)

        // Picks an index from 0 to size-1 of the lucky_colors array. Day of year plus ordinal
        // keeps the choice fixed for the whole day.
        binding.tvLuckyColor.text = run {
            val random = Random().apply { setSeed(currentDate[Calendar.DAY_OF_YEAR] + constellation.ordinal.toLong()) }
            val colors = BaseApplication.getContext().resources.getStringArray(R.array.lucky_colors)

            colors[random.nextInt(colors.size)]
        }
        binding.tvLuckyConstellation.text = ConstellationHelper.getLuckyConstellation(currentDate, constellation)
        // nextInt(21) gives 0 to 20. This uses the same seed as the lucky colour, so both come
        // from identical first draws.
        binding.tvLuckyNumber.text = Random().apply { setSeed(currentDate[Calendar.DAY_OF_YEAR] + constellation.ordinal.toLong()) }.nextInt(21).toString()

        // Five fragments are picked, each by a generator keyed to a different calendar field. They
        // are joined with no separator, so each resource entry must carry its own spacing or
        // punctuation.
        binding.tvDesc.text = run {
            val random1 = Random().apply { setSeed(currentDate[Calendar.DAY_OF_YEAR] + constellation.ordinal.toLong()) }
            val random2 = Random().apply { setSeed(currentDate[Calendar.DAY_OF_MONTH] + constellation.ordinal.toLong()) }
            val random3 = Random().apply { setSeed(currentDate[Calendar.DAY_OF_WEEK] + constellation.ordinal.toLong()) }
            val random4 = Random().apply { setSeed(currentDate[Calendar.WEEK_OF_YEAR] + constellation.ordinal.toLong()) }
            val random5 = Random().apply { setSeed(currentDate[Calendar.WEEK_OF_MONTH] + constellation.ordinal.toLong()) }

            val part1 = BaseApplication.getContext().resources.getStringArray(R.array.constellation_desc_part_1)
            val part2 = BaseApplication.getContext().resources.getStringArray(R.array.constellation_desc_part_2)
            val part3 = BaseApplication.getContext().resources.getStringArray(R.array.constellation_desc_part_3)
            val part4 = BaseApplication.getContext().resources.getStringArray(R.array.constellation_desc_part_4)
            val part5 = BaseApplication.getContext().resources.getStringArray(R.array.constellation_desc_part_5)

            val part1Current = part1[random1.nextInt(part1.size)]
            val part2Current = part2[random2.nextInt(part2.size)]
            val part3Current = part3[random3.nextInt(part3.size)]
            val part4Current = part4[random4.nextInt(part4.size)]
            val part5Current = part5[random5.nextInt(part5.size)]

            "$part1Current$part2Current$part3Current$part4Current$part5Current"
        }

        // The ad unit depends on whether OhAds reports a natural user.
        val unitId = StringDecoder.decode(if (OhAds.isNatureUser()) "" else "")
        // The ad view is added after all content is filled, as the last child of ad_layout.
        val adView = OhExpressAdView(this, unitId)
        binding.adLayout.addView(adView)
    }

    /**
     * Only the toolbar's home button is handled, by closing the screen. The result of super is
     * still returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (MenuItemHelper.getItemId("CAYOLQ==", item)) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
