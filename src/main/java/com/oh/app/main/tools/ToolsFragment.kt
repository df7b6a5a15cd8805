package com.oh.app.main.tools

import androidx.fragment.app.Fragment

class ToolsFragment : Fragment()
