/*
 * A list item that puts a Baidu CpuAdView news feed below a horizontal strip of fixed channel
 * titles. createViewHolder builds the channel list and wires the strip to
 * NewsChannelClickListener. It then highlights the first channel and calls loadAd for it. loadAd
 * replaces the container's ad view only when the channel differs from adChannelId and a Baidu app
 * id is set. Binding asks the existing CpuAdView to request data again. The adapter, the titles
 * and adChannelId live on the item, not on the holder.
 */
package com.oh.app.module.feednews

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobads.sdk.api.CPUWebAdRequestParam
import com.baidu.mobads.sdk.api.CpuAdView
import com.baidu.mobads.sdk.api.MobadsPermissionSettings
import com.oh.ad.core.OhAds
import com.oh.app.R
import com.oh.app.databinding.LayoutNewsContentItem2Binding
import com.umeng.commonsdk.statistics.common.DeviceConfig

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.viewholders.FlexibleViewHolder

import unnamed.AbstractAdapterItem
import unnamed.CollectionUtils
import unnamed.NewsChannel
import unnamed.NewsChannelClickListener
import unnamed.StringDecoder

/**
 * 百度信息流内容条目.
 */
class NewsContentItem2(val context: Context, val label: String) : AbstractAdapterItem<RecyclerView.ViewHolder>() {

    companion object {
        @JvmField
        val TAG = StringDecoder.decode("")
    }

    class ViewHolder(val binding: LayoutNewsContentItem2Binding, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(binding.root, adapter)

    /**
     * Null until createViewHolder builds it over items.
     */
    var adapter: FlexibleAdapter<NewsTitleItem>? = null
    /**
     * Title items backing the strip; createViewHolder appends one per channel.
     */
    val items = ArrayList<NewsTitleItem>()
    /**
     * Channel whose ad view is in the container. It starts at 0, and no listed channel uses 0, so
     * the first loadAd call passes the same-channel check.
     */
    var adChannelId = 0

    override fun getLayoutId(): Int {
        return R.layout.layout_news_content_item_2
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        val binding = LayoutNewsContentItem2Binding.bind(view)

        // 标签页
        val channels = ArrayList<NewsChannel>()
        // Each NewsChannel pairs a numeric id with a name; the id becomes the title's channelId
        // and is later passed to CpuAdView.
        channels.add(NewsChannel(1022, StringDecoder.decode("")))
        channels.add(NewsChannel(1001, StringDecoder.decode("")))
        channels.add(NewsChannel(1057, StringDecoder.decode("")))
        channels.add(NewsChannel(1081, StringDecoder.decode("")))
        channels.add(NewsChannel(1043, StringDecoder.decode("")))
        channels.add(NewsChannel(1012, StringDecoder.decode("")))
        channels.add(NewsChannel(1042, StringDecoder.decode("")))
        channels.add(NewsChannel(1035, StringDecoder.decode("")))
        channels.add(NewsChannel(1040, StringDecoder.decode("")))
        channels.add(NewsChannel(1007, StringDecoder.decode("")))
        channels.add(NewsChannel(1006, StringDecoder.decode("")))
        channels.add(NewsChannel(1013, StringDecoder.decode("")))
        channels.add(NewsChannel(1021, StringDecoder.decode("")))
        channels.add(NewsChannel(1068, StringDecoder.decode("")))
        channels.add(NewsChannel(1025, StringDecoder.decode("")))
        channels.add(NewsChannel(1002, StringDecoder.decode("")))
        channels.add(NewsChannel(1009, StringDecoder.decode("")))
        channels.add(NewsChannel(1034, StringDecoder.decode("")))
        channels.add(NewsChannel(1080, StringDecoder.decode("")))
        channels.forEach {
            items.add(NewsTitleItem(context, it.id, it.name))
        }

        this.adapter = FlexibleAdapter(items)
        binding.recyclerView.layoutManager = SmoothScrollLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.recyclerView.adapter = this.adapter
        // The listener gets this item and the binding, so it can reach loadAd and the container.
        this.adapter?.addListener(NewsChannelClickListener(this, binding))
        // With at least one channel, the first is highlighted and its feed is loaded before the
        // holder is returned.
        if (items.size > 0) {
            items[0].highlighted = true
            loadAd(binding.newsContainerView, items[0].channelId)
        }

        return ViewHolder(binding, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: RecyclerView.ViewHolder, i: Int, payloads: MutableList<Any?>?) {
        val binding = (holder as ViewHolder).binding
        // Refreshes only when the container's first child is a CpuAdView; an empty container, as
        // after a blank app id, is left alone.
        CollectionUtils.firstChild(binding.newsContainerView.children)?.let {
            if (it is CpuAdView) {
                it.requestData()
            }
        }
    }

    fun loadAd(container: ViewGroup, channelId: Int) {
        // Repeating the current channel does nothing: loadAd(c, 1022) twice builds one view.
        if (channelId == adChannelId) {
            return
        }
        val appId = OhAds.baiduAppId
        StringDecoder.decode("")
        StringDecoder.decode("")
        // With no Baidu app id the container and adChannelId stay unchanged, so a later call tries
        // again.
        if (TextUtils.isEmpty(appId)) {
            return
        }

        // The old ad view is destroyed before removeAllViews detaches it.
        CollectionUtils.firstChild(container.children)?.let {
            if (it is CpuAdView) {
                it.onDestroy()
            }
        }
        container.removeAllViews()

        // Recorded only once the old view is gone and the new one is about to be built.
        adChannelId = channelId
        // These SDK permission flags are set before the ad view is created.
        MobadsPermissionSettings.setPermissionReadDeviceID(true)
        MobadsPermissionSettings.setPermissionAppList(true)
        MobadsPermissionSettings.setPermissionLocation(true)
        MobadsPermissionSettings.setPermissionStorage(true)
        // The request carries the Umeng general device id as its custom user id.
        val request = CPUWebAdRequestParam.Builder().setCustomUserId(DeviceConfig.getDeviceIdForGeneral(context)).build()
        val adView = CpuAdView(context, appId, channelId, request)
        container.addView(adView)
        // The view is attached before data is requested, and bindViewHolder repeats this request
        // later.
        adView.requestData()
    }

    /**
     * Same pairing as NewsContentItem: one shared hash for all instances, with equality by
     * identity.
     */
    override fun hashCode(): Int {
        return NewsContentItem2::class.java.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other === this
    }
}
