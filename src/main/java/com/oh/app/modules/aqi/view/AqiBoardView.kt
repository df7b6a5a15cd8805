/*
 * Draws a circular gauge of six arc segments that together span 270 degrees, starting at 135
 * degrees. Each segment is first drawn as a grey track; green progress is then stroked over it up
 * to the fraction mProgress of the 270-degree sweep. The oval and the 20dp stroke width are
 * computed in onSizeChanged, and onDraw reads them.
 */
package com.oh.app.modules.aqi.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class AqiBoardView(
        context: Context, attrs: AttributeSet?
) : View(
        context,
        attrs
) {
    private val mTrackPaint = Paint()
    private val mProgressPaint = Paint()
    private val mRectF = RectF()
    /**
     * Fraction of the 270-degree sweep shown as progress; 0.3 covers 81 degrees.
     */
    private var mProgress = 0.3f

    init {
        mTrackPaint.isAntiAlias = true
        mTrackPaint.style = Paint.Style.STROKE
        mTrackPaint.color = Color.parseColor("#EBEBEB")

        mProgressPaint.isAntiAlias = true
        mProgressPaint.style = Paint.Style.STROKE
        mProgressPaint.color = Color.parseColor("#ff12D293")
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val dp = resources.displayMetrics.density * 20
        mTrackPaint.strokeWidth = dp
        mProgressPaint.strokeWidth = dp

        // r is the diameter of the arc oval, the shorter side minus one stroke so the outer
        // half-stroke fits. With w=300, h=200 and density 2: dp=40, r=160, giving the rect (70,
        // 20, 230, 180).
        val r = min(w, h) - dp
        val l = (w - r) / 2f
        val t = (h - r) / 2f
        mRectF.set(l, t, w - l, h - t)
    }

    override fun onDraw(canvas: Canvas?) {
        // six segments of 40.83 degrees, 45.83 degrees apart, starting at 135 degrees
        var degree = 0f

        repeat(6) {
            canvas?.drawArc(
                    mRectF,
                    135f + degree,
                    40.833332f,
                    false,
                    mTrackPaint)

            // 每格扫描角度
            val degree1 = 270 * mProgress - degree

            // degree1 is the progress angle left past this segment's start. For 81 degrees,
            // segment 0 gets a full 40.83-degree arc and segment 1 gets 81 - 45.83 = 35.17
            // degrees. Later segments get nothing because the value turns negative. The 5-degree
            // gaps use up progress without drawing any.
            if (degree1 >= 40.833332f) {
                // draw a full segment arc
                canvas?.drawArc(
                        mRectF,
                        135f + degree,
                        40.833332f,
                        false,
                        mProgressPaint)
            } else if (degree1 > 0) {
                // draw a partial arc
                canvas?.drawArc(
                        mRectF,
                        135f + degree,
                        degree1,
                        false,
                        mProgressPaint)
            }

            // Each step covers one segment plus a 5-degree gap; the last segment ends at 135 + 5 ×
            // 45.83 + 40.83 = 405 degrees, which is 135 + 270.
            degree += 45.833332f
        }
    }
}
