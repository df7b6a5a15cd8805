package com.oh.app.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import con.op.wea.hh.MainViewController

class MainPagerAdapter(fragmentManager: FragmentManager, private val controller: MainViewController) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = controller.fragments.size

    override fun getItem(position: Int): Fragment = controller.fragments[position]
}
