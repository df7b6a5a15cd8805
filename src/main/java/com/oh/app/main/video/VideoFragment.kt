package com.oh.app.main.video

import androidx.fragment.app.Fragment

class VideoFragment : Fragment()
