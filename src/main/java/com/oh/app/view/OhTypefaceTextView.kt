package com.oh.app.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

// The app's number font is not shipped; the text keeps the default typeface.
class OhTypefaceTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
