/*
 * A TextView that draws heavier strokes with synthetic bold on its paint, without needing a bold
 * font.
 */
package com.oh.app.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MediumBoldTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        paint.isFakeBoldText = true
    }
}
