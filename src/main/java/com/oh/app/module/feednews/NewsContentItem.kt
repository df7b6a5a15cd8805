/*
 * A FlexibleAdapter list item that shows a horizontal strip of channel titles above a container
 * filled by NewsFeedLoader. Each ViewHolder owns its title list, the adapter for that list, a
 * loader and a container id. On creation the holder asks the loader for news with no container or
 * channel. When the holder's callback fires, it rebuilds the strip from the loader's channels and
 * highlights the first one. A tap on a title, or any bind, then calls loadSelectedNews, which
 * loads the highlighted channel into this holder's container.
 */
package com.oh.app.module.feednews

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.oh.app.R
import com.oh.app.databinding.LayoutNewsContentItemBinding

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.viewholders.FlexibleViewHolder

import unnamed.AbstractAdapterItem
import unnamed.HoldIdCounter
import unnamed.NewsFeedLoader
import unnamed.StringDecoder

class NewsContentItem(val context: Context, val label: String) : AbstractAdapterItem<RecyclerView.ViewHolder>() {

    companion object {
        @JvmField
        val TAG = StringDecoder.decode("")
    }

    class ViewHolder(val context: Context, val binding: LayoutNewsContentItemBinding, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(binding.root, adapter) {

        /**
         * Backing list of the title strip; it is changed in place and then pushed to the adapter
         * through updateDataSet.
         */
        val items = ArrayList<NewsTitleItem>()
        var adapter: FlexibleAdapter<NewsTitleItem> = FlexibleAdapter(items)

        // Rotates through the reserved hold ids so each container gets its own id
        val containerId = when (++HoldIdCounter.count % 31) {
            // HoldIdCounter.count is shared and incremented before the modulo. A count of 1 gives
            // hold_id_001, a count of 31 gives 31 % 31 = 0 and falls to hold_id_000, and a count
            // of 32 comes back to hold_id_001, so ids repeat every 31 holders.
            1 -> R.id.hold_id_001
            2 -> R.id.hold_id_002
            3 -> R.id.hold_id_003
            4 -> R.id.hold_id_004
            5 -> R.id.hold_id_005
            6 -> R.id.hold_id_006
            7 -> R.id.hold_id_007
            8 -> R.id.hold_id_008
            9 -> R.id.hold_id_009
            10 -> R.id.hold_id_010
            11 -> R.id.hold_id_011
            12 -> R.id.hold_id_012
            13 -> R.id.hold_id_013
            14 -> R.id.hold_id_014
            15 -> R.id.hold_id_015
            16 -> R.id.hold_id_016
            17 -> R.id.hold_id_017
            18 -> R.id.hold_id_018
            19 -> R.id.hold_id_019
            20 -> R.id.hold_id_020
            21 -> R.id.hold_id_021
            22 -> R.id.hold_id_022
            23 -> R.id.hold_id_023
            24 -> R.id.hold_id_024
            25 -> R.id.hold_id_025
            26 -> R.id.hold_id_026
            27 -> R.id.hold_id_027
            28 -> R.id.hold_id_028
            29 -> R.id.hold_id_029
            30 -> R.id.hold_id_030
            else -> R.id.hold_id_000
        }
        /**
         * One loader per holder, used both for the channel list and for loading a channel into
         * this holder's container.
         */
        val newsLoader = NewsFeedLoader()

        init {
            // A full-size FrameLayout carrying containerId is the view that loadSelectedNews
            // points the loader at.
            val containerView = FrameLayout(context)
            containerView.id = containerId
            containerView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            binding.newsContainerView.addView(containerView)
            // Horizontal, non-reversed layout, so the channel titles scroll sideways.
            binding.recyclerView.layoutManager = SmoothScrollLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            binding.recyclerView.adapter = this.adapter
            this.adapter.addListener(object : FlexibleAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, i: Int): Boolean {
                    // Positions outside the list are ignored, for example a click that arrives
                    // after the list was cleared.
                    if (i in 0 until items.size) {
                        // Exactly one title stays highlighted, which loadSelectedNews relies on
                        // when it picks the first highlighted item.
                        items.forEach { it.highlighted = false }
                        items[i].highlighted = true
                        // Refreshes the strip without animation so the new highlight shows.
                        this@ViewHolder.adapter.updateDataSet(items, false)
                        loadSelectedNews()
                    }
                    // Reports every click as handled, including ignored positions.
                    return true
                }
            })
            val fragmentActivity = context
            // Nothing loads unless the context is a FragmentActivity, and then the strip stays
            // empty.
            if (fragmentActivity is FragmentActivity) {
                // Called with container -1 and no channel, unlike loadSelectedNews; the callback
                // set below reads newsLoader.channels to fill the strip.
                newsLoader.loadNews(fragmentActivity, -1, null)
                newsLoader.onChannelsLoaded = {
                    items.clear()
                    newsLoader.channels.forEach {
                        // Channel strings that are not integers fall back to 1022: "1001" gives
                        // 1001 and "abc" gives 1022.
                        val item = NewsTitleItem(context, it.toIntOrNull() ?: 1022, "")
                        item.highlighted = false
                        items.add(item)
                    }
                    items.firstOrNull()?.let {
                        // Highlighting the first channel lets the next bind or loadSelectedNews
                        // load it.
                        it.highlighted = true
                    }
                    this.adapter.updateDataSet(items, false)
                }
            }
        }

        fun loadSelectedNews() {
            StringDecoder.decode("")
            StringDecoder.decode("")
            // Returns without loading while no title is highlighted, for example before channels
            // arrive.
            val channelId = items.firstOrNull { it.highlighted }?.channelId ?: return
            val fragmentActivity = context
            if (fragmentActivity is FragmentActivity) {
                newsLoader.loadNews(fragmentActivity, containerId, channelId.toString())
            }
        }
    }

    /**
     * Each created view gets its own holder, which advances the shared hold id counter.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        return ViewHolder(context, LayoutNewsContentItemBinding.bind(view), adapter)
    }

    /**
     * Every bind reloads the highlighted channel into the holder's container.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder, i: Int) {
        (holder as ViewHolder).loadSelectedNews()
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: RecyclerView.ViewHolder, i: Int, payloads: MutableList<Any?>?) {
        // FlexibleAdapter binds through this form: each bind loads the highlighted channel's news.
        bindViewHolder(adapter, holder, i)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_news_content_item
    }

    /**
     * All instances share one hash code, while equals compares identity; identical objects
     * therefore always have equal hashes.
     */
    override fun hashCode(): Int {
        return NewsContentItem::class.java.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other === this
    }
}
