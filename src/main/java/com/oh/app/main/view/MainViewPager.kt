package com.oh.app.main.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class MainViewPager(context: Context, attrs: AttributeSet?)
    : ViewPager(context, attrs) {

    // Always switch pages without the smooth scroll animation.
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
