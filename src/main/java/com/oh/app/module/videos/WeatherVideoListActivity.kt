/*
 * Shows a vertical list of videos that it builds from a JSON string held by VideoDataStore, plays
 * them with the Jzvd player, and shows or hides a no-network banner. onCreate parses the stored
 * string at once if it is available, or registers a callback that parses it later; either way the
 * shared videos list is refilled and the adapter is notified. Scroll listeners keep the
 * visible-range fields current, release the playing video once it mostly leaves the screen, and
 * start the first fully visible video when scrolling stops and NetworkUtils allows auto-play. A
 * receiver registered in onCreate and unregistered in onDestroy, plus a check in onResume, toggles
 * the banner, and onPause releases every player.
 */
package com.oh.app.module.videos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.oh.app.R
import com.oh.app.common.OhAppCompatActivity
import com.oh.app.databinding.ActivityWeatherVideoBinding
import com.oh.app.databinding.LayoutWeatherVideoDetailItemBinding

import java.util.ArrayList

import org.json.JSONObject

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import unnamed.MenuItemHelper
import unnamed.NetworkUtils
import unnamed.StatusBarHelper
import unnamed.StringDecoder
import unnamed.VideoDataStore
import unnamed.VideoItem

class WeatherVideoListActivity : OhAppCompatActivity() {
    /**
     * Starts at -1, which the onScrolled check (playingPosition >= 0) treats as having no tracked
     * video.
     */
    private var currentPlayingPosition = -1
    private val adapter = VideoAdapter()
    private lateinit var binding: ActivityWeatherVideoBinding
    /**
     * Adapter positions of the first and last visible rows, refreshed by the scroll listener;
     * onScrollStateChanged uses their difference to bound its walk over child views.
     */
    private var firstVisiblePosition = 0
    private var lastVisiblePosition = 0
    /**
     * Backing list the adapter reads; each parse replaces its contents wholesale with clear then
     * addAll.
     */
    private val videos = ArrayList<VideoItem>()

    companion object {
        // Gives the share of the view's height that is on screen, using getLocalVisibleRect: a 400
        // px tall player with 100 px showing gives 100 / 400 = 0.25. A null view, or one with no
        // visible part, gives 0.
        fun visibleRatio(activity: WeatherVideoListActivity, view: View?): Float {
            if (view == null) {
                return 0f
            }
            val height = view.height.toFloat()
            val rect = Rect()
            return if (view.getLocalVisibleRect(rect)) (rect.bottom - rect.top) / height else 0f
        }

        // Delegates to parseVideos and is called from the ready callback in onCreate.
        fun parseVideosOf(activity: WeatherVideoListActivity, string: String): ArrayList<VideoItem> =
                activity.parseVideos(string)

        // Starts an activity for an intent whose action comes from StringDecoder; the no-network
        // banner's click listener calls it.
        fun openNetworkSettings(activity: WeatherVideoListActivity, view: View) =
                activity.startActivity(Intent(StringDecoder.decode("")))
    }

