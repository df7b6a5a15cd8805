// Stand-in for the news content SDK's loader (com.obraren.content), which no registry serves: nothing is fetched.
package com.obraren.content.info

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class InfoLoader {

    companion object {
        // The channels the content server lists; no server is reached, so there are none unless they are set.
        @JvmStatic
        var channels: List<String> = emptyList()

        // Answers later on the main thread, as the SDK does: the channels, or an error when there are none.
        @JvmStatic
        fun load(activity: Activity, listener: InfoListener) {
            Handler(Looper.getMainLooper()).post {
                if (channels.isEmpty()) listener.onLoadedError("no content server") else listener.onLoaded(InfoLoader(), channels)
            }
        }
    }

    // Puts the channel's news list into the container later on the main thread, as a fragment transaction finds its
    // container once the view is in place: a plain placeholder, as no news can be fetched.
    fun loadNews(activity: Activity, containerViewId: Int, channelId: String?) {
        Handler(Looper.getMainLooper()).post {
            val container = activity.findViewById<ViewGroup>(containerViewId) ?: return@post
            container.removeAllViews()
            container.addView(TextView(activity).apply {
                text = "News feed $channelId"
                gravity = Gravity.CENTER
                minHeight = (resources.displayMetrics.density * 120).toInt()
                setBackgroundColor(Color.LTGRAY)
            }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }
}
