package com.oh.app.main.calendar

import androidx.fragment.app.Fragment

class CalendarFragment : Fragment()
