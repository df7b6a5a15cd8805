/*
 * Draws one dashed horizontal line across the full width at half the view's height, using a paint
 * set up once in init and reused by every draw.
 */
package com.oh.app.module.day40.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import unnamed.StringDecoder

class Day40DashView : View {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        canvas.drawLine(0f, height / 2f, width.toFloat(), height / 2f, paint)
    }

    init {
        val scale = context.resources.displayMetrics.density

        paint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE

            color = Color.parseColor(StringDecoder.decode(""))
            strokeWidth = 2 * scale
            // Dashes and gaps are 2 dp each, shifted by a 1 dp phase; at density 3 that gives 6 px
            // dashes and 6 px gaps, with the pattern offset by 3 px.
            pathEffect = DashPathEffect(floatArrayOf(2 * scale, 2 * scale, 2 * scale, 2 * scale), 1f * scale)
        }
    }
}
