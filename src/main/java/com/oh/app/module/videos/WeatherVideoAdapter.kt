/*
 * Shows each video of a banner pager as a center-cropped cover image, where any tap opens the
 * video list screen. The banner library uses getLayoutId for each page's layout and calls bindData
 * once per page.
 */
package com.oh.app.module.videos

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.oh.app.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import unnamed.VideoItem

class WeatherVideoAdapter(val context: Context) : BaseBannerAdapter<VideoItem>() {

    /**
     * Ignores the tapped view, so every page opens the same list screen; its signature lets
     * bindData pass it as a click listener.
     */
    fun openVideoList(view: View) {
        context.startActivity(
                Intent(context, WeatherVideoListActivity::class.java)
        )
    }

    override fun getLayoutId(viewType: Int): Int = R.layout.layout_weather_video_page

    override fun bindData(holder: BaseViewHolder<VideoItem>, data: VideoItem, position: Int, pageSize: Int) {
        Glide.with(context).load(data.thumbnail).centerCrop().into(holder.itemView.findViewById<ImageView>(R.id.iv_cover))
        holder.itemView.setOnClickListener(::openVideoList)
    }

}
