package com.oh.app.main.sleep

import androidx.fragment.app.Fragment

class SleepFragment : Fragment()
