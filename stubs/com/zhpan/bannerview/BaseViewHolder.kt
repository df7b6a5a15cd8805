// Stand-in for BannerViewPager's page holder (com.zhpan.bannerview), which no registry serves.
package com.zhpan.bannerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)
