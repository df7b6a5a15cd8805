/*
 * Keeps exactly one entry of item.items highlighted, redraws the adapter from that same list and
 * asks item to fill the binding's news container with the chosen channel.
 */
package unnamed

import android.view.View
import com.oh.app.databinding.LayoutNewsContentItem2Binding
import com.oh.app.module.feednews.NewsContentItem2
import eu.davidea.flexibleadapter.FlexibleAdapter

// A tap on a channel of the Baidu news card: highlights it and loads its feed.
class NewsChannelClickListener(private val item: NewsContentItem2, private val binding: LayoutNewsContentItem2Binding) :
    FlexibleAdapter.OnItemClickListener {

    override fun onItemClick(view: View?, position: Int): Boolean {
        // An out-of-range position changes nothing, yet returning true still reports every click
        // as handled.
        if (position in 0 until item.items.size) {
            item.items.forEach { it.highlighted = false }
            item.items[position].highlighted = true
            item.adapter?.updateDataSet(item.items, false)
            item.loadAd(binding.newsContainerView, item.items[position].channelId)
        }
        return true
    }
}
