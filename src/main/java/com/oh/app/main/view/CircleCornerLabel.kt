/*
 * Strokes a pill-shaped outline, with two half-circle ends joined by straight top and bottom
 * edges, behind the label's text. The outline path is rebuilt in onSizeChanged from the current
 * size and stroke width. onDraw strokes the path before the text is drawn. setCornerFillColor
 * swaps the stroke color at runtime.
 */
package com.oh.app.main.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CircleCornerLabel(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private val borderPaint = Paint()
    /**
     * Stroke width in pixels, set to 1dp in init; half of it insets every arc and edge so the
     * stroke stays inside the view bounds.
     */
    private var strokeWidth = 0f

    private val leftArcRect = RectF()
    private val rightArcRect = RectF()
    private val outlinePath = Path()

    init {
        strokeWidth = 1 * context.resources.displayMetrics.density

        borderPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = this@CircleCornerLabel.strokeWidth
            color = Color.parseColor("#12D293")
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // The outline is drawn before super.onDraw so the text renders on top of it.
        canvas?.drawPath(outlinePath, borderPaint)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The left end is an h-by-h square inset by half a stroke; with h=40 and a 2px stroke this
        // gives (1, 1, 39, 39).
        leftArcRect.set(
                strokeWidth / 2f,
                strokeWidth / 2f,
                h - strokeWidth / 2f,
                h - strokeWidth / 2f,
        )

        // The same square sits flush with the right edge; with w=100 and h=40 it is (61, 1, 99,
        // 39).
        rightArcRect.set(
                w - (h - strokeWidth / 2f),
                strokeWidth / 2f,
                w - strokeWidth / 2f,
                h - strokeWidth / 2f,
        )

        outlinePath.reset()
        // Sweeping from 90 to 270 degrees draws the left half from bottom to top. The line then
        // runs along the top to the right arc's top point, x = 100 - 19 - 1 = 80 in the example
        // above.
        outlinePath.addArc(leftArcRect, 90f, 180f)
        outlinePath.lineTo(w - ((h - strokeWidth) / 2f) - strokeWidth / 2f, strokeWidth / 2f)
        outlinePath.addArc(rightArcRect, -90f, 180f)
        // The bottom edge runs back to x = 20 in the example, where the left arc began.
        outlinePath.lineTo(((h - strokeWidth) / 2f) + strokeWidth / 2f, h - strokeWidth / 2f)
    }

    /**
     * The paint style is STROKE, so this recolors only the outline; invalidate makes the new color
     * visible.
     */
    fun setCornerFillColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }
}
