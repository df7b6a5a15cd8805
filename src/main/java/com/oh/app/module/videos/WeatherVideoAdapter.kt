package com.oh.app.module.videos

import android.content.Context
import android.content.Intent
import android.view.View
import com.zhpan.bannerview.BaseBannerAdapter
import unnamed.VideoItem

class WeatherVideoAdapter(val context: Context) : BaseBannerAdapter<VideoItem>() {

    fun openVideoList(view: View) {
        context.startActivity(
                Intent(context, WeatherVideoListActivity::class.java)
        )
    }

}
