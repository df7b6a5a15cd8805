/*
 * Builds a small colored text label that shows either a cooling or a heating trend. setType clears
 * any earlier child, creates a fresh TextView, and picks the text color, background drawable and
 * string for the chosen type.
 */
package com.oh.app.module.day40.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.oh.app.R

class TrendLabel : FrameLayout {

    constructor(context: Context) :super(context)
    constructor(context: Context, attrs: AttributeSet?) :super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        const val TYPE_COOLING = 0
        const val TYPE_HEATING = 1
    }

    fun setType(type: Int) {
        // Clearing the children first lets setType be called repeatedly without stacking text
        // views.
        removeAllViews()
        val textView = TextView(context)
        textView.textSize = 10f

        val textColorRes: Int
        val bgRes: Int
        val textRes: Int
        // Any value other than TYPE_COOLING, not just TYPE_HEATING, gets the heating look.
        if (type == TYPE_COOLING) {
            textColorRes = R.color.days40_label_cooling
            bgRes = R.drawable.days40_label_bg_cooling
            textRes = R.string.days40_label_cooling
        } else {
            textColorRes = R.color.days40_label_heating
            bgRes = R.drawable.days40_label_bg_heating
            textRes = R.string.days40_label_heating
        }
        textView.setText(textRes)
        textView.setTextColor(ContextCompat.getColor(context, textColorRes))
        setBackgroundResource(bgRes)
        // The padding is given in raw pixels, not dp, so it appears smaller on denser screens.
        setPadding(8, 4, 8, 4)
        this.addView(textView)

    }

}
