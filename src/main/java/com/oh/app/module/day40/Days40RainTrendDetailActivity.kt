/*
 * Shows the rainy days from a region's stored trend forecast as a vertical list. onCreate reads a
 * Region from the launching intent and looks up that region's weather through OhWeather. It copies
 * the weather's trendList into trendItems and then keeps only the entries whose weather isRainy.
 * The inner TrendAdapter reads that same list to bind each row's description, formatted date and
 * low~high temperature. The back button finishes the activity.
 */
package com.oh.app.module.day40

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityDays40RainTrendDetailBinding
import com.oh.app.databinding.TrendItemBinding
import com.oh.app.repositories.OhWeather
import com.oh.app.repositories.region.Region
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.StatusBarHelper
import unnamed.StringDecoder
import unnamed.DailyForecast

class Days40RainTrendDetailActivity : OhAppCompatActivity() {

    private lateinit var binding: ActivityDays40RainTrendDetailBinding

    /**
     * Filled and filtered once in onCreate before the adapter is attached, and the adapter reads
     * it directly. If there is no region or no weather, it stays empty and the list shows no rows.
     */
    private var trendItems = ArrayList<DailyForecast>()

    companion object {
        // Key under which the launching intent must carry the Region parcelable.
        val EXTRA_REGION: String =
            StringDecoder.decode("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDays40RainTrendDetailBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        StatusBarHelper.from(this).apply {
            setTransparent()
            setLightStatusIcons()
        }
        // Keep the content below the status bar
        binding.root.setPadding(
            binding.root.paddingLeft,
            binding.root.paddingTop + StatusBarHelper.statusBarHeight,
            binding.root.paddingRight,
            binding.root.paddingBottom
        )
        // A missing extra or a missing intent yields null, and the lookup below is then skipped.
        val region =
            intent?.getParcelableExtra<Region>(EXTRA_REGION)
        region?.let {
            val weather = OhWeather.instance.getWeather(it.id)
            weather?.apply { trendItems.addAll(trendList) }
        }
        // Replaces the list with a new one holding only the rainy days. For example, 5 trend
        // entries with 2 rainy ones leave 2 rows. This must run before the adapter is set, because
        // getItemCount reads this field.
        trendItems = ArrayList(trendItems.filter { it.weather.isRainy })

        binding.rvTrend.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // No change notification is needed, because the list is already final when the adapter is
        // attached.
        binding.rvTrend.adapter = TrendAdapter()

        binding.ivBack.setOnClickListener(::onBackClick)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    inner class TrendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The formatter and the asset font are created once per adapter and shared by every row.
         */
        private val dateFormat = SimpleDateFormat(
            StringDecoder.decode(""), Locale.CHINA)
        private val typeface = Typeface.createFromAsset(assets, StringDecoder.decode(""))

        override fun getItemCount(): Int {
            return trendItems.count()
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever returns a TrendViewHolder.
            holder as TrendViewHolder
            val trendData = trendItems[position]
            holder.binding.tvWeather.text = trendData.weather.description
            holder.binding.tvDate.text = dateFormat.format(trendData.date)
            holder.binding.tvDate.typeface = typeface
            // A low of 12 and a high of 20 are shown as "12~20".
            holder.binding.tvTemperature.text = "${trendData.lowTemp}~${trendData.highTemp}"
            holder.binding.tvTemperature.typeface = typeface
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@Days40RainTrendDetailActivity).inflate(R.layout.trend_item, parent, false)
            return TrendViewHolder(TrendItemBinding.bind(view))
        }
    }

    inner class TrendViewHolder(val binding: TrendItemBinding) : RecyclerView.ViewHolder(binding.root)

}
