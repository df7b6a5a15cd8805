/*
 * Shows a list row that holds a horizontal video pager, with a title that follows the selected
 * page. On bind, the pager is set up with WeatherVideoAdapter and filled from VideoDataStore's
 * JSON string. If the data isn't ready yet, a callback from the store fills it later. Tapping the
 * row opens the video list screen and logs an event, and one more event is logged on the first
 * bind of each instance.
 */
package com.oh.app.module.videos

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.oh.app.R
import com.oh.app.databinding.LayoutWeatherVideoBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import org.json.JSONObject
import unnamed.AbstractAdapterItem
import unnamed.EventLogger
import unnamed.StringDecoder
import unnamed.VideoDataStore
import unnamed.VideoItem

class WeatherVideoItem(val context: Context) :
        AbstractAdapterItem<RecyclerView.ViewHolder>() {

    /**
     * Belongs to this item instance, not to the view holder, so the event below is logged once per
     * instance however often it is rebound.
     */
    var firstBind = true

    override fun getLayoutId(): Int = R.layout.layout_weather_video

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        return ViewHolder(LayoutWeatherVideoBinding.bind(view), adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>?) {
        val viewHolder = holder as ViewHolder
        viewHolder.binding.vpVideos.setAdapter(WeatherVideoAdapter(context))
        viewHolder.binding.vpVideos.setPageMargin(context.resources.getDimensionPixelOffset(R.dimen.dp_10))
        viewHolder.binding.vpVideos.setRevealWidth(context.resources.getDimensionPixelOffset(R.dimen.dp_10))
        viewHolder.binding.vpVideos.setPageStyle(4)
        viewHolder.binding.vpVideos.removeDefaultPageTransformer()
        viewHolder.binding.vpVideos.setIndicatorVisibility(View.GONE)
        viewHolder.binding.vpVideos.setAutoPlay(false)
        // Comes after the setters, so the margin, reveal width and style set above are in place
        // when the pager is built.
        viewHolder.binding.vpVideos.create()
        if (VideoDataStore.videosAvailable()) {
            // A null string ends the bind here, so the row click listener and first-bind event
            // below are not set on that pass.
            val json = VideoDataStore.videosString() ?: return
            val list = parseVideos(json)
            viewHolder.binding.vpVideos.refreshData(list)
            viewHolder.binding.vpVideos.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The position indexes the same parsed list handed to refreshData, so it stays
                    // within its size of at most three.
                    viewHolder.binding.tvTitle.text = list[position].title
                }
            })
            // Sets the first page's title directly rather than waiting for a page change; an empty
            // list leaves the title as it was.
            if (list.isNotEmpty()) {
                viewHolder.binding.tvTitle.text = list[0].title
            }
        } else {
            // Runs only when the store reports videos unavailable; until the callback fires, the
            // pager has no pages and the title is not set.
            VideoDataStore.onVideosReadyCallback {
                VideoDataStore.videosString()?.let {
                    val list = parseVideos(it)
                    viewHolder.binding.vpVideos.refreshData(list)
                    viewHolder.binding.vpVideos.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageSelected(position: Int) {
                            viewHolder.binding.tvTitle.text = list[position].title
                        }
                    })
                }
            }
        }
        viewHolder.binding.root.setOnClickListener {
            context.startActivity(
                    Intent(context, WeatherVideoListActivity::class.java)
            )

            // Logs a tap on the row, separate from the impression logged once below.
            EventLogger.track(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
        }

        if (firstBind) {
            firstBind = false
            EventLogger.track(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""))
        }
    }

    // Keeps at most the first three videos of the feed
    fun parseVideos(content: String): ArrayList<VideoItem> {
        val list = ArrayList<VideoItem>()
        // A parse failure keeps the items read before it; for example, an error at index 2 returns
        // items 0 and 1.
        try {
            val jsonObject = JSONObject(content)
            val jsonArray = jsonObject.getJSONArray(StringDecoder.decode(""))
            for (i in 0 until jsonArray.length()) {
                // Each array entry must be an object holding all three string fields, or the loop
                // stops at that entry.
                val item = jsonArray[i] as JSONObject
                val title = item.getString(StringDecoder.decode(""))
                val coverUrl = item.getString(StringDecoder.decode(""))
                val videoUrl = item.getString(StringDecoder.decode(""))
                list.add(VideoItem(title, coverUrl, videoUrl, ""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Copies the sublist into a new ArrayList; with five entries, minOf(3, 5) keeps indices 0
        // to 2, and with none it returns an empty list.
        return ArrayList(list.subList(0, minOf(3, list.size)))
    }

    /**
     * Identity hashing and equality make every instance distinct to the adapter, even if two rows
     * share the same context.
     */
    override fun hashCode(): Int = System.identityHashCode(this)

    override fun equals(other: Any?): Boolean = other === this

    class ViewHolder(
            val binding: LayoutWeatherVideoBinding,
            adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(binding.root, adapter)

}
