/*
 * All work runs under the instance lock through withLoader, and isLoading keeps a second request
 * from starting another SDK load while the first is pending.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import com.obraren.content.info.InfoLoader
import com.oh.app.module.obraren.ObrarenNewsLoaderListener

// The news content SDK's channels and news lists: the first request loads the SDK's loader and channel list, later
// ones put the channel's news into the container.
class NewsFeedLoader {

    var isLoading = false
    var loader: InfoLoader? = null
    val channels = ArrayList<String>()
    var onChannelsLoaded: (() -> Unit)? = null

    fun withLoader(block: () -> Unit) = synchronized(this) { block() }

    fun loadNews(activity: FragmentActivity, containerViewId: Int, channelId: String?) = withLoader {
        val loader = loader
        if (loader != null) {
            loader.loadNews(activity, containerViewId, channelId)
        } else if (!isLoading) {
            isLoading = true
            // A request made while loading is dropped, not queued; the listener receives this
            // loader together with the first request's activity, container and channel.
            InfoLoader.load(activity, ObrarenNewsLoaderListener(this, activity, containerViewId, channelId))
        }
    }
}
