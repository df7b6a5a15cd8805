/*
 * Draws one cell of a smoothed line chart: a cubic curve in from the previous cell's center,
 * another out to the next cell's center, and an optional dot at this cell's point. Centers come
 * from onSizeChanged, and only drawCircle calls invalidate when it changes.
 */
package com.oh.app.module.day40.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import unnamed.StringDecoder

class Day40LineView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val fillPaint = Paint()
    private val strokePaint = Paint()
    private var centerX = 0f
    private var centerY = 0f

    /**
     * A ratio of 0 maps to the bottom edge and 1 to the top, because onDraw uses (1 - ratio) *
     * height.
     */
    var startRatio = 0f
    var midRatio = 0f
    var endRatio = 0f

    /**
     * Only whether a trend is null is read; a null trend hides that curve whatever drawStart or
     * drawEnd says.
     */
    var startTrend: Int? = null

    var endTrend: Int? = null

    var drawStart = true

    var drawEnd = true

    var drawCircle = false
        set(value) {
            field = value
            invalidate()
        }
    private val path = Path()
    private var circleRadius = 0f

    init {
        val scale = context.resources.displayMetrics.density
        circleRadius = 2 * scale

        val lineColor = Color.parseColor(StringDecoder.decode(""))
        fillPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = Color.WHITE
        }
        strokePaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = lineColor
            strokeWidth = 1 * scale
        }
    }


    override fun onDraw(canvas: Canvas?) {
        canvas ?: return

        // With h = 200, a midRatio of 0.25 puts the point at y = (1 - 0.25) * 200 = 150.
        val height = 2 * centerY
        val startHeight = (1 - startRatio) * height
        val midHeight = (1 - midRatio) * height
        val endHeight = (1 - endRatio) * height


        // Curve from the previous cell's center into this cell's center
        if (startTrend != null && drawStart) {
            path.reset()
            // -centerX is the previous cell's center if cells share this width; the control points
            // keep the end heights, so the curve meets each center horizontally.
            path.moveTo(-centerX, startHeight)
            path.cubicTo((width * 0.333f - centerX), startHeight, (width * 0.667f - centerX), midHeight, centerX, midHeight)
            canvas.drawPath(path, strokePaint)
        }

        // Curve from this cell's center into the next cell's center
        if (endTrend != null && drawEnd) {
            path.reset()
            path.moveTo(centerX, midHeight)
            // Mirrors the curve above, ending at 3 * centerX, which is the next cell's center.
            path.cubicTo((width * 0.333f + centerX), midHeight, (width * 0.667f + centerX), endHeight, centerX * 3, endHeight)
            canvas.drawPath(path, strokePaint)
        }

        if (drawCircle) {
            // Filling white before stroking hides the curves beneath the dot.
            canvas.drawCircle(centerX, midHeight, circleRadius, fillPaint)
            canvas.drawCircle(centerX, midHeight, circleRadius, strokePaint)
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
    }


}