    /**
     * Reads one array from the root object and builds one VideoItem per element from three string
     * fields, with an empty thumbnail. Any error, such as malformed text, a missing key or an
     * element that is not an object, is printed and ends the loop. The list then keeps only the
     * items parsed before the failure, so unparsable text gives an empty list.
     */
    private fun parseVideos(string: String): ArrayList<VideoItem> {
        val videoItems = arrayListOf<VideoItem>()
        try {
            val jsonArray = JSONObject(string).getJSONArray(StringDecoder.decode(""))
            val length = jsonArray.length()
            var index = 0
            while (index < length) {
                val idx = index
                index++
                val jsonObject = jsonArray[idx] as JSONObject
                val title = jsonObject.getString(StringDecoder.decode(""))
                val url = jsonObject.getString(StringDecoder.decode(""))
                val producer = jsonObject.getString(StringDecoder.decode(""))
                videoItems.add(VideoItem(title, "", url, producer))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return videoItems
    }

    /**
     * When the player reports that it handled the back press, the activity stays open.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWeatherVideoBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        val statusBarHelper = StatusBarHelper.instance(this)
        statusBarHelper.setLightStatusBar()
        statusBarHelper.commit()
        // Top padding equal to the status bar height keeps the toolbar below the status bar.
        binding.root.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)
        binding.toolbar.setTitle("")
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (VideoDataStore.videosAvailable()) {
            val string = VideoDataStore.videosString() ?: return
            videos.clear()
            videos.addAll(parseVideos(string))
            adapter.notifyDataSetChanged()
        } else {
            // Data not ready yet: the callback refills the list later and ignores a null string.
            VideoDataStore.onVideosReadyCallback {
                val json = VideoDataStore.videosString() ?: return@onVideosReadyCallback
                videos.clear()
                videos.addAll(parseVideosOf(this, json))
                adapter.notifyDataSetChanged()
            }
        }
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(CustomItemDecoration(this))
        // When a row leaves the window and its player holds the URL of the current Jzvd, every
        // video is released, unless the current player is in full screen. Exceptions from rows
        // without a video_view are swallowed.
        binding.recyclerView.addOnChildAttachStateChangeListener(object :
                RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}

            override fun onChildViewDetachedFromWindow(view: View) {
                try {
                    val jzvd = view.findViewById<Jzvd>(R.id.video_view)
                    if (Jzvd.CURRENT_JZVD != null &&
                            jzvd.jzDataSource.containsTheUrl(
                                    (Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) &&
                            Jzvd.CURRENT_JZVD != null &&
                            Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos()
                    }
                } catch (e: Throwable) {
                }
            }
        })
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Positions are refreshed before the dy check, so even zero-distance callbacks
                // keep them current.
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                if (dy == 0) {
                    return
                }
                if (Jzvd.CURRENT_JZVD != null) {
                    // Release the playing video once it has mostly scrolled out of view
                    val playingPosition = this@WeatherVideoListActivity.currentPlayingPosition
                    // Release only if the tracked position is at or before the first visible row,
                    // or no more than one row before the last, and less than 20% of the current
                    // player shows. For example, a 500 px player showing 90 px gives 0.18, which
                    // is below 0.2, so it is released.
                    if (playingPosition >= 0 &&
                            (playingPosition <= this@WeatherVideoListActivity.firstVisiblePosition || playingPosition >= this@WeatherVideoListActivity.lastVisiblePosition - 1) &&
                            visibleRatio(this@WeatherVideoListActivity,
                                    Jzvd.CURRENT_JZVD) < 0.2f) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Auto-start runs only when scrolling has stopped and NetworkUtils permits it.
                    if (!NetworkUtils.isAutoPlayAllowed(recyclerView.context)) {
                        return
                    }
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                    // This local hides the field and holds the last child index to check. For
                    // example, first 3 and last 5 give 2, so children 0, 1 and 2 are scanned.
                    val lastVisiblePosition = this@WeatherVideoListActivity.lastVisiblePosition - this@WeatherVideoListActivity.firstVisiblePosition
                    if (lastVisiblePosition >= 0) {
                        // Start the first fully visible video
                        var i = 0
                        while (true) {
                            val idx = i
                            i++
                            try {
                                // Child index idx corresponds to adapter position
                                // firstVisiblePosition + idx. A missing child or view throws
                                // inside the try, the error is swallowed, and the walk goes on
                                // until idx reaches the bound.
                                val jzvd = recyclerView.getChildAt(idx).findViewById<View>(R.id.video_view)
                                if (jzvd != null && jzvd is Jzvd &&
                                        visibleRatio(this@WeatherVideoListActivity, jzvd) == 1.0f) {
                                    // The first fully visible player ends the walk whether or not
                                    // it is clicked, so at most one video is started per idle
                                    // event.
                                    if (this@WeatherVideoListActivity.currentPlayingPosition != this@WeatherVideoListActivity.firstVisiblePosition + idx &&
                                            jzvd.state != Jzvd.STATE_PLAYING) {
                                        jzvd.startButton.performClick()
                                    }
                                    return
                                }
                            } catch (e: Throwable) {
                            }
                            if (idx == lastVisiblePosition) {
                                return
                            }
                        }
                    }
                }
            }
        })
        binding.tvNoNetwork.setOnClickListener { view -> openNetworkSettings(this, view) }
        // The three actions come from StringDecoder; the receiver is unregistered in onDestroy.
        registerReceiver(networkBroadcastReceiver, IntentFilter().apply {
            addAction(StringDecoder.decode(""))
            addAction(StringDecoder.decode(""))
            addAction(StringDecoder.decode(""))
        })
    }

    /**
     * On each matching broadcast, reads the active network from ConnectivityManager. A
     * SecurityException, a missing manager or no connected network all show the banner.
     */
    private val networkBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val manager: ConnectivityManager? = try {
                this@WeatherVideoListActivity.getSystemService(StringDecoder.decode("")) as ConnectivityManager
            } catch (e: SecurityException) {
                null
            }
            val info: NetworkInfo? = manager?.activeNetworkInfo
            if (!(info != null && info.isConnected)) {
                binding.tvNoNetwork.visibility = View.VISIBLE
            } else {
                binding.tvNoNetwork.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkBroadcastReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow finishes the activity; the item still goes on to the superclass.
        if (MenuItemHelper.getItemId("CAYOLQ==", item) == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Releasing here stops playback while the activity is not in the foreground.
        Jzvd.releaseAllVideos()
    }

    override fun onResume() {
        super.onResume()
        // Repeats the receiver's connectivity rule, so the banner is set on resume without waiting
        // for a broadcast.
        val manager: ConnectivityManager? = try {
            getSystemService(StringDecoder.decode("")) as ConnectivityManager
        } catch (e: SecurityException) {
            null
        }
        val info: NetworkInfo? = manager?.activeNetworkInfo
        if (!(info != null && info.isConnected)) {
            binding.tvNoNetwork.visibility = View.VISIBLE
        } else {
            binding.tvNoNetwork.visibility = View.GONE
        }
    }

    private inner class ViewHolder(val binding: LayoutWeatherVideoDetailItemBinding) :
            RecyclerView.ViewHolder(binding.root)

    /**
     * Reads the shared videos list directly, so its count follows each refill once
     * notifyDataSetChanged is called.
     */
    private inner class VideoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = videos.size

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val holder = viewHolder as ViewHolder
            holder.binding.videoView.setUp(videos[position].url, videos[position].title, 0)
            // Loads the item's thumbnail into the player's poster; items built by parseVideos
            // carry an empty string here.
            Glide.with(this@WeatherVideoListActivity)
                    .load(videos[position].thumbnail)
                    .downsample(DownsampleStrategy.CENTER_OUTSIDE).transform(CenterCrop()).into(holder.binding.videoView.posterImageView)
            holder.binding.tvTitle.text = videos[position].title
            // Shows a decoded prefix followed by the producer name.
            holder.binding.tvDate.text = StringDecoder.decode("") + videos[position].producer
            // Row 0 starts playing as soon as it is bound if auto-play is allowed, so the first
            // video plays without any scroll. Binding row 0 again after scrolling back calls
            // startVideo again.
            if (position == 0 && NetworkUtils.isAutoPlayAllowed(this@WeatherVideoListActivity)) {
                holder.binding.videoView.startVideo()
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                ViewHolder(LayoutWeatherVideoDetailItemBinding.inflate(LayoutInflater.from(this@WeatherVideoListActivity), viewGroup, false))
    }

    /**
     * Draws a 1 px divider above every row except adapter position 0.
     */
    private class CustomItemDecoration(val context: Context) : RecyclerView.ItemDecoration() {
        val paint = Paint()

        init {
            paint.color = ContextCompat.getColor(context, R.color.rv_divider_color)
            paint.isAntiAlias = true
        }

        override fun getItemOffsets(outRect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, recyclerView, state)
            // Reserves the 1 px gap that onDraw fills; the first row gets no gap.
            if (recyclerView.getChildAdapterPosition(view) != 0) {
                outRect.top = 1
            }
        }

        override fun onDraw(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {
            super.onDraw(canvas, recyclerView, state)
            val childCount = recyclerView.childCount
            var index = 0
            while (index < childCount) {
                val child = recyclerView.getChildAt(index)
                index++
                if (recyclerView.getChildAdapterPosition(child) != 0) {
                    // The strip spans from child.top - 1 to child.top and is shifted 10 px left.
                    // With width 1080 and no padding, it runs from x = -10 to x = 1070.
                    canvas.drawRect((recyclerView.paddingLeft.toFloat()) - 10.0f, child.top - 1.0f, (recyclerView.width - recyclerView.paddingRight.toFloat()) - 10.0f, child.top.toFloat(), paint)
                }
            }
        }
    }
}
