package com.oh.app.main.home

import androidx.fragment.app.Fragment

class HomeFragment : Fragment()
