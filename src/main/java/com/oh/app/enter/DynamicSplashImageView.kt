/*
 * A custom image view that, while it is being constructed, formats the current date with a decoded
 * pattern and compares the result with eight decoded date strings. On a match it replaces the
 * image with the drawable for that branch. With no match it keeps whatever image the layout
 * attributes gave it through the superclass constructor.
 */
package com.oh.app.enter

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.oh.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.StringDecoder

class DynamicSplashImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    init {
        // Use a dated splash background when today matches one of the listed days
        val sdf = SimpleDateFormat(StringDecoder.decode(""), Locale.ENGLISH)
        // The date is read once, in the device's default time zone. A view that stays alive past
        // midnight keeps the image it picked at construction.
        val today = sdf.format(Date())
        // String branches are compared by equality and only the first match runs. There is no else
        // branch, so an unmatched day leaves the image unchanged.
        when (today) {
            StringDecoder.decode("") -> {
                setImageResource(R.drawable.splash_bg_20220105)
            }
            StringDecoder.decode("") -> {
                setImageResource(R.drawable.splash_bg_20220120)
            }
            StringDecoder.decode("") -> {
                setImageResource(R.drawable.splash_bg_20220204)
            }
            StringDecoder.decode("") -> {
                setImageResource(R.drawable.splash_bg_20220219)
            }
            StringDecoder.decode("") -> {
                setImageResource(R.drawable.splash_bg_20220305)
            }
            StringDecoder.decode("") -> {
                setImageResource(R.drawable.splash_bg_20220320)
            }
            StringDecoder.decode("") -> {
                setImageResource(R.drawable.splash_bg_20220405)
            }
            StringDecoder.decode("") -> {
                setImageResource(R.drawable.splash_bg_20220420)
            }
        }
    }
}
