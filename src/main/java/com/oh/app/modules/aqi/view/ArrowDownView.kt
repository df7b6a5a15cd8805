/*
 * Fills a downward-pointing triangle whose base spans the view's top edge and whose tip is at the
 * bottom centre. The path is rebuilt from the new size in onSizeChanged, filled in onDraw, and its
 * color can be replaced through setShapeFillColor.
 */
package com.oh.app.modules.aqi.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class ArrowDownView(ctx: Context, attrs: AttributeSet?) : View(ctx, attrs) {

    private val fillPaint = Paint()
    private val arrow = Path()

    init {
        fillPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL

            color = Color.parseColor("#12D293")
        }
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.drawPath(arrow, fillPaint)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The path is reset first so that a resize replaces the triangle instead of adding a
        // second one.
        arrow.reset()
        arrow.moveTo(0f, 0f)
        arrow.lineTo(w.toFloat(), 0f)
        arrow.lineTo(w.toFloat() / 2f, h.toFloat())
        arrow.close()
    }

    /**
     * invalidate schedules a redraw so the new color appears.
     */
    fun setShapeFillColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }
}
