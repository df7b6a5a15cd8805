/*
 * Passes an InfoLoader's results to a NewsFeedLoader and then asks it for news. On success the
 * loader is stored and the channel list is replaced; on error only the loading flag is cleared.
 * Both callbacks make their changes inside helper.withLoader.
 */
package com.oh.app.module.obraren

import androidx.fragment.app.FragmentActivity
import com.obraren.content.info.InfoListener
import com.obraren.content.info.InfoLoader
import unnamed.NewsFeedLoader
import unnamed.StringDecoder

internal class ObrarenNewsLoaderListener(
    private val helper: NewsFeedLoader,
    private val activity: FragmentActivity,
    private val placeViewId: Int,
    private val channelId: String?
) : InfoListener {
    override fun onLoaded(loader: InfoLoader, channels: List<String>?) {
        StringDecoder.decode("")
        // the built string is not used
        StringDecoder.decode("") + channels?.joinToString(StringDecoder.decode(""))
        helper.withLoader {
            helper.isLoading = false
            // A null or empty channel list keeps the earlier loader and channels, but news is
            // still requested below.
            if (!channels.isNullOrEmpty()) {
                helper.loader = loader
                // Clearing first makes the new list replace the old one instead of being appended
                // to it.
                helper.channels.clear()
                helper.channels.addAll(channels)
                helper.onChannelsLoaded?.invoke()
            }
            helper.loadNews(activity, placeViewId, channelId)
        }
    }

    override fun onLoadedError(message: String?) {
        StringDecoder.decode("")
        // the built string is not used
        StringDecoder.decode("") + message
        helper.withLoader {
            helper.isLoading = false
        }
    }
}
