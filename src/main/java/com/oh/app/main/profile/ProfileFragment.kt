package com.oh.app.main.profile

import androidx.fragment.app.Fragment

class ProfileFragment : Fragment()
