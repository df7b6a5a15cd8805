package com.oh.app.main

import androidx.viewpager.widget.ViewPager
import con.op.wea.hh.MainViewController

class MainPageChangeListener(private val controller: MainViewController) : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        controller.updateLayout()
        controller.pageChangedListener?.onPageChanged(controller.pageKeyAt(position))
    }
}
